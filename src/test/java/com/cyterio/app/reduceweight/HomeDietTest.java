/*
 * Robolectric tests for the home tab's diet page and the group's meal list. Picking a choice for a
 * meal writes a string code into the user's meals row for today in Backend.store(). The page, and
 * any reload of it, reads the codes back as text and icons. The group list has four meal
 * categories and shows the members praised for their codes. Which codes earn praise depends on the
 * viewer's phase, with isDelete "2" and days "30" standing for keeping the weight.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyterio.app.reduceweight.activity.MyClockActivity;
import com.cyterio.app.reduceweight.bean.TeamActBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;

import static com.cyterio.app.reduceweight.Robo.home;
import static com.cyterio.app.reduceweight.Robo.signIn;
import static com.cyterio.app.reduceweight.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab's pages: today's meals and the group's meals. */
@RunWith(AppRunner.class)
public class HomeDietTest {
    @Test
    public void mealsAreRegisteredAndShownAgainOnReload() {
        UserInfoBean me = signIn();
        Activity main = home();
        // Once home is shown, no ProgressDialog may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());

        // Tapping breakfast's description opens its chooser; picking a choice closes it and hides
        // breakfast's cross.
        main.findViewById(R.id.rl_desbreakfast).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_choosebreakfast).getVisibility());
        main.findViewById(R.id.breakfast_chosse2).performClick();
        // A choice's position is not its code: breakfast_chosse2 stores "1" (六成饱), and
        // snack_chosse1 stores "3" (运动后无食).
        main.findViewById(R.id.snack_cross).performClick();
        main.findViewById(R.id.snack_chosse1).performClick();
        Robo.settle();
        assertEquals("六成饱", text(main, R.id.breakfast_weight));
        assertEquals(View.GONE, main.findViewById(R.id.breakfast_cross).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_choosebreakfast).getVisibility());
        assertEquals("运动后无食", text(main, R.id.snack_weight));
        synchronized (Backend.store()) {
            Store.Row meal = Backend.store().meals.first("userId", me.getId(), "day", Store.today());
            assertEquals("1", meal.s("breakfast"));
            assertEquals("3", meal.s("snacks"));
            // Lunch was never chosen, so its code stays null.
            assertEquals(null, meal.s("lunch"));
        }

        // A new home screen reads the same codes back. Lunch, still unregistered, shows its cross
        // with its right part hidden.
        Activity again = home();
        assertEquals("六成饱", text(again, R.id.breakfast_weight));
        assertEquals("运动后无食", text(again, R.id.snack_weight));
        assertEquals(View.VISIBLE, again.findViewById(R.id.lunch_cross).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_lunch_right).getVisibility());

        // Robo.next gives the class of the screen the clock row starts.
        again.findViewById(R.id.rl_myClock).performClick();
        assertEquals(MyClockActivity.class.getName(), Robo.next(again));
    }

    @Test
    public void eightTenthsFullIsPraisedOnlyWhileKeepingTheWeight() {
        // In the keeping phase, lunch_chosse3 (八成饱) shows the praise icon, and a reloaded home
        // still shows it.
        signIn("isDelete", "2", "days", "30");
        Activity main = home();
        main.findViewById(R.id.lunch_cross).performClick();
        main.findViewById(R.id.lunch_chosse3).performClick();
        Robo.settle();
        assertEquals("八成饱", text(main, R.id.lunch_weight));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_lunch_weight).getVisibility());
        assertEquals(View.VISIBLE, home().findViewById(R.id.iv_lunch_weight).getVisibility());

        // For a default user, the same choice leaves the icon INVISIBLE.
        signIn();
        main = home();
        main.findViewById(R.id.lunch_cross).performClick();
        main.findViewById(R.id.lunch_chosse3).performClick();
        Robo.settle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_lunch_weight).getVisibility());
    }

    @Test
    public void groupMealsShowThePraisedMembersAndFollowNewRegistrations() {
        // A group id unique to this run keeps members from other tests out of the counts.
        String group = "team" + System.nanoTime();
        // The member's codes are "0" for breakfast, "2" for lunch, "3" for dinner and "1" for
        // snacks. In the default phase only the breakfast "0" is praised, so only category 0 has a
        // child.
        String other = member(group, "0", "2", "3", "1");
        UserInfoBean me = signIn("groupId", group);
        Activity main = home();
        ExpandableListAdapter meals = team(main).getExpandableListAdapter();
        assertEquals(4, meals.getGroupCount());
        assertEquals("早餐", meals.getGroup(0));
        assertEquals(1, meals.getChildrenCount(0));
        TeamActBean praised = (TeamActBean) meals.getChild(0, 0);
        assertEquals(other, praised.getUsername());
        assertEquals("小于四成饱，受到了表扬", praised.getReward());
        assertEquals(0, meals.getChildrenCount(1) + meals.getChildrenCount(2) + meals.getChildrenCount(3));

        // Choosing snack_chosse2 adds the user to the snacks category, index 3, with its praise
        // text; the adapter is fetched again after the change.
        main.findViewById(R.id.snack_cross).performClick();
        main.findViewById(R.id.snack_chosse2).performClick();
        Robo.settle();
        meals = team(main).getExpandableListAdapter();
        assertEquals(1, meals.getChildrenCount(3));
        assertEquals(" [" + me.getNickName() + "] [不食，受到了表扬]", Robo.texts(meals.getChildView(3, 0, true, null, team(main))));
    }

    @Test
    public void groupMealsFollowTheViewersPhaseAndNeedAGroup() {
        String group = "team" + System.nanoTime();
        // Only lunch "2" is set, and in the keeping phase it is praised as 八成饱 under category 1.
        member(group, null, "2", null, null);
        signIn("groupId", group, "isDelete", "2", "days", "30");
        ExpandableListAdapter meals = team(home()).getExpandableListAdapter();
        assertEquals(1, meals.getChildrenCount(1));
        assertEquals("八成饱，受到了表扬", ((TeamActBean) meals.getChild(1, 0)).getReward());

        // Without a group, clicking the first category counts as handled, shows 您尚未加入任何群组! and
        // leaves the category collapsed.
        signIn("groupId", null);
        ExpandableListView list = team(home());
        assertTrue(list.performItemClick(null, 0, 0));
        Robo.sees("您尚未加入任何群组!");
        assertFalse(list.isGroupExpanded(0));
    }

    /** A member of the group with today's meal codes (null: not registered); answers the nickname. */
    private static String member(String group, String breakfast, String lunch, String dinner, String snacks) {
        // Makes a user in the group, then a meals row for today stamped with the current time; a
        // null code leaves that meal unregistered.
        Store.Row u = Robo.user("groupId", group);
        synchronized (Backend.store()) {
            Backend.store().meals.add(Backend.obj("userId", u.s("id"), "day", Store.today(), "createTime", Store.time(System.currentTimeMillis()),
                    "breakfast", breakfast, "lunch", lunch, "dinner", dinner, "snacks", snacks));
        }
        return u.s("nickName");
    }

    private static ExpandableListView team(Activity main) {
        return (ExpandableListView) main.findViewById(R.id.expandableListView);
    }
}

/*
 * Drives the main screen under Robolectric: each test signs in a user, opens the home screen or a
 * tab through Robo helpers, taps views and checks the shown text, popups and dialogs, then reads
 * the Backend store to see what was saved. The plan labels are steered by the createTime,
 * isDelete, days and weight fields passed to signIn. daysAgo turns a day count into the
 * epoch-millisecond string that createTime holds, and choice finds the end-of-plan dialog. Every
 * read of the shared store holds its monitor, and tests that go offline switch back in a finally
 * block so later tests have a working network.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.ResetActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.AutoRollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;
import backend.Store;

import static com.cyterio.app.reduceweight.Robo.popup;
import static com.cyterio.app.reduceweight.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab: the plan, today's weight and the end-of-plan choice. */
@RunWith(AppRunner.class)
public class HomeTest {
    @Test
    public void aTabsPagesComeBackOnceEachWhenItsViewIsBuiltAgain() {
        Robo.signIn();
        MainActivity main = Robo.home();
        // The three arrays run in step: index 0 is the first tab with its pager and two pages, and
        // index 1 is the third tab with three pages.
        int[] buttons = {R.id.tab_first_btn, R.id.tab_third_btn}, pagers = {R.id.id_vp, R.id.communitviewpager}, pages = {2, 3};
        String[] tabs = {"FirstFragment", "ThirdFragment"};
        for (int i = 0; i < 2; i++) {
            Robo.click(main, buttons[i]);
            // The tab is clicked first so its fragment exists, and the pager is then looked up in
            // the rebuilt view, not the old one.
            ViewPager pager = (ViewPager) Robo.rebuild(main, tabs[i]).getView().findViewById(pagers[i]);
            Robo.settle();
            assertEquals(tabs[i], pages[i], pager.getAdapter().getCount());
            // The check is two children, not the page count, because a ViewPager keeps only the
            // shown page and its neighbours by default; pages that the rebuild added again would
            // raise this number.
            assertEquals(tabs[i], 2, pager.getChildCount());
        }
    }

    @Test
    public void aTabsLoadFailingAfterTheMainScreenClosedDoesNotCrash() {
        Robo.signIn();
        // Offline makes every tab's load fail.
        Robo.offline(true);
        try {
            // The home tab loads each time too.
            for (int button : new int[]{R.id.tab_second_btn, R.id.tab_third_btn, R.id.tab_forth_btn}) {
                // Inside one held block the screen is built, switched to the tab, given 100 ms and
                // destroyed, and the settle after it lets the failed load end once the screen is
                // gone; the test passes if nothing throws.
                Robo.held(() -> {
                    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
                    app.get().findViewById(button).performClick();
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    app.pause().stop().destroy();
                });
                Robo.settle();
            }
        } finally {
            // This runs in finally so a failing step does not leave later tests offline.
            Robo.offline(false);
        }
    }

    @Test
    public void aCarouselRollsOnlyWhileItIsOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
        // The carousel is built with a null attribute set and added by hand, so the test decides
        // when it is attached to the window.
        AutoRollViewPager carousel = new AutoRollViewPager(activity, null);
        screen.addView(carousel);
        synchronized (Backend.store()) {
            carousel.initData(Arrays.asList(Backend.store().url("img/group/1.png"), Backend.store().url("img/group/2.png")));
        }
        ViewPager pager = (ViewPager) carousel.findViewById(R.id.vp);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Three seconds of main-looper time is enough for it to roll to item 2 while attached.
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
        screen.removeView(carousel);
        // Nine detached seconds, three times the first wait, leave the item unchanged, so rolling
        // stops while the view is off the window.
        looper.idleFor(Duration.ofSeconds(9));
        assertEquals(2, pager.getCurrentItem());
        screen.addView(carousel);
        looper.idleFor(Duration.ofSeconds(3));
        // Once it is attached again it rolls within three seconds.
        assertNotEquals(2, pager.getCurrentItem());
    }

    @Test
    public void homeTabShowsThePlanAndRecordsThenChangesTodaysWeight() {
        // The user was created ten days ago, so the label reads day 11, with the sign-up day
        // counted as day 1.
        UserInfoBean me = Robo.signIn("createTime", daysAgo(10));
        Activity main = Robo.home();
        assertEquals("目标60KG", text(main, R.id.des_target));
        assertEquals("第11天-剩41天", text(main, R.id.targetdate));

        main.findViewById(R.id.rl_todayWeight).performClick();
        View pop = popup(main).getContentView();
        // Drags are given in thirtieths of the ruler: 19/30 reads 69 here and a further -3/30
        // reads 66 below, one kilogram per thirtieth.
        Robo.drag(pop.findViewById(R.id.rule_weight), 19 / 30f);
        assertEquals("69Kg", text(pop, R.id.person_weight));
        // The first OK on a day adds a weight row for today.
        pop.findViewById(R.id.pop_OK).performClick();
        Robo.sees("今日体重登记成功!");
        assertEquals("69", weightToday(me));

        // A second entry on the same day must change that row rather than add another.
        main.findViewById(R.id.rl_todayWeight).performClick();
        Robo.drag(popup(main).getContentView().findViewById(R.id.rule_weight), -3 / 30f);
        pop.findViewById(R.id.pop_OK).performClick();
        Robo.sees("今日体重修改成功!");
        assertEquals("66", weightToday(me));
        synchronized (Backend.store()) {
            // Exactly one row for the user shows that the second OK updated today's entry.
            assertEquals(1, Backend.store().weights.where("userId", me.getId()).size());
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsItsTabsFragmentsAndSelectedTab() {
        Robo.signIn();
        // The third tab is selected before recreating, so the check covers restoring the selection
        // and not just the default tab.
        ActivityController<MainActivity> main = Robo.tab(R.id.tab_third_btn);
        main.recreate();
        Robo.settle();
        // In the Robo.fragments string the bracketed names are fragments that are held but not
        // shown; FirstFragment survives hidden and nothing is duplicated.
        assertEquals("(FirstFragment) ThirdFragment", Robo.fragments(main.get(), R.id.fragment_container));
        assertTrue(main.get().findViewById(R.id.tab_third_btn).isSelected());
        assertFalse(main.get().findViewById(R.id.tab_first_btn).isSelected());
        Robo.click(main.get(), R.id.tab_second_btn);
        // Switching tabs after the recreate adds only the new fragment and hides the rest.
        assertEquals("(FirstFragment) (ThirdFragment) SecondFragment", Robo.fragments(main.get(), R.id.fragment_container));
    }

    @Test
    public void planLabelsFollowThePhase() {
        // isDelete 2 is the keep-weight phase: 30 days starting two days ago gives day 3, with 30
        // - 3 = 27 left.
        Robo.signIn("isDelete", "2", "weight", "55", "days", "30", "createTime", daysAgo(2));
        Activity main = Robo.home();
        assertEquals("维持55KG", text(main, R.id.des_target));
        assertEquals("维持体重第3天-剩27天", text(main, R.id.targetdate));
        // No choice dialog appears while days remain.
        assertNull(choice());

        // A 3-day plan started three days ago would leave 3 - 4 = -1; the label stops at 0 and the
        // choice dialog appears.
        Robo.signIn("isDelete", "2", "weight", "55", "days", "3", "createTime", daysAgo(3));
        assertEquals("维持体重第4天-剩0天", text(Robo.home(), R.id.targetdate));
        assertTrue(Robo.texts(choice().getWindow().getDecorView()).contains("继续减肥or维持体重"));
        // The dialog is dismissed so that on the next home screen choice() finds the new dialog.
        choice().dismiss();

        // isDelete 3 means continuing the diet, with no remaining count, and the choice dialog
        // still shows.
        Robo.signIn("isDelete", "3", "createTime", daysAgo(4));
        assertEquals("继续减肥第5天", text(Robo.home(), R.id.targetdate));
        assertTrue(choice().isShowing());
    }

    @Test
    public void planEndOffersToContinueOrToKeepTheWeightForTheDaysTyped() {
        // Sixty days ago gives day 61 with none left, so the plan has ended.
        UserInfoBean me = Robo.signIn("createTime", daysAgo(60));
        Activity main = Robo.home();
        assertEquals("第61天-剩0天", text(main, R.id.targetdate));
        choice().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirm chooses to keep dieting and starts ResetActivity.
        assertEquals(ResetActivity.class.getName(), Robo.next(main));

        // The cancel button on the same dialog opens the keep-weight popup.
        choice().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        PopupWindow keep = popup(main);
        // Confirming with nothing typed closes the popup and leaves isDelete at 0 on the user's
        // row.
        keep.getContentView().findViewById(R.id.pop_Confirm).performClick();
        Robo.settle();
        assertFalse(keep.isShowing());
        assertEquals("0", row(me).s("isDelete"));

        // A fresh home screen shows the choice dialog again.
        main = Robo.home();
        choice().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        View pop = popup(main).getContentView();
        // 5/30 of the ruler sets 55 kg.
        Robo.drag(pop.findViewById(R.id.keepWeight), 5 / 30f);
        assertEquals("体重维持在55Kg", text(pop, R.id.tv_keepWeight));
        ((EditText) pop.findViewById(R.id.et_recordWeight)).setText("30");
        // With 30 days typed, the labels restart at day 1 with 30 - 1 = 29 left, and both the
        // saved user and the store row move to isDelete 2.
        pop.findViewById(R.id.pop_Confirm).performClick();
        Robo.settle();
        assertEquals("维持体重第1天-剩29天", text(main, R.id.targetdate));
        assertEquals("维持55KG", text(main, R.id.des_target));
        UserInfoBean stored = MyApplication.getSHAREDDATA().getUserinfo();
        assertEquals("2", stored.getIsDelete());
        assertEquals("30", stored.getDays());
        assertEquals("55", stored.getWeight());
        assertEquals("2", row(me).s("isDelete"));
    }

    /**
     * Looks up the user's row in the store by id while holding the store's monitor.
     */
    static Store.Row row(UserInfoBean me) {
        synchronized (Backend.store()) {
            return Backend.store().users.get(me.getId());
        }
    }

    /**
     * Moves the current time back by whole calendar days in the default time zone and returns
     * epoch milliseconds as a string, the form createTime takes; daysAgo(0) is the current time.
     */
    static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return String.valueOf(c.getTimeInMillis());
    }

    /** The end-of-plan choice dialog, if it is showing. */
    static Dialog choice() {
        return Robo.dialog("恶狼提示");
    }

    /**
     * Returns today's saved weight as a string; first gives null when no row matches, so calling
     * this before any entry throws.
     */
    static String weightToday(UserInfoBean me) {
        synchronized (Backend.store()) {
            return Backend.store().weights.first("userId", me.getId(), "day", Store.today()).s("weight");
        }
    }
}

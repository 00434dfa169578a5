/*
 * Robolectric tests that drive the profile set-up screens, the main screen's update dialog, the
 * group list and log-out through real clicks, drags and dialogs. Each test checks the result in
 * both the Backend store and the locally saved profile. Every read or change of Backend.store()
 * happens inside a block synchronized on the store object. Tests that add a version or a group
 * remove it again in a finally block, so later tests see the store as it was.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.CompleteInfoFinishActivity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep1Activity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep2Activity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep3Activity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep4Activity;
import com.cyterio.app.reduceweight.activity.LoginAndRegisterActivity;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.ShowActivity;
import com.cyterio.app.reduceweight.adapter.ChooseGroupAdapter;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.wheel.WheelView;

import com.google.gson.Gson;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;

import static com.cyterio.app.reduceweight.Robo.click;
import static com.cyterio.app.reduceweight.Robo.next;
import static com.cyterio.app.reduceweight.Robo.sees;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The plan set-up (steps 1 to 4), the update check and the log-out, against the stand-in. */
@RunWith(AppRunner.class)
public class AccountSetupTest {
    @Test
    public void theFourStepsSetUpThePlanAndLeadToTheMainScreen() {
        // The returned user's id is what the store rows are looked up by at the end.
        UserInfoBean user = Robo.store(Robo.user());
        Activity step = Robolectric.buildActivity(CompleteInfoStep1Activity.class).setup().get();
        click(step, R.id.img_male);
        // A drag by factor 1 on the weight ruler; the end assertions expect the registered weight
        // to be 80.
        Robo.drag(step.findViewById(R.id.rule_weight), 1);
        click(step, R.id.next_step);
        step = Robo.follow(step);
        assertEquals(CompleteInfoStep2Activity.class, step.getClass());

        ((WheelView) step.findViewById(R.id.wheel_left)).setCurrentItem(1);
        click(step, R.id.next_step);
        step = Robo.follow(step);
        assertEquals(CompleteInfoStep3Activity.class, step.getClass());
        TextView science = step.findViewById(R.id.scienceweight);
        // Polled, because the figure may be filled in after the screen is built.
        Robo.until("the scientific weight of a man of 165 cm", () -> "59.5Kg".equals(science.getText().toString()));

        // The first drag moves the target too high, so it must be refused with a message and no
        // screen change. The drag back by -1 brings it low enough for the next step.
        Robo.drag(step.findViewById(R.id.choose_targetweight), 4 / 3f);
        click(step, R.id.next_step);
        sees("目标体重必须小于登记体重");
        Robo.drag(step.findViewById(R.id.choose_targetweight), -1);
        click(step, R.id.next_step);
        step = Robo.follow(step);
        assertEquals(ShowActivity.class, step.getClass());
        click(step, R.id.btn_commit);
        step = Robo.follow(step);
        assertEquals(CompleteInfoStep4Activity.class, step.getClass());

        ListView groups = step.findViewById(R.id.group);
        Robo.until("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 2);
        View row = groups.getAdapter().getView(2, null, groups); // group 2: XListView's header is row 0
        click(row, R.id.join);
        // Accepts the join confirmation before the finish screen is followed.
        Robo.confirm();
        step = Robo.follow(step);
        assertEquals(CompleteInfoFinishActivity.class, step.getClass());
        click(step, R.id.finishbt);
        assertEquals(MainActivity.class.getName(), next(step));

        synchronized (Backend.store()) {
            Store.Row u = Backend.store().users.get(user.getId());
            // One string comparison covers seven columns: sex 0, weight 80, height 165, age 1990,
            // a region code, remark2 60 and group 2.
            assertEquals("[0, 80, 165, 1990, 120000120103, 60, 2]", String.valueOf(Arrays.asList(u.s("sex"), u.s("weight"),
                    u.s("height"), u.s("age"), u.s("local"), u.s("remark2"), u.s("groupId"))));
            // Step one also records the day's weight as the user's first weight row.
            assertEquals("80", Backend.store().weights.first("userId", user.getId()).s("weight"));
            // Joining must also add the user to the chat group of group 2.
            assertTrue(Backend.store().chatGroup("2").contains(user.getId()));
        }
        UserInfoBean stored = MyApplication.getSHAREDDATA().getUserinfo();
        // The saved profile holds the region as a place name, where the store row holds a code.
        assertEquals("[0, 80, 1990, 天津市河西区, 60, 2]", String.valueOf(Arrays.asList(stored.getSex(), stored.getWeight(),
                stored.getAge(), stored.getLocal(), stored.getRemark2(), stored.getGroupId())));
    }

    @Test
    public void stepOneConfirmedAgainAfterGoingBackKeepsOneRecordOfTheDayWithTheNewWeight() {
        UserInfoBean user = Robo.store(Robo.user());
        Activity step = Robolectric.buildActivity(CompleteInfoStep1Activity.class).setup().get();
        // Confirms step one untouched, then goes back with the arrow, so step one is confirmed
        // twice on the same day.
        click(step, R.id.next_step);
        step = Robo.follow(step);
        click(step, R.id.iv_back);
        step = Robo.follow(step);
        Robo.drag(step.findViewById(R.id.rule_weight), 1);
        click(step, R.id.next_step);
        assertEquals(CompleteInfoStep2Activity.class.getName(), next(step));
        synchronized (Backend.store()) {
            // A single weight row holding the second weight shows that the second confirm replaced
            // the first instead of adding another row.
            assertEquals(1, Backend.store().weights.where("userId", user.getId()).size());
            assertEquals("80", Backend.store().weights.first("userId", user.getId()).s("weight"));
        }
    }

    @Test
    public void aNewerVersionIsOfferedInADialogAndTheSameOneIsNot() {
        Robo.signIn();
        Robo.home();

        // Publishes version code 2 with its own note. Only codes above the installed one are
        // offered, so this one is expected to appear.
        Backend.setVersion("2", "修复了一些问题");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Robo.until("the update dialog", () -> Robo.dialog("修复了一些问题") != null);
            // The first version's dialog must not appear, because equal codes are filtered out.
            assertNull("the same version is not offered", Robo.dialog("首个版本"));
            String offer = Robo.texts(Robo.dialog("修复了一些问题").getWindow().getDecorView());
            // The offer's text must contain the app's name in brackets.
            assertTrue(offer.contains("[" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "]"));
        } finally {
            synchronized (Backend.store()) {
                // Removes the row by its id, so later tests run without the newer version.
                Backend.store().versions.remove(Backend.store().versions.first("versionCode", "2").s("id"));
            }
        }
    }

    @Test
    public void aGroupWithoutAPictureShowsTheGroupPlaceholder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty imageUrl is the case under test; Gson leaves the absent fields at their
        // defaults.
        GroupBean group = new Gson().fromJson("{\"name\":\"无图组\",\"imageUrl\":\"\"}", GroupBean.class);
        // Rendered once directly through the adapter, then again below through the real screen and
        // its fetched list.
        View row = new ChooseGroupAdapter(activity, Arrays.asList(group)).getView(0, null, null);
        assertEquals(R.drawable.group_temp, Shadows.shadowOf(((ImageView) row.findViewById(R.id.group_pic)).getDrawable()).getCreatedFromResId());

        Robo.signIn();
        String id;
        synchronized (Backend.store()) {
            // Added to the store so that the screen's own fetch lists it as the last group.
            id = Backend.store().groups.add(Backend.obj("name", "无图组", "imageUrl", "")).s("id");
        }
        try {
            ListView groups = Robolectric.buildActivity(CompleteInfoStep4Activity.class).setup().get().findViewById(R.id.group);
            Robo.settle();
            // Header rows come before the adapter items, so the last item sits at headers plus
            // items minus one. Example: one header and four groups give position 4.
            int last = groups.getHeaderViewsCount() + Robo.items(groups) - 1;
            assertEquals(id, ((GroupBean) groups.getItemAtPosition(last)).getId());
            row = Robo.row(groups, last);
            assertEquals(R.drawable.group_temp, Shadows.shadowOf(((ImageView) row.findViewById(R.id.group_pic)).getDrawable()).getCreatedFromResId());
        } finally {
            synchronized (Backend.store()) {
                // Cleanup, so the extra group does not show up in other tests' lists.
                Backend.store().groups.remove(id);
            }
        }
    }

    @Test
    public void logOutAsksFirstThenForgetsTheUser() {
        Robo.signIn();
        Activity main = Robo.tab(R.id.tab_forth_btn).get();
        click(main, R.id.btn_loginOut);
        sees("确认退出?");
        // Cancel is tapped on the dialog's own button, and the profile must still be stored
        // afterwards.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.cancel_button);
        assertNotNull(MyApplication.getSHAREDDATA().getUserinfo());
        click(main, R.id.btn_loginOut);
        Robo.confirm();
        assertEquals(LoginAndRegisterActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
        // A fresh SharedPreference loaded from storage shows that log-out cleared the saved
        // profile, not only the copy in memory.
        SharedPreference saved = new SharedPreference();
        saved.load();
        assertNull(saved.getUserinfo());
    }
}

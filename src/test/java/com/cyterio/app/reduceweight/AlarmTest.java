/*
 * Robolectric tests of the alarm list screen, its add and edit screen, and LocationService, which
 * posts an alarm's notification when a time tick reaches that alarm's minute. An alarm is added by
 * clicking through the list and opening the add screen from the intent the list started for a
 * result. The test then turns or drags the wheels, saves, and hands the result back to the list by
 * hand. Rows are compared as one text string, and a switch's state by the drawable it shows. A
 * wheel's hour index is one below the hour shown: index 0 reads 1时 and index 22 reads 23时.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyterio.app.reduceweight.activity.AddClockActivity;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.MyClockActivity;
import com.cyterio.app.reduceweight.activity.WelcomeActivity;
import com.cyterio.app.reduceweight.service.LocationService;
import com.cyterio.app.reduceweight.selfdefineui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class AlarmTest {
    @Test
    public void anAlarmAddedFromTheDietTabIsListedAndOutlivesARestart() {
        Robo.signIn();
        Activity main = Robo.launchFrom(WelcomeActivity.class);
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.rl_myClock).performClick();
        Activity clocks = Robo.follow(main);

        clocks.findViewById(R.id.tv_addClock).performClick();
        // The first add shows a reminder dialog about other pushes; open confirms it.
        assertTrue(Robo.lastDialog(), Robo.lastDialog().contains("请删除或关闭其它消息推送"));
        Activity add = open(clocks);
        drag(add.findViewById(R.id.wheel_left), -40);
        drag(add.findViewById(R.id.wheel_right), 40);
        save(clocks, add, "称体重");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The two drags from the wheels' starting items land on 13时59分, and the row text holds the
        // time, then the note.
        assertEquals(" [13时59分] [称体重]", rows(clocks));
        assertSwitch(clocks, 0, R.drawable.switch_on);

        // A restart: the new process's application starts LitePal again, which opens the database again.
        LitePalApplication.initialize(new ContextWrapper(RuntimeEnvironment.getApplication()));
        // A fresh list screen after re-initialising must still list the alarm, so it was stored in
        // the database, not only in memory.
        assertEquals(" [13时59分] [称体重]", rows(Robolectric.buildActivity(MyClockActivity.class).setup().get()));
    }

    @Test
    public void anAlarmIsEditedSwitchedAndDeletedInPlace() {
        Activity clocks = Robolectric.buildActivity(MyClockActivity.class).setup().get();
        add(clocks, 0, 0, "早饭");
        add(clocks, 21, 5, "睡觉");
        ListView list = (ListView) clocks.findViewById(R.id.listView);

        // Turning off the second alarm changes only that row's icon.
        list.getChildAt(1).findViewById(R.id.iv_switch).performClick();
        Robo.settle();
        assertSwitch(clocks, 1, R.drawable.switch_off);
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Outside edit mode a row click starts nothing.
        assertNull("a row opens only in edit mode", shadowOf(clocks).getNextStartedActivityForResult());

        clocks.findViewById(R.id.tv_edit).performClick();
        Robo.settle();
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity edit = open(clocks);
        assertEquals("睡觉", ((EditText) edit.findViewById(R.id.et_beizhu)).getText().toString());
        // Indexes 22 and 45 show 23时45分.
        turn(edit, 22, 45);
        save(clocks, edit, "早睡");
        clocks.findViewById(R.id.tv_keep).performClick();
        Robo.settle();
        // The edited alarm keeps its place and its off switch.
        assertEquals(" [1时00分] [早饭] [23时45分] [早睡]", rows(clocks));
        assertSwitch(clocks, 1, R.drawable.switch_off);

        clocks.findViewById(R.id.tv_edit).performClick();
        Robo.settle();
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Robo.settle();
        // A new list screen confirms that the deletion reached the database.
        assertEquals(" [23时45分] [早睡]", rows(Robolectric.buildActivity(MyClockActivity.class).setup().get()));
    }

    @Test
    public void editingOnlyTheNoteKeepsTheAlarmsTime() {
        Activity clocks = Robolectric.buildActivity(MyClockActivity.class).setup().get();
        add(clocks, 6, 25, "称体重");
        clocks.findViewById(R.id.tv_edit).performClick();
        Robo.settle();
        ListView list = (ListView) clocks.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Only the note changes, so indexes 6 and 25 still read 7时25分 afterwards.
        save(clocks, open(clocks), "空腹称体重");
        assertEquals(" [7时25分] [空腹称体重]", rows(clocks));
    }

    @Test
    public void anEmptyNoteIsRefusedAndCancelSavesNothing() {
        Activity clocks = Robolectric.buildActivity(MyClockActivity.class).setup().get();
        clocks.findViewById(R.id.tv_addClock).performClick();
        Activity add = open(clocks);
        ((EditText) add.findViewById(R.id.et_beizhu)).setText("   ");
        add.findViewById(R.id.tv_keep).performClick();
        assertTrue(Robo.lastDialog(), Robo.lastDialog().contains("请输入提醒内容"));
        assertFalse(add.isFinishing());
        add.findViewById(R.id.tv_cancel).performClick();
        assertTrue(add.isFinishing());
        // Nothing was saved, so the list text is empty.
        assertEquals("", rows(Robolectric.buildActivity(MyClockActivity.class).setup().get()));
    }

    @Test
    public void anAlarmThatIsOnGoesOffAtItsMinuteAndNoOtherPostsANotification() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Launching the welcome screen starts LocationService; the test takes that start intent
        // and runs the service with it.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

        Calendar now = Calendar.getInstance();
        // Late in a minute the test waits into the next one, so both ticks below fall in the
        // minute read here. Example: at 12:34:55.200 it sleeps 60100 − 55000 − 200 = 4900 ms and
        // wakes at 12:35:00.100.
        if (now.get(Calendar.SECOND) > 50) { // both ticks below fall in the minute read here
            Thread.sleep(60100 - now.get(Calendar.SECOND) * 1000 - now.get(Calendar.MILLISECOND));
            now = Calendar.getInstance();
        }
        // Hour 0 becomes 24, so hour − 1 gives index 23, which reads 24时. Any other hour h uses
        // index h − 1 and reads h.
        int hour = now.get(Calendar.HOUR_OF_DAY) == 0 ? 24 : now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        Activity clocks = Robolectric.buildActivity(MyClockActivity.class).setup().get();
        add(clocks, hour - 1, minute, "喝水");
        // The second alarm is one minute later, so only the first should fire on this tick. The %
        // 60 keeps the index within 0 to 59: minute 59 gives 0.
        add(clocks, hour - 1, (minute + 1) % 60, "散步");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Polled because the service answers the tick later; the extra settle lets any second
        // notification arrive before the count is checked.
        Robo.until("the alarm's notification", () -> shadowOf(manager).size() > 0);
        Robo.settle();
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("饿狼减肥", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("喝水", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((ListView) clocks.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.iv_switch).performClick();
        manager.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Robo.settle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void timeReceiverStartsTheAlarmServiceOnlyWhenItIsNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // While no service is reported running, both the boot and the tick start it, so two start
        // intents are queued.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Robo.settle();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        // Reports the service as running, so the next tick must start nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Robo.settle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Adds an alarm through the add button, its dialog and the add screen. */
    private static void add(Activity clocks, int hourIndex, int minuteIndex, String note) {
        clocks.findViewById(R.id.tv_addClock).performClick();
        Activity add = open(clocks);
        turn(add, hourIndex, minuteIndex);
        save(clocks, add, note);
    }

    /**
     * Sets the wheel indexes directly; the hour shown is one more than hourIndex.
     */
    private static void turn(Activity add, int hourIndex, int minuteIndex) {
        ((WheelView) add.findViewById(R.id.wheel_left)).setCurrentItem(hourIndex);
        ((WheelView) add.findViewById(R.id.wheel_right)).setCurrentItem(minuteIndex);
    }

    /** A finger's vertical drag on a wheel, by dy density-independent pixels. */
    private static void drag(View wheel, float dy) {
        // Converts dp to pixels with the screen density. Down, move and up events at rising times
        // form one drag from y = 100. Example: dy = −40 at density 1.5 ends at y = 40.
        float y = 100, to = y + dy * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** Confirms the latest dialog if one is showing and opens the clock screen that the list started. */
    private static Activity open(Activity clocks) {
        // Confirms a dialog only while one is showing, so the helper works both with and without
        // the add reminder.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) Robo.confirm();
        // peek leaves the request queued, so save can take it later to pair it with the result.
        ShadowActivity.IntentForResult request = shadowOf(clocks).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(AddClockActivity.class, request.intent).setup().get();
    }

    /** Types the note, saves, and hands the result back to the list. */
    private static void save(Activity clocks, Activity add, String note) {
        ((EditText) add.findViewById(R.id.et_beizhu)).setText(note);
        add.findViewById(R.id.tv_keep).performClick();
        // Saving must finish the add screen before its result is passed on.
        assertTrue(add.isFinishing());
        // The result is delivered by hand, with the request intent the list started, the add
        // screen's result code and its result intent.
        shadowOf(clocks).receiveResult(shadowOf(clocks).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Robo.settle();
    }

    private static String rows(Activity clocks) {
        // Settles pending work first, so the list shows the latest change.
        Robo.settle();
        return Robo.texts(clocks.findViewById(R.id.listView));
    }

    private static void assertSwitch(Activity clocks, int row, int drawable) {
        ImageView view = (ImageView) ((ListView) clocks.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.iv_switch);
        // Compares the resource the switch image was created from.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}

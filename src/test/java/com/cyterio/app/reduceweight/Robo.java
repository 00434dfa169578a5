/*
 * Drives the app under Robolectric from the test thread while its HTTP calls run on worker threads
 * and are answered by backend.Backend. The helpers therefore alternate advancing the main looper
 * with short real sleeps, until either nothing is in flight (settle) or a condition holds (until).
 * They build on each other: click settles after each tap, and follow waits for an intent, then
 * builds and settles the activity it names. signIn creates a store user and writes his public
 * profile into MyApplication's shared data. Every store access is inside synchronized on
 * Backend.store(), the same lock held uses to delay answers; the remaining helpers read screen
 * state such as visible texts, dialogs, popups, list items and fragments.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Shared test helpers: run the main looper while the app's HTTP calls reach the backend stand-in. */
public final class Robo {
    private Robo() {
    }

    /** Runs the main looper (its clock too) until the app is idle and no request is in flight for a while. */
    public static void settle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        // Fifteen seconds of wall time at most; returning needs more than 200 ms of it without
        // activity.
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Advances the looper's clock by 50 ms and runs what falls due, so the app's posted
            // delays elapse too.
            looper.idleFor(Duration.ofMillis(50));
            // Any request in flight or pending looper work restarts the quiet window: a response
            // handled at 900 ms moves the earliest return past 1100 ms.
            if (requesting() || !looper.isIdle()) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 200) return;
            // The real sleep gives worker threads time to progress, which advancing the looper
            // clock alone does not.
            sleep(10);
        }
        fail("the app did not settle");
    }

    /** Whether an HTTP call of the app is under way: a loopj request still running, or the backend answering one. */
    private static boolean requesting() {
        // Backend.busy covers the time the backend is answering; the stack scan covers a loopj
        // request before and after that.
        if (backend.Backend.busy()) return true;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // One loopj frame on any live thread is enough, whichever request it belongs to.
                if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper (its clock too) until the condition holds, as the app's HTTP calls come back. */
    public static void until(String what, BooleanSupplier condition) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        // The condition is checked before the looper runs at all, so one that already holds
        // returns at once. Unlike settle, responses still in flight are not waited for.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            looper.idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Starts the activity, settles, and follows the activity it starts next (as the system would). */
    public static Activity launchFrom(Class<? extends Activity> first) {
        Activity activity = Robolectric.buildActivity(first).setup().get();
        // follow waits for the intent itself, so a screen the splash starts only after a delay is
        // still caught within 15 s.
        settle();
        return follow(activity);
    }

    /** The activity that the given one starts, created and resumed, after the app settled. */
    public static Activity follow(Activity from) {
        Intent next = started(from);
        try {
            // The intent is passed on, so its extras reach the new activity; its class is loaded
            // by name from the intent's component.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app's requests at a path the stand-in doesn't serve (HTTP 404), so they fail as on a lost network; false restores them. */
    public static void offline(boolean off) {
        try {
            // Each of these static fields of MyApplication holds one base URL of the app's
            // requests.
            for (String name : new String[]{"url1", "url", "url2", "url3", "url4", "url5", "url6", "updateurl"}) {
                Field f = MyApplication.class.getDeclaredField(name);
                f.setAccessible(true);
                String url = (String) f.get(null);
                // Calls in the same direction don't stack: a second offline(true) finds no
                // "/wxadmin/" left and leaves the URL as it is.
                f.set(null, off ? url.replace("/wxadmin/", "/offline/") : url.replace("/offline/", "/wxadmin/"));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the steps while the stand-in answers nothing (a request of its own waits for the store, and every request
     * after it waits behind that one), so what the steps send comes back only after them.
     */
    public static void held(Runnable steps) {
        // The store lock is held for the whole of steps, which keeps the backend from answering
        // anything until it is released.
        synchronized (Backend.store()) {
            String url = Backend.store().url("versionupdate");
            new Thread(() -> {
                try {
                    new URL(url).openStream().close();
                } catch (IOException e) {
                    // The exception ends only that thread; it doesn't fail the test.
                    throw new UncheckedIOException(e);
                }
            }).start();
            // Steps start only once the backend's own request is blocked on this lock.
            until("the stand-in holding", Backend::busy);
            // settle counts Backend.busy as a request in flight, so a click inside steps waits out
            // its 15 s and fails for as long as busy stays true.
            steps.run();
        }
    }

    /** Destroys the view of the activity's fragment with this tag and builds it again, the fragment kept, as a detach and attach do. */
    public static Fragment rebuild(FragmentActivity activity, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        // commitNow runs each transaction at once, so the view is destroyed before the attach
        // builds it again.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        return fragment;
    }

    /** A fresh phone number. */
    public static String phone() {
        // 11 digits starting 13: a remainder of 123456789 gives 13123456789.
        return String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
    }

    /** A new user in the stand-in's store (a fresh phone, password 123456) with these columns: name, value, ... */
    public static Store.Row user(String... columns) {
        synchronized (Backend.store()) {
            Store.Row u = Backend.store().newUser(phone(), "123456", null, null);
            // Columns come in name-value pairs; an odd count throws ArrayIndexOutOfBoundsException
            // on the last name.
            for (int i = 0; i < columns.length; i += 2) u.put(columns[i], columns[i + 1]);
            return u;
        }
    }

    /** A user with a whole profile (sex, age, target weight, group 1), these columns changed, signed in (store). */
    public static UserInfoBean signIn(String... columns) {
        // The profile defaults are put first, so a column passed in overrides them:
        // signIn("weight", "80") stores weight 80.
        String[] profile = {"sex", "1", "age", "1990", "height", "170", "weight", "70", "remark2", "60", "groupId", "1"};
        return store(user(Stream.concat(Arrays.stream(profile), Arrays.stream(columns)).toArray(String[]::new)));
    }

    /** Signs the user in as a login leaves it: the profile the server answers, stored in the app's SharedPreference. */
    public static UserInfoBean store(Store.Row u) {
        String json;
        synchronized (Backend.store()) {
            // Only the serialization of pub(u) needs the lock; the JSON is parsed into the bean
            // outside it.
            json = new Gson().toJson(Backend.store().pub(u));
        }
        UserInfoBean user = new Gson().fromJson(json, UserInfoBean.class);
        MyApplication.getSHAREDDATA().setUserinfo(user);
        // Marks the app as opened before, as after a login, so the later shared data is committed
        // together with the user.
        MyApplication.getSHAREDDATA().setFirstopen(true);
        MyApplication.getSHAREDDATA().commit();
        return user;
    }

    /** A post of the user in his group, with its content and abstract made from the title; answers its id. */
    public static String thread(String userId, String title) {
        synchronized (Backend.store()) {
            String groupId = Backend.store().users.get(userId).s("groupId");
            // The post takes the author's groupId from his store row; the answer is the id the
            // store gave the new row.
            return Backend.store().threads.add(Backend.obj("userId", userId, "groupId", groupId, "title", title, "detail",
                    title + "的内容", "abstracts", title + "的摘要", "createTime", Store.time(System.currentTimeMillis()))).s("id");
        }
    }

    /** MainActivity, once its requests came back, on the tab of this button (0: the home tab). */
    public static ActivityController<MainActivity> tab(int button) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Button 0 skips the click; a click settles again, so the tab's own requests have come
        // back too.
        if (button != 0) click(main.get(), button);
        return main;
    }

    /** MainActivity on its home tab, once its requests came back. */
    public static MainActivity home() {
        return tab(0).get();
    }

    /** The intent of the activity that this one started last, once it has started one. */
    public static Intent started(Activity a) {
        // peek leaves the intent in place; get then consumes it, so successive calls answer
        // successive intents.
        until(a.getClass().getSimpleName() + " starting a screen", () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The class name of the screen that the activity starts. */
    public static String next(Activity a) {
        return started(a).getComponent().getClassName();
    }

    /**
     * setText, not key events; text watchers still run, as the declaration counters show, but
     * nothing settles afterwards.
     */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** Clicks the view and lets the app answer. */
    public static void click(View root, int id) {
        // The tap runs at once; settle then waits until the requests it caused have been handled.
        root.findViewById(id).performClick();
        settle();
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row at this position of the list's adapter (its header is position 0), bound afresh. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row; positions count header views.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row, laid out, bound (by bind) for the item at position pictured until its image view shows the loaded picture,
     * then bound again for the item at bare, which has none: the drawable resource the image view shows then (-1: a picture).
     */
    public static int rebound(View row, int image, IntConsumer bind, int pictured, int bare) {
        // The row is given a 480 px width and its own height, so image loading has a laid-out
        // target.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        ImageView view = (ImageView) row.findViewById(image);
        bind.accept(pictured);
        // A drawable not created from a resource (id -1) is taken as the loaded picture.
        until("the row's picture", () -> Shadows.shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
        bind.accept(bare);
        settle();
        // A placeholder resource id here shows the bare item no longer shows the earlier picture;
        // -1 means a picture is still shown.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The list's items, header and footer left out (0 before it has an adapter). */
    public static int items(ListView list) {
        // The adapter's count includes header and footer views, which are subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The activity's fragments in this container by class, each hidden one in brackets: "(FirstFragment) ThirdFragment". */
    public static String fragments(Activity activity, int container) {
        StringBuilder names = new StringBuilder();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // getFragments may hold null entries; fragments of other containers are left out.
            if (f == null || f.getId() != container) continue;
            String name = f.getClass().getSimpleName();
            names.append(names.length() == 0 ? "" : " ").append(f.isHidden() ? "(" + name + ")" : name);
        }
        return names.toString();
    }

    /** The popup the activity shows last, after the app settled. */
    public static PopupWindow popup(Activity activity) {
        settle();
        // The latest popup is read from the application and must still be showing.
        PopupWindow pop = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue("no popup is showing", pop != null && pop.isShowing());
        return pop;
    }

    /** Taps the latest dialog's confirm button and lets the app answer. */
    public static void confirm() {
        // The confirm button id comes from the SweetAlert library, so this works only on its
        // dialogs.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.confirm_button);
    }

    /** Waits for a dialog that shows this text. */
    public static void sees(String text) {
        // Only the latest dialog is checked; a matching dialog covered by a newer one doesn't
        // count.
        until("a dialog saying " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && lastDialog().contains(text));
    }

    /** A finger's leftward drag across this share of a ScaleView's width: it raises the ruler by that share of its blocks. */
    public static void drag(View ruler, float share) {
        // The drag starts at the right edge, halfway down: on a 400 px ruler with share 0.5 the
        // finger ends at x 200.
        float x = ruler.getWidth(), y = ruler.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Events 10 ms apart; the finger lifts where it stopped moving.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - share * x, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - share * x, y, 0));
    }

    /** The texts of the latest dialog shown (a SweetAlert's title and content, an AlertDialog's message ...). */
    public static String lastDialog() {
        assertNotNull("no dialog was shown", ShadowDialog.getLatestDialog());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The latest dialog showing that holds this text, or null. */
    public static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so the most recently shown matching dialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) return shown.get(i);
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons and edits too) under the view, each in brackets. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Views not VISIBLE, GONE or INVISIBLE, are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is preceded by a space, so the result begins with one.
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order, so texts appear in the order of the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the loop continues.
            Thread.currentThread().interrupt();
        }
    }
}

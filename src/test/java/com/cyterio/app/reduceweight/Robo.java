package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Shared test helpers: run the main looper while the app's HTTP calls reach the backend stand-in. */
public final class Robo {
    private Robo() {
    }

    /** Runs the main looper (its clock too) until the app is idle and no request is in flight for a while. */
    public static void settle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(50));
            if (backend.Backend.busy() || !looper.isIdle()) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 200) return;
            sleep(10);
        }
        fail("the app did not settle");
    }

    /** Runs the main looper (its clock too) until the condition holds, as the app's HTTP calls come back. */
    public static void until(String what, BooleanSupplier condition) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            looper.idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Starts the activity, settles, and follows the activity it starts next (as the system would). */
    public static Activity launchFrom(Class<? extends Activity> first) {
        Activity activity = Robolectric.buildActivity(first).setup().get();
        settle();
        return follow(activity);
    }

    /** The activity that the given one started last, created and resumed, after the app settled. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A registered user with a whole profile (sex, age, target weight, group 1) in the stand-in's store, signed in as
     * a login leaves it: the profile the server answers, stored in the app's SharedPreference.
     */
    public static UserInfoBean signIn() {
        String json;
        synchronized (Backend.store()) {
            Store.Row u = Backend.store().newUser(String.valueOf(13000000000L + System.nanoTime() % 1000000000L), "123456", null, null);
            u.put("sex", "1");
            u.put("age", "1990");
            u.put("height", "170");
            u.put("weight", "70");
            u.put("remark2", "60");
            u.put("groupId", "1");
            json = new Gson().toJson(Backend.store().pub(u));
        }
        UserInfoBean user = new Gson().fromJson(json, UserInfoBean.class);
        MyApplication.getSHAREDDATA().setUserinfo(user);
        MyApplication.getSHAREDDATA().setFirstopen(true);
        MyApplication.getSHAREDDATA().commit();
        return user;
    }

    /** The texts of the latest dialog shown (a SweetAlert's title and content, an AlertDialog's message ...). */
    public static String lastDialog() {
        assertNotNull("no dialog was shown", ShadowDialog.getLatestDialog());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts of the visible TextViews (buttons and edits too) under the view, each in brackets. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

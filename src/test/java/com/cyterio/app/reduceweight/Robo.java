package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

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
            else if (System.currentTimeMillis() - quietSince > 150) return;
            sleep(10);
        }
        fail("the app did not settle");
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

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

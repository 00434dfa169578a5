/*
 * Launches the app twice in a row and prints, for each run, the class and visible texts of the
 * screen it is led to, so both run paths show in one output.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;

import com.cyterio.app.reduceweight.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start (README): launches the app's launcher activity through MyApplication and the real manifest against the
 * backend stand-in, lets the splash finish, and prints the screen it reaches: on a first run the guide, on a later run
 * with no user signed in the login screen. Run with `mvn -B test -Dtest=Start`.
 */
@RunWith(AppRunner.class)
public class Start {
    @Test
    public void start() {
        show(Robo.launchFrom(WelcomeActivity.class));
        show(Robo.launchFrom(WelcomeActivity.class));
    }

    private static void show(Activity activity) {
        // Texts come bracketed from Robo.texts, as in "== Name: [a] [b]".
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + Robo.texts(activity.getWindow().getDecorView()));
    }
}

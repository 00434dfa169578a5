/*
 * Launches WelcomeActivity twice through Robo.launchFrom and expects the returned object to be a
 * GuideActivity the first time and a LoginAndRegisterActivity the second.
 */
package com.cyterio.app.reduceweight;

import com.cyterio.app.reduceweight.activity.GuideActivity;
import com.cyterio.app.reduceweight.activity.LoginAndRegisterActivity;
import com.cyterio.app.reduceweight.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppRunner.class)
public class StartTest {
    @Test
    public void firstLaunchShowsTheGuideAndALaterOneTheLoginScreen() {
        assertEquals(GuideActivity.class, Robo.launchFrom(WelcomeActivity.class).getClass());
        // This is the same call as the line above but expects a different result, so the first
        // launch must leave behind state that this one sees; the two assertions cannot swap
        // places.
        assertEquals(LoginAndRegisterActivity.class, Robo.launchFrom(WelcomeActivity.class).getClass());
    }
}

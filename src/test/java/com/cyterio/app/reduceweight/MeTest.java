/*
 * Checks the 'me' tab of the main screen: the signed-in user's profile text, the screens its
 * entries start, the weight prompt shown before the assessment report, and the chat entry. opens
 * taps an entry and names the activity it started, and the chat test reads what the RongIM class
 * records in static fields after the tap.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;

import com.cyterio.app.reduceweight.activity.AssesmentReportActivity;
import com.cyterio.app.reduceweight.activity.LineChartViewActivity;
import com.cyterio.app.reduceweight.activity.MyCollectionActivity;
import com.cyterio.app.reduceweight.activity.MyGuanzhuActivity;
import com.cyterio.app.reduceweight.activity.MyNotesActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import backend.Backend;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 'me' tab: the stored profile, its entries, the assessment report's weight check and the private chat list. */
@RunWith(AppRunner.class)
public class MeTest {
    /** The screen that tapping the entry starts. */
    private static String opens(Activity main, int entry) {
        // Taps the entry and returns the class name of the next activity started from main.
        main.findViewById(entry).performClick();
        return Robo.next(main);
    }

    @Test
    public void meTabShowsTheStoredProfileAndEachEntryOpensItsScreen() {
        UserInfoBean user = Robo.signIn();
        // This is set on the signed-in bean after sign-in, and the tab is expected to show it.
        user.setDeclaration("七分饱");
        Activity main = Robo.tab(R.id.tab_forth_btn).get();
        assertEquals(user.getNickName(), Robo.text(main, R.id.user_name));
        assertEquals("七分饱", Robo.text(main, R.id.user_note));
        // The user signed up just now, so the count reads one day.
        assertEquals("已坚持了1天", Robo.text(main, R.id.persist_time));
        assertEquals(LineChartViewActivity.class.getName(), opens(main, R.id.rl_analysis));
        assertEquals(MyCollectionActivity.class.getName(), opens(main, R.id.rl_mycollection));
        assertEquals(MyGuanzhuActivity.class.getName(), opens(main, R.id.rl_myGunzhu));
        assertEquals(MyNotesActivity.class.getName(), opens(main, R.id.rl_myNotes));
    }

    @Test
    public void theReportAsksForTodaysWeightFirstAndHandsItOn() {
        UserInfoBean user = Robo.signIn();
        Activity main = Robo.tab(R.id.tab_forth_btn).get();
        main.findViewById(R.id.rl_commentreport).performClick();
        Robo.settle();
        // With no weight saved for today, tapping the report starts nothing and asks for the
        // weight first.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // OK with the ruler left untouched saves 50 and opens the report with that weight.
        Robo.popup(main).getContentView().findViewById(R.id.pop_OK).performClick();
        Intent report = Robo.started(main);
        assertEquals(AssesmentReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(50f, report.getFloatExtra("todayWeight", 0), 0);
        synchronized (Backend.store()) {
            assertEquals("50", Backend.store().weights.first("userId", user.getId(), "day", Store.today()).s("weight"));
        }
        // Today's weight now exists, so a second tap opens the report straight away with the saved
        // 50.
        main.findViewById(R.id.rl_commentreport).performClick();
        assertEquals(50f, Robo.started(main).getFloatExtra("todayWeight", 0), 0);
    }

    @Test
    public void theChatEntryConnectsWithTheUsersTokenAndOpensThePrivateChats() {
        UserInfoBean user = Robo.signIn();
        Activity main = Robo.tab(R.id.tab_forth_btn).get();
        // It is cleared first so the check sees only what this tap sets.
        RongIM.chatType = null;
        main.findViewById(R.id.rl_huihua).performClick();
        Robo.settle();
        assertEquals(user.getChatToken(), RongIM.connectedToken);
        assertEquals(Conversation.ConversationType.PRIVATE, RongIM.chatType);
        // There is no target id: the entry opens the list of private chats, not a single chat.
        assertNull(RongIM.chatTargetId);
        assertTrue(RongIM.userInfoProvider.getUserInfo(user.getId()).getName().startsWith(user.getNickName() + ":饿了"));
    }
}

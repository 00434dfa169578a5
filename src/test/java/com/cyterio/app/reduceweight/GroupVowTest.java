/*
 * Robolectric tests for the second tab's vow: choosing pictures and hours, the countdown, and four
 * shortcut screens. The countdown's state sits in SystemParams under the user id followed by
 * "time_left" (seconds) or "start_time" (milliseconds). The tests move the main looper's clock
 * with idle and shift start_time back to fake elapsed time. They also stop, rebuild or restart
 * MainActivity to check how the count behaves across its screen's life.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.EncouragementwordsActivity;
import com.cyterio.app.reduceweight.activity.EnjoyMovieActivity;
import com.cyterio.app.reduceweight.activity.EntertainmentActivity;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.ReadBookActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.SystemParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The second tab: the vow countdown and its shortcuts. */
@RunWith(AppRunner.class)
public class GroupVowTest {
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric runs every main-looper task due within d while advancing the looper's clock by
     * d, so countdown ticks happen without real waiting.
     */
    static void idle(Duration d) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(d);
    }

    /** The names of the pictures shown in the given colour. */
    static String picked(RecyclerView pictures, int color) {
        // Each child's text colour is compared with the resolved colour resource. Matching names
        // are joined by spaces in child order, and an empty string means none matched.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < pictures.getChildCount(); i++) {
            TextView name = (TextView) pictures.getChildAt(i).findViewById(R.id.id_index_gallery_item_text);
            if (name.getCurrentTextColor() == pictures.getResources().getColor(color)) names.append(name.getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void aVowCountsOneSecondASecondAfterTheTabsViewIsBuiltAgain() {
        Robo.signIn();
        MainActivity main = Robo.tab(R.id.tab_second_btn).get();
        // Confirms the default vow, then rebuilds SecondFragment's view. Ten seconds later the
        // display must read 05：59：5x, which holds only if one timer is counting; a second timer
        // would have taken it lower.
        main.findViewById(R.id.confirm_button).performClick();
        Robo.rebuild(main, "SecondFragment");
        idle(Duration.ofSeconds(10));
        assertTrue(Robo.text(main, R.id.time_count), Robo.text(main, R.id.time_count).startsWith("05：59：5"));
    }

    @Test
    public void aVowCountsDownAcrossARestartAndEndsBackAtTheVowPanelWithTheDefaultSixHours() {
        UserInfoBean user = Robo.signIn();
        ActivityController<MainActivity> app = Robo.tab(R.id.tab_second_btn);
        Activity main = app.get();
        assertTrue(shown(main, R.id.sc_swear));
        RecyclerView pictures = (RecyclerView) main.findViewById(R.id.id_recyclerview_horizontal);
        // Tapping the first picture marks its name blue and leaves the other two grey.
        pictures.getChildAt(0).performClick();
        Robo.settle();
        assertEquals("非人类", picked(pictures, R.color.swear_blue));
        assertEquals("猪 大便", picked(pictures, R.color.swear_gray));
        // Dragging the hour ruler back by a quarter turns the default six hours into 3小时, stored
        // on confirm as 3 × 3600 = 10800 seconds.
        Robo.drag(main.findViewById(R.id.rule_time), -3 / 12f);
        assertEquals("3小时", Robo.text(main, R.id.tv_time));
        main.findViewById(R.id.confirm_button).performClick();
        assertFalse(shown(main, R.id.sc_swear));
        assertEquals(10800L, SystemParams.getInstance().getLong(user.getId() + "time_left", 0));
        // One second later the display reads 02：59：59.
        idle(Duration.ofSeconds(1));
        assertEquals("02：59：59", Robo.text(main, R.id.time_count));

        String started = user.getId() + "start_time";
        // Moving start_time back by 3600000 ms makes one hour seem to have passed, so the
        // MainActivity built next counts from about 01：59.
        SystemParams.getInstance().setLong(started, SystemParams.getInstance().getLong(started, 0) - 3600000);
        app.pause().stop();
        ActivityController<MainActivity> again = Robo.tab(R.id.tab_second_btn);
        assertTrue(shown(again.get(), R.id.sc_timecount));
        idle(Duration.ofSeconds(1));
        assertTrue(Robo.text(again.get(), R.id.time_count).startsWith("01：59："));

        // Three more hours pass, more than the two left, so the vow has ended. Restarting the
        // first MainActivity shows the vow panel again with time_left 0 and the default 6小时, and
        // confirming stores 6 × 3600 = 21600.
        again.pause().stop().destroy();
        idle(Duration.ofHours(3));
        app.restart();
        assertTrue(shown(main, R.id.sc_swear));
        assertEquals(0L, SystemParams.getInstance().getLong(user.getId() + "time_left", 0));
        assertEquals("6小时", Robo.text(main, R.id.tv_time));
        main.findViewById(R.id.confirm_button).performClick();
        assertEquals(21600L, SystemParams.getInstance().getLong(user.getId() + "time_left", 0));
    }

    @Test
    public void aVowStillCountingWhenTheUserLogsOutStopsWithItsScreen() {
        UserInfoBean user = Robo.signIn();
        ActivityController<MainActivity> app = Robo.tab(R.id.tab_second_btn);
        // A default vow is started, then the user logs out from the fourth tab and the screen is
        // destroyed.
        app.get().findViewById(R.id.confirm_button).performClick();
        Robo.click(app.get(), R.id.tab_forth_btn);
        Robo.click(app.get(), R.id.btn_loginOut);
        Robo.confirm();
        app.pause().stop().destroy();
        // Seven hours pass, beyond the six-hour vow, yet time_left keeps its 21600, so the count
        // did not run on after its screen was gone.
        idle(Duration.ofHours(7));
        assertEquals(21600L, SystemParams.getInstance().getLong(user.getId() + "time_left", 0));
    }

    @Test
    public void theShortcutsOpenQuotesMoviesGamesAndBooks() {
        Robo.signIn();
        Activity main = Robo.tab(R.id.tab_second_btn).get();
        // ids and screens pair up by index and must keep the same length and order.
        // getNextStartedActivity takes each intent off the queue, so each click is checked alone.
        int[] ids = {R.id.iv_encouragewords, R.id.iv_enjoymovie, R.id.iv_entertainment, R.id.iv_readingbooks};
        Class<?>[] screens = {EncouragementwordsActivity.class, EnjoyMovieActivity.class, EntertainmentActivity.class,
                ReadBookActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

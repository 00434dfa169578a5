/*
 * Tests the hungry chat on the second tab against the Backend store and RongIM's static fields,
 * which hold the connected token, chat type, target, title and user-info providers. ask taps the
 * chat icon and returns the latest dialog. answer fills the hours, picks an item from the list
 * dialog and submits, so tests call ask before answer. Changes to chat group "1" are made under
 * the store's lock and undone in finally blocks, because the group is shared between tests.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.cyterio.app.reduceweight.activity.GroupMemberListActivity;
import com.cyterio.app.reduceweight.activity.MembersInSameGroupActivity;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.activity.UsersInGroupActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The second tab's 'hungry chat': its questions, chat group "1", its online members, and a chat token the chat service refuses. */
@RunWith(AppRunner.class)
public class GroupChatTest {
    /** Taps the hungry chat: its questions. */
    static Dialog ask(Activity main) {
        // Settling before reading the latest dialog makes it the questions dialog this tap showed.
        main.findViewById(R.id.iv_chat).performClick();
        Robo.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Answers: hungry for these hours, doing the item at this position of the list. */
    static void answer(Dialog questions, String hours, int doing) {
        Robo.type(questions.getWindow().getDecorView(), R.id.hungry_time, hours);
        questions.findViewById(R.id.doingwhat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, doing, doing);
        Robo.click(questions.getWindow().getDecorView(), R.id.submit);
    }

    /**
     * Submitting without hours shows a prompt. Answering 2 hours and item 3 closes the dialog and
     * connects with the user's token to group 1 under the shown title. The user must then be
     * stored as a member of the group and as online.
     */
    @Test
    public void theHungryChatAsksHowLongAndWhatThenOpensGroupOneWithItsMembersNamesAndListsWhoIsOnline() {
        Store.Row other = Robo.user("groupId", "1", "hungry", "3", "doing", "看书");
        synchronized (Backend.store()) {
            Backend.store().chatGroup("1").add(other.s("id"));
        }
        UserInfoBean user = Robo.signIn();
        Activity main = Robo.tab(R.id.tab_second_btn).get();
        Dialog questions = ask(main);
        Robo.click(questions.getWindow().getDecorView(), R.id.submit);
        Robo.sees("请输入饥饿时间！");
        answer(questions, "2", 3);
        assertFalse(questions.isShowing());
        assertEquals(user.getChatToken(), RongIM.connectedToken);
        assertEquals(Conversation.ConversationType.GROUP, RongIM.chatType);
        assertEquals("1", RongIM.chatTargetId);
        assertEquals("饿聊天", RongIM.chatTitle);
        assertEquals(other.s("nickName"), RongIM.groupUserInfoProvider.getGroupUserInfo("1", other.s("id")).getNickname());
        synchronized (Backend.store()) {
            assertTrue(Backend.store().chatGroup("1").contains(user.getId()));
            assertEquals("1", Backend.store().users.get(user.getId()).s("onLine"));
        }

        Activity list = Robo.follow(main);
        assertEquals(GroupMemberListActivity.class, list.getClass());
        String shown = Robo.texts(list.getWindow().getDecorView());
        // The list shows only online members: the signed-in user, but not the other member, who
        // was seeded without an onLine value.
        assertTrue(shown, shown.contains(user.getNickName()) && !shown.contains(other.s("nickName")));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_list);
        rows.getChildAt(0).performClick();
        Intent details = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(UserDetailsActivity1.class.getName(), details.getComponent().getClassName());

        // The OK button here updates the user-info provider, whose name then joins the nickname,
        // the hours and the chosen item's label.
        Robolectric.buildActivity(MembersInSameGroupActivity.class).setup().get().findViewById(R.id.tv_OK).performClick();
        Robo.settle();
        assertEquals(user.getNickName() + ":饿了2小时，正在工作", RongIM.userInfoProvider.getUserInfo(user.getId()).getName());
    }

    /** A finger's vertical drag across the view: down (dy > 0) to refresh, up to load more. */
    private static void pull(View view, float dy) {
        // Starts 10 px from the top for a downward pull, or 10 px from the bottom for an upward
        // one, then moves half and then all of dy, 10 ms apart. For example, dy = 300 goes from y
        // 10 to 160 to 310.
        float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
        Robo.settle();
    }

    /**
     * Pads group 1 to at least 11 online members so a second page exists, and removes the added
     * ones afterwards.
     */
    @Test
    public void theOnlineListTakesAPullAfterEachAnswerAndAsksForAFailedPageAgain() {
        List<String> added = new ArrayList<String>();
        int online;
        synchronized (Backend.store()) {
            // If 4 members are online, 7 users are added; if 11 or more are, none are added.
            for (int i = online(); i < 11; i++) added.add(Robo.user("groupId", "1", "onLine", "1").s("id"));
            Backend.store().chatGroup("1").addAll(added);
            online = online();
        }
        try {
            Robo.signIn();
            Activity list = Robolectric.buildActivity(GroupMemberListActivity.class).setup().get();
            Robo.settle();
            View refresh = list.findViewById(R.id.xrefreshview);
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_list);
            RecyclerView.Adapter first = rows.getAdapter();
            pull(refresh, 300);
            RecyclerView.Adapter second = rows.getAdapter();
            // Each refresh installs a new adapter, so a changed identity proves each pull was
            // taken.
            assertNotSame(first, second);
            pull(refresh, 300);
            assertNotSame(second, rows.getAdapter());

            // The first page holds 10 members. Scrolling to the last one lets an upward pull load
            // more.
            assertEquals(10, rows.getAdapter().getItemCount());
            rows.scrollToPosition(9);
            Robo.settle();
            Robo.offline(true);
            try {
                pull(refresh, -300);
            } finally {
                Robo.offline(false);
            }
            // The offline pull failed, so this pull must fetch page two again. That gives
            // min(online, 20) rows, for example 11 with 11 online.
            pull(refresh, -300);
            assertEquals(Math.min(online, 20), rows.getAdapter().getItemCount());
        } finally {
            synchronized (Backend.store()) {
                Backend.store().chatGroup("1").removeAll(added);
            }
        }
    }

    /** The online members of chat group 1, in the store (locked). */
    private static int online() {
        // Counts ids in group 1 whose user row exists and has onLine "1", skipping ids with no
        // user row.
        int n = 0;
        for (String id : Backend.store().chatGroup("1")) {
            if (Backend.store().users.get(id) != null && Backend.store().users.get(id).is("onLine", "1")) n++;
        }
        return n;
    }

    @Test
    public void anOnlineMemberWithoutAPictureShowsTheDefaultHeadInARowThatShowedAnothersPicture() {
        Robo.signIn();
        Store.Row pictured = Robo.user("onLine", "1"), bare = Robo.user("onLine", "1", "imageUrl", "");
        synchronized (Backend.store()) {
            Backend.store().chatGroup("1").add(pictured.s("id"));
            Backend.store().chatGroup("1").add(bare.s("id"));
        }
        RecyclerView rows = (RecyclerView) Robolectric.buildActivity(GroupMemberListActivity.class).setup().get().findViewById(R.id.recycler_list);
        Robo.settle();
        RecyclerView.Adapter adapter = rows.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        int last = adapter.getItemCount() - 1;
        // Binds one holder at the second-to-last and then the last position: the pictured member
        // and then the bare one. The default head must replace the picture.
        assertEquals(R.drawable.temp_head, Robo.rebound(holder.itemView, R.id.praiseuserhead, p -> adapter.bindViewHolder(holder, p), last - 1, last));
    }

    @Test
    public void aTokenTheChatRefusesIsReplacedByANewOneThatTheNextChatConnectsWith() {
        UserInfoBean user = Robo.signIn();
        JsonObject json = new Gson().toJsonTree(MyApplication.getSHAREDDATA().getUserinfo()).getAsJsonObject();
        json.remove("chatToken");
        MyApplication.getSHAREDDATA().setUserinfo(new Gson().fromJson(json, UserInfoBean.class));
        Activity main = Robo.tab(R.id.tab_second_btn).get();
        answer(ask(main), "1", 0);
        Activity token = Robo.follow(main);
        assertEquals(UsersInGroupActivity.class, token.getClass());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // A fresh SharedPreference loaded from storage shows that the token was persisted, not
        // just held in memory.
        SharedPreference saved = new SharedPreference();
        saved.load();
        assertEquals(user.getChatToken(), saved.getUserinfo().getChatToken());

        answer(ask(main), "1", 0);
        assertEquals(user.getChatToken(), RongIM.connectedToken);
    }
}

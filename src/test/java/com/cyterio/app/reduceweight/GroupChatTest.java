package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyterio.app.reduceweight.activity.GroupMemberListActivity;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.activity.UsersInGroupActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The second tab's 'hungry chat': chat group "1", its online members, and a chat token the chat service refuses. */
@RunWith(AppRunner.class)
public class GroupChatTest {
    @Test
    public void theHungryChatOpensGroupOneWithItsMembersNamesAndListsWhoIsOnline() {
        Store.Row other = Robo.user("groupId", "1", "hungry", "3", "doing", "看书");
        synchronized (Backend.store()) {
            Backend.store().chatGroup("1").add(other.s("id"));
        }
        UserInfoBean user = Robo.signIn();
        Activity main = Robo.tab(R.id.tab_second_btn).get();
        main.findViewById(R.id.iv_chat).performClick();
        Robo.settle();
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
        assertTrue(shown, shown.contains(user.getNickName()) && !shown.contains(other.s("nickName")));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_list);
        rows.getChildAt(0).performClick();
        Intent details = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(UserDetailsActivity1.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aTokenTheChatRefusesOpensTheScreenThatFetchesANewOne() {
        Robo.signIn();
        JsonObject json = new Gson().toJsonTree(MyApplication.getSHAREDDATA().getUserinfo()).getAsJsonObject();
        json.remove("chatToken");
        MyApplication.getSHAREDDATA().setUserinfo(new Gson().fromJson(json, UserInfoBean.class));
        Activity main = Robo.tab(R.id.tab_second_btn).get();
        main.findViewById(R.id.iv_chat).performClick();
        Robo.settle();
        Activity token = Robo.follow(main);
        assertEquals(UsersInGroupActivity.class, token.getClass());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}

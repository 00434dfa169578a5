/*
 * Robolectric tests for the third tab's group page and the two member screens, run by AppRunner
 * against the in-process Backend store. Each test signs in through Robo and seeds groups, users or
 * chat membership straight into Backend.store(). It then drives the screens and checks rows,
 * started intents, broadcasts and the store itself. Every read or write of the store here holds
 * the store's monitor. Row positions are fixed by each screen's layout: in the group list, row 1
 * is the user's own group, and member rows follow the header views.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyterio.app.reduceweight.activity.GroupDetailActivity;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.MembersInSameGroupActivity;
import com.cyterio.app.reduceweight.activity.MyGroupMembersActivity;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;
import io.rong.imkit.RongIM;

import static com.cyterio.app.reduceweight.Robo.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The third tab's 'my group' page, a group switch, and the members screens of the user's group. */
@RunWith(AppRunner.class)
public class GroupTest {
    /**
     * Counts users whose groupId equals the given id, under the store's monitor; the result is the
     * member count the screens are expected to show.
     */
    static int size(String groupId) {
        synchronized (Backend.store()) {
            return Backend.store().users.where("groupId", groupId).size();
        }
    }

    @Test
    public void myGroupComesFirstAndASwitchMovesTheUserItsChatAndTheRankings() {
        UserInfoBean user = Robo.signIn();
        // Puts the user in chat group "1" so the switch below can be seen taking them out of it.
        synchronized (Backend.store()) {
            Backend.store().chatGroup("1").add(user.getId());
        }
        // On the third tab, pager page index 2 is the third page of the community pager, where the
        // group list lives.
        Activity main = Robo.tab(R.id.tab_third_btn).get();
        ((ViewPager) main.findViewById(R.id.communitviewpager)).setCurrentItem(2);
        Robo.settle();
        ListView list = (ListView) main.findViewById(R.id.mygroup);
        ListAdapter rows = list.getAdapter();
        // Row 1 is the user's own group "1", showing its live member count over a capacity of 50.
        assertEquals(" [成员] [早起轻盈组] [人数 ] [" + size("1") + "/50] [每天早起称重，早餐七分饱]", Robo.texts(row(list, 1)));
        List<String> shown = new ArrayList<String>(), others = new ArrayList<String>();
        // Rows from index 2 up to the one before the last item must be every other group, in the
        // order the store returns them. Index 0, the own-group row and the last item are left out
        // of the comparison.
        for (int i = 2; i < rows.getCount() - 1; i++) shown.add(((GroupBean) rows.getItem(i)).getId());
        synchronized (Backend.store()) {
            for (Store.Row g : Backend.store().groups.where()) if (!g.is("id", "1")) others.add(g.s("id"));
        }
        assertEquals(others, shown);

        // The own group opens its detail with isMyGroup true. Any other group's detail gets no
        // isMyGroup extra at all, so hasExtra is checked rather than a default value.
        list.performItemClick(row(list, 1), 1, 1);
        Intent detail = Robo.started(main);
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", ((GroupBean) detail.getSerializableExtra("bean")).getId());
        assertTrue(detail.getBooleanExtra("isMyGroup", false));
        list.performItemClick(row(list, 3), 3, 3);
        detail = Robo.started(main);
        assertEquals("3", ((GroupBean) detail.getSerializableExtra("bean")).getId());
        assertFalse(detail.hasExtra("isMyGroup"));
        // The members button of the own-group row goes to MyGroupMembersActivity.
        row(list, 1).findViewById(R.id.members).performClick();
        assertEquals(MyGroupMembersActivity.class.getName(), Robo.started(main).getComponent().getClassName());

        // Joining group "2" first asks for confirmation. Only after Robo.confirm must the cached
        // user info, the store's user row and both chat groups show the move from "1" to "2".
        row(list, 2).findViewById(R.id.join).performClick();
        assertTrue(Robo.lastDialog().contains("确认退出所在的群组，并加入该群组？"));
        Robo.confirm();
        assertEquals("2", MyApplication.getSHAREDDATA().getUserinfo().getGroupId());
        synchronized (Backend.store()) {
            assertEquals("2", Backend.store().users.get(user.getId()).s("groupId"));
            assertTrue(Backend.store().chatGroup("2").contains(user.getId()));
            assertFalse(Backend.store().chatGroup("1").contains(user.getId()));
        }
        // Only broadcasts carrying flag "refresh" are collected. containsAll lets other broadcasts
        // and any order pass, while all three listed actions must have been sent; the collected
        // list is the failure message.
        List<String> sent = new ArrayList<String>();
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refresh".equals(i.getStringExtra("flag"))) sent.add(i.getAction());
        }
        assertTrue(sent.toString(), sent.containsAll(java.util.Arrays.asList("refreshTeamActData",
                "com.cyterio.app.reduceweight.activity.fragment.PraiseRankingFragment",
                "com.cyterio.app.reduceweight.activity.fragment.ReduceRankingFragment")));
        // Row 1 is redrawn for the joined group, and the members screen started after the switch
        // is MembersInSameGroupActivity rather than MyGroupMembersActivity.
        assertTrue(Robo.texts(row(list, 1)).contains(" [夜跑燃脂组] "));
        assertEquals(MembersInSameGroupActivity.class.getName(), Robo.started(main).getComponent().getClassName());
    }

    @Test
    public void aGroupJoinedJustBeforeTheMainScreenClosedIsTheUsersGroup() {
        String group;
        synchronized (Backend.store()) {
            // A fresh group with room for 50 is added before sign-in so the list loads with it;
            // its id is what the user must end up with.
            group = Backend.store().groups.add(Backend.obj("name", "新去处", "totalNumber", "50")).s("id");
        }
        Robo.signIn();
        ActivityController<MainActivity> app = Robo.tab(R.id.tab_third_btn);
        ((ViewPager) app.get().findViewById(R.id.communitviewpager)).setCurrentItem(2);
        Robo.settle();
        ListView list = (ListView) app.get().findViewById(R.id.mygroup);
        // Scanning starts at index 2, the first row after the own group, and stops at the fresh
        // group's row.
        int at = 2;
        while (!group.equals(((GroupBean) list.getAdapter().getItem(at)).getId())) at++;
        row(list, at).findViewById(R.id.join).performClick();
        // The confirm click and the pause, stop and destroy of MainActivity happen within one
        // Robo.held call. After settling, the cached user info must still hold the new group even
        // though its screen is gone.
        Robo.held(() -> {
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            app.pause().stop().destroy();
        });
        Robo.settle();
        assertEquals(group, MyApplication.getSHAREDDATA().getUserinfo().getGroupId());
    }

    @Test
    public void theMembersOfMyGroupComeTenAPageAndOpenTheirDetails() {
        Robo.signIn();
        // Eleven more members join group "1", so it holds more than one page of ten.
        for (int i = 0; i < 11; i++) Robo.user("groupId", "1");
        int n = size("1");
        Activity members = Robolectric.buildActivity(MyGroupMembersActivity.class).setup().get();
        Robo.settle();
        ListView list = (ListView) members.findViewById(R.id.memberlist);
        // The first page holds ten members. Clicking the last adapter row asks for the next page,
        // which brings the list to n members, at most 20.
        assertEquals(10, Robo.items(list));
        row(list, list.getAdapter().getCount() - 1).performClick();
        Robo.settle();
        assertEquals(Math.min(n, 20), Robo.items(list));
        // List positions are one ahead of store order: position 11 opens the member at store index
        // 10, whose id must arrive as the "id" extra.
        list.performItemClick(row(list, 11), 11, 11);
        String eleventh;
        synchronized (Backend.store()) {
            eleventh = Backend.store().users.where("groupId", "1").get(10).s("id");
        }
        Intent details = Robo.started(members);
        assertEquals(UserDetailsActivity1.class.getName(), details.getComponent().getClassName());
        assertEquals(eleventh, details.getStringExtra("id"));
    }

    @Test
    public void theMembersOfMyGroupAskForTheFailedPageAgain() {
        String group;
        synchronized (Backend.store()) {
            group = Backend.store().groups.add(Backend.obj("name", "十一人", "totalNumber", "50")).s("id");
        }
        // Ten members plus the signed-in user make eleven, so a first page of ten leaves exactly
        // one member for the second page.
        for (int i = 0; i < 10; i++) Robo.user("groupId", group);
        Robo.signIn("groupId", group);
        Activity members = Robolectric.buildActivity(MyGroupMembersActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) members.findViewById(R.id.memberlist);
        assertEquals(10, Robo.items(list));
        // MeNotesTest.loadMoreAfterAFailure drives the load-more after a failed attempt. The
        // eleventh member must then be listed exactly once, neither missed nor doubled.
        MeNotesTest.loadMoreAfterAFailure(list);
        assertEquals(11, Robo.items(list));
    }

    @Test
    public void aMemberWithoutAPictureShowsTheDefaultHeadInARowThatShowedAnothersPicture() {
        String group;
        synchronized (Backend.store()) {
            group = Backend.store().groups.add(Backend.obj("name", "无头像", "totalNumber", "50")).s("id");
        }
        Robo.signIn("groupId", group);
        // The member with an empty imageUrl is added after the signed-in user.
        Robo.user("groupId", group, "imageUrl", "");
        for (Class<? extends Activity> screen : Arrays.asList(MyGroupMembersActivity.class, MembersInSameGroupActivity.class)) {
            ListView list = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.memberlist);
            Robo.settle();
            // first skips the header views. Robo.rebound binds the row at first+1 through the
            // adapter's getView for positions first and then first+1, reusing the same view, and
            // the praiseuserhead image must end as temp_head. The screen's simple name labels a
            // failure.
            int first = list.getHeaderViewsCount();
            View row = row(list, first + 1);
            assertEquals(screen.getSimpleName(), R.drawable.temp_head,
                    Robo.rebound(row, R.id.praiseuserhead, p -> list.getAdapter().getView(p, row, list), first, first + 1));
        }
    }

    @Test
    public void theSameGroupScreenListsTheMembersAndOpensTheirChatWithWhatTheyDo() {
        String group;
        synchronized (Backend.store()) {
            group = Backend.store().groups.add(Backend.obj("name", "同组", "totalNumber", "50")).s("id");
        }
        UserInfoBean user = Robo.signIn("groupId", group);
        // The other member's hungry and doing fields feed the name shown for them in chat.
        Store.Row other = Robo.user("groupId", group, "hungry", "3", "doing", "看书");
        Activity same = Robolectric.buildActivity(MembersInSameGroupActivity.class).setup().get();
        Robo.settle();
        String shown = Robo.texts(same.getWindow().getDecorView());
        assertTrue(shown, shown.contains(user.getNickName()) && shown.contains(other.s("nickName")));
        // tv_OK opens the group chat, with the group id as target and 群聊天 as title.
        same.findViewById(R.id.tv_OK).performClick();
        assertEquals(group, RongIM.chatTargetId);
        assertEquals("群聊天", RongIM.chatTitle);
        // Both the user and the group-user providers must give the nickname followed by the hungry
        // hours and the activity, here nickname + ":饿了3小时，正在看书".
        String name = other.s("nickName") + ":饿了3小时，正在看书";
        assertEquals(name, RongIM.userInfoProvider.getUserInfo(other.s("id")).getName());
        assertEquals(name, RongIM.groupUserInfoProvider.getGroupUserInfo(group, other.s("id")).getNickname());
        ListView list = (ListView) same.findViewById(R.id.memberlist);
        // The other member was added last, so the last adapter row opens their details with their
        // id.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(row(list, last), last, last);
        assertEquals(other.s("id"), Robo.started(same).getStringExtra("id"));
    }
}

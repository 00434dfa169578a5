/*
 * Tests another user's page and the lists that lead to one: my follows and the two rankings on the
 * third tab. Most tests sign in the user to be viewed first and then a second user, because the
 * last signIn becomes the current user. Pages are opened through userPage. Chat checks read the
 * fields that the RongIM class records, follow and ranking checks also read the store under its
 * monitor, and list rows are reached with Robo.row and MeNotesTest.open.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.MyGuanzhuActivity;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import backend.Backend;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static com.cyterio.app.reduceweight.MeNotesTest.open;
import static com.cyterio.app.reduceweight.Robo.items;
import static com.cyterio.app.reduceweight.Robo.row;
import static com.cyterio.app.reduceweight.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Another user's page (profile, notes, pictures, follow, private chat), my follows and the rankings. */
@RunWith(AppRunner.class)
public class MeUsersTest {
    /**
     * Builds the page for the given user id and settles its loads before returning it.
     */
    private static Activity userPage(String id) {
        Activity page = Robolectric.buildActivity(UserDetailsActivity1.class, new Intent().putExtra("id", id)).setup().get();
        Robo.settle();
        return page;
    }

    @Test
    public void anotherUsersPageShowsHisProfileNotesAndPicturesAndOpensAPrivateChat() {
        UserInfoBean him = Robo.signIn("local", "110000110105");
        synchronized (Backend.store()) {
            // One picture row for him; its createTime is expected to show as stored.
            Backend.store().pictures.add(Backend.obj("userId", him.getId(), "imgPid", Backend.store().url("img/p.png"),
                    "createTime", "2024-05-01"));
        }
        Robo.thread(him.getId(), "他的帖子");
        Robo.signIn();
        Activity page = userPage(him.getId());
        assertEquals(him.getNickName(), text(page, R.id.user_name));
        // The expected age is derived from the current year, so the check holds in whatever year
        // the test runs.
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(page, R.id.age));
        assertEquals("北京市朝阳区", text(page, R.id.zone));
        assertEquals("所在群组：早起轻盈组", text(page, R.id.group));
        assertEquals("他的帖子", text(row((XListView) page.findViewById(R.id.note_listview), 1), R.id.note_tittle));

        page.findViewById(R.id.tv_hisPics).performClick();
        Robo.settle();
        GridView pics = (GridView) page.findViewById(R.id.gv_pics);
        assertEquals(1, pics.getAdapter().getCount());
        // The item's time label is the stored createTime, unchanged.
        assertEquals("2024-05-01", text(pics.getAdapter().getView(0, null, pics), R.id.tv_time));

        page.findViewById(R.id.btn_sixin).performClick();
        Robo.settle();
        assertEquals(Conversation.ConversationType.PRIVATE, RongIM.chatType);
        assertEquals(him.getId(), RongIM.chatTargetId);
        assertEquals("私信", RongIM.chatTitle);
    }

    @Test
    public void aUserWithoutALocationStillShowsHisAgeSexAndGroup() {
        // Runs for both an empty and a missing location; each round signs in two new users.
        for (String local : new String[]{"", null}) {
            UserInfoBean him = Robo.signIn("local", local, "sex", "0");
            Robo.signIn();
            Activity page = userPage(him.getId());
            assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(page, R.id.age));
            // sex 0 shows the male icon.
            assertEquals(R.drawable.male, Shadows.shadowOf(((ImageView) page.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
            assertEquals("所在群组：早起轻盈组", text(page, R.id.group));
        }
    }

    @Test
    public void aPrivateChatOpenedBeforeTheProfileCameLeavesTheOtherUserUnknown() {
        UserInfoBean him = Robo.signIn();
        Robo.signIn();
        // The network is off while the page loads, so the profile never arrives; finally restores
        // the network.
        Robo.offline(true);
        Activity page;
        try {
            page = userPage(him.getId());
        } finally {
            Robo.offline(false);
        }
        page.findViewById(R.id.btn_sixin).performClick();
        Robo.settle();
        assertEquals(him.getId(), RongIM.chatTargetId);
        // The chat still targets him, but the provider has no profile to give for him.
        assertNull(RongIM.userInfoProvider.getUserInfo(him.getId()));
    }

    @Test
    public void aRecreatedUserPageKeepsOneFragmentPerTab() {
        UserInfoBean him = Robo.signIn();
        Robo.signIn();
        ActivityController<UserDetailsActivity1> page = Robolectric.buildActivity(UserDetailsActivity1.class,
                new Intent().putExtra("id", him.getId())).setup();
        Robo.settle();
        // The pictures tab is shown before recreating, so the check covers restoring the
        // selection.
        page.get().findViewById(R.id.tv_hisPics).performClick();
        Robo.settle();
        page.recreate();
        Robo.settle();
        // Bracketed names are fragments held but not shown: there is one of each, and the pictures
        // tab is still on show.
        assertEquals("(HisNotesFragment) HisPicsFragment", Robo.fragments(page.get(), R.id.container));
        page.get().findViewById(R.id.tv_hisNotes).performClick();
        Robo.settle();
        assertEquals("HisNotesFragment (HisPicsFragment)", Robo.fragments(page.get(), R.id.container));
    }

    @Test
    public void myFollowsAskForTheFailedPageAgain() {
        UserInfoBean me = Robo.signIn();
        synchronized (Backend.store()) {
            // Eleven follows, each of a newly made user, fill one page and one more item.
            for (int i = 0; i < 11; i++) Backend.store().follows.add(Backend.obj("userId", me.getId(), "likesUserId", Robo.user().s("id")));
        }
        Activity follows = Robolectric.buildActivity(MyGuanzhuActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) follows.findViewById(R.id.memberlist);
        assertEquals(10, items(list));
        MeNotesTest.loadMoreAfterAFailure(list);
        assertEquals(11, items(list));
    }

    @Test
    public void theFollowButtonFollowsAndUnfollows() {
        UserInfoBean him = Robo.signIn();
        UserInfoBean me = Robo.signIn();
        Activity page = userPage(him.getId());
        TextView follow = (TextView) page.findViewById(R.id.btn_guanzhu);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        Robo.settle();
        assertEquals("已关注", follow.getText().toString());
        synchronized (Backend.store()) {
            assertNotNull(Backend.store().follows.first("userId", me.getId(), "likesUserId", him.getId()));
        }
        // A freshly built page reads the follow back from the store.
        assertEquals("已关注", ((TextView) userPage(him.getId()).findViewById(R.id.btn_guanzhu)).getText().toString());
        follow.performClick();
        Robo.settle();
        assertEquals("关注", follow.getText().toString());
        synchronized (Backend.store()) {
            assertNull(Backend.store().follows.first("userId", me.getId(), "likesUserId", him.getId()));
        }
    }

    @Test
    public void myFollowsListsWhomIFollowEachOpeningThatUser() {
        UserInfoBean first = Robo.signIn();
        UserInfoBean second = Robo.signIn();
        UserInfoBean me = Robo.signIn();
        synchronized (Backend.store()) {
            // First is followed before second, and the list shows second on top.
            Backend.store().follows.add(Backend.obj("userId", me.getId(), "likesUserId", first.getId()));
            Backend.store().follows.add(Backend.obj("userId", me.getId(), "likesUserId", second.getId()));
        }
        Activity follows = Robolectric.buildActivity(MyGuanzhuActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) follows.findViewById(R.id.memberlist);
        assertEquals(2, items(list));
        assertEquals(second.getNickName(), text(row(list, 1), R.id.user_name));
        // Item 1 is the first user, and opening it passes his id.
        assertEquals(first.getId(), open(follows, list, 1).getIntent().getStringExtra("id"));
    }

    @Test
    public void theRankingsListPraiseInMyGroupAndWeightLostEachRowOpeningThatUser() {
        String group;
        synchronized (Backend.store()) {
            // A new group, so only users put into it show in the praise list.
            group = Backend.store().groups.add(Backend.obj("name", "测试组", "totalNumber", "50")).s("id");
        }
        // lost is outside the group, so he is ranked only by weight lost.
        UserInfoBean most = Robo.signIn("groupId", group), fewer = Robo.signIn("groupId", group), lost = Robo.signIn("weight", "400");
        UserInfoBean me = Robo.signIn("groupId", group);
        // A user made directly in the store, with weight 400 and an empty image URL; he also loses
        // 250 and fills row 2 of the weight list.
        Store.Row bare = Robo.user("weight", "400", "imageUrl", "");
        synchronized (Backend.store()) {
            Store s = Backend.store();
            s.weights.add(Backend.obj("userId", bare.s("id"), "day", Store.today(), "weight", "150"));
            // Today's meal rows are expected to rank most above fewer, with me, who has no meals,
            // last.
            s.meals.add(Backend.obj("userId", most.getId(), "day", Store.today(), "breakfast", "0", "lunch", "1", "dinner", "0"));
            s.meals.add(Backend.obj("userId", fewer.getId(), "day", Store.today(), "breakfast", "2", "lunch", "0"));
            s.weights.add(Backend.obj("userId", lost.getId(), "day", Store.today(), "weight", "150"));
        }
        Activity main = Robo.tab(R.id.tab_third_btn).get();
        XListView praise = (XListView) main.findViewById(R.id.praiselist);
        assertEquals(3, items(praise));
        assertEquals(most.getNickName(), text(row(praise, 1), R.id.user_name));
        assertEquals("3", text(row(praise, 1), R.id.praiseno));
        assertEquals("1", text(row(praise, 2), R.id.praiseno));
        assertEquals(me.getNickName(), text(row(praise, 3), R.id.user_name));
        // Tapping a row opens that user's page with his id.
        assertEquals(most.getId(), open(main, praise, 0).getIntent().getStringExtra("id"));

        synchronized (Backend.store()) {
            group = Backend.store().groups.add(Backend.obj("name", "新组", "totalNumber", "50")).s("id");
            // Both the store row and the signed-in bean below move me to the new group.
            Backend.store().users.get(me.getId()).put("groupId", group);
        }
        me.setGroupId(group);
        // The refresh broadcast makes the ranking reload, and the test waits until only me remains
        // in the new group.
        main.sendBroadcast(new Intent("com.cyterio.app.reduceweight.activity.fragment.PraiseRankingFragment").putExtra("flag", "refresh"));
        Robo.until("the new group's ranking", () -> items(praise) == 1);

        XListView reduce = (XListView) main.findViewById(R.id.reducelist);
        assertEquals(lost.getNickName(), text(row(reduce, 1), R.id.user_name));
        // The loss is 400 - 150 = 250 kg.
        assertEquals("250公斤", text(row(reduce, 1), R.id.praiseno));
        assertEquals(lost.getId(), open(main, reduce, 0).getIntent().getStringExtra("id"));
        View row = row(reduce, 2);
        // The row view is bound again with itself as the convert view, at positions 1 and 2, and
        // the head image is expected to end on the placeholder shown for the user with an empty
        // image URL.
        assertEquals(R.drawable.temp_head, Robo.rebound(row, R.id.praiseuserhead, p -> reduce.getAdapter().getView(p, row, reduce), 1, 2));
    }
}

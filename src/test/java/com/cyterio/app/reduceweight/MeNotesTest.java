/*
 * Exercises the note screens: my notes, a single note with its replies, likes and collecting, my
 * collection, and another user's notes. Each test builds the activity under Robolectric, settles
 * pending work, then reads rows of the XListView. open and loadMore are the shared steps: open
 * taps an item as the list would and follows the screen it starts, and loadMore taps the list's
 * footer. loadMoreAfterAFailure runs that tap once offline and once online, to check that the
 * failed page is asked for again; MeUsersTest reuses it and open. Pages hold ten items, so lists
 * of eleven or twenty-five show where a page ends, and store access holds the store's monitor.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cyterio.app.reduceweight.activity.MyCollectionActivity;
import com.cyterio.app.reduceweight.activity.MyNotesActivity;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;
import backend.Store;

import static com.cyterio.app.reduceweight.Robo.items;
import static com.cyterio.app.reduceweight.Robo.row;
import static com.cyterio.app.reduceweight.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My notes, a note with its replies, likes and collecting, and my collection. */
@RunWith(AppRunner.class)
public class MeNotesTest {
    /** Opens the i-th item of the list as a tap would, and the screen it starts. */
    static Activity open(Activity from, XListView list, int i) {
        // List positions are shifted by one because the list's first row is not an item, so item i
        // is tapped at position i + 1 with the adapter's id for that position; for the same reason
        // row(list, 1) is the first item in these tests.
        list.performItemClick(row(list, i + 1), i + 1, list.getAdapter().getItemId(i + 1));
        // Returns the screen that the tap started.
        return Robo.follow(from);
    }

    @Test
    public void myNotesPublishesANoteAndDeletesOneAfterConfirming() {
        UserInfoBean user = Robo.signIn();
        Activity notes = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        // Settling lets the first page load before the list is read.
        Robo.settle();
        XListView list = (XListView) notes.findViewById(R.id.list_mycollection);
        assertEquals(0, items(list));
        notes.findViewById(R.id.tv_publishNote).performClick();
        Activity publish = Robo.follow(notes);
        ((EditText) publish.findViewById(R.id.et_title)).setText("第一天");
        ((EditText) publish.findViewById(R.id.et_content)).setText("早饭七分饱");
        publish.findViewById(R.id.tv_OK).performClick();
        // Publishing finishes the screen once the backend answers, so the test waits for that
        // instead of a fixed time.
        Robo.until("the note", publish::isFinishing);
        // Robolectric does not pass the finished screen's result back on its own here, so its
        // result code is handed to the notes screen by hand, after which the list shows the new
        // note.
        Shadows.shadowOf(notes).receiveResult(publish.getIntent(), Shadows.shadowOf(publish).getResultCode(), null);
        Robo.settle();
        assertEquals(1, items(list));
        assertEquals("第一天", text(row(list, 1), R.id.note_tittle));
        assertEquals("早饭七分饱", text(row(list, 1), R.id.note_content));

        row(list, 1).findViewById(R.id.iv_delete).performClick();
        // Delete asks first; only confirming sends the request.
        assertTrue(Robo.lastDialog().contains("确认删除?"));
        Robo.confirm();
        assertEquals(0, items(list));
        synchronized (Backend.store()) {
            // A confirmed delete removes the thread from the store, not just the row from the
            // list.
            assertTrue(Backend.store().threads.where("userId", user.getId()).isEmpty());
        }
    }

    /** Taps the list's "查看更多" footer. */
    private static void loadMore(XListView list) {
        // The footer is the adapter's last position; a view is built for it with no convert view
        // and clicked, then pending work settles.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Robo.settle();
    }

    /** Taps "查看更多" while the network is lost, then again once it is back. */
    static void loadMoreAfterAFailure(XListView list) {
        // The first tap fails for lack of network; finally brings the network back even if the tap
        // throws.
        Robo.offline(true);
        try {
            loadMore(list);
        } finally {
            Robo.offline(false);
        }
        // The second tap must ask for the same page again, so no items are skipped.
        loadMore(list);
    }

    @Test
    public void myNotesAndMyCollectionAskForTheFailedPageAgain() {
        UserInfoBean user = Robo.signIn();
        // Eleven notes, each also collected by the same user, fill one page of ten plus one more
        // item on both screens.
        for (int i = 0; i < 11; i++) {
            String id = Robo.thread(user.getId(), "第" + i + "篇");
            synchronized (Backend.store()) {
                Backend.store().collections.add(Backend.obj("userId", user.getId(), "threadId", id));
            }
        }
        for (Class<? extends Activity> screen : Arrays.asList(MyNotesActivity.class, MyCollectionActivity.class)) {
            Activity mine = Robolectric.buildActivity(screen).setup().get();
            Robo.settle();
            XListView list = (XListView) mine.findViewById(R.id.list_mycollection);
            assertEquals(10, items(list));
            loadMoreAfterAFailure(list);
            // The screen's name labels any failure.
            assertEquals(screen.getSimpleName(), 11, items(list));
        }
    }

    @Test
    public void notesAndRepliesComeTenAPageUntilTheLastPage() {
        UserInfoBean user = Robo.signIn();
        String first = Robo.thread(user.getId(), "第0篇");
        // The test makes eleven notes, and eleven replies on the first one.
        for (int i = 1; i < 11; i++) Robo.thread(user.getId(), "第" + i + "篇");
        synchronized (Backend.store()) {
            for (int i = 0; i < 11; i++) Backend.store().replies.add(Backend.obj("publishId", first, "userId", user.getId(),
                    "content", "回复" + i, "createTime", Store.time(System.currentTimeMillis())));
        }
        Activity notes = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) notes.findViewById(R.id.list_mycollection);
        assertEquals(10, items(list));
        loadMore(list);
        assertEquals(11, items(list));
        loadMore(list);
        // Once the last page is in, another tap adds nothing.
        assertEquals(11, items(list));
        // The note made first is the eleventh row.
        assertEquals("第0篇", text(row(list, 11), R.id.note_tittle));

        // Item 10 is that first note, the one holding the replies.
        XListView replies = (XListView) open(notes, list, 10).findViewById(R.id.list_replies);
        // The reply list's first row is the note itself, followed by a page of ten replies.
        assertEquals(1 + 10, items(replies));
        loadMore(replies);
        assertEquals(1 + 11, items(replies));
        loadMore(replies);
        assertEquals(1 + 11, items(replies));
        // The first reply made comes last, at row 12.
        assertEquals("回复0", text(row(replies, 12), R.id.reply_content));
    }

    @Test
    public void aDeleteIsSentOnlyOnConfirmAndARefusalIsShown() {
        UserInfoBean user = Robo.signIn();
        String id = Robo.thread(user.getId(), "留着");
        Activity notes = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) notes.findViewById(R.id.list_mycollection);
        View row = row(list, 1);
        row.findViewById(R.id.iv_delete).performClick();
        // Cancelling the confirm dialog sends nothing, as the store check below shows.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Robo.settle();
        synchronized (Backend.store()) {
            assertTrue(Backend.store().threads.get(id) != null);
            // Removing the thread from the store while the screen still shows it makes the
            // confirmed delete fail on the backend.
            Backend.store().threads.remove(id);
        }
        row.findViewById(R.id.iv_delete).performClick();
        Robo.confirm();
        Robo.sees("帖子不存在");
        // The refusal is shown and the row stays in the list.
        assertEquals(1, items(list));
    }

    @Test
    public void aNoteShowsItsRepliesTakesAReplyAndALikeAndTheListShowsThem() {
        UserInfoBean user = Robo.signIn();
        UserInfoBean other = Robo.signIn();
        String id = Robo.thread(user.getId(), "晚饭");
        synchronized (Backend.store()) {
            Backend.store().replies.add(Backend.obj("publishId", id, "userId", other.getId(), "content", "加油",
                    "createTime", Store.time(System.currentTimeMillis())));
        }
        // Signing in the second user made him current; this makes the note's author current again.
        MyApplication.getSHAREDDATA().setUserinfo(user);
        Activity notes = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) notes.findViewById(R.id.list_mycollection);
        Activity note = open(notes, list, 0);
        XListView replies = (XListView) note.findViewById(R.id.list_replies);
        // This is the note's own row; for the title 晚饭, Robo.thread's content is expected to be
        // 晚饭的内容.
        assertEquals("晚饭的内容", text(row(replies, 1), R.id.note_content));
        assertEquals("加油", text(row(replies, 2), R.id.reply_content));
        assertEquals(other.getNickName(), text(row(replies, 2), R.id.reply_username));
        row(replies, 2).findViewById(R.id.reply_userhead).performClick();
        // Tapping the replier's head starts a screen that carries his id.
        assertEquals(other.getId(), Robo.started(note).getStringExtra("id"));

        note.findViewById(R.id.bt_reply).performClick();
        // An empty reply is refused with a dialog, and nothing is sent.
        assertTrue(Robo.lastDialog().contains("回复内容不能为空！"));
        ((EditText) note.findViewById(R.id.input_reply)).setText("谢谢");
        note.findViewById(R.id.bt_reply).performClick();
        Robo.sees("评论成功！");
        Robo.confirm();
        assertEquals(3, items(replies));
        // The new reply goes on top of the older one, and the note's comment count becomes 2.
        assertEquals("谢谢", text(row(replies, 2), R.id.reply_content));
        assertEquals("2", text(row(replies, 1), R.id.comment_no));

        note.findViewById(R.id.like).performClick();
        Robo.settle();
        assertEquals("1", text(row(replies, 1), R.id.like_no));
        // A note can be liked only once: the button stops being clickable.
        assertFalse(note.findViewById(R.id.like).isClickable());
        // The notes list behind this screen shows the new counts without the test reloading it.
        assertEquals("1", text(row(list, 1), R.id.like_no));
        assertEquals("2", text(row(list, 1), R.id.comment_no));
    }

    @Test
    public void aCollectedNoteIsListedOpensWithoutCountsAndCanBeRemoved() {
        // The author signs in first so that the later signIn makes the other user current; the
        // collect is made by that user.
        UserInfoBean author = Robo.signIn();
        String id = Robo.thread(author.getId(), "收藏我");
        UserInfoBean user = Robo.signIn();
        Activity his = Robolectric.buildActivity(UserDetailsActivity1.class,
                new android.content.Intent().putExtra("id", author.getId())).setup().get();
        Robo.settle();
        // The note is opened from the author's page, not from a list of the user's own.
        Activity note = open(his, (XListView) his.findViewById(R.id.note_listview), 0);
        note.findViewById(R.id.collect).performClick();
        Robo.settle();
        // Collecting disables the button and adds a collection row.
        assertFalse(note.findViewById(R.id.collect).isClickable());
        synchronized (Backend.store()) {
            assertTrue(Backend.store().collections.first("userId", user.getId(), "threadId", id) != null);
        }

        Activity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        Robo.settle();
        XListView list = (XListView) mine.findViewById(R.id.list_mycollection);
        assertEquals("收藏我", text(row(list, 1), R.id.note_tittle));
        assertEquals("收藏我的内容", text(row(list, 1), R.id.note_content));
        Activity again = open(mine, list, 0);
        // Opened from the collection, the note is already collected, and its top row hides the
        // like count.
        assertFalse(again.findViewById(R.id.collect).isClickable());
        View top = row((XListView) again.findViewById(R.id.list_replies), 1);
        assertEquals(View.GONE, top.findViewById(R.id.like_no).getVisibility());

        // Removing from the collection clears both the list row and the store row.
        row(list, 1).findViewById(R.id.iv_delete).performClick();
        Robo.confirm();
        assertEquals(0, items(list));
        synchronized (Backend.store()) {
            assertNull(Backend.store().collections.first("userId", user.getId(), "threadId", id));
        }
    }

    @Test
    public void hisNotesAskAFailedPageAgainAndDropAFailureAfterLeaving() {
        UserInfoBean author = Robo.signIn();
        // Twenty-five notes: the first page of ten plus a retried second page gives twenty.
        for (int i = 0; i < 25; i++) Robo.thread(author.getId(), "帖子" + i);
        ActivityController<UserDetailsActivity1> his = Robolectric.buildActivity(UserDetailsActivity1.class,
                new android.content.Intent().putExtra("id", author.getId())).setup();
        Robo.settle();
        XListView list = (XListView) his.get().findViewById(R.id.note_listview);
        loadMoreAfterAFailure(list);
        assertEquals(20, items(list));

        Robo.offline(true);
        try {
            // The footer, at the last adapter position, is tapped offline and the screen is
            // destroyed before the failure settles; the test passes if nothing throws.
            row(list, list.getAdapter().getCount() - 1).performClick();
            his.pause().stop().destroy();
            Robo.settle();
        } finally {
            Robo.offline(false);
        }
    }
}

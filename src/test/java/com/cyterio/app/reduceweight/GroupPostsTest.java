/*
 * Tests a group's detail screen. group() copies a store group into a GroupBean through a Gson
 * round trip and launches GroupDetailActivity with it as the "bean" extra. Before opening a group,
 * tests seed users, threads and replies through Robo or under the store's lock. The checks cover
 * paging ten posts at a time, newest first, and opening a post's detail. They also cover default
 * heads in rebound rows and publishing a post that appears in the group and in my notes, with
 * empty title or content refused.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyterio.app.reduceweight.activity.GroupDetailActivity;
import com.cyterio.app.reduceweight.activity.MyNotesActivity;
import com.cyterio.app.reduceweight.activity.NoteDetailActivity;
import com.cyterio.app.reduceweight.activity.PublishNoteActivity;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;

import static com.cyterio.app.reduceweight.Robo.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A group's posts, ten a page, each opening its detail, and a post published to the group. */
@RunWith(AppRunner.class)
public class GroupPostsTest {
    static Activity group(String id) {
        GroupBean bean;
        synchronized (Backend.store()) {
            // Serializing the store row and parsing it as a GroupBean copies the fields that share
            // names. This is done under the lock so the row is read whole.
            bean = new Gson().fromJson(new Gson().toJson(Backend.store().groups.get(id)), GroupBean.class);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("bean", bean);
        Activity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        Robo.settle();
        return activity;
    }

    @Test
    public void aGroupsPostsComeTenAPageNewestFirstAndEachOpensItsDetail() {
        Robo.signIn();
        Store.Row author = Robo.user("groupId", "3");
        // Eleven new posts guarantee a second page beyond the first ten.
        for (int i = 0; i < 11; i++) Robo.thread(author.s("id"), "帖子" + i);
        List<Store.Row> posts;
        synchronized (Backend.store()) {
            posts = Backend.store().threads.where("groupId", "3");
        }
        Activity detail = group("3");
        ListView list = (ListView) detail.findViewById(R.id.list_group);
        assertEquals(10, Robo.items(list));
        // The store's last post for group 3 is the newest one, so it is expected in row 1.
        assertTrue(Robo.texts(row(list, 1)).contains(" [" + posts.get(posts.size() - 1).s("title") + "] "));
        row(list, list.getAdapter().getCount() - 1).performClick();
        Robo.settle();
        // The footer click loads page two. The list reaches min(posts, 20), for example 20 with 25
        // posts.
        assertEquals(Math.min(posts.size(), 20), Robo.items(list));

        // Row 11 of the newest-first list matches index size - 11 in store order. For example,
        // with 30 posts it is index 19.
        Store.Row eleventh = posts.get(posts.size() - 11);
        list.performItemClick(row(list, 11), 11, 11);
        Intent note = Robo.started(detail);
        assertEquals(NoteDetailActivity.class.getName(), note.getComponent().getClassName());
        NotesDesBean bean = (NotesDesBean) note.getSerializableExtra("bean");
        assertEquals(eleventh.s("id") + eleventh.s("title"), bean.getId() + bean.getTitle());
    }

    @Test
    public void anAuthorWithoutAPictureShowsTheDefaultHeadInARowThatShowedAnothersPicture() {
        Robo.signIn();
        String group;
        synchronized (Backend.store()) {
            // A fresh group keeps these two posts apart from other tests' posts.
            group = Backend.store().groups.add(Backend.obj("name", "无头像", "totalNumber", "50")).s("id");
        }
        Store.Row pictured = Robo.user("groupId", group), bare = Robo.user("groupId", group, "imageUrl", "");
        String post = Robo.thread(pictured.s("id"), "有头像");
        Robo.thread(bare.s("id"), "无头像");
        synchronized (Backend.store()) {
            for (Store.Row u : Arrays.asList(pictured, bare)) {
                Backend.store().replies.add(Backend.obj("publishId", post, "userId", u.s("id"), "content", "回复",
                        "createTime", Store.time(System.currentTimeMillis())));
            }
        }
        Activity detail = group(group);
        ListView posts = (ListView) detail.findViewById(R.id.list_group);
        View row = row(posts, 1);
        // Rebinds row 1's view to position 2 (the pictured author's post) and then position 1 (the
        // bare author's post), and expects the default head.
        assertEquals(R.drawable.temp_head, Robo.rebound(row, R.id.owner_head, p -> posts.getAdapter().getView(p, row, posts), 2, 1));
        // Position 2 is the older, pictured author's post, which holds both replies.
        posts.performItemClick(row(posts, 2), 2, 2);
        ListView replies = (ListView) Robo.follow(detail).findViewById(R.id.list_replies);
        View reply = row(replies, 2);
        assertEquals(R.drawable.temp_head, Robo.rebound(reply, R.id.reply_userhead, p -> replies.getAdapter().getView(p, reply, replies), 3, 2));
    }

    /**
     * The empty form is refused twice, first with a title prompt and then with a content prompt.
     * The full post then finishes the publish screen with RESULT_OK.
     */
    @Test
    public void aPostPublishedToAGroupShowsInItsPostsAndMyNotesButAnEmptyOneIsRefused() {
        UserInfoBean user = Robo.signIn();
        Activity detail = group("2");
        detail.findViewById(R.id.tv_OK).performClick();
        Activity publish = Robo.follow(detail);
        assertEquals(PublishNoteActivity.class, publish.getClass());
        publish.findViewById(R.id.tv_OK).performClick();
        assertTrue(Robo.lastDialog().contains("请输入标题"));
        String title = "晚饭后散步" + user.getId();
        ((EditText) publish.findViewById(R.id.et_title)).setText(title);
        publish.findViewById(R.id.tv_OK).performClick();
        assertTrue(Robo.lastDialog().contains("请输入内容"));
        ((EditText) publish.findViewById(R.id.et_content)).setText("走了半小时，没有吃夜宵");
        publish.findViewById(R.id.tv_OK).performClick();
        Robo.until("the post", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(publish).getResultCode());

        // The result is handed to the detail screen explicitly, after which its list must lead
        // with the new title and content.
        Shadows.shadowOf(detail).receiveResult(publish.getIntent(), Activity.RESULT_OK, null);
        Robo.settle();
        ListView list = (ListView) detail.findViewById(R.id.list_group);
        assertTrue(Robo.texts(row(list, 1)).contains(" [" + title + "] [走了半小时，没有吃夜宵]"));
        // A new MyNotesActivity must also list the post's title.
        Activity mine = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        Robo.settle();
        assertTrue(Robo.texts(mine.getWindow().getDecorView()).contains(title));
    }
}

/*
 * Drives the book, movie, game and quote screens through Robolectric against the Backend store.
 * Each test signs in, reads or seeds rows while holding the store's monitor, builds the host
 * activity, and checks rows, details, comments, likes and paging. The helpers find a host's
 * fragment lists through the support FragmentManager, with index 0 for newest and 1 for hottest.
 * They wait until a list has an adapter and flatten a row's texts with Robo.texts so assertions
 * compare strings. Position 1 is treated as the first entry, and the adapter's last view as the
 * load-more footer.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.EncouragementwordsActivity;
import com.cyterio.app.reduceweight.activity.EnjoyMovieActivity;
import com.cyterio.app.reduceweight.activity.EnjoyMovieDetailActivity1;
import com.cyterio.app.reduceweight.activity.EntertainmentActivity;
import com.cyterio.app.reduceweight.activity.EntertainmentDetailActivity1;
import com.cyterio.app.reduceweight.activity.PublishBookNoteActivity;
import com.cyterio.app.reduceweight.activity.PublishEntertainmentNoteActivity;
import com.cyterio.app.reduceweight.activity.PublishMovieNoteActivity;
import com.cyterio.app.reduceweight.activity.ReadBookActivity;
import com.cyterio.app.reduceweight.activity.ReadBookDetailActivity1;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.EncouragewordsBean;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import java.util.Arrays;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Books, movies, games and quotes, from the second tab's shortcuts against the backend stand-in. */
@RunWith(AppRunner.class)
public class EnjoyTest {
    /**
     * Counts books by probing ids 1, 2, … until one is missing, and records the highest like count
     * among them. Book 3 then gets likes + 1 further likes (fan0 to fan{likes}), so it outranks
     * the others and its hottest row should lead with that number.
     */
    @Test
    public void secondTabOpensTheBooksWithTheNewestTenAPageAndTheHottestByLikes() {
        Robo.signIn();
        String hot;
        int total = 0, likes = 0;
        // As everywhere in these tests, the store is read and changed only while holding its
        // monitor.
        synchronized (Backend.store()) {
            Store.Table books = Backend.store().items.get("book");
            while (books.get(String.valueOf(total + 1)) != null) likes = Math.max(likes, Backend.store().likeCount("book", String.valueOf(++total)));
            for (int i = 0; i <= likes; i++) Backend.store().likes.add(Backend.obj("kind", "book", "tableId", "3", "userId", "fan" + i));
            hot = books.get("3").s("name");
        }
        // The reading shortcut on the second tab starts the book screen, and Robo.follow returns
        // that started activity.
        Activity main = Robo.tab(R.id.tab_second_btn).get();
        main.findViewById(R.id.iv_readingbooks).performClick();
        Activity books = Robo.follow(main);
        assertEquals(ReadBookActivity.class, books.getClass());

        ListView newest = list(books, 0);
        // The first page holds ten books, and clicking the last adapter view (the footer) asks for
        // page two.
        assertEquals(10, Robo.items(newest));
        newest.getAdapter().getView(newest.getAdapter().getCount() - 1, null, newest).performClick();
        // Two pages show at most 20 rows. With 25 books the list reaches 20; with 13 it reaches
        // 13.
        final int all = Math.min(total, 20);
        Robo.until("the next page", () -> Robo.items(newest) == all);
        books.findViewById(R.id.rb_hot).performClick();
        // The hottest list's first row starts with the bracketed like count and then the book's
        // name.
        assertTrue(row(list(books, 1), 1).startsWith(" [" + (likes + 1) + "] [" + hot + "] "));
    }

    /**
     * Runs the same checks for each kind. The first entry's detail shows its name. An empty reply
     * is refused with a prompt. A real reply appears as row 2 and once in the store. The replier's
     * head opens their page. A like sticks on screen and after reopening.
     */
    @Test
    public void detailShowsTheItemTakesCommentsAndLikesForEachKind() {
        UserInfoBean me = Robo.signIn();
        Class<?>[] hosts = {ReadBookActivity.class, EnjoyMovieActivity.class, EntertainmentActivity.class};
        Class<?>[] details = {ReadBookDetailActivity1.class, EnjoyMovieDetailActivity1.class, EntertainmentDetailActivity1.class};
        String[] kinds = {"book", "movie", "game"};
        for (int k = 0; k < 3; k++) {
            Activity host = Robolectric.buildActivity(hosts[k].asSubclass(Activity.class)).setup().get();
            ListView list = list(host, 0);
            NotesDesBean item = (NotesDesBean) list.getItemAtPosition(1);
            list.performItemClick(null, 1, 0);
            Activity detail = Robo.follow(host);
            assertEquals(details[k], detail.getClass());
            ListView replies = (ListView) detail.findViewById(R.id.list_replies);
            Robo.until("the item", () -> replies.getAdapter() != null);
            assertTrue(row(replies, 1).startsWith(" [" + item.getName() + "]"));

            detail.findViewById(R.id.bt_reply).performClick();
            assertTrue(Robo.lastDialog().contains("请输入内容"));
            ((EditText) detail.findViewById(R.id.input_reply)).setText("好看" + k);
            detail.findViewById(R.id.bt_reply).performClick();
            // The wait ends when the reply adapter reaches 4 views, and the new comment is then
            // row 2.
            Robo.until("the comment", () -> replies.getAdapter().getCount() == 4);
            // The regex strips any bracketed part that starts with a four-digit year (the
            // timestamp), leaving only the nickname and the content.
            assertEquals(" [" + me.getNickName() + "] [好看" + k + "]", row(replies, 2).replaceAll(" \\[\\d{4}-.*?\\]", ""));
            synchronized (Backend.store()) {
                // Exactly one stored comment for this kind and item shows that the earlier empty
                // tap wrote nothing.
                assertEquals(1, Backend.store().comments.where("kind", kinds[k], "tieId", item.getId()).size());
            }
            View head = replies.getAdapter().getView(2, null, replies).findViewById(R.id.reply_userhead);
            head.performClick();
            assertEquals(me.getId(), Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("id"));

            ImageView like = (ImageView) detail.findViewById(R.id.iv_liked);
            like.performClick();
            // The wait ends when the app makes the icon unclickable after accepting the like.
            Robo.until("the like", () -> !like.isClickable());
            assertEquals(R.drawable.like_selected, Shadows.shadowOf(like.getDrawable()).getCreatedFromResId());
            // The host list refreshes on its own. Waiting for its count to read "1" ensures the
            // reopened detail starts from the updated item.
            Robo.until("the list's new count", () -> "1".equals(((NotesDesBean) list(host, 0).getItemAtPosition(1)).getLikesCount()));
            list(host, 0).performItemClick(null, 1, 0);
            ImageView liked = (ImageView) Robo.follow(host).findViewById(R.id.iv_liked);
            assertEquals(R.drawable.like_selected, Shadows.shadowOf(liked.getDrawable()).getCreatedFromResId());
            assertFalse(liked.isClickable());
        }
    }

    /**
     * Recreates the games screen with the hot tab checked. The container must still hold exactly
     * two fragments, with the unchecked tab's fragment shown in parentheses. Checking the new tab
     * swaps which one is parenthesized.
     */
    @Test
    public void aRecreatedGamesScreenKeepsOneFragmentPerTabShowingTheCheckedOne() {
        Robo.signIn();
        ActivityController<EntertainmentActivity> games = Robolectric.buildActivity(EntertainmentActivity.class).setup();
        // Settling after each step lets pending loads and fragment transactions finish before the
        // next click.
        Robo.settle();
        games.get().findViewById(R.id.rb_hot).performClick();
        Robo.settle();
        games.recreate();
        Robo.settle();
        assertEquals("(EnjoyNewestGameFragment) EnjoyHottestGameFragment", Robo.fragments(games.get(), R.id.fl_container));
        games.get().findViewById(R.id.rb_new).performClick();
        Robo.settle();
        assertEquals("EnjoyNewestGameFragment (EnjoyHottestGameFragment)", Robo.fragments(games.get(), R.id.fl_container));
    }

    /**
     * Adds two comments on the newest book, one by a user with a picture and one by a user with an
     * empty imageUrl. It then rebinds one row view to positions 3 and 2 and expects the default
     * temp_head instead of the earlier picture.
     */
    @Test
    public void aCommenterWithoutAPictureShowsTheDefaultHeadInARowThatShowedAnothersPicture() {
        Robo.signIn();
        Activity host = Robolectric.buildActivity(ReadBookActivity.class).setup().get();
        String book = ((NotesDesBean) list(host, 0).getItemAtPosition(1)).getId();
        Store.Row pictured = Robo.user(), bare = Robo.user("imageUrl", "");
        synchronized (Backend.store()) {
            for (Store.Row u : Arrays.asList(pictured, bare)) {
                Backend.store().comments.add(Backend.obj("kind", "book", "tieId", book, "userId", u.s("id"), "content", "好看",
                        "createTime", Store.time(System.currentTimeMillis())));
            }
        }
        list(host, 0).performItemClick(null, 1, 0);
        ListView replies = (ListView) Robo.follow(host).findViewById(R.id.list_replies);
        Robo.until("the comments", () -> replies.getAdapter() != null);
        View row = replies.getAdapter().getView(2, null, replies);
        assertEquals(R.drawable.temp_head, Robo.rebound(row, R.id.reply_userhead, p -> replies.getAdapter().getView(p, row, replies), 3, 2));
    }

    @Test
    public void aSeedBooksPublisherAvatarOpensThatUsersPage() {
        Robo.signIn();
        Activity host = Robolectric.buildActivity(ReadBookActivity.class).setup().get();
        ListView newest = list(host, 0);
        int oldest = Robo.items(newest); // the oldest of the first page: a seed book
        // Positions start at 1, so the item count is also the position of the page's last entry.
        newest.performItemClick(null, oldest, 0);
        Activity detail = Robo.follow(host);
        ListView replies = (ListView) detail.findViewById(R.id.list_replies);
        Robo.until("the item", () -> replies.getAdapter() != null);
        // Row 1 of the detail list is the item itself, and its userHead opens the publisher's
        // page.
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.userHead).performClick();
        Activity page = Robo.follow(detail);
        assertEquals("饿狼小编", Robo.text(page, R.id.user_name));
    }

    /**
     * For each kind, an empty form is refused with a name prompt. A name made unique with
     * System.nanoTime must then lead the host's newest list, owned by the signed-in user and
     * showing the abstract.
     */
    @Test
    public void publishedEntriesLeadTheNewestListOfTheirKind() {
        UserInfoBean me = Robo.signIn();
        Class<?>[] hosts = {ReadBookActivity.class, EnjoyMovieActivity.class, EntertainmentActivity.class};
        Class<?>[] publishers = {PublishBookNoteActivity.class, PublishMovieNoteActivity.class, PublishEntertainmentNoteActivity.class};
        for (int k = 0; k < 3; k++) {
            Activity host = Robolectric.buildActivity(hosts[k].asSubclass(Activity.class)).setup().get();
            host.findViewById(R.id.iv_publishNote).performClick();
            Activity publish = Robo.follow(host);
            assertEquals(publishers[k], publish.getClass());
            publish.findViewById(R.id.tv_OK).performClick();
            assertTrue(Robo.lastDialog().contains("请输入名称"));
            String name = "新作" + k + System.nanoTime();
            ((EditText) publish.findViewById(R.id.et_name)).setText(name);
            ((EditText) publish.findViewById(R.id.et_abstracts)).setText("简介" + k);
            publish.findViewById(R.id.tv_OK).performClick();
            // The wait reads the host's list, so it covers both the publish request and the host's
            // reload.
            Robo.until("the new entry", () -> name.equals(((NotesDesBean) list(host, 0).getItemAtPosition(1)).getName()));
            assertTrue(publish.isFinishing());
            NotesDesBean first = (NotesDesBean) list(host, 0).getItemAtPosition(1);
            assertEquals(me.getId(), first.getUserId());
            assertTrue(row(list(host, 0), 1).contains("[简介" + k + "]"));
        }
    }

    /**
     * The send button is disabled while the input is empty, and again after a send clears the
     * input.
     */
    @Test
    public void publishedQuoteLeadsTheNewestAndIsLikedOncePerUser() {
        UserInfoBean me = Robo.signIn();
        Activity quotes = Robolectric.buildActivity(EncouragementwordsActivity.class).setup().get();
        View send = quotes.findViewById(R.id.bt_saysomething);
        assertFalse(send.isEnabled());
        String words = "坚持就是胜利" + System.nanoTime();
        ((EditText) quotes.findViewById(R.id.input_saysomething)).setText(words);
        send.performClick();
        Robo.until("the new quote", () -> row(list(quotes, 0), 1).contains(words));
        // A new quote leads with zero likes and a grey count.
        assertEquals(" [0] [" + me.getNickName() + "] [" + words + "]", row(list(quotes, 0), 1));
        assertEquals(quotes.getResources().getColor(R.color.grey),
                ((TextView) list(quotes, 0).getAdapter().getView(1, null, null).findViewById(R.id.like_no)).getCurrentTextColor());
        assertEquals("", ((TextView) quotes.findViewById(R.id.input_saysomething)).getText().toString());
        assertFalse(send.isEnabled());

        // This screen loads its hottest list before the like. Liking from it later must be refused
        // with a dialog, and only one like must reach the store.
        Activity stale = Robolectric.buildActivity(EncouragementwordsActivity.class).setup().get();
        stale.findViewById(R.id.rb_hot).performClick();
        quotes.findViewById(R.id.rb_hot).performClick();
        ImageView like = likeIcon(list(quotes, 1), words);
        // getCurrent reads the state drawable's active layer: like_normal before the like,
        // like_selected after it.
        assertEquals(R.drawable.like_normal, Shadows.shadowOf(like.getDrawable().getCurrent()).getCreatedFromResId());
        like.performClick();
        Robo.until("the like", () -> likeIcon(list(quotes, 1), words).isSelected());
        // likeIcon builds the row afresh from the adapter, so the icon is fetched again rather
        // than reusing the view clicked before.
        like = likeIcon(list(quotes, 1), words);
        assertEquals(R.drawable.like_selected, Shadows.shadowOf(like.getDrawable().getCurrent()).getCreatedFromResId());
        assertTrue(Robo.texts((View) like.getParent()).startsWith(" [1] "));
        // A like on the hottest tab must also show as selected once the newest tab reloads.
        Robo.until("the newest list's reload", () -> likeIcon(list(quotes, 0), words).isSelected());

        likeIcon(list(stale, 1), words).performClick();
        Robo.until("the refusal", () -> ShadowDialog.getLatestDialog() != null && Robo.lastDialog().contains("您已经点过赞了"));
        synchronized (Backend.store()) {
            assertEquals(1, Backend.store().likeCount("quote", Backend.store().quotes.first("title", words).s("id")));
        }
        ((View) like.getParent()).findViewById(R.id.user_head).performClick();
        Intent started = Shadows.shadowOf(quotes).getNextStartedActivity();
        assertEquals(UserDetailsActivity1.class.getName(), started.getComponent().getClassName());
        assertEquals(me.getId(), started.getStringExtra("id"));
    }

    /**
     * Tops each of the four tables up to 25 rows owned by the signed-in user, so every list has a
     * full second page. For example, a table with 18 rows gets 7 more. The finally block removes
     * that user's rows even if an assertion fails.
     */
    @Test
    public void aFailedLoadMoreAsksForItsPageAgainAndAFailureAfterLeavingIsDropped() {
        UserInfoBean me = Robo.signIn();
        Store.Table[] tables = {Backend.store().items.get("book"), Backend.store().items.get("movie"), Backend.store().items.get("game"),
                Backend.store().quotes};
        synchronized (Backend.store()) {
            for (Store.Table items : tables) {
                // Both name and title are set because quotes are looked up by title and the other
                // kinds by name.
                for (int i = items.where().size(); i < 25; i++) items.add(Backend.obj("userId", me.getId(), "name", "第" + i, "title", "第" + i));
            }
        }
        try {
            loadMoreAgainAfterAFailure();
        } finally {
            synchronized (Backend.store()) {
                for (Store.Table items : tables) for (Store.Row r : items.where("userId", me.getId())) items.remove(r.s("id"));
            }
        }
    }

    /**
     * For each of the four screens and both tabs, MeNotesTest.loadMoreAfterAFailure checks that a
     * failed load-more asks for its page again. The list must then end with 20 rows.
     */
    private static void loadMoreAgainAfterAFailure() {
        Class<?>[] hosts = {ReadBookActivity.class, EnjoyMovieActivity.class, EntertainmentActivity.class, EncouragementwordsActivity.class};
        for (int k = 0; k < 4; k++) {
            for (int tab = 0; tab < 2; tab++) {
                ActivityController<? extends Activity> host = Robolectric.buildActivity(hosts[k].asSubclass(Activity.class)).setup();
                if (tab == 1) host.get().findViewById(R.id.rb_hot).performClick();
                ListView list = list(host.get(), tab);
                MeNotesTest.loadMoreAfterAFailure((XListView) list);
                assertEquals(hosts[k].getSimpleName() + "'s page 2 of tab " + tab, 20, Robo.items(list));

                // Starts another load-more while offline and destroys the screen before it fails,
                // and settling afterwards must go through. Offline is reset in finally so later
                // requests reach the server.
                Robo.offline(true);
                try {
                    loadMore(list);
                    host.pause().stop().destroy();
                    Robo.settle();
                } finally {
                    Robo.offline(false);
                }
            }
        }
    }

    /**
     * Gives the pictured user's quote 50 extra likes so it ranks high on the hottest tab too. On
     * each tab it rebinds that quote's visible row to the bare user's quote and expects the
     * default head.
     */
    @Test
    public void aQuoteRowReboundForAUserWithoutPictureShowsNoOtherUsersPicture() {
        Robo.signIn();
        String with = "有头像" + System.nanoTime(), without = "无头像" + System.nanoTime();
        synchronized (Backend.store()) {
            Store.Row pictured = Robo.user("imageUrl", Backend.store().url("img/quote.png"));
            String id = Backend.store().quotes.add(Backend.obj("userId", pictured.s("id"), "title", with)).s("id");
            Backend.store().quotes.add(Backend.obj("userId", Robo.user("imageUrl", "").s("id"), "title", without));
            for (int i = 0; i < 50; i++) Backend.store().likes.add(Backend.obj("kind", "quote", "tableId", id, "userId", "fan" + i));
        }
        Activity quotes = Robolectric.buildActivity(EncouragementwordsActivity.class).setup().get();
        for (int tab = 0; tab < 2; tab++) {
            if (tab == 1) quotes.findViewById(R.id.rb_hot).performClick();
            ListView list = list(quotes, tab);
            // getChildAt takes an index among visible children, so the adapter position is shifted
            // by the first visible position.
            View row = list.getChildAt(position(list, with) - list.getFirstVisiblePosition());
            ImageView head = row.findViewById(R.id.user_head);
            // Waiting for a non-default drawable confirms the picture has loaded before the row is
            // rebound.
            Robo.until("the picture", () -> Shadows.shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.temp_head);
            list.getAdapter().getView(position(list, without), row, list);
            assertEquals(R.drawable.temp_head, Shadows.shadowOf(head.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Searches positions 1 through the item count for a quote with this exact title.
     */
    private static int position(ListView list, String words) {
        for (int i = 1; i <= Robo.items(list); i++) {
            if (words.equals(((EncouragewordsBean) list.getItemAtPosition(i)).getTitle())) return i;
        }
        throw new AssertionError(words + " is not listed");
    }

    /** Taps the list's footer, which asks for the next page. */
    private static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** The like icon of the quote's row, as the list's adapter draws it. */
    private static ImageView likeIcon(ListView list, String words) {
        return (ImageView) list.getAdapter().getView(position(list, words), null, list).findViewById(R.id.iv_likeno);
    }

    /** The list of the host's first (newest) or second (hottest) fragment, once it has loaded. */
    private static ListView list(Activity host, int fragment) {
        FragmentManager fm = ((FragmentActivity) host).getSupportFragmentManager();
        // The condition needs at least fragment + 1 fragments and an adapter on that fragment's
        // xlistview. The list is then looked up again, because the wait keeps no result.
        Robo.until("the list", () -> fm.getFragments().size() > fragment && xlist(fm, fragment).getAdapter() != null);
        return xlist(fm, fragment);
    }

    private static ListView xlist(FragmentManager fm, int fragment) {
        return (ListView) fm.getFragments().get(fragment).getView().findViewById(R.id.xlistview);
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view, with no recycled view, and flattens its texts.
        return Robo.texts(list.getAdapter().getView(position, null, list));
    }
}

/*
 * Tests of the user's own content screens against the backend: posts, comments, the two collection
 * tabs, the album and the friend group. Each test sets Dapplication.userId and edits backend.db()
 * before starting a screen, then reads rows and clicks through AppTestBase helpers. copies
 * enlarges a collection so that a second page exists. stopTwiceAt and pagesAtTheFooterOnce check
 * that two stops at the footer before any reply fetch exactly one more page. startOffline makes
 * the first load fail by pointing the server property at an unreachable port while the screen
 * starts. Deleting on the server before a tap tests the failure paths.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Friend_Group_Info;
import com.jalvotra.motherandbaby.fragmnet.CollectArticle_Fragment;
import com.jalvotra.motherandbaby.fragmnet.CollectTieziFragment;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.king.photo.activity.MainActivity_picture;
import com.loveplusplus.demo.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** What the user has made and kept: my posts, my comments, my collections, my album, the friend group. */
public class MyContentTest extends AppTestBase {

    /** Taps the first button (delete) of the swipe menu of row pos. */
    private void swipeDelete(ListView list, int pos) {
        ((ViewGroup) ((ViewGroup) row(list, pos)).getChildAt(1)).getChildAt(0).performClick();
    }

    /** n copies of record id of collection coll (keyed by id), each under the next id, which is also written to keys. */
    private void copies(String coll, String id, int n, String... keys) {
        // Example: copies("bbs", "4", 12, "pcode", "id") turns user 2's 4 posts into 16, with each
        // copy's pcode and id set to its new key.
        JsonObject all = backend.db().getAsJsonObject(coll);
        for (int i = 0; i < n; i++) {
            // A deep copy, so writing the new keys leaves the source record untouched.
            JsonObject p = all.getAsJsonObject(id).deepCopy();
            // The id is asked for on each pass, after the previous copy was added to all.
            String next = Backend.nextId(all);
            for (String k : keys) p.addProperty(k, next);
            all.add(next, p);
        }
    }

    /** The list scrolled to pos and stopped, twice over before any reply: the screen's load-more, if the footer shows, runs once. */
    private void stopTwiceAt(AbsListView.OnScrollListener screen, ListView list, int pos) {
        stopAt(screen, list, pos);
        // A second IDLE right after stopAt, with no settle between, so both triggers happen before
        // any reply; the count must still grow by a single page.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Lets the one page request answer before the caller counts rows.
        settle();
    }

    /** The first page only, stopping mid-list; then the footer brings the next page, once. */
    private void pagesAtTheFooterOnce(AbsListView.OnScrollListener screen, ListView list, int first, int all) {
        // Stopping at the top must load nothing, so the count stays at the first page.
        stopTwiceAt(screen, list, 0);
        assertEquals(first, list.getCount());
        // first − 1 is the footer: for 16 posts, 11 rows (ten posts and the footer) become 17
        // (sixteen and the footer).
        stopTwiceAt(screen, list, first - 1);
        assertEquals(all, list.getCount());
    }

    /** The first page was not reachable: the screen starts while the network is down, then it is back. */
    private <T extends Activity> T startOffline(Class<T> type) {
        // Nothing listens on port 1 of the loopback address, so requests made while the screen
        // starts fail.
        System.setProperty("motherandbaby.server", "http://127.0.0.1:1");
        T a = start(type);
        settle();
        // Restored only after settle, so the failed first load has finished and later requests
        // reach the backend.
        System.setProperty("motherandbaby.server", backend.url());
        return a;
    }

    private MyGroupActivity album() {
        Dapplication.userId = "1";
        MyGroupActivity a = start(MyGroupActivity.class);
        loaded(a.findViewById(R.id.listView_quznzi), 5); // header, 3 entries, footer
        return a;
    }

    @Test
    public void myPostsOpenAndDelete() {
        // User 2 owns the 4 seeded posts.
        Dapplication.userId = "2";
        My_pub_TieZi a = start(My_pub_TieZi.class);
        ListView list = loaded(a.findViewById(R.id.listView_quznzi), 5); // 4 posts, footer
        assertEquals("孕期能吃螃蟹吗", rowText(list, 0, R.id.tv_desc));
        assertEquals("孕期饮食圈", rowText(list, 0, R.id.tv_ask_type));
        // The row time is local time, so the expected text is formatted the same way from the same
        // instant.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1700500000000L)), rowText(list, 0, R.id.tv_ask_time));
        list.performItemClick(row(list, 1), 1, 1);
        Intent open = waitForStarted(a);
        assertEquals(TianziDetails1Activity.class.getName(), open.getComponent().getClassName());
        // Rows are newest first, so row 1 is post 3 and its pcode is passed on.
        assertEquals("3", open.getStringExtra("pcode"));
        swipeDelete(list, 0);
        // Row 0 is post 4; once it is gone on the server, the next post moves up into row 0.
        waitFor(() -> !backend.db().getAsJsonObject("bbs").has("4"));
        assertEquals("分享我的孕期食谱", rowText(list, 0, R.id.tv_desc));
    }

    @Test
    public void myCommentsOpenAndDelete() {
        Dapplication.userId = "1";
        My_pub_comments a = start(My_pub_comments.class);
        // One comment plus the footer.
        ListView list = loaded(a.findViewById(R.id.listView_quznzi), 2);
        assertEquals("孕早期反应大怎么办", rowText(list, 0, R.id.tv_desc));
        assertEquals("孕早期交流圈", rowText(list, 0, R.id.tv_ask_type));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("2", waitForStarted(a).getStringExtra("pcode"));
        swipeDelete(list, 0);
        waitForToast("删除成功");
        assertFalse(backend.db().getAsJsonObject("bbs_replay").has("2"));
        // Deleting the only comment leaves the empty view showing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_meishuju).getVisibility());
    }

    @Test
    public void nothingOfMineAndGoneCommentRefused() {
        Dapplication.userId = "1"; // no posts
        My_pub_TieZi posts = start(My_pub_TieZi.class);
        // Only the footer row.
        loaded(posts.findViewById(R.id.listView_quznzi), 1);
        assertEquals(View.VISIBLE, posts.findViewById(R.id.rel_meishuju).getVisibility());
        My_pub_comments a = start(My_pub_comments.class);
        ListView list = loaded(a.findViewById(R.id.listView_quznzi), 2);
        backend.db().getAsJsonObject("bbs_replay").remove("2"); // deleted meanwhile elsewhere
        swipeDelete(list, 0);
        waitForToast("删除失败");
        // The failed delete keeps the row: one comment and the footer.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Opens the first row of a collection tab, uncollects it there, pulls the tab to refresh: the tab is empty. */
    private void uncollectFirst(Mycollection_Activity a, Fragment tab, BooleanSupplier uncollected) {
        // The detail screen opened from row 0 shows its img_right2 toggle only once loaded, so the
        // wait comes before the tap.
        ListView list = tab.getView().findViewById(R.id.listView_quznzi);
        list.performItemClick(row(list, 0), 0, 0);
        Activity detail = follow(waitForStarted(a));
        waitFor(() -> detail.findViewById(R.id.img_right2).getVisibility() == View.VISIBLE);
        click(detail, R.id.img_right2);
        waitFor(uncollected);
        ((PullToRefreshView.OnHeaderRefreshListener) tab).onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only the footer is left, and the empty view shows.
        loaded(tab.getView().findViewById(R.id.listView_quznzi), 1);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.rel_meishuju).getVisibility());
    }

    @Test
    public void collectionsOpenAndUncollect() {
        Dapplication.userId = "1";
        // article_collects maps a user id to the ids of collected articles; collects holds one
        // record per collected post, with uid, job and collect.
        backend.db().add("article_collects", JsonParser.parseString("{\"1\": [\"2\"]}"));
        backend.db().add("collects", JsonParser.parseString("[{\"uid\": \"1\", \"job\": \"bbs\", \"collect\": \"3\"}]"));
        Mycollection_Activity a = start(Mycollection_Activity.class);
        // Fragment 0 is the articles tab and fragment 1 the posts tab.
        CollectArticle_Fragment articles = (CollectArticle_Fragment) a.getSupportFragmentManager().getFragments().get(0);
        CollectTieziFragment posts = (CollectTieziFragment) a.getSupportFragmentManager().getFragments().get(1);
        ListView al = loaded(articles.getView().findViewById(R.id.listView_quznzi), 2);
        assertEquals("孕期奶制品和豆制品是钙的好来源", rowText(al, 0, R.id.tv_content));
        uncollectFirst(a, articles, () -> backend.db().getAsJsonObject("article_collects").getAsJsonArray("1").size() == 0);

        click(a, R.id.ll_quanzi2);
        // Switching tabs hides one fragment and shows the other instead of replacing it.
        assertTrue(articles.isHidden() && !posts.isHidden());
        ListView pl = loaded(posts.getView().findViewById(R.id.listView_quznzi), 2);
        assertEquals("分享我的孕期食谱", rowText(pl, 0, R.id.tv_desc));
        uncollectFirst(a, posts, () -> backend.db().getAsJsonArray("collects").size() == 0);
    }

    @Test
    public void myAlbumShowsOpensPublishesAndDeletes() throws Exception {
        MyGroupActivity a = album();
        ListView list = a.findViewById(R.id.listView_quznzi);
        // newest first: the video, the voice, the two pictures (3月8日)
        assertEquals("宝宝踢我了", rowText(list, 1, R.id.tv_title));
        // Day and month sit in separate views.
        assertEquals("8", rowText(list, 3, R.id.tv_day));
        assertEquals("3", rowText(list, 3, R.id.tv_mouth));
        // The row counts its pictures.
        assertEquals("共2张", rowText(list, 3, R.id.tv_num));
        // iv_pic22 is the second picture of the row, so the pager opens both URLs at index 1.
        row(list, 3).findViewById(R.id.iv_pic22).performClick();
        Intent pager = waitForStarted(a);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertArrayEquals(new String[]{backend.url() + "/img/album_b1.png", backend.url() + "/img/album_b2.png"},
                pager.getStringArrayExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));
        row(list, 1).findViewById(R.id.iv_pic1).performClick();
        Intent video = waitForStarted(a);
        assertEquals(WebView_Details.class.getName(), video.getComponent().getClassName());
        assertEquals("视频播放", video.getStringExtra("data"));
        // The video page served at the url names the entry in its heading.
        assertTrue(fetch(video.getStringExtra("url")).contains("<h1>宝宝踢我了</h1>"));
        row(list, 2).findViewById(R.id.iv_pic1).performClick();
        Intent voice = waitForStarted(a);
        assertEquals("音频播放", voice.getStringExtra("data"));
        assertTrue(fetch(voice.getStringExtra("url")).contains("<h1>给宝宝唱的歌</h1>"));

        // publish a picture entry from the header
        row(list, 0).findViewById(R.id.rel_fabu).performClick();
        // The header's publish button opens a dialog whose ll_pic choice starts a picture entry,
        // sent as type "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pic).performClick();
        Intent publish = waitForStarted(a);
        assertEquals("1", publish.getStringExtra("type"));
        MainActivity_picture p = follow(publish);
        type(p, R.id.et_content, "今天的B超");
        click(p, R.id.tv_add_pic);
        // The picker is started for a result; a file URI is handed back as if chosen.
        Intent picker = shadowOf(p).getNextStartedActivityForResult().intent;
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.jpg");
        // A one-byte file under the app's files dir is enough to stand as the picked picture.
        Files.write(f.toPath(), "b".getBytes(StandardCharsets.UTF_8));
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        click(p, R.id.txt_right);
        // Header, four entries and the footer.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("今天的B超", rowText(list, 1, R.id.tv_title));
        // An entry from today shows "今天" instead of a day number.
        assertEquals("今天", rowText(list, 1, R.id.tv_day));

        // delete the picture entry of 3月8日 by long press
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 4), 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back to header, three entries and footer; with album entry 1 gone, the voice entry moves
        // to row 3.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertFalse(backend.db().getAsJsonObject("album").has("1"));
        assertEquals("给宝宝唱的歌", rowText(list, 3, R.id.tv_title));
    }

    @Test
    public void todayOnlyWhenMonthAndDayAreToday() {
        Calendar now = Calendar.getInstance();
        // the picture entry falls on today's day of another month
        backend.db().getAsJsonObject("album").getAsJsonObject("1").addProperty("month", String.valueOf((now.get(Calendar.MONTH) + 1) % 12 + 1));
        backend.db().getAsJsonObject("album").getAsJsonObject("1").addProperty("day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
        MyGroupActivity a = album();
        ListView list = a.findViewById(R.id.listView_quznzi);
        // The month differs, so the row shows the day number, not "今天", and keeps its month
        // visible.
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), rowText(list, 3, R.id.tv_day));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.tv_mouth).getVisibility());
    }

    @Test
    public void friendGroupCommentPraiseAndPublish() {
        Dapplication.userId = "1";
        // User 1 follows user 2, so user 2's entries join the feed.
        backend.db().add("friends", JsonParser.parseString("[{\"uid\": \"1\", \"fid\": \"2\"}]"));
        MyFriendGroupActivity a = start(MyFriendGroupActivity.class);
        ListView list = loaded(a.findViewById(R.id.listView_friend), 6); // header, 4 entries, footer
        View header = row(list, 0);
        // Waits for the header avatar to be loaded as a bitmap.
        waitFor(() -> ((ImageView) header.findViewById(R.id.userheader)).getDrawable() instanceof BitmapDrawable);
        assertEquals("小美", text(header, R.id.username));
        // the newest entry is the one of the person I follow
        assertEquals("新用户", rowText(list, 1, R.id.tv_use_name));
        assertEquals("待产包准备好了", rowText(list, 1, R.id.tv_content));

        // Tapping comment opens the reply box at the bottom of the screen.
        row(list, 1).findViewById(R.id.tv_comment).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.articleReplyBox).getVisibility());
        type(a, R.id.articleEdit, "准备得真齐全");
        click(a, R.id.articleBut);
        // The sent reply appears in the entry's own comment box.
        waitFor(() -> row(list, 1).findViewById(R.id.commentBox).getVisibility() == View.VISIBLE);
        ListView comments = row(list, 1).findViewById(R.id.circle_comment_list);
        View comment = row(comments, 0);
        // The reply names its writer followed by a full-width colon.
        assertEquals("小美：", text(comment, R.id.tv_reply_user));
        assertEquals("准备得真齐全", text(comment, R.id.tv_reply_content));

        row(list, 2).findViewById(R.id.tv_parise).performClick();
        // Praising adds the current user's name to the praise line of that entry.
        waitFor(() -> "小美".equals(rowText(list, 2, R.id.tv_name)));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.lin_praise).getVisibility());

        click(a, R.id.img_right21);
        // The title-bar button opens the same publish dialog as the album header.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pic).performClick();
        Intent publish = waitForStarted(a);
        assertEquals(MainActivity_picture.class.getName(), publish.getComponent().getClassName());
        assertEquals("1", publish.getStringExtra("type"));
    }

    @Test
    public void peopleIFollowFromAlbumMenu() {
        Dapplication.userId = "1";
        // follow the author of a post
        TianziDetails1Activity post = openDetails(TianziDetails1Activity.class, "2", R.id.tv_foucus, R.id.tv_foucus1);
        click(post, R.id.tv_foucus);
        // The follow is stored once the friends array holds one record.
        waitFor(() -> backend.db().getAsJsonArray("friends").size() == 1);
        MyGroupActivity a = album();
        click(a, R.id.img_right21);
        // The album's title-bar button opens a popup; its lin_jubao item leads to the list of
        // people followed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.lin_jubao).performClick();
        Friend_InfoActivity f = follow(waitForStarted(a));
        ListView list = loaded(f.findViewById(R.id.listView_friend), 1);
        assertEquals("新用户", rowText(list, 0, R.id.tv_name));
        assertEquals("我的关注", text(f, R.id.txt_center));
    }

    @Test
    public void emptyCommentAndGoneEntryRefused() {
        Dapplication.userId = "1";
        MyFriendGroupActivity f = start(MyFriendGroupActivity.class);
        ListView feed = loaded(f.findViewById(R.id.listView_friend), 5); // my 3 entries
        row(feed, 1).findViewById(R.id.tv_comment).performClick();
        // Sends with the editor left empty.
        click(f, R.id.articleBut);
        settle();
        // No comment is stored, and the reply box stays open.
        assertTrue(!backend.db().has("album_comment") || backend.db().getAsJsonObject("album_comment").size() == 0);
        assertEquals(View.VISIBLE, f.findViewById(R.id.articleReplyBox).getVisibility());

        MyGroupActivity a = album();
        ListView list = a.findViewById(R.id.listView_quznzi);
        backend.db().getAsJsonObject("album").remove("1"); // deleted meanwhile elsewhere
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除失败");
        // The failed delete keeps all 5 rows.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void myPostsAndCommentsPageAtTheFooterOnce() {
        Dapplication.userId = "2";
        copies("bbs", "4", 12, "pcode", "id"); // 16 posts
        My_pub_TieZi posts = start(My_pub_TieZi.class);
        // 11 rows (ten posts and the footer), then 17 (sixteen and the footer).
        pagesAtTheFooterOnce(posts, loaded(posts.findViewById(R.id.listView_quznzi), 11), 11, 17);
        Dapplication.userId = "1";
        copies("bbs_replay", "2", 11, "id", "code"); // 12 comments
        My_pub_comments comments = start(My_pub_comments.class);
        // 11 rows, then 13 (twelve comments and the footer).
        pagesAtTheFooterOnce(comments, loaded(comments.findViewById(R.id.listView_quznzi), 11), 11, 13);
    }

    @Test
    public void albumRowReusedShowsOnlyItsOwnPictures() {
        // Album entry 2 is turned into a words-only entry by emptying its audio and url.
        JsonObject text = backend.db().getAsJsonObject("album").getAsJsonObject("2");
        for (String k : new String[]{"audio", "url"}) text.addProperty(k, ""); // words only
        copies("album", "1", 1, "pcode", "id");
        // The copy, under key 5, gets a third picture.
        backend.db().getAsJsonObject("album").getAsJsonObject("5").getAsJsonArray("pic_arr").add("/img/album_bag.png");
        Dapplication.userId = "1";
        MyGroupActivity a = start(MyGroupActivity.class);
        ListView list = loaded(a.findViewById(R.id.listView_quznzi), 6); // header, 3 pictures, video, words, 2 pictures, footer
        // Binding position 1 into the view built for row 4 checks that a reused row switches its
        // picture layout: lin_type2 hidden, lin_type3 shown.
        View reused = list.getAdapter().getView(1, row(list, 4), list);
        assertEquals(View.GONE, reused.findViewById(R.id.lin_type2).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.lin_type3).getVisibility());
        // Row 3's view reused for position 2 must show the picture count again.
        reused = list.getAdapter().getView(2, row(list, 3), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_num).getVisibility());
    }

    @Test
    public void notTodayInAnotherYear() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        JsonObject e = backend.db().getAsJsonObject("album").getAsJsonObject("1");
        // regtime is in seconds; a date a year ago with today's month and day must still show the
        // day number.
        e.addProperty("regtime", String.valueOf(lastYear.getTimeInMillis() / 1000));
        e.addProperty("month", String.valueOf(lastYear.get(Calendar.MONTH) + 1));
        e.addProperty("day", String.valueOf(lastYear.get(Calendar.DAY_OF_MONTH)));
        MyGroupActivity a = album();
        assertEquals(String.valueOf(lastYear.get(Calendar.DAY_OF_MONTH)), rowText(a.findViewById(R.id.listView_quznzi), 3, R.id.tv_day));
    }

    @Test
    public void albumAndFriendGroupPageAtTheFooterOnce() {
        Dapplication.userId = "1";
        copies("album", "1", 5, "pcode", "id"); // 8 entries
        MyGroupActivity album = start(MyGroupActivity.class);
        // Pages of five here: header, five and footer, then header, eight and footer.
        pagesAtTheFooterOnce(album, loaded(album.findViewById(R.id.listView_quznzi), 7), 7, 10); // header, 5, footer
        MyFriendGroupActivity a = start(MyFriendGroupActivity.class);
        ListView list = loaded(a.findViewById(R.id.listView_friend), 7);
        pagesAtTheFooterOnce(a, list, 7, 10);
        // pulled to refresh: the first page again, then the second
        a.onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list.getCount() == 7);
        // Position 6 is the footer after the refresh brought the first page back.
        stopTwiceAt(a, list, 6);
        waitFor(() -> list.getCount() == 10);
        // Position 8 holds album entry 1, which only the second page brings.
        assertEquals("1", ((Friend_Group_Info) list.getAdapter().getItem(8)).getPcode());
    }

    @Test
    public void friendGroupCommentGoesToTheTappedEntry() {
        Dapplication.userId = "1";
        backend.db().add("friends", JsonParser.parseString("[{\"uid\": \"1\", \"fid\": \"2\"}]"));
        MyFriendGroupActivity a = start(MyFriendGroupActivity.class);
        ListView list = loaded(a.findViewById(R.id.listView_friend), 6);
        // This opens the reply box for entry pcode 4.
        row(list, 1).findViewById(R.id.tv_comment).performClick(); // 待产包准备好了
        // Lets the reply box finish opening before the other entry is praised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
        row(list, 3).findViewById(R.id.tv_parise).performClick(); // another entry praised meanwhile
        waitFor(() -> "小美".equals(rowText(list, 3, R.id.tv_name)));
        type(a, R.id.articleEdit, "准备得真齐全");
        click(a, R.id.articleBut);
        waitFor(() -> backend.db().has("album_comment") && backend.db().getAsJsonObject("album_comment").size() == 1);
        JsonObject c = backend.db().getAsJsonObject("album_comment").entrySet().iterator().next().getValue().getAsJsonObject();
        // The reply must go to pcode 4, the entry the box was opened for, not the one praised
        // since.
        assertEquals("4", c.get("pcode").getAsString());
    }

    @Test
    public void friendGroupRefreshAfterAFailedFirstLoad() {
        Dapplication.userId = "1";
        // The first load fails; the refresh below is the first that reaches the backend.
        MyFriendGroupActivity a = startOffline(MyFriendGroupActivity.class);
        a.onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = loaded(a.findViewById(R.id.listView_friend), 5); // header, my 3 entries, footer
        assertEquals("宝宝踢我了", rowText(list, 1, R.id.tv_content));
    }

    @Test
    public void friendGroupEntryWithoutPicturesInAReusedRow() {
        Dapplication.userId = "1";
        // Album entry 3 is sent with no pic_arr and an empty url.
        backend.db().getAsJsonObject("album").getAsJsonObject("3").remove("pic_arr"); // the video entry, sent without pictures
        backend.db().getAsJsonObject("album").getAsJsonObject("3").addProperty("url", "");
        MyFriendGroupActivity a = start(MyFriendGroupActivity.class);
        ListView list = loaded(a.findViewById(R.id.listView_friend), 5);
        // Row 3's two-picture view reused for position 1 must hide both its picture grid and its
        // single picture.
        View reused = list.getAdapter().getView(1, row(list, 3), list); // the two-picture row
        assertEquals(View.GONE, reused.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.rel_pic).getVisibility());
    }

    /** The collections screen of user 1, who collected articles 1 to 12 and 13 posts. */
    private Mycollection_Activity collections() {
        Dapplication.userId = "1";
        JsonArray articles = new JsonArray(), posts = new JsonArray();
        for (int i = 1; i <= 12; i++) articles.add(String.valueOf(i));
        // Nine copies of post 4 make 13 posts, so the 13 collected post ids all exist.
        copies("bbs", "4", 9, "pcode", "id");
        // Gson parses this lenient JSON with single quotes and bare keys.
        for (int i = 1; i <= 13; i++) posts.add(JsonParser.parseString("{uid: '1', job: 'bbs', collect: '" + i + "'}"));
        backend.db().add("article_collects", new JsonObject());
        backend.db().getAsJsonObject("article_collects").add("1", articles);
        backend.db().add("collects", posts);
        return start(Mycollection_Activity.class);
    }

    @Test
    public void collectionsPageAtTheFooterOnce() {
        Mycollection_Activity a = collections();
        CollectArticle_Fragment articles = (CollectArticle_Fragment) a.getSupportFragmentManager().getFragments().get(0);
        // Articles: 11 rows, then 13 (twelve and the footer); posts: 11, then 14 (thirteen and the
        // footer).
        pagesAtTheFooterOnce(articles, loaded(list(articles, R.id.listView_quznzi), 11), 11, 13);
        click(a, R.id.ll_quanzi2);
        CollectTieziFragment posts = (CollectTieziFragment) a.getSupportFragmentManager().getFragments().get(1);
        pagesAtTheFooterOnce(posts, loaded(list(posts, R.id.listView_quznzi), 11), 11, 14);
    }

    @Test
    public void collectedArticleWithoutPictureInAReusedRow() {
        Mycollection_Activity a = collections();
        ListView list = loaded(list(a.getSupportFragmentManager().getFragments().get(0), R.id.listView_quznzi), 11);
        // Row 0 is article 12, whose picture is waited for until it is a bitmap.
        View reused = row(list, 0); // article 12, with a picture
        waitFor(() -> ((ImageView) reused.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
        // Binding article 10, which has no picture, into the same view must clear the picture.
        list.getAdapter().getView(2, reused, list); // article 10, without
        assertFalse(((ImageView) reused.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void collectionsTurnedKeepTheirTwoTabs() {
        Dapplication.userId = "1";
        ActivityController<Mycollection_Activity> c = Robolectric.buildActivity(Mycollection_Activity.class).setup();
        click(c.get(), R.id.ll_quanzi2);
        // Recreating after the second tab was chosen must restore both fragments, not add two
        // more, and keep the second tab shown and selected.
        c.recreate();
        settle();
        Mycollection_Activity a = c.get();
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
        assertTrue(a.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertFalse(a.getSupportFragmentManager().getFragments().get(1).isHidden());
        assertTrue(a.findViewById(R.id.ll_quanzi2).isSelected());
    }
}

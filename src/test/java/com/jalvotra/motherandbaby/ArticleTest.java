/*
 * Robolectric tests that drive the article screens against the test backend. They cover opening an
 * article with its comments; posting, praising and deleting comments; collecting; paging and
 * refreshing the full comment list; search; category lists; row recycling; and sharing. Each test
 * starts screens through AppTestBase, acts on views or sends broadcasts, then waits on the main
 * looper until the UI or the backend's db reaches the expected state. Expected titles, counts and
 * comments come from the backend's starting data; e.g. article 1 has two comments, one of them by
 * user 1.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Comment_List;
import com.jalvotra.motherandbaby.bean.HeadLine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.Refusal;

public class ArticleTest extends AppTestBase {

    /** Opens an article as Headline_InfoActivity does, waits for it and lets its page finish loading. */
    private HeadlineInfoActivity open(String pcode) {
        // Both action buttons are hidden before resume so the wait can tell when the detail reply
        // has chosen one. Page-finished is then fired by hand with the last loaded URL, and the
        // wait that follows needs both comment lists to have adapters.
        HeadlineInfoActivity a = openDetails(HeadlineInfoActivity.class, pcode, R.id.img_right, R.id.img_right2);
        WebView web = a.findViewById(R.id.wenzhang_web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> list(a, R.id.listView_comment).getAdapter() != null && list(a, R.id.listView_comment_mine).getAdapter() != null);
        return a;
    }

    private static String comment(ListView lv, int position) {
        // Reads the comment text from the adapter's item rather than a row view, so no binding is
        // needed.
        return ((Comment_List) lv.getAdapter().getItem(position)).getComment();
    }

    @Test
    public void readArticle() {
        // userId is set before opening so both detail replies are for a logged-in user;
        // AppTestBase resets it to empty before each test.
        Dapplication.userId = "1";
        HeadlineInfoActivity a = open("1");
        assertEquals("孕期营养：补铁的食物", text(a, R.id.tv_details_title));
        assertEquals(backend.url() + "/page/article1", shadowOf((WebView) a.findViewById(R.id.wenzhang_web)).getLastLoadedUrl());
        // Opening the article must have raised its read count past 101.
        assertTrue(Integer.parseInt(text(a, R.id.tv_article_num)) > 101);
        // User 1 has not collected article 1, so the collect button shows and the uncollect button
        // stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_right).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_right2).getVisibility());
        assertEquals(2, list(a, R.id.listView_comment).getCount());
        assertEquals("我每天都吃菠菜", comment(list(a, R.id.listView_comment_mine), 0));
    }

    @Test
    public void unknownArticleShowsError() {
        // pcode 99 names no article, so the status view must show its retry text, and no page gets
        // loaded.
        HeadlineInfoActivity a = start(HeadlineInfoActivity.class, new Intent().putExtra("pcode", "99"));
        ArrayList<View> error = new ArrayList<>();
        // findViewsWithText appends on every poll, so only the first match is checked.
        waitFor(() -> {
            a.findViewById(R.id.simple2_multiple_status_view).findViewsWithText(error, "加载失败，点击重试", View.FIND_VIEWS_WITH_TEXT);
            return !error.isEmpty() && error.get(0).isShown();
        });
        assertFalse(a.findViewById(R.id.tv_details_title).isShown());
        assertNull(shadowOf((WebView) a.findViewById(R.id.wenzhang_web)).getLastLoadedUrl());
    }

    @Test
    public void commentAppearsInBothLists() {
        Dapplication.userId = "1";
        HeadlineInfoActivity a = open("1");
        // The spaces around the text must be trimmed away in both lists, and the input must be
        // cleared afterwards.
        type(a, R.id.et_content1, " 写得好 ");
        click(a, R.id.iv_pinlun);
        waitForToast("发表评论成功");
        // Three comments in all and two of user 1's: the new one goes to the top of each list.
        waitFor(() -> list(a, R.id.listView_comment).getCount() == 3 && list(a, R.id.listView_comment_mine).getCount() == 2);
        assertEquals("写得好", comment(list(a, R.id.listView_comment), 0));
        assertEquals("写得好", comment(list(a, R.id.listView_comment_mine), 0));
        assertEquals("", text(a, R.id.et_content1));
    }

    @Test
    public void commentRefusals() {
        // userId is still empty here, so the first click hits the login check; after login, empty
        // text hits the content check. Each toast is read right after its click.
        HeadlineInfoActivity a = open("1");
        type(a, R.id.et_content1, "没登录");
        click(a, R.id.iv_pinlun);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Dapplication.userId = "1";
        type(a, R.id.et_content1, "");
        click(a, R.id.iv_pinlun);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // settle gives any stray request time to reach the backend, yet the comment table must
        // still hold only its two rows.
        settle();
        assertEquals(2, backend.db().getAsJsonArray("article_comments").size());
    }

    @Test
    public void collectFollowsServer() {
        // A guest's collect click opens the login screen rather than sending a request.
        HeadlineInfoActivity guest = open("2");
        click(guest, R.id.img_right);
        assertEquals(LoginActivity.class.getName(), waitForStarted(guest).getComponent().getClassName());

        Dapplication.userId = "1";
        HeadlineInfoActivity a = open("2");
        click(a, R.id.img_right);
        // article_collects is keyed by user id; user 1's array grows to one entry after the click.
        waitFor(() -> backend.db().getAsJsonObject("article_collects").getAsJsonArray("1").size() == 1);
        // A fresh open reads the collected state back from the server and shows the uncollect
        // button instead.
        HeadlineInfoActivity again = open("2");
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_right2).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.img_right).getVisibility());
        click(again, R.id.img_right2);
        waitFor(() -> backend.db().getAsJsonObject("article_collects").getAsJsonArray("1").size() == 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_right).getVisibility());
    }

    @Test
    public void praiseCommentAndDeleteMine() {
        Dapplication.userId = "1";
        HeadlineInfoActivity a = open("1");
        ListView top = list(a, R.id.listView_comment);
        // Praising the top list's second comment must raise its praise count to 3 in the adapter's
        // item.
        row(top, 1).findViewById(R.id.tv_comment_parisenum).performClick();
        waitFor(() -> "3".equals(((Comment_List) list(a, R.id.listView_comment).getAdapter().getItem(1)).getPraisenum()));

        // A long press on someone else's comment is consumed but opens no dialog.
        assertTrue(row(top, 1).findViewById(R.id.tv_comment_content).performLongClick()); // not mine: no dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A long press on the user's own comment opens a confirm dialog; its positive button must
        // remove the comment from both lists and from the backend.
        row(list(a, R.id.listView_comment_mine), 0).findViewById(R.id.tv_comment_content).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        waitFor(() -> list(a, R.id.listView_comment).getCount() == 1 && list(a, R.id.listView_comment_mine).getCount() == 0);
        assertEquals(1, backend.db().getAsJsonArray("article_comments").size());
    }

    @Test
    public void allCommentsWithPullToRefresh() {
        MyCommentListActivity all = start(MyCommentListActivity.class, new Intent().putExtra("id", "1"));
        ListView lv = list(all, R.id.listView_comment);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 3); // two and the footer
        // The comment by user 2 goes straight into the backend's db, so only a refresh can show
        // it.
        backend.db().getAsJsonArray("article_comments").add(JsonParser.parseString("{id:'3',code:'AC3',"
                + "article_id:'1',uid:'2',comment:'新来的评论',time:'2026-01-07 08:00',praisenum:'0'}")); // someone else's
        pull(all.findViewById(R.id.main_pull_refresh_view));
        // idleFor runs posted work due within the next 500 ms, covering anything the refresh view
        // schedules; the new comment must then come first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> lv.getCount() == 4);
        assertEquals("新来的评论", comment(lv, 0));
    }

    private static final String REFRESH = "com.cj.fresh_comment_list_Broadcastreceiver"; // e.g. a comment praised elsewhere

    /** The list scrolled down to its footer and stopped, twice before any reply. */
    private void stopAtFooter(MyCommentListActivity all, ListView lv) {
        // Stopping at the last position and reporting idle a second time with no reply in between
        // must load the next page only once.
        stopAt(all, lv, lv.getCount() - 1);
        all.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void allCommentsPageOnceAndAgainAfterARefresh() {
        // Thirteen more comments make fifteen for article 1: a first page of ten and a second page
        // of five.
        for (int i = 3; i <= 15; i++) {
            backend.db().getAsJsonArray("article_comments").add(JsonParser.parseString("{id:'" + i + "',code:'AC" + i
                    + "',article_id:'1',uid:'2',comment:'评论" + i + "',time:'2026-01-07 08:00',praisenum:'0'}"));
        }
        MyCommentListActivity all = start(MyCommentListActivity.class, new Intent().putExtra("id", "1"));
        ListView lv = list(all, R.id.listView_comment);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 11); // ten and the footer
        stopAtFooter(all, lv);
        // Fifteen comments plus the footer, so the second stop added no duplicate page.
        assertEquals(16, lv.getCount());
        // The refresh broadcast must bring the list back to its first page of ten, after which
        // paging again reaches the same 16.
        all.sendBroadcast(new Intent(REFRESH));
        waitFor(() -> lv.getCount() == 11);
        stopAtFooter(all, lv);
        assertEquals(16, lv.getCount());
        // Position 14, the last before the footer, checks the second page's content after the
        // refresh.
        assertEquals("很有用，谢谢分享", comment(lv, 14));
    }

    @Test
    public void allCommentsKeptWhenARefreshIsRefused() {
        MyCommentListActivity all = start(MyCommentListActivity.class, new Intent().putExtra("id", "1"));
        ListView lv = list(all, R.id.listView_comment);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 3);
        // Every later plist request to article_comment is refused with a server message.
        backend.register("article_comment", "plist", r -> {
            throw new Refusal("系统繁忙");
        });
        all.sendBroadcast(new Intent(REFRESH));
        settle();
        // The refused refresh must leave the two comments and the footer in place.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("我每天都吃菠菜", comment(lv, 0));
    }

    @Test
    public void allCommentsRefreshedBeforeTheFirstPageCame() {
        // The first page load goes to a loopback port where it is expected to fail.
        System.setProperty("motherandbaby.server", "http://127.0.0.1:1"); // the network is down at first
        MyCommentListActivity all = start(MyCommentListActivity.class, new Intent().putExtra("id", "1"));
        settle();
        System.setProperty("motherandbaby.server", backend.url());
        // After the failed load, a refresh broadcast and then a pull must still end with the two
        // comments and the footer.
        all.sendBroadcast(new Intent(REFRESH));
        settle();
        pull(all.findViewById(R.id.main_pull_refresh_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView lv = list(all, R.id.listView_comment);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 3);
    }

    /** A person's pull down on a pull-to-refresh view. */
    static void pull(View v) {
        // All events share one down time and are 20 ms apart, moving at x 100 from y 10 to y 400
        // and releasing there, for 390 px of downward travel.
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 40, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void searchPagesAndShowsEmpty() {
        Headline_InfoActivity s = start(Headline_InfoActivity.class, new Intent().putExtra("keyword", "孕"));
        ListView lv = list(s, R.id.listView_woman_headline);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10);
        // An idle stop near the top must not load more, so the count stays at 10.
        s.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // stopped near the top
        settle();
        assertEquals(10, lv.getCount());
        // Stopping at the last row twice before the reply must add exactly one row, for 11 in all.
        stopAt(s, lv, 9); // the last row, where the user stops twice before the reply
        s.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> lv.getCount() == 11);
        settle();
        assertEquals(11, lv.getCount());
        // rel_meishuju stays GONE while there are rows; the search below, with no match, must make
        // it visible.
        assertEquals(View.GONE, s.findViewById(R.id.rel_meishuju).getVisibility());
        // Clicking the eleventh row must open the article with pcode 11.
        lv.performItemClick(row(lv, 10), 10, 10);
        assertEquals("11", waitForStarted(s).getStringExtra("pcode"));

        Headline_InfoActivity none = start(Headline_InfoActivity.class, new Intent().putExtra("keyword", "不存在的词"));
        waitFor(() -> none.findViewById(R.id.rel_meishuju).getVisibility() == View.VISIBLE);
    }

    /** Binds position pos into the row view that showed position shown's picture: that picture goes. */
    private void rebindDropsPicture(ListView lv, int shown, int pos) {
        // Waits until the picture replaces the loading drawable, then rebinds the same view to a
        // position whose article has no picture; the old picture must not remain.
        View row = row(lv, shown);
        ImageView pic = row.findViewById(R.id.type2_iv_image1);
        Drawable loading = pic.getDrawable();
        waitFor(() -> pic.getDrawable() != loading);
        Drawable picture = pic.getDrawable();
        lv.getAdapter().getView(pos, row, lv);
        settle();
        assertNotSame(picture, pic.getDrawable());
    }

    @Test
    public void articleRowsWithoutPictures() {
        // Article 4 loses its pic_arr field entirely; together with article 3's empty list and
        // article 2's single picture, this covers each picture case.
        backend.db().getAsJsonArray("articles").get(3).getAsJsonObject().remove("pic_arr"); // article 4: no list at all
        Intent intent = new Intent().putExtra("data_title", "孕期营养").putExtra("cat_id", "42");
        ListView category = list(start(WomanHeadlineActivity.class, intent), R.id.listView_woman_headline);
        waitFor(() -> category.getCount() == 4);
        // Row 1 (article 2) shows a picture, and rebinding it to article 3 and then to article 4
        // must clear it, in the category list and in the search results.
        rebindDropsPicture(category, 1, 2); // article 2 has one picture, article 3 an empty list
        rebindDropsPicture(category, 1, 3);
        ListView found = list(start(Headline_InfoActivity.class, new Intent().putExtra("keyword", "孕期营养")), R.id.listView_woman_headline);
        waitFor(() -> found.getAdapter() != null && found.getCount() == 4);
        rebindDropsPicture(found, 1, 2);
        rebindDropsPicture(found, 1, 3);
    }

    @Test
    public void categoryArticles() {
        Intent intent = new Intent().putExtra("data_title", "孕期营养").putExtra("cat_id", "42");
        WomanHeadlineActivity w = start(WomanHeadlineActivity.class, intent);
        assertEquals("孕期营养", text(w, R.id.txt_center));
        ListView lv = list(w, R.id.listView_woman_headline);
        waitFor(() -> lv.getCount() == 4);
        // Position 1 is article 2, whose title and id must come from the list's data.
        assertEquals("孕期营养：钙怎么补", rowText(lv, 1, R.id.type2_tv_title));
        assertEquals("2", ((HeadLine) lv.getAdapter().getItem(1)).getId());
        // Clicking the row opens HeadlineInfoActivity with the article's id as pcode.
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent next = waitForStarted(w);
        assertEquals(HeadlineInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("pcode"));
    }

    @Test
    public void shareArticle() {
        HeadlineInfoActivity a = open("1");
        click(a, R.id.ll_article_share);
        // The success toast names the platform; with the share.fail property set, the same click
        // must report failure.
        waitForToast("WEIXIN 分享成功啦");
        System.setProperty("motherandbaby.share.fail", "true");
        try {
            click(a, R.id.ll_article_share);
            waitForToast("WEIXIN 分享失败啦");
        } finally {
            // Cleared in finally so later tests share normally even if the wait times out.
            System.clearProperty("motherandbaby.share.fail");
        }
    }
}

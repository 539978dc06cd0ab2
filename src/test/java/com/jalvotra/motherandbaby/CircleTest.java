/*
 * Robolectric tests that drive the circle screens: the circle tab with its own and all-circles
 * lists, circle search, the my-circles list, a circle's home with its post, elite and member tabs,
 * post details, the comment list and post search. Each test seeds or reroutes the in-process
 * `backend` first, starts an activity, waits for lists to reach a row count, then calls the scroll
 * and refresh callbacks directly and asserts on both the views and the backend's JSON db. The
 * static `Dapplication.userId` is the shared login state: tests that leave it unset act as a
 * guest. Seeding must come before `start`, because the screens request their first page as they
 * open. Helpers such as `pages`, `onePageAtATime` and `twoPages` bundle the load, stop-at-footer
 * and wait steps that paging tests repeat.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Comment_List;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi1;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi2;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi3;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Quanzi;
import com.jalvotra.motherandbaby.fragmnet.QuanZi_MineFragment;
import com.jalvotra.motherandbaby.fragmnet.Quanzi_All_newFragment;
import com.jalvotra.motherandbaby.utils.ConfigApi;
import com.king.photo.activity.MainActivity_picture;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Refusal;

public class CircleTest extends AppTestBase {

    /**
     * The listeners treat a scroll that comes to rest as a stop, so tests pass this state to
     * `onScrollStateChanged` themselves instead of flinging the list.
     */
    private static final int IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /** Circle 1 as the lists open it. */
    private static Intent circle() {
        // Circle 1's extras; tests that need another circle call `putExtra("cat_id", "4")` on the
        // result, which replaces the value set here.
        return new Intent().putExtra("cat_id", "1").putExtra("iv_face", "/img/circle1.png")
                .putExtra("title", "孕早期交流圈").putExtra("content", "孕1-12周的妈妈们在这里交流");
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F frag(FragmentManager fm, Class<F> type) {
        // Returns the first fragment of the requested type in the manager's order, so where
        // several match, that order decides which one comes back.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        // Fails the test at once, instead of returning null, when no fragment of that type is
        // attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <F extends Fragment> F tab(FragmentActivity a, Class<F> type) {
        // Searches only the activity's own fragment manager; fragments nested inside the circle
        // tab must be found through `frag` on its child manager, as `allTab` does.
        return frag(a.getSupportFragmentManager(), type);
    }
    /** Loads a tab's list, scrolls to its end, then again: the second page comes, and no third. */
    private <F extends Fragment & AbsListView.OnScrollListener> ListView pages(F tab, int first, int all) {
        // Counts include the footer row; for example in `circleHome`, `first` 11 is ten posts plus
        // the footer and `all` 14 is all thirteen posts plus the footer.
        ListView lv = list(tab, R.id.id_stickynavlayout_innerscrollview);
        loaded(lv, first);
        stopAtFooter(tab, lv);
        waitFor(() -> lv.getCount() == all);
        // A second stop at the footer after the last page; this helper does not check the result,
        // and callers assert after `settle` that no further page was appended.
        stopAtFooter(tab, lv);
        return lv;
    }

    private void addPost(String pcode, String catId, String elite) {
        // Gson's parser is lenient, so single quotes and unquoted keys are accepted; the post is
        // keyed by its pcode, which also serves as its id, so a repeated pcode replaces the
        // earlier post.
        backend.db().getAsJsonObject("bbs").add(pcode, JsonParser.parseString("{pcode:'" + pcode + "',id:'" + pcode
                + "',uid:'2',cat_id:'" + catId + "',title:'帖子" + pcode + "',regtime:'1700600000',praisenum:'0',elite:'" + elite + "'}"));
    }

    private void addComment(String id, String uid) {
        // Every comment added here belongs to post 3, and its code is the id with a "c" in front.
        backend.db().getAsJsonObject("bbs_replay").add(id, JsonParser.parseString("{id:'" + id + "',code:'c" + id
                + "',pcode:'3',uid:'" + uid + "',comment:'评论" + id + "',time:'1700700000',praisenum:'0'}"));
    }

    private JsonArray members(String circle) {
        // Gson returns the stored array itself, so tests that add to or count it change or read
        // the db directly.
        return backend.db().getAsJsonObject("circles").getAsJsonObject(circle).getAsJsonArray("members");
    }

    /** Opens a post as the lists do, and lets its page finish loading. */
    private TianziDetails1Activity open(String pcode) {
        TianziDetails1Activity d = openDetails(TianziDetails1Activity.class, pcode, R.id.tv_foucus, R.id.tv_foucus1);
        WebView web = d.findViewById(R.id.wenzhang_web);
        // Robolectric's WebView records the loaded URL but never finishes a page, so the test
        // calls the activity's own client with that URL to let the page-finished work run.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // A non-null adapter marks that the first comment reply has been handled.
        waitFor(() -> ((ListView) d.findViewById(R.id.listView_comment)).getAdapter() != null);
        return d;
    }

    @Test
    public void circleTabJoinAndQuit() {
        Dapplication.userId = "1";
        MainActivity main = start(MainActivity.class);
        Fragment_Quanzi quanzi = tab(main, Fragment_Quanzi.class);
        ListView mine = list(frag(quanzi.getChildFragmentManager(), QuanZi_MineFragment.class), R.id.listView_quznzi);
        Quanzi_All_newFragment all = frag(quanzi.getChildFragmentManager(), Quanzi_All_newFragment.class);
        // User 1 starts in one circle; the all-circles list leaves it out, so three of the four
        // circles show there.
        loaded(mine, 1);
        assertEquals("北京妈妈圈", text(row(mine, 0), R.id.tv_name));
        ListView recommended = loaded(list(all, R.id.listView_tuijian), 2);
        ListView everything = loaded(list(all, R.id.listView_quznzi), 3); // all but 北京妈妈圈, already mine
        assertEquals("孕早期交流圈", text(row(everything, 0), R.id.tv_name));

        // Joining circle 1 moves it from the offered lists into the user's list: mine grows from 1
        // to 2, recommended drops from 2 to 1 and all from 3 to 2.
        row(everything, 0).findViewById(R.id.rel_add).performClick();
        waitFor(() -> mine.getCount() == 2 && recommended.getCount() == 1 && everything.getCount() == 2);
        assertEquals("孕早期交流圈", text(row(mine, 0), R.id.tv_name));
        assertEquals("孕期饮食圈", text(row(recommended, 0), R.id.tv_name));
        // The backend has recorded the join, taking circle 1 from one member to two.
        assertEquals(2, members("1").size());

        View joined = row(mine, 0);
        assertEquals("退出", text(joined, R.id.tv_add));
        // On a joined row the same button reads as leave, and pressing it takes the member count
        // back to one.
        joined.findViewById(R.id.rel_add).performClick();
        waitFor(() -> mine.getCount() == 1);
        assertEquals(1, members("1").size());
    }

    @Test
    public void searchCirclesAndJoin() {
        Dapplication.userId = "1";
        Quanzi_searchActivity s = start(Quanzi_searchActivity.class);
        ListView lv = s.findViewById(R.id.listView_quznzi);
        // Five rows are the four circles and the footer; after the keyword search, two rows are
        // the one match and the footer.
        loaded(lv, 5); // every circle and the footer
        type(s, R.id.et_edit, "饮食");
        click(s, R.id.textView8);
        waitFor(() -> lv.getCount() == 2);
        assertEquals("孕期饮食圈", text(row(lv, 0), R.id.tv_name));
        row(lv, 0).findViewById(R.id.rel_add).performClick();
        // The joined mark replaces the join button on the same row once the reply arrives.
        waitFor(() -> row(lv, 0).findViewById(R.id.rel_add1).getVisibility() == View.VISIBLE);
        assertEquals("1", members("2").get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void circleTabLeftBeforeJoinReplyAndOpenedAgain() {
        Dapplication.userId = "1";
        MainActivity main = start(MainActivity.class);
        Fragment_Quanzi quanzi = tab(main, Fragment_Quanzi.class);
        ListView everything = loaded(list(allTab(main), R.id.listView_quznzi), 3);
        // Switches the circle tab's pager to the posts page before the join, so the later
        // assertions show the pager still works after the tab is rebuilt.
        click(main, R.id.tv_tiezi);
        row(everything, 0).findViewById(R.id.rel_add).performClick();
        main.findViewById(R.id.rb_wode).performClick(); // the join reply comes after the tab is gone
        // Runs the tab switch now, so the fragment is gone before the join reply is delivered.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> members("1").size() == 2);
        // Lets the late reply be handled while the circle tab is detached, before the tab is shown
        // again.
        settle();

        main.findViewById(R.id.rb_quanzi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows left in the list show the join took effect before the tab came back.
        loaded(list(allTab(main), R.id.listView_quznzi), 2);
        ViewPager pager = quanzi.getView().findViewById(R.id.mViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        click(main, R.id.tv_tiezi);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void allCirclesPageOnAfterRefresh() {
        Dapplication.userId = "1";
        // Ten more recommended circles give 2 + 10 = 12 recommended and, with circle 3 already
        // user 1's, 14 - 1 = 13 in the all list; each list's first page holds ten.
        for (int i = 10; i < 20; i++) addCircle(i, "1", false); // twelve recommended, thirteen in all
        Quanzi_All_newFragment all = allTab(start(MainActivity.class));
        ListView recommended = loaded(list(all, R.id.listView_tuijian), 10);
        ListView everything = loaded(list(all, R.id.listView_quznzi), 10);
        all.onFooterRefresh(null);
        // Advances the main looper's clock by half a second so work the refresh posts with a delay
        // of up to that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> recommended.getCount() == 12 && everything.getCount() == 13);
        all.onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A header refresh drops back to the first page of ten in both lists.
        waitFor(() -> recommended.getCount() == 10 && everything.getCount() == 10);
        all.onFooterRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The next footer refresh brings page two again, which shows the header refresh reset both
        // page counters.
        waitFor(() -> recommended.getCount() == 12 && everything.getCount() == 13);
    }

    @Test
    public void allCirclesShowErrorWhenRefusedOrFailed() {
        // A one-element array so the lambda can count calls; a plain local would have to be
        // effectively final.
        int[] calls = {0};
        backend.register("wodequanzi", "alllist", r -> {
            if (calls[0]++ == 0) throw new Refusal("系统繁忙");
            // The second call fails in another way, so the same error view covers both a refused
            // reply and a failed request.
            throw new IllegalStateException("断网"); // answered with HTTP 500
        });
        Quanzi_All_newFragment all = allTab(start(MainActivity.class));
        waitFor(() -> errorShown(all));
        // Tapping the error text retries: the error hides at once and returns when the second call
        // fails, by which time the count is 2.
        statusText(all, "加载失败，点击重试").performClick();
        assertFalse(errorShown(all));
        waitFor(() -> calls[0] == 2 && errorShown(all));
    }

    @Test
    public void recommendedPagesAfterItsFirstLoadFailed() {
        Dapplication.userId = "1";
        // The recommended list's first request is refused; the all list still loads its three
        // rows.
        int[] calls = refuseFirst("relist", "[{id:'2',name:'孕期饮食圈',type:'1'}]");
        Quanzi_All_newFragment all = allTab(start(MainActivity.class));
        loaded(list(all, R.id.listView_quznzi), 3);
        waitFor(() -> calls[0] == 1);
        settle();
        // A footer refresh after the failed first load must still request the recommended list,
        // which now answers its one circle.
        all.onFooterRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView recommended = loaded(list(all, R.id.listView_tuijian), 1);
        assertEquals("孕期饮食圈", text(row(recommended, 0), R.id.tv_name));
    }

    @Test
    public void allCirclesShownAgainWhenOneIsLeft() {
        Dapplication.userId = "1";
        // User 1 already belongs to circle 3, so joining 1, 2 and 4 leaves no circle to offer and
        // fills the user's list with four rows.
        for (String id : new String[] {"1", "2", "4"}) members(id).add(JsonParser.parseString("{uid:'1',regtime:'1700000000'}"));
        MainActivity main = start(MainActivity.class);
        ListView mine = loaded(list(frag(tab(main, Fragment_Quanzi.class).getChildFragmentManager(), QuanZi_MineFragment.class),
                R.id.listView_quznzi), 4);
        View data = allTab(main).getView().findViewById(R.id.ll_data_view);
        waitFor(() -> data.getVisibility() == View.GONE); // no circle left to offer
        row(mine, 0).findViewById(R.id.rel_add).performClick();
        // Leaving one circle puts it back in the all list as its only row.
        waitFor(() -> list(allTab(main), R.id.listView_quznzi).getCount() == 1);
        settle();
        // The data view shows again and the empty view stays hidden once there is a circle to
        // offer.
        assertEquals(View.VISIBLE, data.getVisibility());
        assertEquals(View.GONE, allTab(main).getView().findViewById(R.id.rel_meishuju).getVisibility());
    }

    @Test
    public void searchLoadsNextPageAtFooterOnly() {
        Dapplication.userId = "1";
        // Eleven added to the four seeded make fifteen; a page is ten, so the first load is eleven
        // rows with the footer and the second is sixteen.
        for (int i = 10; i < 21; i++) addCircle(i, "0", false); // fifteen circles
        Quanzi_searchActivity s = start(Quanzi_searchActivity.class);
        ListView lv = loaded(s.findViewById(R.id.listView_quznzi), 11); // ten and the footer
        // A stop away from the footer must not request a page, so the count stays eleven.
        s.onScrollStateChanged(lv, IDLE); // stopped at the top
        settle();
        assertEquals(11, lv.getCount());
        // Two stops at the footer before the reply; only one page may be appended, so the count
        // goes from 11 to 16 and stays there.
        Runnable stopTwiceAtFooter = () -> {
            stopAt(s, lv, 10);
            s.onScrollStateChanged(lv, IDLE);
        };
        stopTwiceAtFooter.run();
        waitFor(() -> lv.getCount() == 16);
        settle();
        assertEquals(16, lv.getCount());

        // After the join the list reloads its first page, so the count falls back to eleven, and
        // paging from there must reach sixteen again.
        row(lv, 0).findViewById(R.id.rel_add).performClick(); // joining reloads the first page
        waitFor(() -> lv.getCount() == 11);
        stopTwiceAtFooter.run();
        waitFor(() -> lv.getCount() == 16);
    }

    @Test
    public void myCirclesLoadNextPageOnceAtFooter() {
        Dapplication.userId = "1";
        // Six added to circle 3 make seven of user 1's circles; at five a page the list opens with
        // header, five and footer, seven rows.
        for (int i = 10; i < 16; i++) addCircle(i, "0", true); // seven of mine, five a page
        MyGroup_ListActivity g = start(MyGroup_ListActivity.class);
        ListView lv = loaded(g.findViewById(R.id.listView_quznzi), 7); // header, five, footer
        // Position 6 is the footer; a second stop before the reply must not add another page, so
        // the count reaches nine, header plus seven plus footer, and stays.
        stopAt(g, lv, 6);
        g.onScrollStateChanged(lv, IDLE);
        waitFor(() -> lv.getCount() == 9);
        settle();
        assertEquals(9, lv.getCount());
    }

    @Test
    public void myCirclesRowWithoutCircleInfo() {
        Dapplication.userId = "1";
        // The second row names a circle with no circle info; the first plist request is refused.
        int[] calls = refuseFirst("plist", "[{pid:'3',type:'2',pinfo:{id:'3',name:'北京妈妈圈'}},{pid:'9',type:'1'}]");
        MyGroup_ListActivity g = start(MyGroup_ListActivity.class);
        ListView lv = g.findViewById(R.id.listView_quznzi);
        waitFor(() -> calls[0] == 1);
        settle();
        // A stop before any page has loaded must not crash or request a page; `calls` is still 1
        // until the header refresh below makes it 2.
        g.onScrollStateChanged(lv, IDLE); // stopped before any page came
        settle();
        g.onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Four rows are the header, the two circles and the footer.
        loaded(lv, 4); // header, two, footer
        assertEquals(2, calls[0]);

        // Binds position 2, the circle without info, into the view of position 1, which showed a
        // full circle, so stale name and button state would show if not cleared.
        View recycled = lv.getAdapter().getView(2, row(lv, 1), lv);
        assertEquals("", text(recycled, R.id.tv_name));
        assertEquals(View.GONE, recycled.findViewById(R.id.rel_add).getVisibility());
        lv.performItemClick(recycled, 2, 2);
        // Clicking the row without info opens nothing.
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    /**
     * The all-circles fragment lives in the circle tab's child manager, not in the activity's
     * manager.
     */
    private static Quanzi_All_newFragment allTab(MainActivity main) {
        return frag(tab(main, Fragment_Quanzi.class).getChildFragmentManager(), Quanzi_All_newFragment.class);
    }

    /** Replaces wodequanzi/a: its first call is refused, later ones answer rows. Returns the count of calls. */
    private int[] refuseFirst(String a, String rows) {
        // The parsed rows are made once and the same array is returned on each later call.
        int[] calls = {0};
        JsonArray data = JsonParser.parseString(rows).getAsJsonArray();
        backend.register("wodequanzi", a, r -> {
            if (calls[0]++ == 0) throw new Refusal("系统繁忙");
            return data;
        });
        // Returns the live counter array so tests can wait on or assert the number of calls made
        // so far.
        return calls;
    }

    private void addCircle(int id, String recommend, boolean mine) {
        // `recommend` is "1" or "0" as the db stores it; when `mine` is true, user 1 is the
        // circle's only member, otherwise the member list is empty.
        backend.db().getAsJsonObject("circles").add(String.valueOf(id), JsonParser.parseString("{id:'" + id + "',name:'圈子" + id
                + "',type:'1',recommend:'" + recommend + "',members:[" + (mine ? "{uid:'1',regtime:'1700000000'}" : "") + "]}"));
    }

    private static View statusText(Fragment f, String text) {
        ViewGroup status = f.getView().findViewById(R.id.simple2_multiple_status_view);
        // Looks only at the direct children of the status view and matches the whole text; returns
        // null when none matches.
        for (int i = 0; i < status.getChildCount(); i++) {
            View v = status.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        return null;
    }

    private static boolean errorShown(Fragment f) {
        View error = statusText(f, "加载失败，点击重试");
        // Counts as shown only when the error text exists and is visible, not merely present in
        // the layout.
        return error != null && error.getVisibility() == View.VISIBLE;
    }

    @Test
    public void circleHome() {
        // Ten posts added to circle 1's three give thirteen, so paging goes from eleven rows to
        // fourteen.
        for (int i = 0; i < 10; i++) addPost(String.valueOf(100 + i), "1", "0");
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        assertEquals("孕早期交流圈", text(t, R.id.txt_center));
        // The pinned rule and the top post text fill in after the circle's reply, so the test
        // waits on the first before checking the second.
        waitFor(() -> text(t, R.id.textView21).equals("【置顶】圈子规则"));
        assertEquals("孕早期反应大怎么办", text(t, R.id.textView2));

        ListView posts = pages(tab(t, Fragment_Adapter_Quanzi1.class), 11, 14); // ten and the footer, then all
        // Row 10 is the first row of page two.
        assertEquals("分享我的孕期食谱", text(row(posts, 10), R.id.tv_title));

        ListView elite = list(tab(t, Fragment_Adapter_Quanzi2.class), R.id.id_stickynavlayout_innerscrollview);
        // Two rows are the one elite post and the footer.
        loaded(elite, 2);
        assertEquals("分享我的孕期食谱", text(row(elite, 0), R.id.tv_title));
        ListView members = list(tab(t, Fragment_Adapter_Quanzi3.class), R.id.id_stickynavlayout_innerscrollview);
        loaded(members, 2);
        assertEquals("新用户", text(row(members, 0), R.id.textView1));

        // Clicking a post opens its details with its pcode; row 10 is post 3.
        posts.performItemClick(row(posts, 10), 10, 10);
        Intent next = waitForStarted(t);
        assertEquals(TianziDetails1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("pcode"));
    }

    @Test
    public void publishPostIntoCircle() {
        // A guest pressing publish is sent to the login screen.
        Tianzi_listActivity guest = start(Tianzi_listActivity.class, circle());
        click(guest, R.id.txt_right);
        assertEquals(LoginActivity.class.getName(), waitForStarted(guest).getComponent().getClassName());

        Dapplication.userId = "1";
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        click(t, R.id.txt_right);
        // The publish dialog's picture option starts the picture activity with type "3" and the
        // circle id as `doctorid`.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_pic).performClick();
        Intent pub = waitForStarted(t);
        assertEquals("3", pub.getStringExtra("type"));
        assertEquals("1", pub.getStringExtra("doctorid"));
        MainActivity_picture p = follow(pub);
        type(p, R.id.et_title, "今天产检");
        type(p, R.id.et_content, "一切正常");
        click(p, R.id.txt_right);
        waitForToast("发布成功");

        ListView posts = list(tab(start(Tianzi_listActivity.class, circle()), Fragment_Adapter_Quanzi1.class),
                R.id.id_stickynavlayout_innerscrollview);
        // Five rows are the three seeded posts, the new one first, and the footer.
        loaded(posts, 5);
        assertEquals("今天产检", text(row(posts, 0), R.id.tv_title));
    }

    @Test
    public void postDetailsAndComment() {
        TianziDetails1Activity guest = open("2");
        type(guest, R.id.et_content, "没登录");
        // A guest's comment is refused before any request, even with text entered.
        click(guest, R.id.iv_pinlun);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        Dapplication.userId = "1";
        TianziDetails1Activity d = open("2");
        assertEquals("孕早期反应大怎么办", text(d, R.id.tv_details_title));
        // The page URL is built from the backend's base URL and the post's pcode.
        assertEquals(backend.url() + "/page/bbs_2.html", shadowOf((WebView) d.findViewById(R.id.wenzhang_web)).getLastLoadedUrl());
        // Only a lower bound is checked for the count shown here.
        assertTrue(Integer.parseInt(text(d, R.id.tv_article_num)) > 12);
        ListView latest = d.findViewById(R.id.listView_comment);
        waitFor(() -> latest.getCount() == 2);
        click(d, R.id.iv_pinlun);
        // An empty comment is rejected with a message and nothing is sent.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_content, "加油");
        click(d, R.id.iv_pinlun);
        waitForToast("发表评论成功");
        // The new comment is inserted at the top, taking the list from two rows to three.
        waitFor(() -> latest.getCount() == 3 && "加油".equals(text(row(latest, 0), R.id.tv_comment_content)));
        assertEquals("小美", text(row(latest, 0), R.id.tv_com_usename));
    }

    @Test
    public void allCommentsPagePraiseAndDelete() {
        // Sixteen comments by user 2 and one by user 1 make seventeen on post 3; the list shows
        // fifteen and a footer, then all seventeen and a footer, eighteen rows.
        for (int i = 10; i < 26; i++) addComment(String.valueOf(i), "2");
        addComment("30", "1");
        Dapplication.userId = "1";
        TianziDetails1Activity d = open("3");
        click(d, R.id.lin_pinlun_list);
        TianziCommentListActivity c = follow(waitForStarted(d));
        ListView lv = c.findViewById(R.id.listView_comment);
        loaded(lv, 16); // fifteen and the footer
        Runnable scrollToFooter = () -> stopAt(c, lv, 15);
        scrollToFooter.run();
        waitFor(() -> lv.getCount() == 18);

        // a praise reloads the first fifteen; scrolling down again brings back the rest
        row(lv, 1).findViewById(R.id.tv_comment_parisenum).performClick();
        // After the praise the row's count reads 1 and the list is back to its first page of
        // sixteen rows.
        waitFor(() -> "1".equals(((Comment_List) lv.getAdapter().getItem(1)).getPraisenum()) && lv.getCount() == 16);
        // Row 1 is comment 25, so its stored praise count is the one that changed.
        assertEquals("1", backend.db().getAsJsonObject("bbs_replay").getAsJsonObject("25").get("praisenum").getAsString());
        scrollToFooter.run();
        waitFor(() -> lv.getCount() == 18);

        // Row 0 is user 1's comment 30; a long press offers deletion, and confirming removes it
        // from the db and moves comment 25 to the top.
        row(lv, 0).findViewById(R.id.tv_comment_content).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        assertFalse(backend.db().getAsJsonObject("bbs_replay").has("30"));
        assertEquals("评论25", ((Comment_List) lv.getAdapter().getItem(0)).getComment());
    }

    @Test
    public void collectFollowPraiseReportShare() {
        Dapplication.userId = "1";
        TianziDetails1Activity d = open("2");
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_foucus).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_right).getVisibility());
        click(d, R.id.img_right);
        // Collecting adds one entry and the second button, now visible, removes it again.
        waitFor(() -> backend.db().getAsJsonArray("collects").size() == 1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_right2).getVisibility());
        click(d, R.id.img_right2);
        waitFor(() -> backend.db().getAsJsonArray("collects").size() == 0);

        click(d, R.id.tv_foucus);
        // Following adds one friend entry and the unfollow button removes it.
        waitFor(() -> backend.db().getAsJsonArray("friends").size() == 1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_foucus1).getVisibility());
        click(d, R.id.tv_foucus1);
        waitFor(() -> backend.db().getAsJsonArray("friends").size() == 0);

        click(d, R.id.txt_report);
        Intent report = waitForStarted(d);
        // The report screen receives the type "bbs" and the post's id.
        assertEquals("bbs", report.getStringExtra("type"));
        assertEquals("2", report.getStringExtra("pid"));
        click(d, R.id.ll_article_share);
        waitForToast("WEIXIN 分享成功啦");
        // Lets the follow and unfollow broadcasts be handled before the list opens.
        settle(); // the follow broadcasts are handled before the list opens

        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        ListView posts = list(tab(t, Fragment_Adapter_Quanzi1.class), R.id.id_stickynavlayout_innerscrollview);
        loaded(posts, 4);
        // Post 2 in row 1 has three praises; pressing praise there raises the count shown in the
        // row to four.
        assertEquals("3", text(row(posts, 1), R.id.tv_parise));
        row(posts, 1).findViewById(R.id.tv_parise).performClick();
        waitFor(() -> "4".equals(text(row(posts, 1), R.id.tv_parise)));
    }

    @Test
    public void searchPostsFromCircleWithHistory() {
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        click(t, R.id.lin_search);
        Home_search h = follow(waitForStarted(t));
        click(h, R.id.textView8);
        // An empty search is rejected with a message and starts nothing.
        assertEquals("请输入需要搜索的内容", ShadowToast.getTextOfLatestToast());
        type(h, R.id.et_edit, "孕期");
        click(h, R.id.textView8);
        Intent found = waitForStarted(h);
        assertEquals("孕期", found.getStringExtra("keyword"));
        TieZiActivity z = follow(found);
        ListView lv = z.findViewById(R.id.listView_tiezi);
        // Three rows are the two matching posts and the footer.
        loaded(lv, 3); // two and the footer
        assertEquals("孕期能吃螃蟹吗", text(row(lv, 0), R.id.tv_title));
        lv.performItemClick(row(lv, 1), 1, 1);
        assertEquals("3", waitForStarted(z).getStringExtra("pcode"));

        // A new search screen shows the keyword saved by the earlier search as its only history
        // row.
        Home_search again = start(Home_search.class, new Intent().putExtra("type", "bbs"));
        ListView history = again.findViewById(R.id.lv_search);
        assertEquals(1, history.getCount());
        View used = row(history, 0);
        assertEquals("孕期", text(used, R.id.tv_search_text));
        // This icon copies the history text into the search field.
        used.findViewById(R.id.img_putinto).performClick();
        assertEquals("孕期", text(again, R.id.et_edit));
        click(again, R.id.btn_search_clear);
        assertEquals(0, history.getCount());
        // Clearing empties both the shown list and the saved history.
        assertEquals("", ConfigApi.getSearchHistory(again));
    }

    @Test
    public void myCirclesOpenAndQuit() {
        Dapplication.userId = "1";
        MyGroup_ListActivity g = start(MyGroup_ListActivity.class);
        ListView lv = g.findViewById(R.id.listView_quznzi);
        // Row 0 is the header, so the one circle, circle 3, is at position 1.
        loaded(lv, 3); // header, one circle, footer
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent open = waitForStarted(g);
        assertEquals(Tianzi_listActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("cat_id"));
        assertEquals("北京妈妈圈", open.getStringExtra("title"));
        // Leaving the only circle shows the empty view and clears circle 3's members in the db.
        row(lv, 1).findViewById(R.id.rel_add).performClick();
        waitFor(() -> g.findViewById(R.id.rel_meishuju).getVisibility() == View.VISIBLE);
        assertEquals(0, members("3").size());
    }

    @Test
    public void olderDetailScreensOpen() {
        Intent intent = new Intent().putExtra("data_title", "帖子");
        TianziDetailsActivity a = start(TianziDetailsActivity.class, intent);
        // The title is the extra with a suffix added by the screen.
        assertEquals("帖子详情", text(a, R.id.txt_center));
        assertEquals(3, ((ListView) a.findViewById(R.id.listView_comment)).getCount());
        Activity b = start(DetailTieZiActivity.class, intent);
        // The second screen is only checked to open without finishing itself.
        assertFalse(b.isFinishing());
    }

    @Test
    public void elitePagingKeepsFilterAndMembersPageOn() {
        // Eleven elite posts and one that is not elite in circle 4; elite pages of eleven then
        // twelve rows show the non-elite post is kept out of page two as well.
        for (int i = 0; i < 11; i++) addPost(String.valueOf(200 + i), "4", "1");
        addPost("300", "4", "0");
        // Twelve members alternate between users 1 and 2; paging goes from eleven rows to
        // thirteen, twelve members plus the footer.
        for (int i = 0; i < 12; i++) members("4").add(JsonParser.parseString("{uid:'" + (i % 2 + 1) + "',regtime:'1700000000'}"));
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle().putExtra("cat_id", "4"));
        ListView elite = pages(tab(t, Fragment_Adapter_Quanzi2.class), 11, 12);
        ListView members = pages(tab(t, Fragment_Adapter_Quanzi3.class), 11, 13);
        settle();
        assertEquals(12, elite.getCount());
        assertEquals(13, members.getCount());
    }

    @Test
    public void circleHomeOffersJoinOrLeave() {
        Dapplication.userId = "1";
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        assertEquals(View.VISIBLE, t.findViewById(R.id.rel_add).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.rel_add1).getVisibility());
        click(t, R.id.rel_add);
        waitFor(() -> members("1").size() == 2);
        // With `is_joy` set to "1" the circle screen offers leaving instead of joining.
        Tianzi_listActivity mine = start(Tianzi_listActivity.class, circle().putExtra("is_joy", "1"));
        assertEquals(View.GONE, mine.findViewById(R.id.rel_add).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rel_add1).getVisibility());
        click(mine, R.id.rel_add1);
        waitFor(() -> members("1").size() == 1);
    }

    @Test
    public void postWithoutPicturesInRecycledRow() {
        // The post has no picture field at all, not an empty list.
        addPost("100", "1", "0"); // no picture list at all
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        ListView posts = loaded(list(tab(t, Fragment_Adapter_Quanzi1.class), R.id.id_stickynavlayout_innerscrollview), 5);
        View recycled = row(posts, 1); // 分享我的孕期食谱 has one picture
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.rel_pic).getVisibility());
        // Position 0 is the newest post, post 100, bound into the view that showed a picture, so
        // the picture area must be hidden again.
        View plain = posts.getAdapter().getView(0, recycled, posts);
        assertEquals("帖子100", text(plain, R.id.tv_title));
        assertEquals(View.GONE, plain.findViewById(R.id.rel_pic).getVisibility());
    }

    @Test
    public void tabsLoadMoreOnlyAtFooterAndOnce() {
        for (int i = 0; i < 11; i++) addPost(String.valueOf(200 + i), "4", "1");
        // Eleven posts and eleven members in circle 4, so each tab has one row past its first
        // page.
        for (int i = 0; i < 11; i++) members("4").add(JsonParser.parseString("{uid:'2',regtime:'1700000000'}"));
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle().putExtra("cat_id", "4"));
        onePageAtATime(tab(t, Fragment_Adapter_Quanzi1.class));
        onePageAtATime(tab(t, Fragment_Adapter_Quanzi2.class));
        onePageAtATime(tab(t, Fragment_Adapter_Quanzi3.class));
    }

    @Test
    public void tabsRefreshedAfterPagingLoadPageTwoNext() {
        // Twenty-five posts and members give each tab pages of ten: eleven rows, then twenty-one,
        // with a third page still left.
        for (int i = 0; i < 25; i++) addPost(String.valueOf(200 + i), "4", "1");
        for (int i = 0; i < 25; i++) members("4").add(JsonParser.parseString("{uid:'2',regtime:'1700000000'}"));
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle().putExtra("cat_id", "4"));
        Fragment_Adapter_Quanzi1 all = tab(t, Fragment_Adapter_Quanzi1.class);
        Fragment_Adapter_Quanzi2 elite = tab(t, Fragment_Adapter_Quanzi2.class);
        Fragment_Adapter_Quanzi3 people = tab(t, Fragment_Adapter_Quanzi3.class);
        ListView a = twoPages(all), e = twoPages(elite), m = twoPages(people);
        // The refresh broadcast sends each tab back to its first page of eleven rows.
        t.sendBroadcast(new Intent("com.cj.fresh_tianzi_Broadcastreceiver"));
        waitFor(() -> a.getCount() == 11 && e.getCount() == 11 && m.getCount() == 11);
        // The next stop must load page two, not page three, so each tab reaches twenty-one again.
        stopAtFooter(all, a);
        stopAtFooter(elite, e);
        stopAtFooter(people, m);
        settle();
        assertEquals(21, a.getCount());
        assertEquals(21, e.getCount());
        assertEquals(21, m.getCount());
        // Row 10 is the first row of page two.
        assertEquals("帖子214", text(row(a, 10), R.id.tv_title));
    }

    @Test
    public void tabsScrolledAndRefreshedBeforeTheirFirstList() {
        // The post and member lists are refused, so the tabs open with no list yet.
        answer("bbs", "plist", null);
        answer("wodequanzi", "userlist", null);
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        settle();
        answer("bbs", "plist", "[{pcode:'9',title:'新帖',regtime:'1700000000',praisenum:'0',uinfo:{uid:'2',username:'新用户'}}]");
        answer("wodequanzi", "userlist", "[{uid:'2',username:'新用户',regtime:'2023-11-15'}]");
        Fragment_Adapter_Quanzi1 all = tab(t, Fragment_Adapter_Quanzi1.class);
        Fragment_Adapter_Quanzi2 elite = tab(t, Fragment_Adapter_Quanzi2.class);
        Fragment_Adapter_Quanzi3 people = tab(t, Fragment_Adapter_Quanzi3.class);
        // Stops before any list exists must not crash or request a page.
        all.onScrollStateChanged(list(all, R.id.id_stickynavlayout_innerscrollview), IDLE);
        elite.onScrollStateChanged(list(elite, R.id.id_stickynavlayout_innerscrollview), IDLE);
        people.onScrollStateChanged(list(people, R.id.id_stickynavlayout_innerscrollview), IDLE);
        settle();
        // After the refresh each tab shows the one new row and its footer.
        t.sendBroadcast(new Intent("com.cj.fresh_tianzi_Broadcastreceiver"));
        assertEquals("新帖", rowText(loaded(list(all, R.id.id_stickynavlayout_innerscrollview), 2), 0, R.id.tv_title));
        assertEquals("新帖", rowText(loaded(list(elite, R.id.id_stickynavlayout_innerscrollview), 2), 0, R.id.tv_title));
        assertEquals("新用户", rowText(loaded(list(people, R.id.id_stickynavlayout_innerscrollview), 2), 0, R.id.textView1));
    }

    @Test
    public void refusedRefreshKeepsListsInStep() {
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle());
        ListView a = loaded(list(tab(t, Fragment_Adapter_Quanzi1.class), R.id.id_stickynavlayout_innerscrollview), 4);
        ListView e = loaded(list(tab(t, Fragment_Adapter_Quanzi2.class), R.id.id_stickynavlayout_innerscrollview), 2);
        // Posts are refused from now on, so the refresh leaves only the footer in the all and
        // elite tabs.
        answer("bbs", "plist", null);
        t.sendBroadcast(new Intent("com.cj.fresh_tianzi_Broadcastreceiver"));
        waitFor(() -> a.getAdapter().getCount() == 1 && e.getAdapter().getCount() == 1); // emptied, footer left
        // The list view's count must match its adapter, which shows the list was notified of the
        // change.
        assertEquals(a.getAdapter().getCount(), a.getCount());
        assertEquals(e.getAdapter().getCount(), e.getCount());
    }

    @Test
    public void firstPostInEmptyCircleHidesEmptyView() {
        Dapplication.userId = "1";
        Tianzi_listActivity t = start(Tianzi_listActivity.class, circle().putExtra("cat_id", "4"));
        Fragment_Adapter_Quanzi1 all = tab(t, Fragment_Adapter_Quanzi1.class);
        // Circle 4 has no posts, so the only row is the footer and the empty view is visible.
        ListView posts = loaded(list(all, R.id.id_stickynavlayout_innerscrollview), 1);
        View empty = all.getView().findViewById(R.id.rel_meishuju);
        assertEquals(View.VISIBLE, empty.getVisibility());
        click(t, R.id.txt_right);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_pic).performClick();
        MainActivity_picture p = follow(waitForStarted(t));
        type(p, R.id.et_title, "第一帖");
        click(p, R.id.txt_right);
        // Publishing the first post adds it to the open tab and hides the empty view.
        waitFor(() -> posts.getCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void commentListBeforeFirstLoadAndRefused() {
        // The comment list is refused before the screen opens, so it has no list when scrolled.
        answer("bbs_replay", "plist", null);
        TianziCommentListActivity c = start(TianziCommentListActivity.class, new Intent().putExtra("id", "2"));
        ListView lv = c.findViewById(R.id.listView_comment);
        settle();
        c.onScrollStateChanged(lv, IDLE);
        answer("bbs_replay", "plist", "[{id:'9',code:'c9',uid:'2',username:'新用户',comment:'新评论',time:'1700000000',praisenum:'0'}]");
        // A refresh broadcast after the answer changes shows the new comment and the footer.
        c.sendBroadcast(new Intent("com.cj.fresh_comment_list_Broadcastreceiver"));
        assertEquals("新评论", rowText(loaded(lv, 2), 0, R.id.tv_comment_content));
        answer("bbs_replay", "plist", null);
        c.sendBroadcast(new Intent("com.cj.fresh_comment_list_Broadcastreceiver"));
        // A refused refresh leaves only the footer, with the list view's count in step with its
        // adapter.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
    }

    @Test
    public void commentListLoadsMoreOnce() {
        // Sixteen comments on post 3 give fifteen and a footer, then all sixteen and a footer
        // after one page.
        for (int i = 10; i < 26; i++) addComment(String.valueOf(i), "2");
        TianziCommentListActivity c = start(TianziCommentListActivity.class, new Intent().putExtra("id", "3"));
        ListView lv = loaded(c.findViewById(R.id.listView_comment), 16);
        stopAtFooter(c, lv);
        c.onScrollStateChanged(lv, IDLE); // a second stop before the reply
        waitFor(() -> lv.getCount() == 17);
        settle();
        assertEquals(17, lv.getCount());
    }

    @Test
    public void collectAndFollowBeforePostLoads() {
        Dapplication.userId = "1";
        // Post info is refused, so the post never loads.
        answer("bbs", "pinfo", null);
        TianziDetails1Activity d = start(TianziDetails1Activity.class, new Intent().putExtra("pcode", "2"));
        settle();
        click(d, R.id.img_right);
        click(d, R.id.tv_foucus);
        settle();
        // Collect and follow pressed before the post loads leave both buttons as they were.
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_right).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_foucus).getVisibility());
    }

    @Test
    public void olderPostsPageOpensPagesOnceAndRefreshes() {
        // Twenty-one posts added to circle 4; with no `cat_id` the list takes posts from every
        // circle, twenty-five in all.
        for (int i = 0; i < 21; i++) addPost(String.valueOf(200 + i), "4", "0"); // 25 posts in all
        FragmentActivity host = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi4 f = new com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi4();
        // `commitNow` attaches the fragment at once, without the arguments its usual adapter
        // supplies.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow(); // no cat_id, as QuanziAdapter adds it
        ListView lv = loaded(list(f, R.id.id_stickynavlayout_innerscrollview), 11);
        stopAtFooter(f, lv);
        f.onScrollStateChanged(lv, IDLE); // a second stop before the reply
        // Two stops before the reply still add only page two, going from eleven rows to
        // twenty-one.
        waitFor(() -> lv.getCount() == 21);
        host.sendBroadcast(new Intent("com.cj.fresh_tianzi_Broadcastreceiver"));
        // The refresh broadcast resets the fragment to its first page.
        waitFor(() -> lv.getCount() == 11);
        stopAtFooter(f, lv);
        settle();
        // After the reset the next stop loads page two again, whose first row, at position 10, is
        // post 210.
        assertEquals(21, lv.getCount());
        assertEquals("帖子210", text(row(lv, 10), R.id.tv_title));
    }

    /** The stand-in refuses c/a from now on, or answers it with these rows. */
    private void answer(String c, String a, String rows) {
        backend.register(c, a, r -> {
            // Checked on each call, so once registered with null, every later request to this
            // action is refused.
            if (rows == null) throw new standin.Refusal("网络繁忙");
            return JsonParser.parseString(rows);
        });
    }

    /** A tab of eleven: a stop at the top loads nothing; two stops at the footer load the last one once. */
    private <F extends Fragment & AbsListView.OnScrollListener> void onePageAtATime(F tab) {
        ListView lv = loaded(list(tab, R.id.id_stickynavlayout_innerscrollview), 11);
        // A stop at the top must leave the count at eleven.
        tab.onScrollStateChanged(lv, IDLE);
        settle();
        assertEquals(11, lv.getCount());
        stopAtFooter(tab, lv);
        tab.onScrollStateChanged(lv, IDLE); // a second stop before the reply
        // Twelve rows are all eleven entries and the footer; the second stop must not add more.
        waitFor(() -> lv.getCount() == 12);
        settle();
        assertEquals(12, lv.getCount());
    }

    /** A tab's first two pages of ten. */
    private <F extends Fragment & AbsListView.OnScrollListener> ListView twoPages(F tab) {
        ListView lv = loaded(list(tab, R.id.id_stickynavlayout_innerscrollview), 11);
        stopAtFooter(tab, lv);
        // Twenty-one rows are twenty entries and the footer.
        waitFor(() -> lv.getCount() == 21);
        return lv;
    }

    /** Scrolls the list down to its footer and lets it come to rest there. */
    private static void stopAtFooter(AbsListView.OnScrollListener tab, ListView lv) {
        // The footer is the last row, so its position is the count minus one.
        stopAt(tab, lv, lv.getCount() - 1);
    }
}

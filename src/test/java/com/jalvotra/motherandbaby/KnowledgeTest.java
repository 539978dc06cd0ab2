/*
 * Robolectric tests that drive the knowledge, event and prenatal-check screens against the
 * backend. They check list paging, category grids that open WebView_Details with a title and a
 * page URL, tab switching, booking a check, and a few simple screens. AppTestBase helpers (start,
 * waitFor, waitForStarted, row, stopAt, loaded, fetch) launch screens and wait for replies.
 * backend.db() or backend.user() is edited before a screen starts so that its first load sees the
 * change. Dapplication.userId is set before start because the asserted URLs carry it as uid=1.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeTest extends AppTestBase {

    /**
     * Returns the URL the shadowed WebView wenzhang_web last loaded, so any activity passed in
     * must contain that view.
     */
    private static String web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.wenzhang_web)).getLastLoadedUrl();
    }

    /** Waits for a category grid of n cells; tapping one opens WebView_Details with its name and page. */
    private void grid(Activity a, GridView gv, int n, int position, String name, String page) {
        waitFor(() -> gv.getAdapter() != null);
        assertEquals(n, gv.getCount());
        // performItemClick needs a view, so getView with a null convert view builds a fresh cell;
        // the position doubles as the item id.
        gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
        Intent next = waitForStarted(a);
        assertEquals(WebView_Details.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("data"));
        // The page path is appended to the backend address, so "/page/k9_2" must equal
        // backend.url() + "/page/k9_2".
        assertEquals(backend.url() + page, next.getStringExtra("url"));
    }

    @Test
    public void eventsPageAndOpen() {
        Home_huodongActivity h = start(Home_huodongActivity.class);
        ListView lv = list(h, R.id.listView_quznzi);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 11); // ten and the footer
        assertEquals("孕妇瑜伽体验课", ((TextView) row(lv, 0).findViewById(R.id.textView1)).getText());
        stopAt(h, lv, 10); // scrolled down to the footer, and stopped
        // The footer stop brings one more event, so the count goes from 11 to 12: eleven events
        // and the footer, with the eleventh event at position 10.
        waitFor(() -> lv.getCount() == 12);
        lv.performItemClick(row(lv, 10), 10, 10);
        Intent next = waitForStarted(h);
        assertEquals(WebView_Details.class.getName(), next.getComponent().getClassName());
        assertEquals("活动详情", next.getStringExtra("data"));
        assertEquals(backend.url() + "/page/activity11", next.getStringExtra("url"));
    }

    @Test
    public void eventsShownAfterEmptyAndFailedPageAskedAgain() {
        // The seeded events are kept aside before the collection is emptied, so the first load
        // finds nothing and the empty view rel_meishuju is shown.
        JsonArray events = backend.db().getAsJsonArray("activities");
        backend.db().add("activities", new JsonArray());
        ActivityController<Home_huodongActivity> c = Robolectric.buildActivity(Home_huodongActivity.class).setup();
        Home_huodongActivity h = c.get();
        waitFor(() -> h.findViewById(R.id.rel_meishuju).getVisibility() == View.VISIBLE);
        // Only the first ten events are served, so the eleventh is left for the page that
        // PointsTest.pageAfterFailure asks for after its failure.
        List<JsonElement> rows = new ArrayList<>(events.asList().subList(0, 10));
        boolean[] down = PointsTest.serve(this, "activity", "plist", rows);
        // Pausing and resuming makes the screen ask again; 11 is the ten served events plus the
        // footer.
        c.pause().resume();
        ListView lv = loaded(h.findViewById(R.id.listView_quznzi), 11);
        assertEquals(View.VISIBLE, lv.getVisibility());
        PointsTest.pageAfterFailure(this, h, lv, down, rows, events.asList().subList(10, 11));
    }

    @Test
    public void knowledgePageAndTabs() throws Exception {
        Dapplication.userId = "1";
        YunJian_KnowlodgeActivity k = start(YunJian_KnowlodgeActivity.class, new Intent().putExtra("title_data", "知识库"));
        // The uid in the query string is the Dapplication.userId set above.
        assertEquals(backend.url() + "/td_muying/?m=m&c=yunjianzhishi&uid=1", web(k));
        assertTrue(fetch(web(k)).contains("<h1>孕检知识</h1>"));
        GridView first = k.findViewById(R.id.manager_gridview_knowledge1);
        waitFor(() -> first.getAdapter() != null);
        assertEquals("孕前健康", ((TextView) first.getAdapter().getView(0, null, first)).getText().toString());
        // The first tab starts selected and shows the first fragment's grid.
        assertTrue(k.findViewById(R.id.ll_ss1).isSelected());

        click(k, R.id.ll_ss2);
        assertTrue(k.findViewById(R.id.ll_ss2).isSelected());
        assertFalse(k.findViewById(R.id.ll_ss3).isSelected());
        assertFalse(first.isShown());
        // Fragment 1 holds the second tab; its grid uses the same id as the first tab's, so the
        // grid is looked up inside this fragment's view.
        View second = k.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(second.isShown());
        // The second tab's grid has 2 cells; tapping position 1 must open "孕期不适" at /page/k9_2.
        grid(k, second.findViewById(R.id.manager_gridview_knowledge1), 2, 1, "孕期不适", "/page/k9_2");
    }

    @Test
    public void bScanPageAndGrid() throws Exception {
        Dapplication.userId = "1";
        Jiedu_B_chaoActivity b = start(Jiedu_B_chaoActivity.class);
        assertEquals(backend.url() + "/td_muying/?m=m&c=jiedubchao&uid=1", web(b));
        assertTrue(fetch(web(b)).contains("<h1>解读B超</h1>"));
        // Three cells; position 1 opens "胎位" at /page/b12_2.
        grid(b, b.findViewById(R.id.manager_gridview_xingzuo), 3, 1, "胎位", "/page/b12_2");
    }

    @Test
    public void prenatalChecksBookAndGuide() {
        Dapplication.userId = "1";
        // A due date 140 days ahead puts the start of pregnancy 280 days before it, which is 140
        // days ago, so today falls in week 20.
        LocalDate due = LocalDate.now().plusDays(140);
        backend.user("1").addProperty("due_date", due.toString());
        YunqiChanjianActivity y = start(YunqiChanjianActivity.class);
        ListView lv = list(y, R.id.listView_yunqi_chanjian);
        // Waits until both the ten checks are listed and the booking line reads "暂无预约".
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10 && text(y, R.id.tv_time).equals("暂无预约"));
        View expired = row(lv, 0);
        // The first check lies before today, so it is marked expired and offers no checkbox.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.iv_shixiao).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.check_box).getVisibility());
        View fifth = row(lv, 4);
        assertEquals("怀孕第28周", ((TextView) fifth.findViewById(R.id.tv_week_num)).getText());
        fifth.findViewById(R.id.check_box).performClick();
        waitForToast("操作成功");
        // The booked day is the pregnancy start plus 28 weeks: with due = today + 140, that is
        // today − 140 + 196 = today + 56.
        String day = due.minusDays(280).plusWeeks(28).toString();
        waitFor(() -> text(y, R.id.tv_time).equals(day));

        lv.performItemClick(fifth, 4, 4);
        Intent next = waitForStarted(y);
        // The guide page is passed as show_url, not url.
        assertEquals(backend.url() + "/page/chanjian5", next.getStringExtra("show_url"));
        Chanjian_ZhiNanActivity guide = follow(next);
        assertEquals(backend.url() + "/page/chanjian5", web(guide));
    }

    @Test
    public void prenatalBookingFailedShowsUnbooked() {
        Dapplication.userId = "1";
        // A due date 280 days ahead makes today the first day of pregnancy.
        backend.user("1").addProperty("due_date", LocalDate.now().plusDays(280).toString());
        // Empties the key points of the second check for the row-reuse check at the end.
        backend.db().getAsJsonArray("prenatal_checks").get(1).getAsJsonObject().addProperty("zhongdian", "");
        // Every booking request fails on the server side.
        backend.register("prenatal_examination", "book", r -> {
            throw new RuntimeException("network down");
        });
        YunqiChanjianActivity y = start(YunqiChanjianActivity.class);
        ListView lv = list(y, R.id.listView_yunqi_chanjian);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10 && lv.getChildCount() > 0);
        // No check has expired yet, so the first row carries a checkbox.
        y.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // looked through the checks
        lv.getChildAt(0).findViewById(R.id.check_box).performClick();
        // Lets the failed booking reply arrive before the checkbox is read.
        settle();
        // After the failure the checkbox is put back to unchecked.
        assertFalse(((CheckBox) lv.getChildAt(0).findViewById(R.id.check_box)).isChecked());
        // the second check has no key points: bound in a row that showed the first one's
        assertEquals("", text(lv.getAdapter().getView(1, row(lv, 0), lv), R.id.tv_title));
    }

    @Test
    public void simpleScreens() {
        ShouYeTextDetailsActivity d = start(ShouYeTextDetailsActivity.class, new Intent().putExtra("desc", "孕期要多休息"));
        // The desc extra is shown as is.
        assertEquals("孕期要多休息", text(d, R.id.tv_desc));
        click(d, R.id.rel_finsh);
        // rel_finsh closes the screen.
        assertTrue(d.isFinishing());

        DevelopActivity dev = start(DevelopActivity.class, new Intent().putExtra("data_title", "胎儿发育"));
        // The data_title extra becomes the centre title.
        assertEquals("胎儿发育", text(dev, R.id.txt_center));

        BeiYunActivity bei = start(BeiYunActivity.class);
        click(bei, R.id.rel_save_beiyun);
        // Saving here moves on to SelectType2Activity.
        assertEquals(SelectType2Activity.class.getName(), waitForStarted(bei).getComponent().getClassName());
    }
}

/*
 * Exercises the tool screens: the delivery-bag checklist with its mom and baby tabs, the name
 * maker, the fetal movement counter with its record list, and the more-tools menu. The helpers
 * read lists straight from their adapters, so rows are checked without scrolling them into view.
 * Paging is driven by calling a screen's scroll listener directly, and backend.register replaces
 * single endpoints to make them fail or serve fixed data. Time-based behaviour is moved forward by
 * idling the main Looper for minutes or hours.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ToolsTest extends AppTestBase {

    private int groups(View tab, int list) {
        ExpandableListView view = tab.findViewById(list);
        // -1 stands for "no adapter yet", so a wait for any count, zero included, cannot pass
        // before the list is bound.
        return view.getExpandableListAdapter() == null ? -1 : view.getExpandableListAdapter().getGroupCount();
    }

    /** Taps the add / remove button of a list's first row. */
    private void tapFirst(View tab, int list) {
        ExpandableListView view = tab.findViewById(list);
        // The row's view is built fresh from the adapter with no convertView, so the tap reaches
        // the listener that the adapter attaches rather than an on-screen row.
        view.getExpandableListAdapter().getGroupView(0, false, null, view).findViewById(R.id.tv_action).performClick();
    }

    private String selected(View tab) {
        return text(tab, R.id.tv_selected);
    }

    /** Scrolls to pos, where the user stops twice before the reply: the next page comes once, count rows in all. */
    private void stopTwiceAt(ListView list, int pos, AbsListView.OnScrollListener screen, int count) {
        // The second idle state arrives before loaded lets the reply in. A screen that asked again
        // would add the next page twice, and the count check would fail.
        stopAt(screen, list, pos);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        loaded(list, count);
        settle();
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void bagItemAddedAndTakenOut() {
        Dapplication.userId = "1";
        My_AwaitPackgeActivity bag = start(My_AwaitPackgeActivity.class);
        // Fragments are indexed in the order they were added: 0 is the mom tab and 1 the baby tab.
        Fragment momTab = bag.getSupportFragmentManager().getFragments().get(0);
        Fragment babyTab = bag.getSupportFragmentManager().getFragments().get(1);
        View mom = momTab.getView();
        // The mom tab starts with three items to pick in the upper list and none in the chosen
        // list.
        waitFor(() -> groups(mom, R.id.expandableListView) == 3 && groups(mom, R.id.expandableListView1) == 0);
        assertEquals("您已选择0种物品", selected(mom));
        tapFirst(mom, R.id.expandableListView);
        // Adding moves the row across: the upper list drops to two groups, the count reads one,
        // and the backend stores the item with type "mama".
        waitFor(() -> selected(mom).equals("您已选择1种物品") && groups(mom, R.id.expandableListView) == 2);
        assertEquals("mama", backend.db().getAsJsonArray("wodedaichanbao").get(0).getAsJsonObject().get("type").getAsString());
        // Removing the item from the chosen list restores both counts.
        tapFirst(mom, R.id.expandableListView1);
        waitFor(() -> selected(mom).equals("您已选择0种物品") && groups(mom, R.id.expandableListView) == 3);

        // Both tabs are present from the start with the baby tab hidden; ll_quanzi2 swaps which of
        // the two is hidden.
        assertTrue(babyTab.isHidden());
        click(bag, R.id.ll_quanzi2);
        assertFalse(babyTab.isHidden());
        assertTrue(momTab.isHidden());
        ExpandableListView babyItems = babyTab.getView().findViewById(R.id.expandableListView);
        // The baby tab loads its own list once shown, and its first item must be 纸尿裤.
        waitFor(() -> groups(babyTab.getView(), R.id.expandableListView) == 3);
        assertEquals("纸尿裤", ((TextView) babyItems.getExpandableListAdapter().getGroupView(0, false, null, babyItems)
                .findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void bagTabsKeptWhenRotated() {
        Dapplication.userId = "1";
        // A controller is built instead of calling start, so that the activity can be recreated.
        ActivityController<My_AwaitPackgeActivity> c = Robolectric.buildActivity(My_AwaitPackgeActivity.class).setup();
        click(c.get(), R.id.ll_quanzi2);
        c.recreate();
        My_AwaitPackgeActivity bag = c.get();
        // Idling runs the fragment work posted during recreation before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation must reuse the restored tabs: two fragments, not four, with the baby tab
        // still selected and the tab tagged "mom" still hidden.
        assertEquals(2, bag.getSupportFragmentManager().getFragments().size());
        assertTrue(bag.findViewById(R.id.ll_quanzi2).isSelected());
        assertTrue(bag.getSupportFragmentManager().findFragmentByTag("mom").isHidden());
    }

    @Test
    public void namesMadeWithSurname() {
        MakeNameActivity form = start(MakeNameActivity.class);
        type(form, R.id.et_surname, "王");
        form.findViewById(R.id.rb_girl).performClick();
        click(form, R.id.tv_make);
        Intent started = waitForStarted(form);
        // Choosing girl without changing other options sends sex 女, length "2" and taishu "1".
        assertEquals("女", started.getStringExtra("sex"));
        assertEquals("2", started.getStringExtra("length"));
        assertEquals("1", started.getStringExtra("taishu"));
        MyMakeNameActivity names = follow(started);
        ListView list = names.findViewById(R.id.listView_quznzi);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 15 names, and row 0 carries the typed surname together with its
        // meaning.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("王雨欣", text(names, R.id.tv_name));
        assertEquals("润物无声，欣欣向荣", text(names, R.id.tv_mean));
        // Stopping at row 14, the last of 15, loads page two exactly once, bringing the total to
        // 20 rows.
        stopTwiceAt(list, 14, names, 20); // the last name
        assertEquals("王诗怡", rowText(list, 15, R.id.tv_name)); // page 2, not page 1 again
    }

    @Test
    public void fetalMovementsCountedAndRecorded() {
        Dapplication.userId = "1";
        MyNumTainumActivity counter = start(MyNumTainumActivity.class);
        // Starting begins the one-hour run, and each counted tap then locks counting for five
        // minutes.
        click(counter, R.id.rel_start);
        assertEquals("1小时", text(counter, R.id.tv_hour));
        click(counter, R.id.iv_ceter);
        assertEquals("1", text(counter, R.id.tv_num));
        // within five minutes only the lockout panel is there to tap
        assertEquals(View.INVISIBLE, counter.findViewById(R.id.iv_ceter).getVisibility());
        click(counter, R.id.rel_num);
        assertEquals("5分钟之内胎动只算一次", ShadowToast.getTextOfLatestToast());
        // Idling five minutes of main-Looper time lifts the lockout, so the next tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        click(counter, R.id.iv_ceter);
        assertEquals("2", text(counter, R.id.tv_num));
        // Idling the full hour ends the run, shows 完毕 and posts the count, 2, to the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("完毕", text(counter, R.id.tv_hour));
        waitFor(() -> backend.db().has("fetal_movement"));
        assertEquals("2", backend.db().getAsJsonArray("fetal_movement").get(0).getAsJsonObject().get("number").getAsString());

        click(counter, R.id.txt_right1);
        // The record list opens from txt_right1, and its row shows the count just posted.
        Taidong_RecordActivity record = follow(waitForStarted(counter));
        waitFor(() -> ((ListView) record.findViewById(R.id.listView_comment)).getAdapter() != null);
        assertEquals("2次", text(record, R.id.tv_number));
    }

    @Test
    public void fetalCountFailureToldAndLeavingEndsTheHour() {
        Dapplication.userId = "1";
        // A one-element array lets the handler lambda count calls, since a plain local variable
        // could not be changed inside it.
        int[] posts = {0};
        backend.register("fetal_movement", "pub", r -> {
            posts[0]++;
            // Throwing makes every post fail, and the screen must report this with the 网络异常 toast.
            throw new RuntimeException("network down");
        });
        // A controller is kept so the activity can be taken through pause, stop and destroy by
        // hand below.
        ActivityController<MyNumTainumActivity> c = Robolectric.buildActivity(MyNumTainumActivity.class).setup();
        MyNumTainumActivity counter = c.get();
        click(counter, R.id.rel_start);
        click(counter, R.id.iv_ceter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitForToast("网络异常");
        click(counter, R.id.tv_hour); // the next hour
        // Leaving mid-hour asks for confirmation in a dialog. Once the screen is destroyed,
        // another hour of idle time must not bring a second post.
        click(counter, R.id.img_left);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(counter::isFinishing);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        settle();
        // Only the first hour was posted; leaving ended the second hour without posting it.
        assertEquals(1, posts[0]);
    }

    @Test
    public void fetalRecordsScrolledBeforeTheirPageAndPagedOnce() {
        Dapplication.userId = "1";
        JsonArray records = new JsonArray();
        // 31 records make a full page of 30 and a second page holding one.
        for (int i = 0; i < 31; i++) {
            JsonObject rec = new JsonObject();
            rec.addProperty("uid", "1");
            rec.addProperty("number", String.valueOf(i));
            rec.addProperty("regtime", "1700000000");
            records.add(rec);
        }
        boolean[] down = {true};
        backend.register("fetal_movement", "mylist", r -> {
            // While down is true the list request fails, so the screen starts with no page at all.
            if (down[0]) throw new RuntimeException("network down");
            return r.page(records.asList());
        });
        Taidong_RecordActivity record = start(Taidong_RecordActivity.class);
        ListView list = record.findViewById(R.id.listView_comment);
        settle();
        record.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // no page yet
        down[0] = false;
        // With the backend back, a header refresh loads the first page, and the 500 ms of idle
        // time lets it complete.
        record.onHeaderRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        loaded(list, 31); // a page of 30 and the footer
        // Stopping at the footer, row 30, loads page two once: 30 records, plus the one left, plus
        // the footer, make 32.
        stopTwiceAt(list, 30, record, 32); // the footer
    }

    @Test
    public void moreToolsRowsOpenTheirScreens() {
        Hone_gongju_moreActivity more = start(Hone_gongju_moreActivity.class);
        ListView list = more.findViewById(R.id.listView1);
        Class<?>[] screens = {My_AwaitPackgeActivity.class, WomanHeadlineActivity.class, My_MominfoActivity.class,
                YunJian_KnowlodgeActivity.class, MakeNameActivity.class, MyFriendGroupActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each of the six rows is clicked with its position as its id and must start its
            // screen, read as the next started activity.
            list.performItemClick(row(list, i), i, i);
            Intent next = shadowOf(more).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Row 1 opens the headlines screen with a fixed category: title 孕期营养 and cat_id "42".
            if (i == 1) {
                assertEquals("孕期营养", next.getStringExtra("data_title"));
                assertEquals("42", next.getStringExtra("cat_id"));
            }
        }
    }
}

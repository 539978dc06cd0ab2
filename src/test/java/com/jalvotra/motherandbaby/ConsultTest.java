/*
 * Robolectric tests drive the consult screens against an in-process backend, whose JSON
 * collections each test seeds or reshapes before it starts an activity. Private helpers do three
 * jobs: they count list rows without the footer, they fetch tab fragments by index from the
 * support fragment manager, and they feed scroll events so that paging starts only at the footer.
 * A test sets Dapplication.userId before an action that needs a user. Tests that leave it unset
 * expect LoginActivity to start instead. Each test starts a screen, waits for rows, toasts or
 * started intents, then asserts on texts and extras.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.loveplusplus.demo.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Backend;
import standin.Refusal;

public class ConsultTest extends AppTestBase {

    /** Row count of a list that has a footer, once its first page is in. */
    private int rows(ListView list) {
        // Returns -1 while no adapter is attached, so a wait for an exact count keeps polling
        // until the first page is set. With 10 rows and one footer the adapter count is 11, giving
        // 10.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private Fragment tab(FragmentActivity host, int index) {
        // Index follows the fragment manager's list. On the consult screen, 0 holds the related
        // questions, 1 the doctors and 2 the dieticians. On the user's question screen, 0 holds
        // the unanswered questions and 1 the replied ones.
        return host.getSupportFragmentManager().getFragments().get(index);
    }

    /** n more rows of operator data in a collection (an array, or an object keyed by id). */
    private void addRows(String key, int n, String... fieldsAndValues) {
        // The collection is changed in place, so the next backend read of that key sees the new
        // rows.
        JsonElement all = backend.db().get(key);
        for (int i = 0; i < n; i++) {
            JsonObject o = new JsonObject();
            // The varargs are read as name,value pairs; an odd length makes fieldsAndValues[f + 1]
            // go out of bounds.
            for (int f = 0; f < fieldsAndValues.length; f += 2) o.addProperty(fieldsAndValues[f], fieldsAndValues[f + 1]);
            // Ids are "10" followed by the index, so n=3 gives 100, 101 and 102. A second call on
            // the same object collection reuses those keys, and each add replaces the earlier
            // entry.
            o.addProperty("id", "10" + i);
            // Arrays get the row appended; object collections store it under the same id as its
            // key.
            if (all.isJsonArray()) all.getAsJsonArray().add(o);
            else all.getAsJsonObject().add("10" + i, o);
        }
    }

    /** A person scrolls until the list's footer shows and lets go. */
    private void scrollToFooter(AbsListView.OnScrollListener screen, ListView list) {
        // Reports every adapter item, footer included, as visible from position 0. First plus
        // visible then equals the total, which places the footer on screen.
        int count = list.getAdapter().getCount();
        screen.onScroll(list, 0, count, count);
        // The idle event after the scroll stands for a person letting go of the list.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Two stops on the footer before the reply: the next page comes, once. */
    private void twiceAtFooter(AbsListView.OnScrollListener screen, ListView list, int all) {
        // The second stop comes before the first page reply. With 10 shown and 13 stored, a
        // repeated load would append again and push the count past all.
        scrollToFooter(screen, list);
        scrollToFooter(screen, list);
        waitFor(() -> rows(list) >= all);
        // waitFor returns once at least all rows show. settle lets any late extra reply land
        // before the exact check.
        settle();
        assertEquals(all, rows(list));
    }

    /** A stop mid-list loads nothing; the footer then brings the next page once. */
    private void pagesOnlyAtFooter(Object screen, ListView list, int first, int all) {
        // first is the size of one page, 10 in every call here.
        waitFor(() -> rows(list) == first);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) screen;
        // A window of 3 rows from position 0 keeps the footer off screen, so the idle event after
        // it must leave the row count unchanged.
        scroll.onScroll(list, 0, 3, list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(first, rows(list));
        twiceAtFooter(scroll, list, all);
    }

    /** n questions of user uid to doctor 1 (答疑解惑), each with a reply when replied. */
    private void addQuestions(int n, String uid, boolean replied) {
        for (int i = 0; i < n; i++) {
            // The same fresh key serves as the entry key and as pcode, so the question's details
            // and its reply refer to it.
            String p = Backend.nextId(backend.db().get("advice"));
            backend.db().getAsJsonObject("advice").add(p, JsonParser.parseString("{pcode:'" + p + "',uid:'" + uid
                    + "',doctorid:'1',title:'孕期问题',content:'孕期问题',year:'2025',month:'3',day:'1'}"));
            // A replied question gets one reply, keyed "r" plus its pcode, with doctor 1 as
            // author.
            if (replied) backend.db().getAsJsonObject("advice_reply").add("r" + p,
                    JsonParser.parseString("{id:'r" + p + "',pcode:'" + p + "',doctorid:'1',content:'好',praisenum:'0'}"));
        }
    }

    @Test
    public void departmentDoctorsPageAndOpenPublishing() {
        // Ten named doctors plus the blank one at id 99 are added. Together with the seeded
        // department-1 doctors (row 0 is a seeded one) the list reaches 13 after one page.
        addRows("doctors", 10, "username", "医生", "profile", "简介", "face", "", "department", "1");
        backend.db().getAsJsonArray("doctors").add(JsonParser.parseString("{id:'99',username:'',profile:'',face:'',department:'1'}"));
        Intent intent = new Intent().putExtra("title", "答疑解惑").putExtra("department", "1");
        Doctor_Yisheng_listActivity doctors = start(Doctor_Yisheng_listActivity.class, intent);
        assertEquals("答疑解惑", text(doctors, R.id.txt_center));
        ListView list = doctors.findViewById(R.id.listView_yunqi_chanjian);
        waitFor(() -> rows(list) == 10);
        assertEquals("李医生", rowText(list, 0, R.id.tv_doc_name));
        twiceAtFooter(doctors, list, 13);
        // the last doctor has neither name nor profile: a row recycled from the first shows none
        View recycled = list.getAdapter().getView(12, row(list, 0), list);
        assertEquals("", text(recycled, R.id.tv_doc_name) + text(recycled, R.id.tv_doc_content));
        // Without a user id, the row click opens login instead of the publishing screen.
        row(list, 0).findViewById(R.id.lin_main).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(doctors).getComponent().getClassName());
        Dapplication.userId = "1";
        // Position 13 lies past rows 0..12. If this click started a screen, the next started
        // intent would not be the ask screen.
        list.performItemClick(null, 13, 13);
        row(list, 1).findViewById(R.id.lin_main).performClick();
        Intent ask = waitForStarted(doctors);
        assertEquals(com.king.photo.activity.MainActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("2", ask.getStringExtra("type"));
        // Row 1 is doctor id 2, so the ask screen receives type 2 and doctorid 2, and the doctor
        // list finishes itself.
        assertEquals("2", ask.getStringExtra("doctorid"));
        assertTrue(doctors.isFinishing());
    }

    @Test
    public void consultScreenTabsAndDoctorChoice() {
        // Eleven department-4 dieticians and one blank make 12 added rows. The tab expects 13, and
        // its first row comes from the seed.
        addRows("doctors", 11, "username", "营养师", "profile", "简介", "face", "", "department", "4");
        backend.db().getAsJsonArray("doctors").add(JsonParser.parseString("{id:'98',username:'',profile:'',face:'',department:'4'}"));
        Dapplication.userId = "1";
        Intent intent = new Intent().putExtra("title", "答疑解惑").putExtra("department", "1");
        Zixun_listActivity consult = start(Zixun_listActivity.class, intent);
        assertEquals("答疑解惑", text(consult, R.id.txt_center));
        // The intent names department 1, yet the dietician tab lists department-4 rows.
        ListView related = list(tab(consult, 0), R.id.listView_quznzi);
        waitFor(() -> rows(related) == 1);
        assertEquals("孕28周腿抽筋怎么办", rowText(related, 0, R.id.tv_desc));
        assertEquals("答疑解惑", rowText(related, 0, R.id.tv_ask_type));
        related.performItemClick(null, 0, 0);
        // The related row opens details carrying that question's pcode, 1.
        assertEquals("1", waitForStarted(consult).getStringExtra("pcode"));

        click(consult, R.id.ll_quanzi2);
        // ll_quanzi2 shows tab 2 (dieticians) and ll_quanzi3 shows tab 1 (doctors), so layout ids
        // and fragment indexes do not line up.
        assertTrue(tab(consult, 2).isVisible());
        ListView dieticians = list(tab(consult, 2), R.id.listView_yunqi_chanjian);
        waitFor(() -> rows(dieticians) == 10);
        assertEquals("陈营养师", rowText(dieticians, 0, R.id.tv_doc_name));
        twiceAtFooter((AbsListView.OnScrollListener) tab(consult, 2), dieticians, 13);
        View recycled = dieticians.getAdapter().getView(12, row(dieticians, 0), dieticians);
        assertEquals("", text(recycled, R.id.tv_doc_name) + text(recycled, R.id.tv_doc_content));

        click(consult, R.id.ll_quanzi3);
        assertTrue(tab(consult, 1).isVisible() && !tab(consult, 2).isVisible());
        ListView doctors = list(tab(consult, 1), R.id.listView_yunqi_chanjian);
        waitFor(() -> rows(doctors) == 2);
        row(doctors, 1).findViewById(R.id.lin_main).performClick();
        // The doctor row click opens a choice dialog; ll_pic selects the picture variant of the
        // ask screen.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.ll_pic).performClick();
        Intent ask = waitForStarted(consult);
        assertEquals(com.king.photo.activity.MainActivity_picture.class.getName(), ask.getComponent().getClassName());
        assertEquals("2", ask.getStringExtra("type"));
        assertEquals("2", ask.getStringExtra("doctorid"));
    }

    @Test
    public void otherDepartmentHasNoDieticianTab() {
        Intent intent = new Intent().putExtra("title", "心理疏导").putExtra("department", "2");
        Zixun_listActivity consult = start(Zixun_listActivity.class, intent);
        // The dietician switch is hidden for department 2.
        assertEquals(View.GONE, consult.findViewById(R.id.ll_quanzi2).getVisibility());
        ListView related = list(tab(consult, 0), R.id.listView_quznzi);
        waitFor(() -> rows(related) == 1);
        assertEquals("心理疏导", rowText(related, 0, R.id.tv_ask_type));
    }

    @Test
    public void consultScreenRecreatedKeepsItsThreeTabs() {
        // setup runs create through resume, and recreate rebuilds the activity as a configuration
        // change would. The size check catches restored tab fragments being added a second time,
        // which would make more than 3.
        ActivityController<Zixun_listActivity> c = Robolectric.buildActivity(Zixun_listActivity.class,
                new Intent().putExtra("title", "答疑解惑").putExtra("department", "1")).setup();
        Zixun_listActivity consult = c.recreate().get();
        assertEquals(3, consult.getSupportFragmentManager().getFragments().size());
        click(consult, R.id.ll_quanzi3);
        assertTrue(tab(consult, 1).isVisible() && !tab(consult, 0).isVisible());
        waitFor(() -> rows(list(tab(consult, 1), R.id.listView_yunqi_chanjian)) == 2);
    }

    @Test
    public void refusedDieticianListScrolled() {
        // Every doctor list request is refused, so the dietician tab never gets an adapter. The
        // idle scroll must then leave it null without paging.
        backend.register("doctor", "plist", r -> {
            throw new Refusal("服务器忙");
        });
        // No title extra is given here; only the department matters.
        Zixun_listActivity consult = start(Zixun_listActivity.class, new Intent().putExtra("department", "1"));
        settle();
        ListView dieticians = list(tab(consult, 2), R.id.listView_yunqi_chanjian);
        ((AbsListView.OnScrollListener) tab(consult, 2)).onScrollStateChanged(dieticians, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(null, dieticians.getAdapter());
    }

    @Test
    public void questionListsPageOnlyAtTheFooter() {
        Dapplication.userId = "1";
        // The 12 unanswered questions fill tab 0 of the user's screen to 12. The 12 replied ones
        // plus the 2 replied seed questions give tab 1 its 14.
        addQuestions(12, "1", false);
        addQuestions(12, "1", true);
        Ask_List_Search search = start(Ask_List_Search.class, new Intent().putExtra("keyword", "孕"));
        // With at least 20 matches, one footer stop after the first page of 10 gives exactly 20.
        pagesOnlyAtFooter(search, search.findViewById(R.id.listview_ask), 10, 20);

        Zixun_listActivity consult = start(Zixun_listActivity.class, new Intent().putExtra("department", "1"));
        pagesOnlyAtFooter(tab(consult, 0), list(tab(consult, 0), R.id.listView_quznzi), 10, 20);
        AskInfoActivity mine = start(AskInfoActivity.class);
        pagesOnlyAtFooter(tab(mine, 0), list(tab(mine, 0), R.id.listView_quznzi), 10, 12);
        pagesOnlyAtFooter(tab(mine, 1), list(tab(mine, 1), R.id.listView_quznzi), 10, 14);
    }

    @Test
    public void askedQuestionShowsUnderMyQuestions() {
        Dapplication.userId = "1";
        // as Doctor_Yisheng_listActivity opens the publishing screen for doctor 4 (身体咨询)
        com.king.photo.activity.MainActivity ask = start(com.king.photo.activity.MainActivity.class,
                new Intent().putExtra("type", "2").putExtra("doctorid", "4"));
        // The publish button is txt_right, and the toast confirms the save before the list is
        // read.
        type(ask, R.id.et_content, "孕期可以喝咖啡吗");
        click(ask, R.id.txt_right);
        waitForToast("发布成功");
        AskInfoActivity mine = start(AskInfoActivity.class);
        assertEquals("咨询管理", text(mine, R.id.txt_center));
        // Tab 0 shows only unanswered questions, so the new question is its single row. Tab 1
        // still shows the two seeded replied ones.
        ListView waiting = myQuestions(mine, 0, 1);
        assertEquals("孕期可以喝咖啡吗", rowText(waiting, 0, R.id.tv_desc));
        // The type column shows the label of doctor 4's department, not the publishing screen's
        // type extra.
        assertEquals("身体咨询", rowText(waiting, 0, R.id.tv_ask_type));
        click(mine, R.id.ll_quanzi2);
        assertTrue(tab(mine, 1).isVisible() && !tab(mine, 0).isVisible());
        myQuestions(mine, 1, 2);
    }

    private ZixunInfoActivity details(String pcode) {
        ZixunInfoActivity info = start(ZixunInfoActivity.class, new Intent().putExtra("pcode", pcode));
        // Returns only after the reply list has an adapter, so callers can read rows at once.
        waitFor(() -> ((ListView) info.findViewById(R.id.listView_zixun)).getAdapter() != null);
        return info;
    }

    /** The reply list's pull-up footer: the screen loads the next page 100 ms later. */
    private void pullUp(ZixunInfoActivity info, ListView replies, int count) {
        info.onFooterRefresh(info.findViewById(R.id.main_pull_refresh_view));
        // Advances the main looper clock by 100 ms so the delayed load runs. count is the total
        // after it, e.g. 10 + 2 = 12.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(() -> replies.getAdapter().getCount() == count);
    }

    @Test
    public void questionDetailsRepliesPraiseAndReport() {
        // Ten replies to question 1 are added to the seeded ones, 12 in total, so the first page
        // shows 10.
        addRows("advice_reply", 10, "pcode", "1", "doctorid", "2", "content", "补充回复", "praisenum", "0");
        Dapplication.userId = "2";
        ZixunInfoActivity info = details("1");
        assertEquals("孕28周，晚上经常腿抽筋，怎么办？", text(info, R.id.ask_describe));
        assertEquals("小美", text(info, R.id.tv_fabu_name));
        ListView pictures = info.findViewById(R.id.listview_picture);
        assertEquals(2, pictures.getAdapter().getCount());
        // Picture 1 passes index 1 and the whole url array, each url built on the backend's base
        // url.
        pictures.performItemClick(null, 1, 1);
        Intent pager = waitForStarted(info);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals(backend.url() + "/img/advice2.png", pager.getStringArrayExtra("image_urls")[1]);

        ListView replies = info.findViewById(R.id.listView_zixun);
        assertEquals(10, replies.getAdapter().getCount());
        assertEquals("李医生", rowText(replies, 0, R.id.tv_doctor_name));
        assertEquals("2", rowText(replies, 0, R.id.tv_parise_num));
        pullUp(info, replies, 12);
        // a praise reloads the first page; pulling up again brings back the rest
        row(replies, 0).findViewById(R.id.lin_parise).performClick();
        // Both conditions are needed: the raised praise count, and the list back at 10, which
        // shows the reload replaced the rows rather than appending.
        waitFor(() -> rowText(replies, 0, R.id.tv_parise_num).equals("3") && replies.getAdapter().getCount() == 10);
        pullUp(info, replies, 12);

        info.findViewById(R.id.txt_right).performClick();
        Intent report = waitForStarted(info);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the content kind and the question's pcode as pid.
        assertEquals("advice", report.getStringExtra("type"));
        assertEquals("1", report.getStringExtra("pid"));
    }

    @Test
    public void praiseNeedsLoginAndTogglesBack() {
        ZixunInfoActivity info = details("2");
        ListView replies = info.findViewById(R.id.listView_zixun);
        row(replies, 0).findViewById(R.id.lin_parise).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(info).getComponent().getClassName());
        Dapplication.userId = "1";
        row(replies, 0).findViewById(R.id.lin_parise).performClick();
        waitFor(() -> rowText(replies, 0, R.id.tv_parise_num).equals("2"));
        row(replies, 0).findViewById(R.id.lin_parise).performClick();
        waitFor(() -> rowText(replies, 0, R.id.tv_parise_num).equals("1"));
    }

    @Test
    public void replyListSurvivesRefusals() {
        // calls counts reply requests. Odd-numbered ones are refused and even ones return one
        // reply, so refusals and successes alternate.
        int[] calls = {0};
        backend.register("advice_reply", "plist", r -> {
            if (++calls[0] % 2 == 1) throw new Refusal("服务器忙");
            return JsonParser.parseString("[{id:'1',content:'适当补钙',praisenum:'2',doctorinfo:{username:'李医生',face:''}}]");
        });
        ZixunInfoActivity info = start(ZixunInfoActivity.class, new Intent().putExtra("pcode", "1"));
        ListView replies = info.findViewById(R.id.listView_zixun);
        waitFor(() -> calls[0] == 1);
        // The footer pull comes right after the refused first load, with the delayed step run by
        // the looper.
        info.onFooterRefresh(info.findViewById(R.id.main_pull_refresh_view));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        settle();
        // a praise on another screen reloads the replies: once shown, then refused
        info.sendBroadcast(new Intent("com.cj.fresh_REPOND_Broadcastreceiver"));
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        assertEquals("李医生", rowText(replies, 0, R.id.tv_doctor_name));
        info.sendBroadcast(new Intent("com.cj.fresh_REPOND_Broadcastreceiver"));
        waitFor(() -> calls[0] == 3);
        // After the refused reload the earlier row stays, so a refusal leaves the shown list as it
        // was.
        settle();
        assertEquals(1, replies.getAdapter().getCount());
    }

    @Test
    public void questionDetailsWithoutContentOrWithBadPictures() {
        // A question with no content shows an empty description. A second start with pic_arr as a
        // string instead of an array ends in the data-error toast.
        backend.register("advice", "pinfo", r -> JsonParser.parseString("{url:'',pic_arr:[]}"));
        assertEquals("", text(details("1"), R.id.ask_describe));
        backend.register("advice", "pinfo", r -> JsonParser.parseString("{content:'腿抽筋',url:'',pic_arr:''}"));
        start(ZixunInfoActivity.class, new Intent().putExtra("pcode", "1"));
        waitForToast("数据异常");
    }

    private ListView myQuestions(AskInfoActivity host, int tab, int count) {
        ListView list = list(tab(host, tab), R.id.listView_quznzi);
        waitFor(() -> rows(list) == count);
        return list;
    }

    private void longPressAndConfirm(ListView list, int position) {
        // Calls the listener directly with a null view, then confirms with the dialog's positive
        // button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteMyQuestionByLongPress() {
        Dapplication.userId = "1";
        AskInfoActivity mine = start(AskInfoActivity.class);
        click(mine, R.id.ll_quanzi2);
        ListView replied = myQuestions(mine, 1, 2);
        assertEquals("孕晚期腰疼得厉害，正常吗？", rowText(replied, 0, R.id.tv_desc));
        longPressAndConfirm(replied, 0);
        waitForToast("操作成功");
        assertEquals(1, rows(replied));
        assertEquals("孕28周，晚上经常腿抽筋，怎么办？", rowText(replied, 0, R.id.tv_desc));
        // The delete removes question 3 and its reply keyed 4 from the backend store, not only
        // from the list.
        assertFalse(backend.db().getAsJsonObject("advice").has("3"));
        assertFalse(backend.db().getAsJsonObject("advice_reply").has("4"));
    }

    @Test
    public void deleteOfVanishedQuestionFails() {
        Dapplication.userId = "1";
        AskInfoActivity mine = start(AskInfoActivity.class);
        ListView replied = myQuestions(mine, 1, 2);
        // Question 3 is removed from the store after the list is shown, so the delete fails and
        // both rows stay.
        backend.db().getAsJsonObject("advice").remove("3");
        longPressAndConfirm(replied, 0);
        waitForToast("操作失败");
        assertEquals(2, rows(replied));
    }

    @Test
    public void searchQuestionsByKeyword() {
        Ask_List_Search search = start(Ask_List_Search.class, new Intent().putExtra("keyword", "腰疼"));
        assertEquals("搜索结果", text(search, R.id.txt_center));
        ListView list = search.findViewById(R.id.listview_ask);
        waitFor(() -> rows(list) == 1);
        assertEquals("身体咨询", rowText(list, 0, R.id.tv_ask_type));
        assertEquals("2025-3-10", rowText(list, 0, R.id.tv_ask_time));
        // Position 1 lies past the single row, so only the click on 0 starts details, with pcode
        // 3.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        assertEquals("3", waitForStarted(search).getStringExtra("pcode"));

        Ask_List_Search none = start(Ask_List_Search.class, new Intent().putExtra("keyword", "没有这个词"));
        // A keyword with no match shows the empty-state layout rather than rows.
        waitFor(() -> none.findViewById(R.id.rel_meishuju).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchLoadMoreAddsNoDuplicates() {
        Ask_List_Search search = start(Ask_List_Search.class, new Intent().putExtra("keyword", "孕"));
        ListView list = search.findViewById(R.id.listview_ask);
        // Only three seeded questions match, fewer than a page. The footer then reports no more
        // data, and no row is appended twice.
        waitFor(() -> rows(list) == 3);
        scrollToFooter(search, list);
        // Row 3 is the footer view that follows the three question rows.
        TextView more = row(list, 3).findViewById(R.id.tv_load_more);
        waitFor(() -> "没有更多数据".equals(more.getText().toString()));
        assertEquals(3, rows(list));
    }

    @Test
    public void olderDetailScreenShowsItsTitleAndComments() {
        ZixunInfoDetailActivity detail = start(ZixunInfoDetailActivity.class, new Intent().putExtra("data_title", "孕期咨询"));
        assertEquals("孕期咨询", text(detail, R.id.txt_left));
        // The 15 comment rows are expected right after start, without waiting for the backend.
        assertEquals(15, list(detail, R.id.listView_comment).getAdapter().getCount());
        click(detail, R.id.lin_pinlun_list);
        assertEquals(MyCommentListActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());
    }
}

/*
 * Robolectric tests for MessageActivity and ResetPasswordActivity, run against the AppTestBase
 * backend, whose db holds "notices" and user 1. The message tests check the row layout for each
 * notice kind, marking a notice read on click, and switching between the empty view and the list
 * across reloads. They also check load-more paging, driven by calling onScroll and
 * onScrollStateChanged directly and counting the pages the backend is asked for. The password
 * tests change the stored password and then log in with it, and check that refusals leave it
 * unchanged.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Messages and the change of password, screens the 我的 tab opens. */
public class MyinfoTest extends AppTestBase {

    /**
     * Reads the live notice object from the backend db, so a read made after a request sees any
     * state the backend has written.
     */
    private JsonObject notice(int i) {
        return backend.db().getAsJsonArray("notices").get(i).getAsJsonObject();
    }

    @Test
    public void messagesShowKindsAndUnreadAndOpenRead() {
        Dapplication.userId = "1";
        MessageActivity messages = start(MessageActivity.class);
        ListView list = messages.findViewById(R.id.listView_quznzi);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3 + 1, list.getAdapter().getCount()); // three notices and the footer
        // Rows 0, 1 and 2 must use three layouts: the common one without circle3, one with
        // lin_yinyang, and the check layout with circle1 and the title 产检提醒.
        View common = row(list, 0), check = row(list, 2);
        assertEquals(View.VISIBLE, common.findViewById(R.id.ll_common).getVisibility());
        assertEquals(View.GONE, common.findViewById(R.id.view_circle3).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.lin_yinyang).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.ll_common).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.view_circle1).getVisibility());
        assertEquals("产检提醒", text(check, R.id.tv_title1));

        list.performItemClick(check, 2, 2);
        Intent page = waitForStarted(messages);
        assertEquals(WebView_Details.class.getName(), page.getComponent().getClassName());
        assertEquals("产检提醒", page.getStringExtra("data"));
        assertEquals(backend.url() + "/page/notice_check.html", page.getStringExtra("url"));
        // The click on row 2 must set state to "1" on the first stored notice and leave the second
        // at "0".
        waitFor(() -> "1".equals(notice(0).get("state").getAsString()));
        assertEquals("0", notice(1).get("state").getAsString());
    }

    /** Shows the screen again (onResume reloads page 1) with these notices, and waits until the condition holds. */
    private void reload(ActivityController<MessageActivity> c, JsonArray notices, BooleanSupplier shown) {
        // JsonObject.add replaces the existing "notices" member, so the next load serves only
        // these notices.
        backend.db().add("notices", notices);
        // Pausing and resuming runs onResume, which asks for page 1 again.
        c.pause().resume();
        waitFor(shown);
    }

    @Test
    public void emptyThenRowsShowsTheListAgain() {
        Dapplication.userId = "1";
        // Keeps the original notices for the reloads below, and starts with an empty array so the
        // empty view shows first.
        JsonArray notices = backend.db().getAsJsonArray("notices");
        backend.db().add("notices", new JsonArray());
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        View empty = c.get().findViewById(R.id.rel_meishuju);
        ListView list = c.get().findViewById(R.id.listView_quznzi);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        c.get().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // a scroll before any row
        // The list goes from empty to three rows plus the footer, back to just the footer, and
        // then to rows again; each switch must move the list and the empty view correctly.
        reload(c, notices, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 1);
        reload(c, new JsonArray(), () -> list.getAdapter().getCount() == 1);
        reload(c, notices, () -> list.getAdapter().getCount() == 3 + 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void loadMoreAsksEachPageOnceAndAgainAfterTheLast() {
        Dapplication.userId = "1";
        List<String> asked = new CopyOnWriteArrayList<>();
        backend.register("user_information", "plist", r -> { // pages of 10, 2 and no notices
            asked.add(r.p("page"));
            JsonArray rows = new JsonArray();
            // Page 1 gets ten deep copies of notice 2, page 2 gets two and any later page none;
            // separate copies keep the rows from sharing one object.
            for (int i = 0; i < (r.p("page").equals("1") ? 10 : r.p("page").equals("2") ? 2 : 0); i++) {
                rows.add(notice(2).deepCopy());
            }
            return rows;
        });
        MessageActivity messages = start(MessageActivity.class);
        ListView list = loaded(messages.findViewById(R.id.listView_quznzi), 10 + 1);
        // First 0 with 11 visible out of 11 puts the footer in view, so the next idle asks for
        // page 2.
        messages.onScroll(list, 0, 11, 11); // the footer in view
        messages.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        messages.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 still on its way
        loaded(list, 12 + 1);
        // With 13 items, first 2 plus 11 visible reaches the end, so the idle asks for page 3,
        // which returns no rows.
        messages.onScroll(list, 2, 11, 13);
        messages.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // past the last page
        settle();
        messages.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // Page 2 is asked once despite two idles while it was loading; page 3 is asked twice
        // because an empty page does not move the next page on. This gives 1, 2, 3, 3.
        assertEquals(Arrays.asList("1", "2", "3", "3"), asked);
    }

    @Test
    public void changePasswordThenLogIn() {
        Dapplication.userId = "1";
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        // The backend stores 123456 as user 1's password.
        type(reset, R.id.ed_old_password, "123456");
        type(reset, R.id.ed_password, "newpwd");
        click(reset, R.id.rel_submit);
        waitForToast("修改成功");
        assertTrue(reset.isFinishing());

        // Logging in with the new password must reach MainActivity, which shows the backend stored
        // it.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_phone, "13800000001");
        type(login, R.id.ed_password, "newpwd");
        click(login, R.id.rel_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusals() {
        Dapplication.userId = "1";
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        click(reset, R.id.rel_submit);
        // With both fields empty, the refusal toast appears without a backend round trip, so it is
        // read at once.
        assertEquals("请输入原密码和新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.ed_old_password, "wrong");
        type(reset, R.id.ed_password, "newpwd");
        click(reset, R.id.rel_submit);
        waitForToast("原密码错误");
        // A wrong old password leaves the stored password at 123456.
        assertEquals("123456", backend.user("1").get("pwd").getAsString());
    }
}

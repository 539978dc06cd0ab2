package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Messages and the change of password, screens the 我的 tab opens. */
public class MyinfoTest extends AppTestBase {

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
        waitFor(() -> "1".equals(notice(0).get("state").getAsString()));
        assertEquals("0", notice(1).get("state").getAsString());
    }

    @Test
    public void changePasswordThenLogIn() {
        Dapplication.userId = "1";
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.ed_old_password, "123456");
        type(reset, R.id.ed_password, "newpwd");
        click(reset, R.id.rel_submit);
        waitForToast("修改成功");
        assertTrue(reset.isFinishing());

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
        assertEquals("请输入原密码和新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.ed_old_password, "wrong");
        type(reset, R.id.ed_password, "newpwd");
        click(reset, R.id.rel_submit);
        waitForToast("原密码错误");
        assertEquals("123456", backend.user("1").get("pwd").getAsString());
    }
}

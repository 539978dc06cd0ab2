/*
 * Tests login, registration, password reset and the iv_qq login of LoginActivity and its
 * neighbours against the backend. They check which screen follows, what the "login"
 * SharedPreferences keep and the value of Dapplication.userId. A user with a chosen state
 * (13800000001, uid 1) lands on MainActivity; one without a state (13800000002, or a newly made
 * account) lands on Select_Type1Activity. logIn starts a fresh LoginActivity on every call, so
 * each refusal in one test comes from its own screen.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.ImageView;

import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @After
    public void clearIdentity() {
        // System properties outlive a test in the same JVM, so the identity set by the iv_qq test
        // is cleared after every test.
        System.clearProperty("motherandbaby.auth.QQ.uid");
        System.clearProperty("motherandbaby.auth.QQ.name");
    }

    /**
     * Types both fields and taps login without waiting, so callers wait for the next screen or the
     * toast themselves.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_phone, phone);
        type(login, R.id.ed_password, password);
        click(login, R.id.rel_login);
        return login;
    }

    @Test
    public void loginWithStateOpensMainAndSavesPrefs() {
        LoginActivity login = logIn("13800000001", "123456");
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertEquals("13800000001", prefs.getString("username", ""));
        assertFalse(prefs.contains("password")); // the password is not kept on the device
        // The uid from the reply is both stored and put in Dapplication.userId.
        assertEquals("1", prefs.getString("uid", ""));
        assertEquals("1", Dapplication.userId);
    }

    @Test
    public void loginWithoutStateOpensStateChoice() {
        Intent next = waitForStarted(logIn("13800000002", "654321"));
        assertEquals(Select_Type1Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginRefusals() {
        logIn("13800000001", "wrong");
        // A wrong password is refused by the backend, so the toast is waited for.
        waitForToast("用户名或密码错误");
        logIn("", "123456");
        // The empty and short phones are refused on the device, so the toast is already there and
        // read at once.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        logIn("1380000", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningFillsFromPrefs() {
        waitForStarted(logIn("13800000001", "123456"));
        // Cleared so that the assertion below shows reopening restores it from the stored prefs.
        Dapplication.userId = "";
        LoginActivity again = start(LoginActivity.class);
        assertEquals("13800000001", text(again, R.id.ed_phone));
        assertEquals("", text(again, R.id.ed_password));
        assertEquals("1", Dapplication.userId);
    }

    @Test
    public void qqLoginThroughStandIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_qq);
        // With no identity properties set, the tap only shows a toast naming the service.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("QQ"));

        // With a uid and a name set, the tap logs in a new user who has no state yet, and the
        // backend stores the given name as username.
        System.setProperty("motherandbaby.auth.QQ.uid", "qq-token-1");
        System.setProperty("motherandbaby.auth.QQ.name", "QQ妈妈");
        click(login, R.id.iv_qq);
        Intent next = waitForStarted(login);
        assertEquals(Select_Type1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("QQ妈妈", backend.user(Dapplication.userId).get("username").getAsString());
    }

    @Test
    public void backgroundIsFirstPictureOfPatch() {
        LoginActivity login = start(LoginActivity.class);
        ImageView bg = login.findViewById(R.id.iv_bg);
        waitFor(() -> bg.getDrawable() != null);
        // The "config" prefs key guanggao0 holds the first picture's URL, read once the background
        // drawable is set.
        String first = login.getSharedPreferences("config", Context.MODE_PRIVATE).getString("guanggao0", "");
        assertTrue(first, first.endsWith("/img/ad_login1.png"));
    }

    @Test
    public void registerThenLogin() {
        ReginActivity regin = start(ReginActivity.class);
        type(regin, R.id.ed_phone, "12345");
        type(regin, R.id.ed_password, "abc123");
        click(regin, R.id.rel_submit);
        settle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The refused registration adds no user: the backend still holds its 2 seeded users.
        assertEquals(2, backend.db().getAsJsonObject("users").size());
        type(regin, R.id.ed_phone, "13900000009");
        type(regin, R.id.ed_password, "abc123");
        click(regin, R.id.rel_submit);
        Intent back = waitForStarted(regin);
        // The phone goes back in userName, and the login screen opened from that intent fills the
        // phone field with it.
        assertEquals("13900000009", back.getStringExtra("userName"));
        LoginActivity login = follow(back);
        assertEquals("13900000009", text(login, R.id.ed_phone));
        type(login, R.id.ed_password, "abc123");
        click(login, R.id.rel_login);
        assertEquals(Select_Type1Activity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void findPasswordThenLogin() {
        FindPasswordActivity find = start(FindPasswordActivity.class);
        type(find, R.id.ed_phone, "13800000001");
        type(find, R.id.ed_password, "newpass");
        click(find, R.id.rel_submit);
        // The reset must move on to another screen before the new password is tried.
        assertNotNull(waitForStarted(find));
        assertEquals(MainActivity.class.getName(), waitForStarted(logIn("13800000001", "newpass")).getComponent().getClassName());
    }
}

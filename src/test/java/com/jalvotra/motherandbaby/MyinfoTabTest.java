/*
 * Robolectric tests drive the 我的 tab of MainActivity against the backend that AppTestBase
 * provides. Each test selects the tab through myTab, clicks a row, and checks the Intent, toast or
 * dialog that results. Setting Dapplication.userId before the activity starts makes the same rows
 * lead either to LoginActivity or to their own screens. Some tests swap backend handlers through
 * register to hold back or empty a reply. The last test runs the chat service against an ImServer
 * and a raw WebSocket peer, checking what reaches EventBus, and undoes its property and
 * registration in finally.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.ChatMessage;
import com.jalvotra.motherandbaby.bean.EventForBus;
import com.jalvotra.motherandbaby.service.WebsoketServer1;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import standin.ImServer;

/** The 我的 tab (Fragment_Myinfo) in MainActivity. */
public class MyinfoTabTest extends AppTestBase {

    /**
     * Starts MainActivity and switches it to the 我的 tab, so every test begins on the fragment with
     * its first loads done.
     */
    private MainActivity myTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.rb_wode).performClick(); // a radio button: no listener of its own
        // Lets the tab switch and the requests it starts finish before the caller reads any view.
        settle();
        return main;
    }

    /**
     * Clicks a row and asserts that the next started activity is the given class.
     * getNextStartedActivity removes that Intent from the queue, so each call sees only what its
     * own click started. If nothing was started, next is null and the test fails on getComponent.
     */
    private Intent clickOpens(MainActivity main, int row, Class<?> screen) {
        click(main, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Presses the positive button of the newest dialog, then idles the main looper so the work
     * that button posts runs before the caller asserts.
     */
    private void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void guestSeesLoginAndGatedRowsOpenLogin() {
        MainActivity main = myTab();
        assertEquals("登录/注册", text(main, R.id.user_name));
        // Thirteen rows that need a login; for a guest, each must open LoginActivity.
        int[] gated = {R.id.rel_persinal, R.id.iv_info_right, R.id.ll_points, R.id.lin_mom_info, R.id.lin_friendgroup,
                R.id.lin_my_group, R.id.lin_quanzi, R.id.lin_collect, R.id.lin_tiezi_manger, R.id.lin_zixun_manger,
                R.id.lin_comments, R.id.ll_yaoqing, R.id.lin_modify};
        for (int row : gated) {
            clickOpens(main, row, LoginActivity.class);
        }
        settle();
        // The about row is not gated, so a guest still gets WebView_Details with the about page
        // under backend.url().
        assertEquals(backend.url() + "/page/about.html", clickOpens(main, R.id.lin_about, WebView_Details.class).getStringExtra("url"));
        click(main, R.id.lin_longout);
        // The guest logout reply is checked on the toast at once, with no wait.
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInShowsUserAndRowsOpenTheirScreens() {
        // With userId set, the tab loads user 1 from the backend; the name arrives asynchronously,
        // hence waitFor.
        Dapplication.userId = "1";
        MainActivity main = myTab();
        waitFor(() -> "小美".equals(text(main, R.id.user_name)));
        // Points and the message count come from backend user 1.
        assertEquals("积分120", text(main, R.id.home_myinfo_points));
        assertEquals("1", text(main, R.id.tv_title_number));
        settle();
        // Pairs of a row id and the screen it must open for a logged-in user; the loop casts each
        // half back.
        Object[][] rows = {{R.id.rel_persinal, PersionalInfoActivity.class}, {R.id.iv_info_right, MessageActivity.class},
                {R.id.ll_points, Points_ProductList_Activity.class}, {R.id.lin_mom_info, My_MominfoActivity.class},
                {R.id.lin_friendgroup, MyFriendGroupActivity.class}, {R.id.lin_my_group, MyGroup_ListActivity.class},
                {R.id.lin_quanzi, MyGroupActivity.class}, {R.id.lin_collect, Mycollection_Activity.class},
                {R.id.lin_tiezi_manger, My_pub_TieZi.class}, {R.id.lin_zixun_manger, AskInfoActivity.class},
                {R.id.lin_comments, My_pub_comments.class}, {R.id.lin_modify, ResetPasswordActivity.class}};
        for (Object[] row : rows) {
            clickOpens(main, (Integer) row[0], (Class<?>) row[1]);
        }
        // The invite and feedback rows both open WebView_Details and differ only in their extras.
        Intent invite = clickOpens(main, R.id.ll_yaoqing, WebView_Details.class);
        assertEquals("邀请注册", invite.getStringExtra("data"));
        assertTrue(invite.getBooleanExtra("is_yaoqing_regist", false));
        Intent feedback = clickOpens(main, R.id.lin_yijianfankui, WebView_Details.class);
        assertEquals("意见反馈", feedback.getStringExtra("data"));
        assertEquals(backend.url() + "/page/feedback.html", feedback.getStringExtra("url"));
    }

    @Test
    public void updateCheckOpensUpdateScreenOrSaysLatest() {
        Dapplication.userId = "1";
        MainActivity main = myTab();
        click(main, R.id.lin_shengji);
        // The backend appversion holds a newer version, so the check shows a confirm dialog before
        // anything opens.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickPositive();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationUpdateActivity.class.getName(), next.getComponent().getClassName());
        NotificationUpdateActivity update = follow(next);
        waitFor(() -> text(update, R.id.tv_version).contains("1.1"));
        assertEquals(backend.url() + "/page/download.html", text(update, R.id.tv_url));

        // After android_version in the backend db is set to 1, the same click must give the
        // latest-version toast instead of a dialog.
        backend.db().getAsJsonObject("appversion").addProperty("android_version", 1);
        click(main, R.id.lin_shengji);
        waitForToast("您当前已是最新版本！");
    }

    @Test
    public void updateReplyWithoutDataShowsNothing() {
        // A handler returning null gives a check reply without data; the tab must not show a
        // dialog for it.
        backend.register("appversion", "check", r -> null);
        MainActivity main = myTab();
        click(main, R.id.lin_shengji);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The reply, once the latch opens: the stand-in holds it back until then. */
    private static Object held(CountDownLatch latch, Object reply) {
        try {
            // If the latch never opens, await returns false after ten seconds and the reply is
            // still sent, so a test that forgets countDown runs slowly instead of hanging.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return reply;
    }

    @Test
    public void repliesAfterLeavingTheTabAreDropped() {
        Dapplication.userId = "1";
        CountDownLatch left = new CountDownLatch(1);
        JsonObject user = backend.user("1"), version = backend.db().getAsJsonObject("appversion");
        // Both handlers wait on the same latch, so neither the user info nor the version reply
        // arrives while the 我的 tab is still shown.
        backend.register("user", "info", r -> held(left, user));
        backend.register("appversion", "check", r -> held(left, version));
        MainActivity main = myTab(); // the user info is on its way
        click(main, R.id.lin_shengji); // and the version check
        main.findViewById(R.id.rb_quanzi).performClick(); // back to 圈子 before they arrive
        // Runs the switch to 圈子 before any held reply is released.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Releases both replies only now, after the tab has been left; settle waits for them, and
        // no dialog may follow.
        left.countDown();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutOfQqLoginWhenTheScreenIsGone() {
        // The property is set only around the QQ login click and cleared once the next screen has
        // started, so it cannot reach other tests.
        System.setProperty("motherandbaby.auth.QQ.uid", "qq-token-1");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_qq);
        waitForStarted(login);
        System.clearProperty("motherandbaby.auth.QQ.uid");
        // Built through its own controller so the test can later pause, stop and destroy the same
        // activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.rb_wode).performClick();
        settle();
        click(c.get(), R.id.lin_longout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // 确定: QQ's deauthorisation answers later
        // Tears the screen down while the deauthorisation answer is still pending; settle then
        // delivers it, and LoginActivity must still be started from the destroyed activity.
        c.pause().stop().destroy();
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() {
        Dapplication.userId = "1";
        MainActivity main = myTab();
        SharedPreferences prefs = main.getSharedPreferences("login", Context.MODE_PRIVATE);
        // commit writes synchronously, so all three keys are stored before logout runs.
        prefs.edit().putString("username", "13800000001").putString("password", "123456").putString("uid", "1").commit();
        click(main, R.id.lin_longout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出当前账号", shadowOf(confirm).getTitle().toString());
        clickPositive();
        // Every one of the three stored login keys must be gone after confirming.
        assertFalse(prefs.contains("uid") || prefs.contains("password") || prefs.contains("username"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("flag"));
        assertTrue(main.isFinishing());
    }

    /** What arrives on EventBus. */
    public static class Received {
        final List<EventForBus> events = new ArrayList<>();

        public void onEvent(EventForBus event) {
            events.add(event);
        }
    }

    @Test
    public void chatServiceLogsInAndPostsMessages() throws Exception {
        ImServer im = ImServer.start(0);
        // Points the app's chat connection at this server, so the service started below logs in
        // there.
        System.setProperty("motherandbaby.im", im.url());
        Received received = new Received();
        EventBus.getDefault().register(received);
        Dapplication.userId = "1";
        MainActivity main = myTab();
        click(main, R.id.lin_shengji); // 检查更新 starts the chat service
        Intent started = shadowOf(main).getNextStartedService();
        // Robolectric does not run a started service on its own, so the test builds
        // WebsoketServer1 from the queued Intent and drives create and startCommand itself.
        ServiceController<WebsoketServer1> service = Robolectric.buildService(WebsoketServer1.class, started).create().startCommand(0, 1);
        try {
            // Waits until the service has logged in under the id built from userId 1.
            waitFor(() -> im.online().contains("td_waimai_1"));
            List<String> toPeer = new CopyOnWriteArrayList<>();
            // WebSocket callbacks run on the client's own thread, so received text goes into a
            // CopyOnWriteArrayList that the test thread polls.
            WebSocketClient peer = new WebSocketClient(URI.create(im.url())) {
                public void onOpen(ServerHandshake h) {}
                public void onMessage(String m) {
                    toPeer.add(m);
                }
                public void onClose(int code, String reason, boolean remote) {}
                public void onError(Exception e) {}
            };
            peer.connectBlocking();
            // The peer logs in as td_waimai_2 and sends three messages to td_waimai_1: a text, a
            // sys message whose ext carries target and content, and a video.
            peer.send("{\"type\":\"login\",\"uid\":\"td_waimai_2\"}");
            peer.send("{\"type\":\"send\",\"fid\":\"td_waimai_BD1000046\",\"tid\":\"td_waimai_1\",\"msg_type\":\"text\",\"msg_data\":\"你好\"}");
            peer.send("{\"type\":\"send\",\"fid\":\"system\",\"tid\":\"td_waimai_1\",\"msg_type\":\"sys\",\"msg_data\":{\"ext\":{\"target\":\"1\",\"content\":\"系统通知\"}}}");
            peer.send("{\"type\":\"send\",\"fid\":\"td_waimai_2\",\"tid\":\"td_waimai_1\",\"msg_type\":\"video\",\"msg_data\":\"v.mp4\"}");
            // Three sends must give three events, checked in order: what 17 with a ChatMessage of
            // kind 0, what 18 with the content string, and a ChatMessage of kind 4.
            waitFor(() -> received.events.size() == 3);
            assertEquals(17, received.events.get(0).what);
            ChatMessage chat = (ChatMessage) received.events.get(0).data;
            assertEquals("你好", chat.msg);
            assertEquals(0, chat.kind);
            assertEquals(18, received.events.get(1).what);
            assertEquals("系统通知", received.events.get(1).data);
            ChatMessage video = (ChatMessage) received.events.get(2).data;
            assertEquals("v.mp4", video.msg);
            assertEquals(4, video.kind);

            // The static sendMessage to "2" must reach the peer logged in as td_waimai_2 as
            // exactly one message.
            WebsoketServer1.sendMessage("2", "text", "在吗");
            waitFor(() -> toPeer.size() == 1 && toPeer.get(0).contains("在吗"));
            service.destroy(); // the connection closes and stays closed
            settle();
            assertFalse(im.online().contains("td_waimai_1"));
        } finally {
            // Cleanup runs even when an assertion fails, so EventBus, the server and the property
            // do not carry over into later tests.
            EventBus.getDefault().unregister(received);
            service.destroy();
            im.shutdown();
            System.clearProperty("motherandbaby.im");
        }
    }
}

/*
 * Opens the web page and report screens with the extras their callers pass, and checks what they
 * show and send. The report tests cover the accepted path, reading the stored report back from the
 * backend. They also cover the refusals: no reason, a reason made only of spaces, and no signed-in
 * user.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SharedScreensTest extends AppTestBase {

    @Test
    public void webPageShowsCallersTitleAndUrl() throws Exception {
        // as Fragment_Myinfo opens the invitation page
        Intent intent = new Intent().putExtra("data", "邀请注册")
                .putExtra("url", "http://app-server.example/td_muying/?m=m&c=invite&a=invite_desc")
                .putExtra("is_yaoqing_regist", true);
        WebView_Details page = start(WebView_Details.class, intent);
        // The data extra becomes the title bar text.
        assertEquals("邀请注册", text(page, R.id.txt_center));
        WebView web = page.findViewById(R.id.webView);
        // The loaded URL keeps the path and query of the url extra, but its server part is
        // replaced by the backend's base, so the request reaches the backend the test runs
        // against.
        assertEquals(backend.url() + "/td_muying/?m=m&c=invite&a=invite_desc", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("<h1>邀请注册</h1>"));
    }

    private ReportActivity report() {
        // as TianziDetails1Activity reports a post
        return start(ReportActivity.class, new Intent().putExtra("type", "bbs").putExtra("pid", "7"));
    }

    @Test
    public void reportOfPostIsKept() {
        Dapplication.userId = "1";
        ReportActivity report = report();
        report.findViewById(R.id.rb_ad).performClick(); // a radio button: no listener of its own
        click(report, R.id.rel_submit);
        waitForToast("举报成功");
        assertTrue(report.isFinishing());
        JsonObject kept = backend.db().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("1", kept.get("uid").getAsString());
        assertEquals("bbs", kept.get("type").getAsString());
        assertEquals("7", kept.get("pid").getAsString());
        // Choosing rb_ad stores its label, 广告, as the report content, together with the uid, type
        // and pid passed in.
        assertEquals("广告", kept.get("content").getAsString());
    }

    @Test
    public void reportRefusals() {
        Dapplication.userId = "1";
        ReportActivity report = report();
        click(report, R.id.rel_submit);
        assertEquals("请选择或填写举报原因", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.rb_other).performClick();
        // With rb_other chosen, the text field becomes the reason, and text made only of
        // whitespace counts as empty.
        type(report, R.id.ed_content, "   ");
        click(report, R.id.rel_submit);
        assertEquals("请选择或填写举报原因", ShadowToast.getTextOfLatestToast());
        // settle lets anything pending run first, so the checks below can show that nothing closed
        // the screen or reached the backend.
        settle();
        assertFalse(report.isFinishing());
        // No reports array exists until the first report has been stored.
        assertNull(backend.db().get("reports"));

        // An empty userId counts as signed out: even with a reason given, the submit stops at the
        // sign-in toast.
        Dapplication.userId = "";
        report = report();
        type(report, R.id.ed_content, "标题党");
        click(report, R.id.rel_submit);
        waitForToast("请先登录");
        assertFalse(report.isFinishing());
    }
}

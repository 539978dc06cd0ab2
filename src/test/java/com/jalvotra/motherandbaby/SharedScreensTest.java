package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.mrwujay.cascade.activity.ChooseArear;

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
        assertEquals("邀请注册", text(page, R.id.txt_center));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(backend.url() + "/td_muying/?m=m&c=invite&a=invite_desc", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("<h1>邀请注册</h1>"));
    }

    @Test
    public void imagePagerStartsAtIndexAndPages() {
        String[] urls = {"http://app.example/img/p1.png", "http://app.example/img/p2.png", "http://app.example/img/p3.png"};
        Intent intent = new Intent().putExtra("image_urls", urls).putExtra("image_index", 1);
        ImagePagerActivity pager = start(ImagePagerActivity.class, intent);
        ViewPager viewPager = pager.findViewById(R.id.pager);
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("2/3", text(pager, R.id.indicator));
        waitFor(() -> viewPager.findViewWithTag(urls[1]) != null
                && ((ImageView) viewPager.findViewWithTag(urls[1])).getDrawable() != null);
        viewPager.setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.indicator));
        waitFor(() -> viewPager.findViewWithTag(urls[2]) != null
                && ((ImageView) viewPager.findViewWithTag(urls[2])).getDrawable() != null);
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
        assertEquals("广告", kept.get("content").getAsString());
    }

    @Test
    public void reportRefusals() {
        Dapplication.userId = "1";
        ReportActivity report = report();
        click(report, R.id.rel_submit);
        assertEquals("请选择或填写举报原因", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.rb_other).performClick();
        type(report, R.id.ed_content, "   ");
        click(report, R.id.rel_submit);
        assertEquals("请选择或填写举报原因", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(report.isFinishing());
        assertNull(backend.db().get("reports"));

        Dapplication.userId = "";
        report = report();
        type(report, R.id.ed_content, "标题党");
        click(report, R.id.rel_submit);
        waitForToast("请先登录");
        assertFalse(report.isFinishing());
    }

    private void pick(Activity activity, int list, int position) {
        ListView lv = activity.findViewById(list);
        lv.performItemClick(row(lv, position), position, position);
    }

    @Test
    public void areaChooserReturnsChoice() {
        // as My_MominfoActivity opens it with the current "广东省,深圳市,宝安区"
        Intent intent = new Intent().putExtra("proviceName", "广东省").putExtra("cityName", "深圳市")
                .putExtra("districtName", "宝安区");
        ChooseArear chooser = start(ChooseArear.class, intent);
        assertEquals(2, ((ListView) chooser.findViewById(R.id.lv_district)).getCheckedItemPosition());
        pick(chooser, R.id.lv_province, 2);
        assertEquals("杭州市", ((ListView) chooser.findViewById(R.id.lv_city)).getAdapter().getItem(0));
        pick(chooser, R.id.lv_city, 1);
        pick(chooser, R.id.lv_district, 1);
        click(chooser, R.id.btn_confirm);
        assertEquals(1, shadowOf(chooser).getResultCode());
        Bundle result = shadowOf(chooser).getResultIntent().getExtras();
        assertEquals("浙江省", result.getString("provice"));
        assertEquals("宁波市", result.getString("city"));
        assertEquals("鄞州区", result.getString("district"));
        assertTrue(chooser.isFinishing());
    }
}

package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.king.photo.activity.MainActivity_picture;
import com.loveplusplus.demo.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

public class MyAlbumTest extends AppTestBase {

    /** The row view of list position pos (header included), bound as the list would bind it. */
    private View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private String rowText(ListView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    private MyGroupActivity album() {
        Dapplication.userId = "1";
        MyGroupActivity a = start(MyGroupActivity.class);
        ListView list = a.findViewById(R.id.listView_quznzi);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5); // header, 3 entries, footer
        return a;
    }

    @Test
    public void myAlbumShowsOpensPublishesAndDeletes() throws Exception {
        MyGroupActivity a = album();
        ListView list = a.findViewById(R.id.listView_quznzi);
        // newest first: the video, the voice, the two pictures (3月8日)
        assertEquals("宝宝踢我了", rowText(list, 1, R.id.tv_title));
        assertEquals("8", rowText(list, 3, R.id.tv_day));
        assertEquals("3", rowText(list, 3, R.id.tv_mouth));
        assertEquals("共2张", rowText(list, 3, R.id.tv_num));
        row(list, 3).findViewById(R.id.iv_pic22).performClick();
        Intent pager = waitForStarted(a);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertArrayEquals(new String[]{backend.url() + "/img/album_b1.png", backend.url() + "/img/album_b2.png"},
                pager.getStringArrayExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));
        row(list, 1).findViewById(R.id.iv_pic1).performClick();
        Intent video = waitForStarted(a);
        assertEquals(WebView_Details.class.getName(), video.getComponent().getClassName());
        assertEquals("视频播放", video.getStringExtra("data"));
        assertEquals(backend.url() + "/page/kick", video.getStringExtra("url"));
        row(list, 2).findViewById(R.id.iv_pic1).performClick();
        assertEquals("音频播放", waitForStarted(a).getStringExtra("data"));

        // publish a picture entry from the header
        list.getAdapter().getView(0, null, list).findViewById(R.id.rel_fabu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pic).performClick();
        Intent publish = waitForStarted(a);
        assertEquals("1", publish.getStringExtra("type"));
        MainActivity_picture p = follow(publish);
        type(p, R.id.et_content, "今天的B超");
        click(p, R.id.tv_add_pic);
        Intent picker = shadowOf(p).getNextStartedActivityForResult().intent;
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.jpg");
        Files.write(f.toPath(), "b".getBytes(StandardCharsets.UTF_8));
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        click(p, R.id.txt_right);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("今天的B超", rowText(list, 1, R.id.tv_title));
        assertEquals("今天", rowText(list, 1, R.id.tv_day));

        // delete the picture entry of 3月8日 by long press
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 4), 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertFalse(backend.db().getAsJsonObject("album").has("1"));
        assertEquals("给宝宝唱的歌", rowText(list, 3, R.id.tv_title));
    }

    @Test
    public void todayOnlyWhenMonthAndDayAreToday() {
        Calendar now = Calendar.getInstance();
        // the picture entry falls on today's day of another month
        backend.db().getAsJsonObject("album").getAsJsonObject("1").addProperty("month", String.valueOf((now.get(Calendar.MONTH) + 1) % 12 + 1));
        backend.db().getAsJsonObject("album").getAsJsonObject("1").addProperty("day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
        MyGroupActivity a = album();
        ListView list = a.findViewById(R.id.listView_quznzi);
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), rowText(list, 3, R.id.tv_day));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.tv_mouth).getVisibility());
    }

    @Test
    public void friendGroupCommentPraiseAndPublish() {
        Dapplication.userId = "1";
        backend.db().add("friends", JsonParser.parseString("[{\"uid\": \"1\", \"fid\": \"2\"}]"));
        MyFriendGroupActivity a = start(MyFriendGroupActivity.class);
        ListView list = a.findViewById(R.id.listView_friend);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6); // header, 4 entries, footer
        View header = row(list, 0);
        waitFor(() -> ((ImageView) header.findViewById(R.id.userheader)).getDrawable() instanceof BitmapDrawable);
        assertEquals("小美", ((TextView) header.findViewById(R.id.username)).getText().toString());
        // the newest entry is the one of the person I follow
        assertEquals("新用户", rowText(list, 1, R.id.tv_use_name));
        assertEquals("待产包准备好了", rowText(list, 1, R.id.tv_content));

        row(list, 1).findViewById(R.id.tv_comment).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.articleReplyBox).getVisibility());
        type(a, R.id.articleEdit, "准备得真齐全");
        click(a, R.id.articleBut);
        waitFor(() -> row(list, 1).findViewById(R.id.commentBox).getVisibility() == View.VISIBLE);
        ListView comments = row(list, 1).findViewById(R.id.circle_comment_list);
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("小美：", ((TextView) comment.findViewById(R.id.tv_reply_user)).getText().toString());
        assertEquals("准备得真齐全", ((TextView) comment.findViewById(R.id.tv_reply_content)).getText().toString());

        row(list, 2).findViewById(R.id.tv_parise).performClick();
        waitFor(() -> "小美".equals(rowText(list, 2, R.id.tv_name)));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.lin_praise).getVisibility());

        click(a, R.id.img_right21);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pic).performClick();
        Intent publish = waitForStarted(a);
        assertEquals(MainActivity_picture.class.getName(), publish.getComponent().getClassName());
        assertEquals("1", publish.getStringExtra("type"));
    }

    @Test
    public void peopleIFollowFromAlbumMenu() {
        Dapplication.userId = "1";
        // follow the author of a post
        TianziDetails1Activity post = start(TianziDetails1Activity.class, new Intent().putExtra("pcode", "2"));
        waitFor(() -> post.findViewById(R.id.tv_foucus).getVisibility() == View.VISIBLE);
        click(post, R.id.tv_foucus);
        waitFor(() -> post.findViewById(R.id.tv_foucus1).getVisibility() == View.VISIBLE);
        MyGroupActivity a = album();
        click(a, R.id.img_right21);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.lin_jubao).performClick();
        Friend_InfoActivity f = follow(waitForStarted(a));
        ListView list = f.findViewById(R.id.listView_friend);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("新用户", rowText(list, 0, R.id.tv_name));
        assertEquals("我的关注", text(f, R.id.txt_center));
    }

    @Test
    public void emptyCommentAndGoneEntryRefused() {
        Dapplication.userId = "1";
        MyFriendGroupActivity f = start(MyFriendGroupActivity.class);
        ListView feed = f.findViewById(R.id.listView_friend);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 5); // my 3 entries
        row(feed, 1).findViewById(R.id.tv_comment).performClick();
        click(f, R.id.articleBut);
        settle();
        assertTrue(!backend.db().has("album_comment") || backend.db().getAsJsonObject("album_comment").size() == 0);
        assertEquals(View.VISIBLE, f.findViewById(R.id.articleReplyBox).getVisibility());

        MyGroupActivity a = album();
        ListView list = a.findViewById(R.id.listView_quznzi);
        backend.db().getAsJsonObject("album").remove("1"); // deleted meanwhile elsewhere
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除失败");
        assertEquals(5, list.getAdapter().getCount());
    }
}

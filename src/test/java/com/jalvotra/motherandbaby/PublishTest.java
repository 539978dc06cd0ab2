/*
 * Publishes through the picture, voice, video and text composer screens, then reads the result
 * back from the backend's list endpoints. The extras built by publishIntent choose where a post
 * goes: type "3" goes into the circle list whose cat_id is the doctorid, type "2" into the advice
 * list, and type "1" into the user's album. Attachments are supplied by answering the picker or
 * camera intent with a small file whose bytes are its own name. Fetching an uploaded URL and
 * comparing the result to that name proves the upload arrived intact.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.king.photo.activity.MainActivity_picture;
import com.king.photo.activity.MainActivity_video;
import com.king.photo.activity.MainActivity_voice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PublishTest extends AppTestBase {

    private Intent publishIntent(String type, String doctorid) {
        // Setting the user here is a side effect that every test relies on, since all five publish
        // through this helper as user "1".
        Dapplication.userId = "1";
        return new Intent().putExtra("type", type).putExtra("doctorid", doctorid);
    }

    /** Taps the button, answers the picker (or camera) it opens with a small file; returns the picker's intent. */
    private Intent pick(Activity a, int button, String name) throws IOException {
        click(a, button);
        // The tap must start an activity for result. Its intent is answered below and also
        // returned, so callers can check its action.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // A RESULT_OK reply carrying the file's Uri is what the screen receives as the chosen
        // attachment.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return picker;
    }

    private void publish(Activity a) {
        click(a, R.id.txt_right);
        // Waits for the success toast, then requires the composer to have closed itself.
        waitForToast("发布成功");
        assertTrue(a.isFinishing());
    }

    /** The first row that the stand-in's list endpoint answers. */
    private JsonObject first(String query) throws IOException {
        // The reply must be an object holding a data array; if the array is empty, get(0) throws.
        JsonArray data = JsonParser.parseString(fetch(backend.url() + "/td_muying/?m=appface&" + query))
                .getAsJsonObject().getAsJsonArray("data");
        return data.get(0).getAsJsonObject();
    }

    @Test
    public void postWithPicturesIntoCircle() throws IOException {
        // Empty title and content extras start the form blank, and the fields are then filled by
        // typing.
        MainActivity_picture a = start(MainActivity_picture.class, publishIntent("3", "7").putExtra("title", "").putExtra("content", ""));
        type(a, R.id.et_title, "孕期饮食");
        type(a, R.id.et_content, "大家都吃什么");
        assertEquals(Intent.ACTION_GET_CONTENT, pick(a, R.id.tv_add_pic, "a.jpg").getAction());
        pick(a, R.id.tv_add_pic, "b.jpg");
        publish(a);
        // searchfor%5Bcat_id%5D is the URL-encoded form of searchfor[cat_id], so the list is
        // filtered to circle 7, the doctorid passed in.
        JsonObject post = first("c=bbs&a=plist&searchfor%5Bcat_id%5D=7&page=1&num=10");
        assertEquals("孕期饮食", post.get("title").getAsString());
        assertEquals("1", post.getAsJsonObject("uinfo").get("uid").getAsString());
        JsonArray pics = post.getAsJsonArray("pic_arr");
        assertEquals(2, pics.size());
        // Joining both fetches also checks the order: a.jpg's bytes must belong to the first
        // picture.
        assertEquals("a.jpg" + "b.jpg", fetch(pics.get(0).getAsString()) + fetch(pics.get(1).getAsString()));
    }

    @Test
    public void questionWithPictureToDoctor() throws IOException {
        MainActivity_picture a = start(MainActivity_picture.class, publishIntent("2", "5"));
        type(a, R.id.et_title, "胎动少");
        pick(a, R.id.tv_add_pic, "scan.jpg");
        publish(a);
        JsonObject q = first("c=advice&a=plist&page=1");
        assertEquals("5", q.get("doctorid").getAsString());
        assertEquals("胎动少", q.get("title").getAsString());
        assertEquals("scan.jpg", fetch(q.getAsJsonArray("pic_arr").get(0).getAsString()));
    }

    @Test
    public void albumEntryWithVoice() throws IOException {
        // Recording needs RECORD_AUDIO, so the permission is granted before the screen starts and
        // the first tap can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity_voice a = start(MainActivity_voice.class, publishIntent("1", null));
        click(a, R.id.tv_record);
        // The first tap starts recording and relabels the button; the second tap stops it.
        assertEquals("停止录音", text(a, R.id.tv_record));
        click(a, R.id.tv_record);
        // the shadowed MediaRecorder writes nothing: write the file where the device would
        Files.write(new File(a.recorder.getPath()).toPath(), "amr".getBytes(StandardCharsets.UTF_8));
        publish(a);
        JsonObject entry = first("c=album&a=mylist&uid=1&page=1&num=5");
        assertEquals("amr", fetch(entry.get("audio").getAsString()));
        // A voice entry gives the same address both as audio and as url.
        assertEquals(entry.get("audio"), entry.get("url"));
    }

    @Test
    public void albumEntryWithVideo() throws IOException {
        MainActivity_video a = start(MainActivity_video.class, publishIntent("1", null));
        type(a, R.id.et_content, "第一次胎动");
        // The video comes from the camera intent rather than the content picker.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, pick(a, R.id.tv_take_video, "v.mp4").getAction());
        publish(a);
        JsonObject entry = first("c=album&a=mylist&uid=1&page=1&num=5");
        assertEquals("第一次胎动", entry.get("content").getAsString());
        assertEquals("v.mp4", fetch(entry.get("video").getAsString()));
    }

    @Test
    public void emptyRefusedThenTextOnlySent() throws IOException {
        com.king.photo.activity.MainActivity a = start(com.king.photo.activity.MainActivity.class, publishIntent("2", "5"));
        // Sending with neither text nor an attachment is refused with a toast, and the screen
        // stays open.
        click(a, R.id.txt_right);
        assertEquals("请输入内容或添加附件", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        type(a, R.id.et_content, "请问孕晚期能运动吗");
        publish(a);
        // Text alone is enough to publish, and the advice list returns it as content.
        assertEquals("请问孕晚期能运动吗", first("c=advice&a=plist").get("content").getAsString());
    }
}

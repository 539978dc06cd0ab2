/*
 * Base publishing screen. It reads type, doctorid and an optional title and content from the
 * launching intent, and on the title bar's right button it posts the text to an endpoint chosen by
 * type. Subclasses supply their layout through layoutId and their attachments through hooks:
 * startForResult launches a picker, onActivityResult copies the picked item into the cache
 * directory and passes the file to attach, hasAttachment lets publish accept empty text, and
 * addFiles puts the files into the request. A reply with rcode 0 shows a toast, may broadcast a
 * refresh, sets RESULT_OK and finishes; any other rcode shows the server's msg.
 */
package com.king.photo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 发布文字：type "1" 我的相册(album)，"2" 向医生 doctorid 提问(advice)，"3" 在圈子 doctorid(cat_id) 发帖(bbs)。
 * 图片、视频、语音的发布页在此基础上各加自己的附件。
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code shared by every picker this screen or a subclass starts.
     */
    private static final int PICK = 1;
    protected String type, doctorid;
    protected EditText et_title, et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId runs here, before a subclass's own onCreate body, so an override must not
        // depend on state that body sets.
        setContentView(layoutId());
        type = getIntent().getStringExtra("type");
        doctorid = getIntent().getStringExtra("doctorid");
        // Types 2 and 3 get their own titles; any other value, including a missing type, gets the
        // default title.
        TitleUtil title = new TitleUtil(this).setTitle("2".equals(type) ? "咨询医生" : "3".equals(type) ? "发帖" : "记录")
                .setRightTxt("发布");
        title.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // These views are looked up in whatever layout layoutId returned, so every publishing
        // layout must contain et_title and et_content.
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        // 相册没有标题
        et_title.setVisibility("1".equals(type) ? View.GONE : View.VISIBLE);
        // Text passed in the intent prefills the fields; absent extras leave them empty.
        if (getIntent().getStringExtra("title") != null) {
            et_title.setText(getIntent().getStringExtra("title"));
        }
        if (getIntent().getStringExtra("content") != null) {
            et_content.setText(getIntent().getStringExtra("content"));
        }
    }

    protected int layoutId() {
        return R.layout.activity_publish;
    }

    /** 是否已有附件 */
    protected boolean hasAttachment() {
        return false;
    }

    /** 附件加入请求 */
    protected void addFiles(RequestParams params) {
    }

    /** 打开选择图片/视频或拍摄的应用，选到的内容交给 attach */
    protected void startForResult(Intent intent) {
        // When no app can handle the intent, a toast is shown instead of letting the exception
        // escape.
        try {
            startActivityForResult(intent, PICK);
        } catch (ActivityNotFoundException e) {
            T.showShort(getApplicationContext(), "没有可用的应用");
        }
    }

    /** 选到的内容（已复制到缓存目录） */
    protected void attach(File file) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a data URI are ignored.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A failed copy has already shown its own toast, so nothing is attached.
            File file = copyToCache(data.getData());
            if (file != null) {
                attach(file);
            }
        }
    }

    /** 把选到的内容复制到缓存目录，以便上传；失败返回 null */
    private File copyToCache(Uri uri) {
        // The extension comes from the content type first, e.g. image/jpeg gives jpg, and
        // otherwise from the URI text; with neither, the temp file gets no extension.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        try {
            // createTempFile always creates a new file with a unique name between prefix and
            // suffix, so repeated picks do not overwrite each other.
            File file = File.createTempFile("fabu_", TextUtils.isEmpty(ext) ? "" : "." + ext, getCacheDir());
            // try-with-resources closes both streams even when the copy fails midway, and any
            // IOException or RuntimeException ends in the failure toast and a null result.
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            T.showShort(getApplicationContext(), "读取文件失败");
            return null;
        }
    }

    private void publish() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // Publishing is refused before any request when the title, the content and the attachments
        // are all empty; whitespace-only text counts as empty because of the trim.
        if (title.isEmpty() && content.isEmpty() && !hasAttachment()) {
            T.showShort(getApplicationContext(), "请输入内容或添加附件");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("content", content);
        // Type 1 and any unrecognised type post to album without a title; type 2 adds title and
        // doctorid for advice, and type 3 sends doctorid as cat_id for bbs.
        String c = "album";
        if ("2".equals(type)) {
            c = "advice";
            params.addBodyParameter("title", title);
            params.addBodyParameter("doctorid", doctorid);
        } else if ("3".equals(type)) {
            c = "bbs";
            params.addBodyParameter("title", title);
            params.addBodyParameter("cat_id", doctorid);
        }
        // Subclass files are added after all the text fields.
        addFiles(params);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.motherbaby.example/td_muying/?m=appface&c=" + c + "&a=pub", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);
                    // Only rcode 0 counts as success, and optInt also yields 0 when rcode is
                    // missing.
                    if (jobj.optInt("rcode") == 0) {
                        T.showShort(getApplicationContext(), "发布成功");
                        // 相册和帖子列表收到广播后刷新
                        if ("1".equals(type)) {
                            sendBroadcast(new Intent("com.cj.fresh_friend_Group_Broadcastreceiver"));
                        } else if ("3".equals(type)) {
                            sendBroadcast(new Intent("com.cj.fresh_tianzi_Broadcastreceiver"));
                        }
                        // A screen that started this one for a result learns that a post was made.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        T.showShort(getApplicationContext(), jobj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every transport failure gets the same toast, and the typed text stays in place
                // for another try.
                T.showShort(getApplicationContext(), "网络异常");
            }
        });
    }
}

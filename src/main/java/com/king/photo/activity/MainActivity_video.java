/*
 * Adds one video to the base publish screen, either picked from the gallery or recorded with a
 * camera app. Both paths go through startForResult, so the result reaches attach as a cached copy,
 * and addFiles sends it as the video field.
 */
package com.king.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * 发布文字和一段视频（从系统相册选取或用相机拍摄）
 */
public class MainActivity_video extends MainActivity {
    private File video;
    private TextView tv_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_video = (TextView) findViewById(R.id.tv_video);
        findViewById(R.id.tv_pick_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startForResult(intent);
            }
        });
        findViewById(R.id.tv_take_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording uses the same request code, so a recorded clip takes the same copy
                // path as a picked one.
                startForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_publish_video;
    }

    @Override
    protected void attach(File file) {
        // A new pick replaces the previous video. The label shows its size in whole kilobytes;
        // e.g. 1,536,000 bytes gives 1500KB.
        video = file;
        tv_video.setText("已添加视频（" + file.length() / 1024 + "KB）");
    }

    @Override
    protected boolean hasAttachment() {
        return video != null;
    }

    @Override
    protected void addFiles(RequestParams params) {
        if (video != null) {
            params.addBodyParameter("video", video);
        }
    }
}

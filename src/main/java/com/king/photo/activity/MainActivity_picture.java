/*
 * Adds up to nine pictures to the base publish screen. The add button opens an image picker
 * through startForResult, each picked image arrives in attach as a cached file that is kept in
 * pics and shown as a thumbnail, and addFiles sends them as pic0, pic1 and so on. Any picture
 * counts as an attachment, so the text may stay empty.
 */
package com.king.photo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.bean.T;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布文字和图片（最多9张，从系统相册选取）
 */
public class MainActivity_picture extends MainActivity {
    /**
     * Pick order is kept, and it sets the index in each pic field name.
     */
    private final List<File> pics = new ArrayList<File>();
    private LinearLayout lin_pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lin_pics = (LinearLayout) findViewById(R.id.lin_pics);
        findViewById(R.id.tv_add_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the picker opens, and each pick adds one file, so
                // the list stops at nine.
                if (pics.size() >= 9) {
                    T.showShort(getApplicationContext(), "最多选择9张图片");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startForResult(intent);
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_publish_picture;
    }

    @Override
    protected void attach(File file) {
        pics.add(file);
        ImageView iv = new ImageView(this);
        // Thumbnails are 80dp squares converted to pixels; e.g. density 2.0 gives 160 px.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at a quarter of the width and height, a sixteenth of the pixels, keeps the
        // thumbnail small in memory.
        options.inSampleSize = 4;
        iv.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
        lin_pics.addView(iv);
    }

    @Override
    protected boolean hasAttachment() {
        return !pics.isEmpty();
    }

    @Override
    protected void addFiles(RequestParams params) {
        for (int i = 0; i < pics.size(); i++) {
            params.addBodyParameter("pic" + i, pics.get(i));
        }
    }
}

/*
 * Adds one voice recording to the base publish screen, toggled by a single button. The first press
 * checks the record-audio permission and starts VoiceRecorder, and the second press stops it and
 * keeps the recorded file as the attachment. While recording, the recorder reports volume through
 * the handler. onDestroy discards a recording still in progress, and the file is sent as the audio
 * field only if it still exists.
 */
package com.king.photo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.VoiceRecorder;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * 发布文字和一段录音：按一下开始录音，再按一下停止
 */
public class MainActivity_voice extends MainActivity {
    public VoiceRecorder recorder;
    private File voice;
    private TextView tv_record, tv_voice;

    // 录音时每100毫秒收到一次音量
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Volume messages that arrive after recording has stopped are ignored, so they do not
            // overwrite the duration text.
            if (recorder.isRecorder()) {
                tv_voice.setText("正在录音，音量 " + msg.what);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recorder = new VoiceRecorder(handler);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while recording stops it; stopRecord returns the length in seconds, and
                // the file path is read after it.
                if (recorder.isRecorder()) {
                    int second = recorder.stopRecord();
                    voice = new File(recorder.getPath());
                    tv_record.setText("重新录音");
                    tv_voice.setText("录音 " + second + " 秒");
                    return;
                }
                if (ContextCompat.checkSelfPermission(MainActivity_voice.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without permission, the press only asks for it; recording starts on a later
                    // press once it is granted.
                    ActivityCompat.requestPermissions(MainActivity_voice.this, new String[]{
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }
                try {
                    recorder.startRecord("fabu_" + System.currentTimeMillis());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // A failed start is discarded and reported, and the button stays ready for
                    // another press.
                    recorder.discardRecording();
                    T.showShort(getApplicationContext(), "录音失败");
                    return;
                }
                // Starting a new recording drops the previous one, so publish never sends a
                // recording that is still in progress.
                voice = null;
                tv_record.setText("停止录音");
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_publish_voice;
    }

    @Override
    protected void onDestroy() {
        if (recorder.isRecorder()) {
            recorder.discardRecording();
        }
        super.onDestroy();
    }

    @Override
    protected boolean hasAttachment() {
        // The exists check means a file removed after recording no longer counts as an attachment.
        return voice != null && voice.exists();
    }

    @Override
    protected void addFiles(RequestParams params) {
        if (hasAttachment()) {
            params.addBodyParameter("audio", voice);
        }
    }
}

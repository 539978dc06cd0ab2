/*
 * Records microphone audio to a file under external storage and, while recording, samples the
 * input level every 100 ms and posts it to a Handler. startRecord configures and starts the
 * MediaRecorder and the sampling task. stopRecord or discardRecording stops both, releases the
 * recorder and sets it to null, and startRecord creates a new one when it is null. The recording
 * flag is static, so every instance shares it.
 */
package com.jalvotra.motherandbaby.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {

    private static final String PROJECT = "/baoma/voice";

    private static final String FORMAT = ".amr";// 每个音频格式设定为.amr;

    private MediaRecorder mRecorder;

    private String voiceFilePath;

    private String voiceFileName;

    private long mStartTime = 0;

    public static boolean isRecorder = false;

    /**
     * One Timer serves every recording; stopping or discarding cancels only the current task.
     */
    Timer timer = new Timer();

    TimerTask task;

    private Handler handler;

    public VoiceRecorder() {

    }

    /**
     * Only this constructor sets the handler that the sampling task posts to.
     */
    public VoiceRecorder(Handler handler) {
        super();
        this.handler = handler;
        initRecorder();
    }

    public void initRecorder() {
        mRecorder = new MediaRecorder();
    }

    /**
     * 开始录音
     */
    public void startRecord(String name) {
        /* ①Initial：实例化MediaRecorder对象 */
        if (mRecorder == null) {
            initRecorder();
        }
        // For name "abc" the path becomes the external storage root plus /baoma/voice/abc.amr, and
        // voiceFileName becomes "abc.amr".
        voiceFilePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + PROJECT;
        voiceFilePath += "/" + name + FORMAT;
        voiceFileName = name + FORMAT;

        File file = new File(voiceFilePath);
        File targetFile = file.getParentFile();
        // Creates the folder chain on first use so the recorder can open the output file.
        if (!targetFile.exists()) {
            targetFile.mkdirs();// 创建文件夹
        }
        /*
         * ②setAudioSource/setVedioSource
		 */
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
        /*
         * ②设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default THREE_GPP(3gp格式
         * ，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB)
         */
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(voiceFilePath);
        /*
         * ②设置音频文件的编码：AAC/AMR_NB/AMR_MB/Default 声音的（波形）的采样
         */
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // prepare must come after source, format, output file and encoder are set; a failure here
        // is only printed, and start is still called.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRecorder.start();// 开始录制
        isRecorder = true;
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // The amplitude is scaled and then cast, so a peak of 5400 gives 2.0 and
                // message.what becomes 2.
                message.what = (int) getAmplitude();
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 100, 100);// 采样计时器
        mStartTime = System.currentTimeMillis();
        Log.e("录音开始", "执行");

    }

    /**
     * 停止录音
     */
    public synchronized int stopRecord() {
        int second = 0;
        if (mRecorder != null) {

            // If stop throws, the recorder is set to null, so release below is skipped.
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                mRecorder = null;
            }
            if (mRecorder != null) {
                mRecorder.release();// 释放资源
            }
            mRecorder = null;
            if (timer != null && task != null) {
                task.cancel();
                task = null;
            }
            isRecorder = false;


            // Gives elapsed whole seconds, truncated, so a recording of 2500 ms returns 2; returns
            // 0 when no recorder was active.
            second = (int) (System.currentTimeMillis() - mStartTime) / 1000;

        }
        return second;
    }

    /**
     * 放弃录制的录音
     */
    public synchronized void discardRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                mRecorder = null;
            }
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
            isRecorder = false;
            if (timer != null && task != null) {
                task.cancel();
                task = null;
            }
            // Deletes the partial file, so a discarded recording leaves no file behind.
            File file = new File(voiceFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // 返回文件名
    public String getName() {
        return voiceFileName;
    }

    // 返回文件绝对路径
    public String getPath() {
        return voiceFilePath;
    }

    // 是否正在录音
    public boolean isRecorder() {
        return isRecorder;
    }

    // 获取音频振幅
    public synchronized double getAmplitude() {
        // getMaxAmplitude reports the peak since its previous call, so each 100 ms sample covers
        // only the interval since the last one.
        if (mRecorder != null)
            return (mRecorder.getMaxAmplitude() / 2700.0);
        else
            return 0;
    }
}

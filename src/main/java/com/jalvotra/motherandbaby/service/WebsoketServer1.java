/*
 * Runs a sticky Android service that holds one WebSocket chat connection and republishes what the
 * server pushes as EventBus events. Starting the service calls connectServer. Its handler sends a
 * login frame on open, parses text frames as JSON, and calls connectServer again when the close
 * code is 3. Chat frames of type "send" become ChatMessage objects under event code 17, and system
 * content goes out under code 18. The static wsC and sendMessage let other code send chat frames
 * over the same socket, and setAlarmParams fits a Notification's sound, vibration and lights to
 * the ringer mode and a stored preference.
 */
package com.jalvotra.motherandbaby.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.ChatMessage;
import com.jalvotra.motherandbaby.bean.EventForBus;
import com.jalvotra.motherandbaby.utils.SPUtils;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket服务器
 */
public class WebsoketServer1 extends Service {
    /**
     * Read each time connectServer runs, including on reconnect, so a new value takes effect only
     * at the next connection attempt.
     */
    public static String wsUrl = "ws://im.example:9099";
    public static WebSocketConnection wsC = new WebSocketConnection();
    private NotificationManager mNotifMan;
    private static final int NOTIF_CONNECTED = 0;
    public static String NOTIF_TITLE = "通知";
    private Context context;
    /**
     * Reconnects from onClose come back through this method, passing the same static wsC a new
     * handler each time.
     */
    public void connectServer() {
        try {
            wsC.connect(wsUrl, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    // The org.json parser accepts these unquoted keys and values. Parsing and then
                    // calling toString turns the text into standard quoted JSON before it is sent.
                    String login = "{type:login,uid:td_waimai_" + Dapplication.userId
                            + ",pwd:PASSWORD_PLACEHOLDER,echo:1}";
                    try {
                        JSONObject jsonObject = new JSONObject(login);
                        wsC.sendTextMessage(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d("main", "data" + payload);
                    if (payload != null && !payload.equals("")) {
                        try {
                            JSONObject jsb = new JSONObject(payload);
                            // optString gives an empty string when "type" is missing, and an empty
                            // string matches none of the branches, so such frames are ignored.
                            String mtype = jsb.optString("type");
                            // Each media msg_type maps to a ChatMessage kind from 0 to 4. For
                            // example, "image" with msg_data "u" posts EventForBus(17, new
                            // ChatMessage(INPUT, "u", "", 1)). fid and tid are read but not passed
                            // on.
                            if (PUSH_MESSAGE.equals(mtype)) {
                                String fid = jsb.optString("fid");
                                String tid = jsb.optString("tid");
                                String type = jsb.optString("msg_type");
                                Log.d("type", type);
                                ChatMessage data = null;
                                if (TextUtils.equals("text", type)) {
                                    String msg_data = jsb.optString("msg_data");
                                    data = new ChatMessage(
                                            ChatMessage.Direct.INPUT, msg_data,
                                            "", 0);
                                    EventBus.getDefault().post(new EventForBus(17, data));
                                } else if (TextUtils.equals("image", type)) {
                                    String msg_data = jsb.optString("msg_data");
                                    data = new ChatMessage(
                                            ChatMessage.Direct.INPUT, msg_data,
                                            "", 1);
                                    EventBus.getDefault().post(new EventForBus(17, data));
                                } else if (TextUtils.equals("location", type)) {
                                    String msg_data = jsb.optString("msg_data");
                                    data = new ChatMessage(
                                            ChatMessage.Direct.INPUT, msg_data,
                                            "", 2);
                                    EventBus.getDefault().post(new EventForBus(17, data));
                                } else if (TextUtils.equals("voice", type)) {
                                    String msg_data = jsb.optString("msg_data");
                                    data = new ChatMessage(
                                            ChatMessage.Direct.INPUT, msg_data,
                                            "", 3);
                                    EventBus.getDefault().post(new EventForBus(17, data));
                                } else if (TextUtils.equals("video", type)) {
                                    String msg_data = jsb.optString("msg_data");
                                    data = new ChatMessage(
                                            ChatMessage.Direct.INPUT, msg_data,
                                            "", 4);
                                    EventBus.getDefault().post(new EventForBus(17, data));
                                } else if (TextUtils.equals("sys", type)) {
                                    // For this msg_type, msg_data must be an object holding an ext
                                    // object. Only ext.content travels on, as EventForBus(18,
                                    // content).
                                    JSONObject msg_object = jsb
                                            .optJSONObject("msg_data");
                                    JSONObject extJsonobj = msg_object
                                            .optJSONObject("ext");
                                    String target = extJsonobj
                                            .optString("target");
                                    String content = extJsonobj
                                            .optString("content");
                                    EventBus.getDefault().post(new EventForBus(18, content));
                                }
                            } else if (ROBOT_MESSAGE.equals(mtype)) {
                                // This branch is chosen by the top-level type "sys", not by
                                // msg_type, and it takes its text from the msg field.
                                String msg = jsb.optString("msg");
                                ChatMessage data = new ChatMessage(
                                        ChatMessage.Direct.INPUT, msg, "",
                                        0);
                            } else if (SEND_PUSH.equals("mtype")) {

                            }
                        } catch (JSONException e) {
                            // A frame that is not valid JSON stops here with a printed trace. The
                            // connection and later frames are not affected.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    if (code == 3) {// 连接断开才重连；主动断开(1)或连不上(2)不重连
                        connectServer();
                    }
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("main", "onStartCommand() executed");
        // This must be set before setAlarmParams runs, because its preference check reads this
        // field.
        context = this;
        // Every start request calls connectServer, even when wsC is already connected.
        connectServer();
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding. Other code reaches the socket through the static members
        // instead.
        return null;
    }
    @Override
    public void onDestroy() {
        // Only an open socket is closed here, and by the onClose rule a deliberate close does not
        // reconnect.
        if (wsC.isConnected()) {
            wsC.disconnect();
        }
        super.onDestroy();
    }

    /**
     * "send" is both the top-level type matched for incoming chat frames and the type sendMessage
     * writes.
     */
    private static final String PUSH_MESSAGE = "send";
    private static final String ROBOT_MESSAGE = "sys";
    private static final String SEND_PUSH = "send_push_device";
    SimpleDateFormat format = new SimpleDateFormat("MM-dd  HH:mm", Locale.getDefault());



    /**
     * Static, so it needs no service instance and writes through the shared wsC. The fid and tid
     * values are the user ids with the td_waimai_ prefix, as in the login frame. msg_type and
     * msg_data carry secType and megData unchanged, so the receiving side picks a kind from
     * secType, such as text or voice.
     */
    public static void sendMessage(String targetuId, String secType, String megData) {

        try {
            JSONObject messageJson = new JSONObject();
            messageJson.put("type", "send");
            messageJson.put("fid", "td_waimai_" + Dapplication.userId);
            // 消息来源
            messageJson.put("tid", "td_waimai_" + targetuId);
            // 消息方
            messageJson.put("msg_type", secType);
            // 消息类型
            messageJson.put("msg_data", megData);
            // 消息内容
            messageJson.put("echo", "1");
            // 返回标识
            wsC.sendTextMessage(messageJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 根据铃声模式设置通知的声音和震动
    private void setAlarmParams(Notification notification) {
        // The silent mode clears both sound and vibration, and the vibrate mode clears the sound
        // and adds DEFAULT_VIBRATE.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:// 静音情况下
                notification.sound = null;
                notification.vibrate = null;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:// 震动情况下
                notification.sound = null;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:// 正常情况下
                // A missing sp_tongzhi entry gives both default sound and default vibration. A
                // stored entry switches to the two flag reads below.
                if (!SPUtils.contains(context, "sp_tongzhi")) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    boolean ring = (boolean) SPUtils.get(this, "sp_tongzhi", true);
                    if (ring) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    } else {
                        notification.sound = null;
                    }
                    // This reads the same key as ring, also with a default of true. A false value
                    // clears vibrate. A true value defers to the system ringer vibrate setting.
                    boolean vibrate = (boolean) SPUtils.get(this, "sp_tongzhi", true);
                    if (!vibrate) {
                        notification.vibrate = null;
                    } else {
                        // Both OFF and ONLY_SILENT clear vibrate here, because ONLY_SILENT
                        // vibrates only when the phone is silenced.
                        if (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
                            notification.vibrate = null;
                        } else if (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
                            notification.vibrate = null;
                        } else {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                    }
                }
                // FLAG_SHOW_LIGHTS is set only in normal mode, whichever preference path was taken
                // above.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                break;
        }
    }
}

/*
 * Immutable chat message whose four public final fields are set once in the constructor; Direct
 * has a single value, INPUT.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 聊天消息：kind 0 文字、1 图片、2 位置、3 语音、4 视频
 */
public class ChatMessage {
    public enum Direct {
        INPUT
    }

    public final Direct direct;
    public final String msg;
    public final String extra;
    public final int kind;

    public ChatMessage(Direct direct, String msg, String extra, int kind) {
        this.direct = direct;
        this.msg = msg;
        this.extra = extra;
        this.kind = kind;
    }
}

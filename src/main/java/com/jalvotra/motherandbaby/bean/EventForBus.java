/*
 * Immutable event pair: what picks the kind and data carries the payload, so receivers must check
 * what before casting data.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * EventBus 事件：what 17 为聊天消息（ChatMessage），18 为系统消息内容（String）
 */
public class EventForBus {
    public final int what;
    public final Object data;

    public EventForBus(int what, Object data) {
        this.what = what;
        this.data = data;
    }
}

/*
 * Read-only record of one message: id, title, code, type, read state, text and time, all strings.
 * Nothing here assigns them, so getters return null until the object is filled.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 消息（user_information/plist 的一条）：type 为 check / suggest / common，state "0" 为未读
 */
public class Messages {
    private String id;
    private String title;
    private String code;
    private String type;
    private String state;
    private String text;
    /**
     * Time kept as an unparsed string.
     */
    private String regtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public String getRegtime() {
        return regtime;
    }
}

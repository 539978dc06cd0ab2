package com.jalvotra.motherandbaby.bean;

/**
 * 一条评论
 */
public class Comment_List {

    private String id;
    private String code;
    private String uid;
    private String username;
    private String face;
    private String comment;
    private String time;
    private String praisenum;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getFace() {
        return face;
    }

    public String getComment() {
        return comment;
    }

    public String getTime() {
        return time;
    }

    public String getPraisenum() {
        return praisenum;
    }
}

/*
 * Read-only holder of one comment, shared by article and post comment lists: who wrote it (uid,
 * username, face), the text, its time and its praise count. Every field is a String, so time and
 * praisenum need parsing before any arithmetic.
 */
package com.jalvotra.motherandbaby.bean;

/** One comment on an article (c=article_comment&a=plist / mylist) or a post (c=bbs_replay&a=plist). */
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

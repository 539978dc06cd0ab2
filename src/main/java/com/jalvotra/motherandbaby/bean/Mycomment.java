package com.jalvotra.motherandbaby.bean;

/** One of my comments on a post (bbs_replay/mylist): the comment's code, and its post's pcode, title and circle. */
public class Mycomment {
    private String id;
    private String code;
    private String pcode;
    private String title;
    private String quanzi;
    private String regtime;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getPcode() {
        return pcode;
    }

    public String getTitle() {
        return title;
    }

    public String getQuanzi() {
        return quanzi;
    }

    public String getRegtime() {
        return regtime;
    }
}

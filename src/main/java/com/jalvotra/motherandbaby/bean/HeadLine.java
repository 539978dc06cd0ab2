/*
 * Read-only holder for one article row: id, title, summary text, full content, comment count and
 * picture list. Nothing in the class assigns the fields, so each getter returns null until the
 * object is filled.
 */
package com.jalvotra.motherandbaby.bean;

import java.util.List;

/** One article of a list or search result (c=search, c=article&a=plist). */
public class HeadLine {
    private String id;
    /**
     * Picture addresses as strings; the list is null until set, so check it before iterating.
     */
    private List<String> pic_arr;
    private String commentnum;
    private String title;
    private String mdesc;
    private String content;

    public String getId() {
        return id;
    }

    public List<String> getPic_arr() {
        return pic_arr;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public String getTitle() {
        return title;
    }

    public String getMdesc() {
        return mdesc;
    }

    public String getContent() {
        return content;
    }
}

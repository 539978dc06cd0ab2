/*
 * Read-only holder of one collected article: its id and category id, title, short description,
 * comment count and pictures, all as strings or lists of strings.
 */
package com.jalvotra.motherandbaby.bean;

import java.util.List;

/** One collected article (article/collectlist). */
public class Collect_List {
    private String id;
    private String cat_id;
    private String title;
    private String mdesc;
    private String commentnum;
    private List<String> pic_arr;

    public String getId() {
        return id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getTitle() {
        return title;
    }

    public String getMdesc() {
        return mdesc;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public List<String> getPic_arr() {
        return pic_arr;
    }
}

/*
 * Read-only holder of a full question: its text, page url, picture list and asker, where the asker
 * reuses Ask_List.Uinfo instead of a type of its own.
 */
package com.jalvotra.motherandbaby.bean;

import java.util.List;

/** One question in full, as c=advice&a=pinfo returns it. */
public class AskInfo_Details {
    private String content;
    private String url;
    private List<String> pic_arr;
    private Ask_List.Uinfo uinfo;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getPic_arr() {
        return pic_arr;
    }

    public Ask_List.Uinfo getUinfo() {
        return uinfo;
    }
}

/*
 * Read-only record of one album entry: code, text, time, month and day, picture list, video, audio
 * and a link. Nothing here gives defaults, so a media field that was not filled reads null.
 */
package com.jalvotra.motherandbaby.bean;

import java.util.List;

/** One entry of my album (album/mylist); month and day are the publishing date, regtime in seconds. */
public class Picture_list {
    private String pcode;
    private String content;
    private String regtime;
    private String month;
    private String day;
    /**
     * Null until set, not an empty list, so check it before iterating.
     */
    private List<String> pic_arr;
    /**
     * Video and audio are single strings, one of each at most per entry.
     */
    private String video;
    private String audio;
    private String url;

    public String getPcode() {
        return pcode;
    }

    public String getContent() {
        return content;
    }

    public String getRegtime() {
        return regtime;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public List<String> getPic_arr() {
        return pic_arr;
    }

    public String getVideo() {
        return video;
    }

    public String getAudio() {
        return audio;
    }

    public String getUrl() {
        return url;
    }
}

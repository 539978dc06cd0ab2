/*
 * Read-only row for one post: id, code, title, time, praise count, pictures, video, poster and
 * circle name. The poster is a nested Uinfo and the pictures a list; both are null until filled,
 * so null-check them before reading inside.
 */
package com.jalvotra.motherandbaby.bean;

import java.util.List;

/**
 * 圈子里的一条帖子（bbs/plist、search 的一行）
 */
public class Tianzi_Info {

    private String id;
    private String pcode;
    private String title;
    /** 发布时间，秒 */
    private String regtime;
    /**
     * Count kept as text; parse it before incrementing.
     */
    private String praisenum;
    private List<String> pic_arr;
    private String video;
    private Uinfo uinfo;
    /** 所在圈子的名称 */
    private String quanzi;

    public String getId() {
        return id;
    }

    public String getPcode() {
        return pcode;
    }

    public String getTitle() {
        return title;
    }

    public String getRegtime() {
        return regtime;
    }

    public String getPraisenum() {
        return praisenum;
    }

    public List<String> getPic_arr() {
        return pic_arr;
    }

    public String getVideo() {
        return video;
    }

    public Uinfo getUinfo() {
        return uinfo;
    }

    public String getQuanzi() {
        return quanzi;
    }
}

/*
 * Holds one prenatal check and whether the user booked it, all as strings; huaiyunzhou, zhongdian,
 * checktime, valid and show_url are kept as received.
 */
package com.jalvotra.motherandbaby.bean;

/** One prenatal check with the user's booking (c=prenatal_examination&a=elist). */
public class Chanjian_Info {
    private String id;
    private String title;
    private String huaiyunzhou;
    private String zhongdian;
    private String checktime;
    private String valid;
    private String is_book;
    private String show_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHuaiyunzhou() {
        return huaiyunzhou;
    }

    public String getZhongdian() {
        return zhongdian;
    }

    public String getChecktime() {
        return checktime;
    }

    public String getValid() {
        return valid;
    }

    public String getIs_book() {
        return is_book;
    }

    public String getShow_url() {
        return show_url;
    }

    /**
     * is_book is the only field that can change after the object is built; every other field is
     * read-only.
     */
    public void setIs_book(String is_book) {
        this.is_book = is_book;
    }
}

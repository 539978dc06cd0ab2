/*
 * Holds a reply as two strings, rUser and rCotent, each null until its setter stores a value.
 */
package com.jalvotra.motherandbaby.bean;

public class ReplyBean {

    private String rUser;
    private String rCotent;

    public String getrUser() {
        return rUser;
    }

    public void setrUser(String rUser) {
        this.rUser = rUser;
    }

    public String getrCotent() {
        return rCotent;
    }

    public void setrCotent(String rCotent) {
        this.rCotent = rCotent;
    }

}

/*
 * Read-only member row of face picture address, username and join time, all strings and null until
 * filled.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 圈子成员：头像、昵称、加入时间
 */
public class Quanzi_member {

    private String face;
    private String username;
    private String regtime;

    public String getFace() {
        return face;
    }

    public String getUsername() {
        return username;
    }

    public String getRegtime() {
        return regtime;
    }
}

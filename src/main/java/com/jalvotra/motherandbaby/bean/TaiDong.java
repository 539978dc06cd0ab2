/*
 * Read-only pair of a movement count and its time, both strings.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 一小时的胎动记录
 */
public class TaiDong {
    private String number;
    private String regtime;

    public String getNumber() {
        return number;
    }

    public String getRegtime() {
        return regtime;
    }
}

/*
 * Read-only pair of a suggested name and its meaning, both strings.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 推荐的名字
 */
public class Name_Info {
    private String name;
    private String mean;

    public String getName() {
        return name;
    }

    public String getMean() {
        return mean;
    }
}

/*
 * Read-only row for one circle: id, picture, name, description, address, type and joined flag, all
 * strings and null until filled.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 一个圈子（推荐、全部、搜索的列表行）
 */
public class Quanzi_List {

    private String id;
    private String pics;
    private String name;
    private String desc;
    private String address;
    private String type;
    /** "1" 表示当前用户已加入 */
    private String is_add;

    public String getId() {
        return id;
    }

    public String getPics() {
        return pics;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getIs_add() {
        return is_add;
    }
}

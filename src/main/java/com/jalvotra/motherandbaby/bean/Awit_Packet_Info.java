/*
 * One selectable item: id is sent when adding, name fills the group row, and num and content fill
 * its child row.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 待产包里可选的一种物品
 */
public class Awit_Packet_Info {
    private String id;
    private String name;
    private String num;
    private String content;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getContent() {
        return content;
    }
}

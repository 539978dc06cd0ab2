/*
 * Mutable holder of a category entry's name, picture address, label, message text and a local
 * picture number, all written through setters. Strings start as null and local_pic as 0.
 */
package com.jalvotra.motherandbaby.bean;

public class Home_et {
    private String classfy_name;
    private String classfy_pic;
    private String classfy_label;
    private String classfy_message;
    /**
     * An int picture reference kept alongside the string address; it reads 0 until setLocal_pic is
     * called.
     */
    private int local_pic;

    public void setClassfy_name(String classfy_name) {
        this.classfy_name = classfy_name;
    }

    public void setClassfy_pic(String classfy_pic) {
        this.classfy_pic = classfy_pic;
    }

    /**
     * The prefix is lowercase here and in getclassfy_name, so these accessors are getclassfy_pic
     * and getclassfy_name, not getClassfy_pic and getClassfy_name.
     */
    public String getclassfy_pic() {
        return classfy_pic;
    }

    public void setClassfy_label(String classfy_label) {
        this.classfy_label = classfy_label;
    }

    public void setClassfy_message(String classfy_message) {
        this.classfy_message = classfy_message;
    }

    public String getclassfy_name() {
        return classfy_name;
    }

    public String getClassfy_message() {
        return classfy_message;
    }

    public void setLocal_pic(int local_pic) {
        this.local_pic = local_pic;
    }

    public int getLocal_pic() {
        return local_pic;
    }
}

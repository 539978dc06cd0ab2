package com.calvedor.bean;

/** One week tab (Constants.getData): its number and its label. */
public class NewsClassify {
    private int id;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

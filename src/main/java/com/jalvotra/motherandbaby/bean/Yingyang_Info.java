/*
 * Holds only the address of one page to show, as a string.
 */
package com.jalvotra.motherandbaby.bean;

/** One nutrition-advice page (c=yingyangjianyi&a=plist). */
public class Yingyang_Info {
    private String show_url;

    public String getShow_url() {
        return show_url;
    }
}

/*
 * Read-only record of one event: link, picture, title, type text, start time, address and number
 * joined. Every value is an unparsed string and null until filled, so starttime and joinnum need
 * converting before any arithmetic.
 */
package com.jalvotra.motherandbaby.bean;

/** One event (c=activity&a=plist). */
public class Huodong {
    private String url;
    private String pic;
    private String title;
    private String typestr;
    private String starttime;
    private String addrstr;
    private String joinnum;

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getTypestr() {
        return typestr;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getAddrstr() {
        return addrstr;
    }

    public String getJoinnum() {
        return joinnum;
    }
}

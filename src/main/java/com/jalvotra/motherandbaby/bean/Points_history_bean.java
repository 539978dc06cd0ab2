/*
 * Read-only record of one exchange: product code, name, picture, points spent and time, all
 * strings and null until filled; unlike the shop item it is not Serializable.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 兑换记录的一项
 */
public class Points_history_bean {
    private String pcode;
    private String name;
    private String pic;
    private String point;
    private String regtime;

    public String getPcode() {
        return pcode;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPoint() {
        return point;
    }

    public String getRegtime() {
        return regtime;
    }
}

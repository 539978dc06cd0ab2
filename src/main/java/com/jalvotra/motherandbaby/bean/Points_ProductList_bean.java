/*
 * Read-only shop item of code, name, picture and point price. Being Serializable, a whole instance
 * can be put into an Intent or Bundle.
 */
package com.jalvotra.motherandbaby.bean;

import java.io.Serializable;

/**
 * 积分商城商品列表的一项（详情页把它整个传给确认兑换页，所以可序列化）
 */
public class Points_ProductList_bean implements Serializable {
    /**
     * Fixed version id; after changing fields, serialized copies from before may no longer read
     * back unless this value is handled.
     */
    private static final long serialVersionUID = 1L;
    private String code;
    private String name;
    private String pic;
    private String point;

    public String getCode() {
        return code;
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
}

/*
 * Adds a description to the shop item and inherits its Serializable code, name, picture and point
 * fields.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 积分商品详情：列表里的商品加上介绍
 */
public class Points_product_details extends Points_ProductList_bean {
    /**
     * Own version id for the subclass's serialized form.
     */
    private static final long serialVersionUID = 1L;
    private String desc;

    public String getDesc() {
        return desc;
    }
}

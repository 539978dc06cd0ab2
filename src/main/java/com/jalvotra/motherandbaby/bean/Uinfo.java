/*
 * Serializable poster identity of uid, name and face; with no serialVersionUID declared, the
 * runtime derives one from the class shape.
 */
package com.jalvotra.motherandbaby.bean;

import java.io.Serializable;

/**
 * 发布者信息（帖子、详情里的 uinfo）
 */
public class Uinfo implements Serializable {

    private String uid;
    private String username;
    private String face;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getFace() {
        return face;
    }
}

package com.jalvotra.motherandbaby.bean;

import java.io.Serializable;

/** A user as an entry shows its author (uinfo) or its praiser (cpraise). */
public class Uinfo implements Serializable {
    private String username;
    private String face;

    public String getUsername() {
        return username;
    }

    public String getFace() {
        return face;
    }
}

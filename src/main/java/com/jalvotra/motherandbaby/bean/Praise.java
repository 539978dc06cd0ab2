package com.jalvotra.motherandbaby.bean;

/** One praise of an album entry: cpraise is the user who praised it. */
public class Praise {
    private Uinfo cpraise;

    public Uinfo getCpraise() {
        return cpraise;
    }
}

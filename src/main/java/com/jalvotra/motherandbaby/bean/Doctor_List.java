package com.jalvotra.motherandbaby.bean;

/** One doctor (or dietician) of a department, as c=doctor&a=plist lists them. */
public class Doctor_List {
    private String id;
    private String username;
    private String profile;
    private String face;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile() {
        return profile;
    }

    public String getFace() {
        return face;
    }
}

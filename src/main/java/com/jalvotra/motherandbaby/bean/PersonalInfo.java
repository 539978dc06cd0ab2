/*
 * Read-only profile of one user: id, name, face picture, points, pregnancy status, registration
 * time, address, hospital, doctor, due date and mobile number. Every value is a string and null
 * until filled, so points and dates must be parsed by the caller before use.
 */
package com.jalvotra.motherandbaby.bean;

public class PersonalInfo {
    private String uid;
    private String username;
    private String face;
    private String point;
    private String pregnant;
    private String regtime;
    private String address;
    private String hospital;
    private String doctor;
    /**
     * Kept unparsed, in whatever format it was supplied.
     */
    private String due_date;
    private String mobile;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getFace() {
        return face;
    }

    public String getPoint() {
        return point;
    }

    public String getPregnant() {
        return pregnant;
    }

    public String getRegtime() {
        return regtime;
    }

    public String getAddress() {
        return address;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getMobile() {
        return mobile;
    }
}

package com.jalvotra.motherandbaby.bean;

/** One doctor's reply to a question, as c=advice_reply&a=plist lists them. */
public class Rensponse_List_Info {
    private String id;
    private String content;
    private String praisenum;
    private Ask_List.Uinfo doctorinfo;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getPraisenum() {
        return praisenum;
    }

    /** The replying doctor's name and face. */
    public Ask_List.Uinfo getDoctorinfo() {
        return doctorinfo;
    }
}

/*
 * Read-only holder of one question: title and text, the date split into separate year, month and
 * day strings, pictures, video, audio and a page url. Two nested holders cover the doctor and the
 * asker. Every value is a String or a list of Strings, the date parts included, so callers must
 * parse any numbers themselves.
 */
package com.jalvotra.motherandbaby.bean;

import java.util.List;

/** One question to a doctor, as the advice lists and the advice search return it. */
public class Ask_List {
    private String pcode;
    private String title;
    private String content;
    private String year;
    private String month;
    private String day;
    private List<String> pic_arr;
    private String video;
    private String audio;
    private String url;
    private Doctorinfo doctorinfo;
    private Uinfo uinfo;

    public String getPcode() {
        return pcode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public List<String> getPic_arr() {
        return pic_arr;
    }

    public String getVideo() {
        return video;
    }

    public String getAudio() {
        return audio;
    }

    public String getUrl() {
        return url;
    }

    public Doctorinfo getDoctorinfo() {
        return doctorinfo;
    }

    public Uinfo getUinfo() {
        return uinfo;
    }

    /** The doctor the question was put to. */
    public static class Doctorinfo {
        /**
         * The department is the only value kept from the doctor object.
         */
        private String department;

        public String getDepartment() {
            return department;
        }
    }

    /** The user who asked. */
    public static class Uinfo {
        /**
         * Static nested, so it can be used without an Ask_List, as AskInfo_Details does.
         */
        private String username;
        private String face;

        public String getUsername() {
            return username;
        }

        public String getFace() {
            return face;
        }
    }
}

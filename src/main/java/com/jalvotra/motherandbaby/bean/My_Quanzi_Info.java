/*
 * Read-only record of one circle membership: the circle id, a type string and a nested Pinfo with
 * the circle's details. getPinfo returns null when no details were filled, so check it before
 * reading inside.
 */
package com.jalvotra.motherandbaby.bean;

/**
 * 我加入的一个圈子：pid 为圈子 id，pinfo 为圈子资料
 */
public class My_Quanzi_Info {

    private String pid;
    private String type;
    private Pinfo pinfo;

    public String getPid() {
        return pid;
    }

    public String getType() {
        return type;
    }

    public Pinfo getPinfo() {
        return pinfo;
    }

    /**
     * Static nested class, so it exists without an enclosing instance; pics is a single string,
     * not a list like the pic_arr fields of other records.
     */
    public static class Pinfo {
        private String id;
        private String pics;
        private String name;
        private String desc;
        private String address;

        public String getId() {
            return id;
        }

        public String getPics() {
            return pics;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getAddress() {
            return address;
        }
    }
}

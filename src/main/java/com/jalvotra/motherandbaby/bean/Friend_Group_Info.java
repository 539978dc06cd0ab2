package com.jalvotra.motherandbaby.bean;

import java.util.List;

/** An album entry as the friend group shows it (friend/friend_album): with its author, praises and comments. */
public class Friend_Group_Info extends Picture_list {
    private Uinfo uinfo;
    private List<Praise> praise;
    private List<ReplyBean> comment;

    public Uinfo getUinfo() {
        return uinfo;
    }

    public List<Praise> getPraise() {
        return praise;
    }

    public List<ReplyBean> getComment() {
        return comment;
    }
}

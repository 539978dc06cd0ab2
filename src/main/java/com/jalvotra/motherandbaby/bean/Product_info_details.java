/*
 * Carries the detail data of one product record as plain mutable properties, each read and written
 * only through its own getter and setter, with no checks or conversions. Every field starts as
 * null. Numbers, flags, sizes and times are all held as strings, while the two image lists and the
 * Uinfo object are stored by reference. Implementing Serializable lets the whole object, nested
 * Uinfo included, be written out with Java serialization.
 */
package com.jalvotra.motherandbaby.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance works only if the Uinfo held in uinfo, when not null, is itself
 * serializable, and the lists in gallery_arr and pic_arr are serializable list types; otherwise
 * writeObject throws NotSerializableException.
 */
public class Product_info_details implements Serializable {

    /**
     * Kept as text like every other field, so sorting or comparing ids compares strings, not
     * numbers: "10" orders before "9".
     */
    private String id;
    private String name;
    private String code;
    private String sp;
    private String catid;
    private String rank;
    private String state;
    /**
     * Both prices are strings; any arithmetic needs parsing by the caller, which has to handle
     * null and non-numeric text, because this class never validates them.
     */
    private String sprice;
    private String price;
    /**
     * Counts are strings too; nothing here keeps them numeric or non-negative, so parse them
     * before adding to or displaying them as numbers.
     */
    private String commentnum;
    private String praisenum;
    private String ext_price;
    private String ext_attr;
    private String ext_product;
    private String ext_filter;
    private String pic;
    private String buycount;
    private String content;
    /**
     * gallery is a single string and gallery_arr is a list; the class never derives one from the
     * other, so each has to be set on its own.
     */
    private String gallery;
    private String ext_price_flag;
    private String ext_price_def;
    private String ext_price_def_val;
    private String aftersale;
    /**
     * Held as an unparsed string; this class applies no time format, so any formatting or
     * comparison belongs to the caller.
     */
    private String regtime;
    /**
     * May be null if never set; the getter hands back this same list instance rather than a copy.
     */
    private List<String> gallery_arr;
    private String testdata;
    private String readnum;
    private String type;
    private String desc;
    private String mdesc;
    private String rang;
    private String marketname;
    private String title;
    private String media_pic;
    private String media;
    private String dealtype;
    private String rent_sell_type;
    private String use_state;
    private String is_user_praise;
    private String weburl;
    /**
     * Independent of pic: setting one leaves the other unchanged, just as with gallery and
     * gallery_arr.
     */
    private List<String> pic_arr;
    private String video;
    private String mcontent;
    private String xulie;
    private String video_jpg;
    private String video_gif;
    /**
     * Width and height are text; parse them before using them in size calculations, and expect
     * null if the source never supplied them.
     */
    private String mwidth;
    private String mheight;
    private String show_url;
    /**
     * These flags are strings rather than booleans, so callers have to compare text values, and
     * null means the value was never set.
     */
    private String is_collect;
    private String is_guanzhu;
    /**
     * Nested object stored by reference; it stays null until setUinfo is called.
     */
    private Uinfo uinfo;

    /**
     * Returns the held Uinfo itself, so changes made through the returned reference also change
     * the data seen through this bean.
     */
    public Uinfo getUinfo() {
        return uinfo;
    }

    /**
     * Like every setter here, it accepts null or any value and simply overwrites the previous one.
     */
    public void setUinfo(Uinfo uinfo) {
        this.uinfo = uinfo;
    }

    public String getIs_guanzhu() {
        return is_guanzhu;
    }

    public void setIs_guanzhu(String is_guanzhu) {
        this.is_guanzhu = is_guanzhu;
    }

    public String getShow_url() {
        return show_url;
    }

    public void setShow_url(String show_url) {
        this.show_url = show_url;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getMwidth() {
        return mwidth;
    }

    public void setMwidth(String mwidth) {
        this.mwidth = mwidth;
    }

    public String getMheight() {
        return mheight;
    }

    public void setMheight(String mheight) {
        this.mheight = mheight;
    }

    public String getXulie() {
        return xulie;
    }

    public void setXulie(String xulie) {
        this.xulie = xulie;
    }

    public String getVideo_jpg() {
        return video_jpg;
    }

    public void setVideo_jpg(String video_jpg) {
        this.video_jpg = video_jpg;
    }

    public String getVideo_gif() {
        return video_gif;
    }

    public void setVideo_gif(String video_gif) {
        this.video_gif = video_gif;
    }

    public String getIs_user_praise() {
        return is_user_praise;
    }

    public void setIs_user_praise(String is_user_praise) {
        this.is_user_praise = is_user_praise;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object. It returns null if no list was ever set.
     */
    public List<String> getPic_arr() {
        return pic_arr;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes the caller makes to that list
     * show up here.
     */
    public void setPic_arr(List<String> pic_arr) {
        this.pic_arr = pic_arr;
    }

    public String getVideo() {
        return video;

    }

    public void setVideo(String video) {

        this.video = video;
    }

    public String getMcontent() {
        return mcontent;
    }

    public void setMcontent(String mcontent) {
        this.mcontent = mcontent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedia_pic() {
        return media_pic;
    }

    public void setMedia_pic(String media_pic) {
        this.media_pic = media_pic;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getDealtype() {
        return dealtype;
    }

    public void setDealtype(String dealtype) {
        this.dealtype = dealtype;
    }

    public String getRent_sell_type() {
        return rent_sell_type;
    }

    public void setRent_sell_type(String rent_sell_type) {
        this.rent_sell_type = rent_sell_type;
    }

    public String getUse_state() {
        return use_state;
    }

    public void setUse_state(String use_state) {
        this.use_state = use_state;
    }

    public String getMarketname() {
        return marketname;
    }

    public void setMarketname(String marketname) {
        this.marketname = marketname;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMdesc() {
        return mdesc;
    }

    public void setMdesc(String mdesc) {
        this.mdesc = mdesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRang() {
        return rang;
    }

    public void setRang(String rang) {
        this.rang = rang;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSprice() {
        return sprice;
    }

    public void setSprice(String sprice) {
        this.sprice = sprice;
    }

    /**
     * Returned exactly as stored, with no rounding or currency formatting applied.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExt_price() {
        return ext_price;
    }

    public void setExt_price(String ext_price) {
        this.ext_price = ext_price;
    }

    public String getExt_attr() {
        return ext_attr;
    }

    public void setExt_attr(String ext_attr) {
        this.ext_attr = ext_attr;
    }

    public String getExt_product() {
        return ext_product;
    }

    public void setExt_product(String ext_product) {
        this.ext_product = ext_product;
    }

    public String getExt_filter() {
        return ext_filter;
    }

    public void setExt_filter(String ext_filter) {
        this.ext_filter = ext_filter;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(String praisenum) {
        this.praisenum = praisenum;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBuycount() {
        return buycount;
    }

    public void setBuycount(String buycount) {
        this.buycount = buycount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGallery() {
        return gallery;
    }

    public void setGallery(String gallery) {
        this.gallery = gallery;
    }

    public String getExt_price_flag() {
        return ext_price_flag;
    }

    public void setExt_price_flag(String ext_price_flag) {
        this.ext_price_flag = ext_price_flag;
    }

    public String getExt_price_def() {
        return ext_price_def;
    }

    public void setExt_price_def(String ext_price_def) {
        this.ext_price_def = ext_price_def;
    }

    public String getExt_price_def_val() {
        return ext_price_def_val;
    }

    public void setExt_price_def_val(String ext_price_def_val) {
        this.ext_price_def_val = ext_price_def_val;
    }

    public String getAftersale() {
        return aftersale;
    }

    public void setAftersale(String aftersale) {
        this.aftersale = aftersale;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    /**
     * Same sharing rule as getPic_arr: the caller receives the live list, or null.
     */
    public List<String> getGallery_arr() {
        return gallery_arr;
    }

    /**
     * Stores the given reference unchanged; passing null clears the list, and later callers must
     * handle that.
     */
    public void setGallery_arr(List<String> gallery_arr) {
        this.gallery_arr = gallery_arr;
    }

    public String getTestdata() {
        return testdata;
    }

    public void setTestdata(String testdata) {
        this.testdata = testdata;
    }

    public String getReadnum() {
        return readnum;
    }

    public void setReadnum(String readnum) {
        this.readnum = readnum;
    }
}

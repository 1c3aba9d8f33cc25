package com.velvaro.yunshanwu.bean;

/**
 * One banner or ad: its image and where a tap leads (BaseActivity.onIntentBanner). linkWay "1" opens
 * linkUrl as a web page, "2" routes inside the app by type, with img_id the target's id ("0" for
 * the list screen).
 */
public class ImgResp {
    private String imgurl = "";
    private String img_id = "";
    private String type = "";
    private String linkUrl = "";
    private String linkWay = "";
    private String name = "";

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkWay() {
        return linkWay;
    }

    public void setLinkWay(String linkWay) {
        this.linkWay = linkWay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

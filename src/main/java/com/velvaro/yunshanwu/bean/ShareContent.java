/*
 * A plain mutable holder for one share request. Each field has a getter and a setter that store
 * values with no checks. Nothing here ensures that the field matching type is filled in, or that
 * type is one of the listed kinds.
 */
package com.velvaro.yunshanwu.bean;

/**
 * What a WeChat share sends (Share.share1). type selects the payload: 1 web page (url), 2 text,
 * 3 image (imageUrl), 4 video, 5 music; picUrl is the thumbnail.
 */
public class ShareContent {
    /**
     * Every string starts empty, so a getter returns "" rather than null unless a setter was given
     * null.
     */
    private String title = "";
    private String content = "";
    private String url = "";
    private String picUrl = "";
    private String imageUrl = "";
    private String video = "";
    private String music = "";
    /**
     * Stays 0 until setType is called, and 0 is none of the kinds listed above.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Holds the payload of a custom chat message: Gson fills it from the custom element's JSON in
 * CustomDynamicMessageBean, and CustomDynamicMessageHolder reads its public fields directly. The
 * string fields start empty and the id starts at zero. Because the class has the implicit
 * no-argument constructor, Gson keeps these defaults for any key missing from the JSON.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

public class CustomDynamicMessage implements Serializable {
    public String dynamicIcon = "";
    /**
     * An empty value makes the holder treat the item as an image post. A non-empty value switches
     * the holder to video display and the video page.
     */
    public String dynamicVideo= "";
    public String dynamicTitle = "";
    public String businessID = "";
    public String nickName = "";
    public String headIcon = "";
    public int dynamicId;


    public String getDynamicVideo() {
        return dynamicVideo;
    }

    public void setDynamicVideo(String dynamicVideo) {
        this.dynamicVideo = dynamicVideo;
    }

    public String getBusinessID() {
        return businessID;
    }

    public void setBusinessID(String businessID) {
        this.businessID = businessID;
    }

    public String getDynamicIcon() {
        return dynamicIcon;
    }

    public void setDynamicIcon(String dynamicIcon) {
        this.dynamicIcon = dynamicIcon;
    }

    public String getDynamicTitle() {
        return dynamicTitle;
    }

    public void setDynamicTitle(String dynamicTitle) {
        this.dynamicTitle = dynamicTitle;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }
}

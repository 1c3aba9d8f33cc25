package com.velvaro.yunshanwu.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtavia.library.BaseApp;
import com.velvaro.yunshanwu.app.Apps;

/**
 * The signed-in IM session (userId, userSig, autoLogin) with the API token and host it was made
 * with. Every change is saved as JSON under "per_user_model" in the "userInfo" preferences, which
 * the chat settings screen (UserSettingActivity) reads for tokenMobile, yuming and imgIp.
 */
public class UserInfo {
    private static final String PREFS = "userInfo";
    private static final String KEY = "per_user_model";
    private static UserInfo instance;

    private String userId = "";
    private String userSig = "";
    private boolean autoLogin;
    private String tokenMobile = "";
    /** API base (HttpUrls.IP) at sign-in. */
    private String yuming = "";
    /** Image host (Apps.imgIP) at the last save. */
    private String imgIp = "";

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            String json = prefs().getString(KEY, "");
            try {
                instance = json.isEmpty() ? null : new Gson().fromJson(json, UserInfo.class);
            } catch (RuntimeException e) {
                instance = null;
            }
            if (instance == null) {
                instance = new UserInfo();
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return BaseApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        imgIp = Apps.imgIP;
        prefs().edit().putString(KEY, new Gson().toJson(this)).apply();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        save();
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
        save();
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        save();
    }

    public String getTokenMobile() {
        return tokenMobile;
    }

    public void setTokenMobile(String tokenMobile) {
        this.tokenMobile = tokenMobile;
        save();
    }

    public String getYuming() {
        return yuming;
    }

    public void setYuming(String yuming) {
        this.yuming = yuming;
        save();
    }

    /** Signs the session out: every field back to empty, and saved so. */
    public void cleanUserInfo() {
        userId = "";
        userSig = "";
        autoLogin = false;
        tokenMobile = "";
        yuming = "";
        save();
    }
}

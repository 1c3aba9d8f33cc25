// Stand-in for the RichAuth carrier one-click login SDK (com.rich.oauth): no SIM or carrier gateway here, so sign-in fails; only the members this app calls.
package com.rich.oauth.core;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** The look of the carrier's authorization page, as set on the Builder. */
public class UIConfigBuild {
    /**
     * Only stored: nothing here reads these settings, because no authorization page ever opens,
     * while the SDK lays out its carrier page from them.
     */
    private final Map<String, Object> settings;

    private UIConfigBuild(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> s = new HashMap<>();

        private Builder put(String key, Object... values) {
            s.put(key, values.length == 1 ? values[0] : values);
            return this;
        }

        public Builder setAuthContentView(View view) { return put("authContentView", view); }
        public Builder setStatusBar(int color, boolean darkText) { return put("statusBar", color, darkText); }
        public Builder setFitsSystemWindows(boolean fits) { return put("fitsSystemWindows", fits); }
        public Builder setNumberColor(int color) { return put("numberColor", color); }
        public Builder setNumberSize(int size, boolean bold) { return put("numberSize", size, bold); }
        public Builder setNumberOffsetX(int x) { return put("numberOffsetX", x); }
        public Builder setNumberOffsetY(int y) { return put("numberOffsetY", y); }
        public Builder setLoginBtnBg(int resId) { return put("loginBtnBg", resId); }
        public Builder setLoginBtnText(String text) { return put("loginBtnText", text); }
        public Builder setLoginBtnTextSize(int size) { return put("loginBtnTextSize", size); }
        public Builder setLoginBtnTextBold(boolean bold) { return put("loginBtnTextBold", bold); }
        public Builder setLoginBtnWidth(int width) { return put("loginBtnWidth", width); }
        public Builder setLoginBtnHight(int height) { return put("loginBtnHeight", height); }
        public Builder setLoginBtnTextColor(int color) { return put("loginBtnTextColor", color); }
        public Builder setLogBtnOffsetY(int y) { return put("logBtnOffsetY", y); }
        public Builder setLogBtnMarginLeft(int margin) { return put("logBtnMarginLeft", margin); }
        public Builder setLogBtnMarginRight(int margin) { return put("logBtnMarginRight", margin); }
        public Builder setProtocol(String name, String url) { return put("protocol", name, url); }
        public Builder setSecondProtocol(String name, String url) { return put("secondProtocol", name, url); }
        public Builder setPrivacyContentText(String text) { return put("privacyContentText", text); }
        public Builder setPrivacyBookSymbol(boolean show) { return put("privacyBookSymbol", show); }
        public Builder setPrivacyColor(int baseColor, int protocolColor) { return put("privacyColor", baseColor, protocolColor); }
        public Builder setPrivacyOffsetY(int y) { return put("privacyOffsetY", y); }
        public Builder setPrivacyMarginLeft(int margin) { return put("privacyMarginLeft", margin); }
        public Builder setPrivacyMarginRight(int margin) { return put("privacyMarginRight", margin); }
        public Builder setPrivacyTextSize(int size) { return put("privacyTextSize", size); }
        public Builder setClauseBaseColor(int color) { return put("clauseBaseColor", color); }
        public Builder setClauseColor(int color) { return put("clauseColor", color); }
        public Builder setIsGravityCenter(boolean center) { return put("isGravityCenter", center); }
        public Builder setCheckBoxLocation(int location) { return put("checkBoxLocation", location); }
        public Builder setCheckBoxImageWidth(int width) { return put("checkBoxImageWidth", width); }
        public Builder setCheckBoxImageheight(int height) { return put("checkBoxImageHeight", height); }
        public Builder setPrivacyNavBgColor(int color) { return put("privacyNavBgColor", color); }
        public Builder setPrivacyNavTextColor(int color) { return put("privacyNavTextColor", color); }
        public Builder setPrivacyNavTextSize(int size) { return put("privacyNavTextSize", size); }
        public Builder setAuthPageActIn(String enterAnim, String exitAnim) { return put("authPageActIn", enterAnim, exitAnim); }
        public Builder setAuthPageActOut(String enterAnim, String exitAnim) { return put("authPageActOut", enterAnim, exitAnim); }
        public Builder setAutoClosAuthPage(boolean autoClose) { return put("autoCloseAuthPage", autoClose); }
        public Builder setAppLanguageType(int type) { return put("appLanguageType", type); }

        public UIConfigBuild build() {
            return new UIConfigBuild(new HashMap<>(s));
        }
    }
}

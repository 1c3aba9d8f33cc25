/*
 * Defines string constants in the companion object BaseKey, readable from Kotlin as Configs.NAME:
 * two login credential values, then key names whose meaning is given by the Chinese notes beside
 * them.
 */
package com.velvaro.yunshanwu.config

class Configs {
    companion object BaseKey {

        //APP_ID APP_KEY
        val LOGIN_APPID = "YOUR_LOGIN_APPID"
        val LOGIN_APPKEY = "YOUR_LOGIN_APPKEY"


        /**
         * Every key is a var rather than a val, so any caller can reassign it at runtime.
         */
        var isFirstLaunch: String = "isFirstLaunch" //第一次打开app
        var isSelectLanguage: String = "isSelectLanguage" //是否选择过语言
        var isShowGuide: String = "isShowGuide" //是否显示过引导页
        var isLogin: String = "isLogin" //是否登录
        var UID: String = "uid"
        @JvmField
        var TOKEN: String = "token"
        var USER_NAME: String = "userName" //用户名
        var USER_PHONE: String = "userPhone" //用户手机号
        var USER_HEADER: String = "userHeader" //用户头像
        var FONT_SCALE: String = "fontScale" //字体大小

        var IS_OPEN_EYE: String = "isOpenEye"
        var IS_FIRST: String = "isFirst"

        var IS_Refresh: String = "isRefresh"

        var IS_SIGN_REMIND: String = "isRemind"
        var IS_SIGN_TODAY_REMIND: String = "isTodayRemind"
        var IDENTITY_VALUE: String = "identityValue"

    }
}

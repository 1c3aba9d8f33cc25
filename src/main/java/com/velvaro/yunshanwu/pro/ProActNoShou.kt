/*
 * Base activity that the app's screens extend for shared session, networking and display
 * behaviour. Login state lives in SPUtils-backed properties (token, userUid, time and others) and
 * in UserInfo. The request helpers read token for the Authorization header, and requestResultData
 * clears those properties and opens LoginActivity when a response carries code 401. IM session
 * handling adds a TUILogin listener in onResume and removes it in onPause; that listener fetches
 * fresh IM credentials through chatLoginUser, which itself goes through onGetRequestAction. Every
 * request is tagged with the activity so that onDestroy can cancel them through OkGo, and the
 * remaining members are helpers for number and time formatting, installed-app checks, font scaling
 * and photo preview.
 */
package com.velvaro.yunshanwu.pro

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.log.JsonFormat
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.UserInfo
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.bga.BGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

import java.io.File
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * @Description: 本项目需要设置默认竖屏
 * 1.时间戳转换为时间格式：某天 某时某分
 * 2.动态权限申请统一
 */
abstract class ProActNoShou : BaseActivityNoShou(), OnPermissionCallback {
    /**
     * 权限提示弹窗
     */
    var authtipsDialog: AuthTipsDialog? = null

    /**
     * 动态权限数组
     */
    val permissionsGroups: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * 数字格式化
     */
    fun format(num: Int): String {
        // Counts up to 999 print as they are. From 1000 to 9999 they become thousands with one
        // truncated decimal and a k suffix: 1234 gives 1234/1000 = 1 and (1234 - 1000)/100 = 2, so
        // "1.2k", and 1999 gives "1.9k" because integer division drops the rest. From 10000 up the
        // unit is w with the same rule, so 25600 gives "2.5w". Zero and negative values fall
        // through to "0".
        if (num in 1..999) {
            return "$num"
        }
        return if (999 <= num && 9999 >= num) {
            "${num/1000}.${(num-num/1000*1000)/100}k"
        } else if(num>=10000) {
            "${num/10000}.${(num-num/10000*10000)/1000}w"
        } else "0"
    }


    /**
     * 复制
     */
    fun copy(context: Context, text: String) {
        // Puts plain text on the system clipboard, replacing whatever was there.
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setText(text)
    }

    /**
     * 功能描述：去除字体大小变化对按钮等的影响，同时解决某些华为手机字体调整的bug
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Replaces every field of the incoming override with the base context's configuration
        // except uiMode. Settings such as font scale in the override are therefore discarded,
        // while night mode still follows the override. A null override is passed to super
        // unchanged.
        overrideConfiguration?.let {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Android 8.0 上不设置屏幕方向，其余版本固定竖屏；所有版本都注册IM登录状态监听
     */
    override fun onResume() {
        super.onResume()
        // On API 26 only the orientation call is skipped; the login listener is still registered.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            HHLog.e("avoid calling setRequestedOrientation when Oreo.")
        } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The listener is registered here and removed in onPause, so it is active only while this
        // activity is between resume and pause.
        initLoginStatusListener()
    }

    override fun onPause() {
        super.onPause()
        TUILogin.removeLoginListener(loginStatusListener)
    }



    /**
     * Although it is declared below onResume, this property initializer runs during construction,
     * so the listener exists before onResume first uses it. A kick-off clears only the local
     * session and opens no screen, while an expired signature or a failed connection both lead to
     * chatLoginUser fetching fresh IM credentials.
     */
    private val loginStatusListener: TUILoginListener = object : TUILoginListener() {
        override fun onKickedOffline() {
            Log.e("eeee", "onKickedOffline: ")
            logout()
        }

        override fun onUserSigExpired() {
            Log.e("eeee", "onUserSigExpired: ")
            // The IM session is closed before logging in again, and both outcomes of that logout
            // continue to chatLoginUser, so a failing logout does not stop the retry.
            TUILogin.logout(object : TUICallback() {
                override fun onError(errorCode: Int, errorMessage: String) {
                    chatLoginUser()
                }

                override fun onSuccess() {
                    chatLoginUser()
                }
            })
        }

        override fun onConnectFailed(code: Int, error: String) {
            super.onConnectFailed(code, error)
            Log.e("eeee", "onConnectFailed: ")
            // Each connection failure shows a toast and starts another credential fetch and login.
            showToast("登录失败")
            chatLoginUser()
        }

        override fun onConnectSuccess() {
            super.onConnectSuccess()
            Log.e("eeee", "onConnectSuccess: ")
        }

        override fun onConnecting() {
            super.onConnecting()
            Log.e("eeee", "onConnecting: ")
        }
    }


    fun initLoginStatusListener() {
        val userInfo = UserInfo.getInstance()
        // Only a stored, non-empty signature registers the listener. Otherwise the same local
        // reset as logout() runs, and nothing is registered for onPause to remove.
        if (userInfo.userSig != "") {
            TUILogin.addLoginListener(loginStatusListener)
        } else {
            UserInfo.getInstance().cleanUserInfo()
            SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
            SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
            SPUtils.put(Configs.BaseKey.isShowGuide, true)
            token = ""
            userUid = ""
            time = ""
        }
    }

    /**
     * 功能描述：IM登录
     */
    fun chatLoginUser() {
        val params = HttpParams()
        // The request goes through onGetRequestAction, so it carries the Authorization token,
        // toggles the no-network views and has its JSON routed by requestResultData. Only a body
        // with code 200 reaches the IM login; other codes that requestResultData passes on as
        // success are ignored here.
        onGetRequestAction(HttpUrls.CHAT_LOGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code: Int = resObj!!.optInt("code")
                if (code == 200) {
                    // getJSONObject and getString throw JSONException when data, userId or userSig
                    // is missing. requestResultData catches that exception, so the IM login is
                    // simply skipped.
                    val dataObj: JSONObject = resObj.getJSONObject("data")
                    val userId: String = dataObj.getString("userId")
                    val userSig: String = dataObj.getString("userSig")
                    // The new userId and userSig are saved to UserInfo in both the success and the
                    // error callbacks, so the stored signature is replaced even when this IM login
                    // fails.
                    TUILogin.login(
                        this@ProActNoShou,
                        0, // 腾讯IM SDKAppID
                        userId,
                        userSig,
                        object : TUICallback() {
                            override fun onSuccess() {
                                Log.e("eeee", "onSuccess: 重新获取sign登录成功")
                                UserInfo.getInstance().setAutoLogin(true)
                                UserInfo.getInstance().setUserSig(userSig)
                                UserInfo.getInstance().setUserId(userId)
                                UserInfo.getInstance().setYuming(HttpUrls.IP)
                            }

                            override fun onError(code: Int, desc: String) {
                                Log.e("eeee", "onError: $desc")
                                UserInfo.getInstance().setAutoLogin(true)
                                UserInfo.getInstance().setUserSig(userSig)
                                UserInfo.getInstance().setUserId(userId)
                                UserInfo.getInstance().setYuming(HttpUrls.IP)
                            }
                        })
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    fun logout() {
        // Clears the local session only: UserInfo, the launch flags and, through the
        // SPUtils-backed setters, token, uid and refresh time. It neither calls TUILogin nor opens
        // a screen; the 401 branch of requestResultData performs its own reset and navigation.
        UserInfo.getInstance().cleanUserInfo()
        SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
        SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
        SPUtils.put(Configs.BaseKey.isShowGuide, true)
        token = ""
        userUid = ""
        time = ""
    }

    fun isHarmonyOs(): Boolean {
        var isHarmony = false
        try {
            // Looks up the class by reflection and calls its static getOsBrand. When the class or
            // method is absent, any Throwable is swallowed and the result stays false. The brand
            // string is compared case-insensitively.
            val clsBuildEx: Class<*> = Class.forName("com.huawei.system.BuildEx")
            val invokeObj: Any = clsBuildEx.getMethod("getOsBrand").invoke(clsBuildEx)
            isHarmony = "Harmony".equals(invokeObj.toString(), ignoreCase = true)
        } catch (e: Throwable) {
        }
        return isHarmony
    }


    fun getHtmlDataSetFontSize(bodyHTML: String): String {
        // Wraps an HTML fragment in a page with a device-width, non-zoomable viewport. Images are
        // capped at the container width and videos take full width, inside a div that fixes font
        // size, colour, line height and hidden overflow. The fragment is inserted as given,
        // without escaping.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" + " <style>img{max-width: 100%; height:auto!important;}</style>" + "<style>video{width: 100%; height:auto!important;}</style>" + "</head>" + "<body>" + "<div style=\"width:100%;font-size:16px;color:#333333;line-height:28px;font-family:PingFang SC; overflow:hidden\">" + bodyHTML + "</div>" + "</body>" + "</html>"
    }
    fun isWeixinAvilible(): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException when the package is unknown to the
            // package manager, and that is turned into false. GET_UNINSTALLED_PACKAGES also
            // matches packages that were removed but kept their data.
            packageManager.getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isQQAvilible(): Boolean {
        return try {
            // Same check as isWeixinAvilible, with a different package name.
            packageManager.getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isAliPayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Instead of a package lookup, this asks whether any activity can handle a VIEW intent for
        // this URI scheme; a null component means none can.
        val componentName = intent.resolveActivity(getContexts().getPackageManager())
        return componentName != null
    }

    fun getPingmuHeight(): Int {
        val outMetrics = DisplayMetrics()
        // The height is the default display's pixel height for the current orientation.
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    val isLogin: Boolean
        get() = SPUtils.get(Configs.BaseKey.isLogin, false) as Boolean

    var userUid: String
        get() {
            // An empty stored UID reads back as "0", so after userUid = "" the getter returns "0"
            // rather than an empty string. The second SPUtils.get reads the same key again.
            val uid = SPUtils.get(Configs.BaseKey.UID, "") as String
            return if (uid == "") {
                "0"
            } else SPUtils.get(Configs.BaseKey.UID, "") as String
        }
        set(uid) {
            SPUtils.put(Configs.BaseKey.UID, uid)
        }

     /**
      * Sent raw as the Authorization header by onGetRequestAction and the three POST helpers. The
      * 401 branch of requestResultData, logout and initLoginStatusListener reset it to an empty
      * string.
      */
     var token: String
        get() = SPUtils.get(Configs.TOKEN, "") as String
        set(token) {
            SPUtils.put(Configs.TOKEN, token)
        }

     /**
      * Stored under the IS_Refresh key. Within this class it is only written, and set to an empty
      * string on each session reset.
      */
     var time: String
        get() = SPUtils.get(Configs.BaseKey.IS_Refresh, "") as String
        set(time) {
            SPUtils.put(Configs.BaseKey.IS_Refresh, time)
        }

     var nickName: String
        get() = SPUtils.get(Configs.BaseKey.USER_NAME, "") as String
        set(nickName) {
            // An empty name is ignored, so this setter cannot clear a stored name.
            if (nickName.length == 0) return
            SPUtils.put(Configs.BaseKey.USER_NAME, nickName)
        }
    /**
     * 首次标记，未赋值时默认为 false
     */
     var first: Boolean
        get() = SPUtils.get(Configs.BaseKey.IS_FIRST, false) as Boolean
        set(isFirst) {
            SPUtils.put(Configs.BaseKey.IS_FIRST, isFirst)
        }
    /**
     * 获取字体大小系数，默认为1.0，即正常大小
     */
    val fontScale: Float
        get() = SPUtils.get(
            Configs.BaseKey.FONT_SCALE,
            1.0f
        ) as Float

    fun getNowCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    fun getNowCurrentMonth(): Int {
        // Calendar.MONTH counts from 0, so adding 1 yields 1 for January through 12 for December.
        return Calendar.getInstance().get(Calendar.MONTH) + 1
    }

    fun getNowCurrentDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

    fun getNowCurrentHour(): Int {
        // HOUR_OF_DAY is the 24-hour value, from 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    fun getNowCurrentMinute(): Int {
        return Calendar.getInstance().get(Calendar.MINUTE)
    }

    fun getNowCurrentSecond(): Int {
        return Calendar.getInstance().get(Calendar.SECOND)
    }

    /**
     * These are plain in-memory fields, unlike the SPUtils-backed properties above, so each new
     * instance of the activity starts them at 0 and 2.
     */
    var userCommentFromId: Int = 0
    var userCommentFromType: Int = 2


    /**
     * 使用本地保存的字体大小系数
     */
    override fun getResources(): Resources {
        // Every call writes the stored font scale into the configuration and applies it with
        // updateConfiguration. Text sizes therefore follow the app's saved factor, or 1.0 when
        // none is saved, instead of the system setting. This works together with
        // applyOverrideConfiguration, which drops the override's font scale.
        val resources = super.getResources()
        val config = resources.configuration
        config.fontScale = fontScale
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }

    /**
     * 时间戳转换
     */
    @Throws(ParseException::class)
    fun getTime(startTime: String): String {
        lateinit var timesss: String
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The current time is taken in whole seconds, written in the same pattern by
        // TimeUtils.longTimeToString and parsed with the same formatter as startTime, so both
        // dates are read the same way.
        val d1: Date = simpleDateFormat.parse(
            TimeUtils.longTimeToString(
                System.currentTimeMillis() / 1000,
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        val d2: Date = simpleDateFormat.parse(startTime)
        val diff: Long = d1.getTime() - d2.getTime()
        // days is the count of full days, and hours and minutes are what remains after the larger
        // units are removed. For example, startTime 10:00:00 today and now 12:07:30 give a diff of
        // 7,650,000 ms: days 0, hours 2, and minutes 127 - 120 = 7.
        val days = diff / (1000 * 60 * 60 * 24)
        val hours = diff / (1000 * 60 * 60) - days * 24
        val minutes = diff / (1000 * 60) - days * 24 * 60 - hours * 60

        // startTime must be "yyyy-MM-dd HH:mm:ss". A shorter or non-numeric year prefix throws,
        // and a bad date makes parse throw ParseException.
        val year = startTime.substring(0, 4)
        // The relative text is used only when startTime falls in the current year. Under 5 minutes
        // gives 刚刚; otherwise it shows minutes, then hours within the first day, then 1天前 for a
        // gap of one to two days, and from two days on the month, day and time. The example above
        // yields 2小时前. A different year prints only year, month and day.
        if (year.toInt() == getNowCurrentYear()) {
            timesss = if (days==0L && hours==0L && minutes < 5) {
                "刚刚"
            } else if (days==0L && hours==0L) {
                "${minutes}分钟前"
            } else if (days==0L) {
                "${hours}小时前"
            } else if (days==1L) {
                "${days}天前"
            } else {
                TimeUtils.longTimeToString(
                    TimeUtils.getStringToDate(startTime, "yyyy-MM-dd HH:mm:ss"),
                    "MM月dd日 HH:mm"
                ).toString()
            }
        } else {
            timesss = TimeUtils.longTimeToString(
                TimeUtils.getStringToDate(startTime, "yyyy-MM-dd HH:mm:ss"),
                "yyyy年MM月dd日"
            ).toString();
        }
        return timesss
    }

    open fun StringFormatToOne(value: String?): String {
        if (value == null || value.length == 0) return "0.0"
        val decimalFormat =
            DecimalFormat("#0.0")

        return decimalFormat.format(value.toDouble())
    }

    open fun StringFormatToTwo(value: String?): String {
        // Same rules with two decimals: "12" gives "12.00" and empty input gives "0.00".
        if (value == null || value.length == 0) return "0.00"
        val decimalFormat =
            DecimalFormat("#0.00")

        return decimalFormat.format(value.toDouble())
    }


    /**
     * 权限统一处理
     * @param permissions
     * @return
     */
    fun isHasPermissions(permissions: Array<String>): Boolean {
        // XXPermissions checks all the given permissions against this activity; pass
        // permissionsGroups for the storage pair.
        return XXPermissions.isGranted(this, permissions)
    }

    /**
     * 统一权限申请方法
     * @param permissions
     */
    fun hasRequestPermissions(
        permissions: Array<String>
    ) {
        // Results come back to this activity's onGranted and onDenied, which are empty here, so a
        // subclass must override them to act on the outcome.
        XXPermissions.with(this)
            .permission(permissions)
            .request(this)
    }
    /**
     * 统一的get、post请求
     */
    /**
     * get请求
     */
    open fun onGetRequestAction(url: String, params: HttpParams, callback: IRequestCallback?) {
        // Logging runs on a throwaway thread. It is skipped for the unread-reminder URL, both here
        // and for the result log.
        if (!url.contains("platform/msgUnreadRemind")) {
            Thread { HHLog.e("get___params$params----->$url") }.start()
        }
        // tag(this) lets onCancelRequest drop the request when the activity is destroyed.
        OkGo.get<String>(url)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    // Any successful HTTP response hides the no-network view and shows container,
                    // even when callback is null and the body is never parsed.
                    ll_no_network.setVisibility(View.GONE)
                    container.setVisibility(View.VISIBLE)
                    if (!url.contains("platform/msgUnreadRemind")) {
                        Thread {
                            HHLog.e(
                                url + "------get__result-->" + JsonFormat.format(response.body())
                            )
                        }.start()
                    }
                    if (callback != null) {
                        requestResultData(response, callback, url)
                    }
                }

                override fun onError(response: Response<String>) {
                    // On failure the callback only receives onRequestFinish, never onRequestError.
                    // The no-network view replaces container, except for HttpUrls.UPDATE_URL and
                    // HttpUrls.WORK_DIAN_URL, which get only the toast.
                    showToast(getString(R.string.network_error))
                    if (url==HttpUrls.UPDATE_URL || url==HttpUrls.WORK_DIAN_URL) {
                        // 这两个接口失败时不显示无网络页面
                    } else {
                        ll_no_network.setVisibility(View.VISIBLE)
                        container.setVisibility(View.GONE)
                    }
                }

                override fun onFinish() {
                    callback?.onRequestFinish()
                }
            })
    }

    /**
     * post请求参数可以定义为文件
     */
    open fun onPostRequestAction(url: String, params: HttpParams, callback: IRequestCallback?) {
        // Unlike the GET helper, this never switches the no-network views. On failure it only logs
        // and shows a toast before onFinish.
        OkGo.post<String>(url)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    Thread { HHLog.e(url + "-----post--->result---->" + JsonFormat.format(response.body())) }.start()
                    if (callback != null) {
                        requestResultData(response, callback, url)
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    callback?.onRequestFinish()
                }
            })
    }

    open fun onPostRequest2JsonAction(url: String, params: Map<out String?, Any?>, callback: IRequestCallback?) {
        // The map is serialized with Gson twice, once for the log and once for the body, and sent
        // as a JSON body through upJson with the Authorization token. Response handling matches
        // onPostRequestAction.
        Thread { HHLog.e(url + "post--->json--->params---->" + Gson().toJson(params)) }.start()
        OkGo.post<String>(url)
            .tag(this)
            .upJson(Gson().toJson(params))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    Thread {
                        HHLog.e(
                            url + "post--->--->json--->result---->" + JsonFormat.format(response.body())
                        )
                    }.start()
                    if (callback != null) {
                        requestResultData(response, callback, url)
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    callback?.onRequestFinish()
                }
            })
    }

    open fun onPostRequest3JsonAction(url: String, params: Map<String?, String?>, callback: IRequestCallback?) {
        // Same flow as onPostRequest2JsonAction, limited to a map of nullable strings.
        Thread { HHLog.e(url + "post3>>>result：" + Gson().toJson(params)) }.start()
        OkGo.post<String>(url)
            .tag(this)
            .upJson(Gson().toJson(params))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    Thread { HHLog.e(url + "post3>>>result：" + JsonFormat.format(response.body())) }.start()
                    if (callback != null) {
                        requestResultData(response, callback, url)
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    callback?.onRequestFinish()
                }
            })
    }


    /**
     * 用于上传文件的请求使用
     */
    open fun onRequestUploadFileAction(url: String, filePath: String, callback: IRequestCallback) {
        val file = File(filePath)
        // A missing file ends the call with onRequestFinish alone, with no toast and no error
        // callback.
        if (!file.exists()) {
            callback.onRequestFinish()
            return
        }
        val files: MutableList<File> = ArrayList()
        files.add(file)
        HHLog.e("上传文件地址：" + filePath + "---->file----->" + file.length())

        // 压缩图片（gif除外）后再上传
        thread {
            // Compression runs on a new thread. ignoreBy(100) leaves files under 100 KB
            // uncompressed, and the filter makes empty paths and .gif files skip compression.
            Luban.with(this@ProActNoShou)
                .load(files)
                .ignoreBy(100)
                .filter { path ->
                    !(TextUtils.isEmpty(path) ||
                            path.lowercase(Locale.getDefault())
                                .endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File) {
                        // Each compressed result is posted on its own under the multipart key
                        // "files"; with the single input file here, that means one upload. The
                        // body is parsed here instead of by requestResultData, so a 401 only shows
                        // its msg.
                        val params = HttpParams()
                        val files2: MutableList<File> = ArrayList()
                        files2.add(file)
                        // 上传文件，以及上传 key = "files"

                        params.putFileParams("files", files2)
                        OkGo.post<String>(url)
                            .params(params)
                            .tag(this@ProActNoShou)
                            .isMultipart(true)
                            .execute(object : BaseCallback() {
                                override fun onSuccess(response: Response<String>) {
                                    Thread { HHLog.e(url + ">>>上传文件：" + JsonFormat.format(response.body())) }.start()
                                    try {
                                        val resObj = JSONObject(response.body())
                                        val code: Int = resObj.optInt("code")
                                        val msg: String = resObj.optString("msg")
                                        // Code 200 hands the parsed body to the callback, 500
                                        // shows a fixed server-error toast, and any other code
                                        // shows msg. An unparseable body shows the network-error
                                        // toast, and onFinish then calls onRequestFinish.
                                        when (code) {
                                            200 -> callback.onRequestSuccess(msg, resObj)
                                            500 -> showToast("服务器异常")
                                            else -> showToast(msg)
                                        }
                                    } catch (e: Exception) {
                                        showToast(getString(R.string.network_error))
                                    }
                                }

                                override fun onError(response: Response<String>) {
                                    HHLog.e("上传文件>>>onError：" + response.message())
                                    showToast("网络连接失败！")
                                }

                                override fun onFinish() {
                                    callback.onRequestFinish()
                                }
                            })
                    }

                    // A compression failure shows a toast and still closes the call with
                    // onRequestFinish.
                    override fun onError(e: Throwable) {
                        showToast("网络连接失败！")
                        callback.onRequestFinish()
                    }
                }).launch()
        }

    }

    /**
     * 上传视频
     */
    open fun onRequestUploadVideoAction(url: String, filePath: String, callback: IRequestCallback) {
        val file = File(filePath)
        if (!file.exists()) {
            callback.onRequestFinish()
            return
        }

        val files: MutableList<File> = ArrayList()
        files.add(file)

        HHLog.e("上传文件地址：" + filePath + "---->file----->" + file.length())

        // Unlike onRequestUploadFileAction, the file is posted directly under "files", with no
        // compression and no background thread. The result handling is the same.
        val params = HttpParams()
        // 上传文件，以及上传 key = "files"
        params.putFileParams("files", files)
        OkGo.post<String>(url)
            .params(params)
            .tag(this)
            .isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    Thread { HHLog.e(url + ">>>上传文件：" + JsonFormat.format(response.body())) }.start()
                    try {
                        val resObj = JSONObject(response.body())
                        val code: Int = resObj.optInt("code")
                        val msg: String = resObj.optString("msg")
                        when (code) {
                            200 -> callback.onRequestSuccess(msg, resObj)
                            500 -> showToast("服务器异常")
                            else ->                             //其他按照规定返回
                                showToast(msg)
                        }
                    } catch (e: Exception) {
                        showToast(getString(R.string.network_error))
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError：" + response.message())
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    callback.onRequestFinish()
                }
            })
    }
    /**
     * 统一处理返回结果
     */
    private fun requestResultData(response: Response<String>, callback: IRequestCallback, url: String) {
        try {
            // A non-JSON body throws JSONException, which is only printed, so the callback gets
            // neither success nor error, only the later onRequestFinish. The same catch also
            // absorbs JSONExceptions thrown inside onRequestSuccess.
            val resObj = JSONObject(response.body())
            // optInt returns 0 when code is absent or not a number. That value falls to the else
            // branch and is reported as success; only 200 and the else branch reach
            // onRequestSuccess.
            val code: Int = resObj.optInt("code")
            val msg: String = resObj.optString("msg")
            when (code) {
                200 -> {
                    callback.onRequestSuccess(msg, resObj)
                }
                /**
                 * 自定义失败code码
                 */
                401 -> {
                    // On 401 the callback is not called. Loadings are hidden, msg is shown except
                    // for the listed URLs, and the session fields and launch flags are reset
                    // before LoginActivity opens. Unlike logout(), this does not clear UserInfo.
                    hideLoadings()
                    if (url.contains("2024new") || url.contains("common/buriedBrowseEnd") || url.contains("common/buriedBrowseBegin")) {
                        // 这些接口不提示
                    } else {
                        showToast(msg)
                    }
                    // 登录过期
                    token = ""
                    userUid = ""
                    time = ""
                    SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
                    SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
                    SPUtils.put(Configs.BaseKey.isShowGuide, true)
                    onIntent(LoginActivity::class.java)
                }
                501 -> {
                    // Code 501 calls onRequestError and shows msg, except for the listed URLs,
                    // which stay silent and get no callback.
                    if (url.contains("auth/refresh") || url.contains("common/buriedBrowseEnd") || url.contains("common/buriedBrowseBegin")) {
                        // 这些接口不提示
                    } else {
                        callback.onRequestError(resObj)
                        showToast(msg)
                    }
                }
                500 -> {
                    showToast("服务器异常")
                }
                // Code 201 only shows msg; the callback is not told.
                201 -> {
                    showToast(msg)
                }
                else -> {
                    callback.onRequestSuccess(msg, resObj)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        // Cancels every OkGo request tagged with this activity, which covers all the helpers
        // above, including uploads that have already started.
        OkGo.getInstance().cancelTag(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    /**
     * 动态权限申请回调
     */
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {

    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
    }

    /**
     * 九宫格图片点击预览
     */
    class  onItemClick  : BGASortableNinePhotoLayout.Delegate {

        /**
         * Holds the context used to start the preview activity and the list it previews. The list
         * passed to the constructor is used instead of the click's models argument.
         */
        private var mContext: Context
        private var mSnplPhotos: ArrayList<String>


        constructor(context: Context,snplPhotos:ArrayList<String>){
            mContext = context
            mSnplPhotos = snplPhotos

        }

        override fun onClickNinePhotoItem(ninePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: ArrayList<String>) {
            // The save directory is a fixed demoapp folder under BaseSDPath.BASE_ALBUM_IMG_PATH.
            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/demoapp/")
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                .saveImgDir(file) // 保存图片的目录

            // One photo opens a single preview and ignores position, while several open the
            // gallery at the clicked position. An empty list starts the activity with only the
            // save directory set.
            if (mSnplPhotos.size == 1) { // 预览单张图片
                builder.previewPhoto(mSnplPhotos[0])
            } else if (mSnplPhotos.size > 1) { // 预览多张图片
                builder.previewPhotos(mSnplPhotos) // 当前预览图片的地址集合
                    .currentPosition(position)
            }
            mContext.startActivity(builder.build())
        }

        /**
         * The add, delete and reorder callbacks are left empty, so only clicks on an existing item
         * have an effect here.
         */
        override fun onClickAddNinePhotoItem(ninePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        }

        override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String?>?) {
        }

        override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String?>?) {
        }



    }

}

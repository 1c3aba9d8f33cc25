/*
 * Abstract base activity that gives its subclasses authenticated HTTP calls, upkeep of the chat
 * login, stored session values and small formatting helpers. Requests go through OkGo with the
 * stored token in the Authorization header and are tagged with the activity. requestResultData
 * then turns the JSON "code" field into callback calls, toasts or a jump to LoginActivity, and
 * onDestroy cancels whatever is still tagged. onResume registers a TUILogin listener and onPause
 * removes it; while registered, that listener fetches a fresh user signature through chatLoginUser
 * when the chat session drops. Session values live in SPUtils, and logout, the 401 branch and
 * initLoginStatusListener clear the same set of them.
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
import com.velvaro.yunshanwu.chat.AppConfig
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.bga.BGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

abstract class ProAct : BaseActivity(), OnPermissionCallback {
    var userCommentFromId=0
    var userCommentFromType=2

    /**
     * 保留两位小数
     * @param data
     * @return
     */
    open fun StringFormatToTwo(data: String?): String? {
        if (data != null && data.isNotEmpty()) {
            val decimalFormat = DecimalFormat("#0.00")
            return decimalFormat.format(data.toDouble())
        } else return "0.00"
    }
    /**
     * 保留1位小数
     * @param data
     * @return
     */
    open fun StringFormatToOne(data: String?): String? {
        // Same rules as StringFormatToTwo with one digit: "12.36" becomes "12.4", and null or
        // empty gives "0.0".
        return if (data!=null && data.isNotEmpty()){
            val decimalFormat = DecimalFormat("#0.0")
            decimalFormat.format(data.toDouble())
        }else "0.0"

    }

    fun format(num: Int): String {
        var resultValue="0"
        // 999 matches this first range, so the k branch only handles 1000..9999. Zero and negative
        // numbers match no branch and return "0".
        if (num in 1..999) {
            resultValue = num.toString();
        } else if (num in 999..9999) {
            // The integer part plus one truncated tenth: 1234 gives 1 and (1234 - 1000) / 100 = 2,
            // so "1.2k". 1999 gives "1.9k", because the digit is truncated, not rounded.
            val firstPart = num / 1000;
            resultValue =
                firstPart.toString()+"."+ (num - firstPart * 1000) / 100 + "k";
        } else if (num >= 10000) {
            // Same scheme in units of ten thousand: 25678 gives 2 and (25678 - 20000) / 1000 = 5,
            // so "2.5w". 10000 gives "1.0w".
            val firstPart = num / 10000;
            resultValue =
                firstPart.toString()+"."+ (num - firstPart * 10000) / 1000 + "w";
        }
        return resultValue;
    }
    /**
     * 复制内容
     * @param context
     * @param data
     */
    fun copy(context: Context, data: String) {
        // 获取系统剪贴板
        val clipboard = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // 把文本设置（复制）到剪贴板
        clipboard.text = data
    }
    /**
     * Copies the base context's configuration into the override but keeps the uiMode that was
     * passed in. As a result, only uiMode differs from the base configuration.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.let {
            val uiMode = it.uiMode
            it.setTo(baseContext.resources.configuration)
            it.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }



    /**
     * Runs on every resume, so the portrait lock and the listener registration are applied again
     * each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // On API 26 only the orientation lock is skipped; the login listener is still registered.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //android 8.0 上不设置屏幕方向
            HHLog.e("avoid calling setRequestedOrientation when Oreo.")
        } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initLoginStatusListener()
    }

    /**
     * Pairs with the addLoginListener call in initLoginStatusListener, so the listener is only
     * attached while the activity is resumed.
     */
    override fun onPause() {
        super.onPause()
        TUILogin.removeLoginListener(loginStatusListener)
    }

    /**
     * A non-empty userSig means a chat session is expected, so the listener is attached. Otherwise
     * the local session is wiped exactly as in logout, with the same flag values and with token,
     * uid and refresh time set to empty strings.
     */
    fun initLoginStatusListener() {
        val loginUserInfo = UserInfo.getInstance()
        if (loginUserInfo.userSig != "") {
            TUILogin.addLoginListener(loginStatusListener)
        } else {
            UserInfo.getInstance().cleanUserInfo()
            SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
            SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
            SPUtils.put(Configs.BaseKey.isShowGuide, true)
            token=""
            userUid=""
            time=""
        }
    }

    /**
     * Shared by onResume and onPause; the same instance has to be removed that was added. Being
     * kicked offline only clears local state. An expired signature or a failed connection leads to
     * a new login through chatLoginUser.
     */
    private val loginStatusListener: TUILoginListener = object : TUILoginListener() {
        override fun onKickedOffline() {
            Log.e("eeee", "onKickedOffline: ")
            logout()
        }

        override fun onUserSigExpired() {
            Log.e("eeee", "onUserSigExpired: ")
            // chatLoginUser runs whether the TUI logout succeeds or fails, so a stale session
            // never blocks the new login.
            TUILogin.logout(object : TUICallback() {
                override fun onSuccess() {
                    chatLoginUser()
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    chatLoginUser()
                }
            })
        }

        // Shows a toast and retries the login on every connect failure. Each retry is a new GET
        // request to CHAT_LOGIN_URL.
        override fun onConnectFailed(code: Int, error: String?) {
            super.onConnectFailed(code, error)
            Log.e("eeee", "onConnectFailed: ")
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

    /**
     * Gets a new userId and userSig from the server, then logs into TUILogin with them. The 200
     * check is needed because requestResultData passes every code other than 401, 201, 500 and 501
     * to onRequestSuccess. The resObj!! holds because requestResultData only calls back with a
     * parsed object.
     */
    fun chatLoginUser() {
        val params = HttpParams()
        this.onGetRequestAction(HttpUrls.CHAT_LOGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.getJSONObject("data")
                    val userId = data.getString("userId")
                    val userSig = data.getString("userSig")
                    // UserInfo is updated the same way in onError and onSuccess, so the new
                    // signature is stored even when the TUI login fails.
                    TUILogin.login(this@ProAct, AppConfig.DEMO_SDK_APPID, userId, userSig, object :
                        TUICallback() {
                        override fun onError(code: Int, desc: String) {
                            Log.e("eeee", "onError: $desc")
                            UserInfo.getInstance().autoLogin = true
                            UserInfo.getInstance().userSig = userSig
                            UserInfo.getInstance().userId = userId
                            UserInfo.getInstance().yuming = HttpUrls.IP
                        }

                        override fun onSuccess() {
                            Log.e("eeee", "onSuccess: 重新获取sign登录成功")
                            UserInfo.getInstance().autoLogin = true
                            UserInfo.getInstance().userSig = userSig
                            UserInfo.getInstance().userId = userId
                            UserInfo.getInstance().yuming = HttpUrls.IP

                        }
                    })
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })

    }

    /**
     * Clears the stored user and the token, uid and refresh time, and resets the launch flags. It
     * does not navigate anywhere, so the caller decides what screen follows.
     */
    fun logout() {
        UserInfo.getInstance().cleanUserInfo()
        SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
        SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
        SPUtils.put(Configs.BaseKey.isShowGuide, true)
        token=""
        userUid=""
        time=""
    }
    fun isHasPermissions(permissions: Array<out String>): Boolean {
        return XXPermissions.isGranted(this, permissions)
    }

    /**
     * Passes this activity as the OnPermissionCallback, so results arrive in onGranted and
     * onDenied below. Both are empty here, and subclasses override them to react.
     */
    fun hasRequestPermissions(permissions: Array<out String>) {
        XXPermissions.with(this)
            .permission(permissions)
            .request(this)
    }

    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {


    }

    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

    }

    /**
     * The two storage permissions, bundled for passing to isHasPermissions or
     * hasRequestPermissions.
     */
    val permissionsGroups = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * GET 请求
     * @param url
     * @param params
     * @param callback
     */
    open fun onGetRequestAction(
        url: String,
        params: HttpParams,
        callback: IRequestCallback?
    ) {
        // Requests to the unread-message-reminder path are left out of the parameter log; its
        // result is skipped from the log in onSuccess too. Logging runs on a new thread for each
        // request.
        if (!url.contains("platform/msgUnreadRemind")){
            thread { HHLog.e("get___params$params----->$url") }
        }

        // tag(this) lets onCancelRequest cancel the request by activity. The Authorization header
        // is read from SPUtils at call time, so a token changed later only affects later requests.
        OkGo.get<String>(url)
            .tag(this)
            .params(params)
            .headers("Authorization",token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    // Any successful response hides the no-network view and shows the container
                    // again, even if the JSON code then reports an error.
                    ll_no_network.visibility= View.GONE
                    container.visibility= View.VISIBLE
                    if (!url.contains("platform/msgUnreadRemind")){
                        thread { HHLog.e("$url------get__result-->" + JsonFormat.format(response.body())) }
                    }

                    if (callback != null) {
                        requestResultData(response, callback,url)
                    }
                }

                override fun onError(response: Response<String?>) {
                    showToast(getString(R.string.network_error))

                    // The update URL and WORK_DIAN_URL only show the toast. Every other GET
                    // failure also swaps the screen to the no-network view. onRequestError is not
                    // called here; the callback only gets onRequestFinish.
                    if (url!=HttpUrls.UPDATE_URL && url!=HttpUrls.WORK_DIAN_URL){
                        ll_no_network.visibility=View.VISIBLE
                        container.visibility=View.GONE
                    }

                }

                // Runs after both success and error, so callers can put loading-state cleanup in
                // onRequestFinish.
                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    /**
     * POST 请求
     * @param url
     * @param params
     * @param callback
     */
    open fun onPostRequestAction(url: String, params: HttpParams, callback: IRequestCallback?) {
        // Form-encoded POST with the same tag and header as the GET. A network error only logs and
        // shows a toast, without swapping views, and the callback still gets onRequestFinish.
        OkGo.post<String>(url)
            .tag(this)
            .params(params)
            .headers("Authorization",token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    thread {  HHLog.e(url+"-----post--->result---->"+JsonFormat.format(response.body()))}
                    if (callback != null) {
                        requestResultData(response, callback,url)
                    }
                }

                override fun onError(response: Response<String?>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }
    /**
     * 格式化Post 请求参数为json
     *
     * @param url
     * @param params
     * @param callback
     */
    open fun onPostRequest2JsonAction(
        url: String,
        params: Map<out String?, Any?>,
        callback: IRequestCallback?
    ) {
        // The map is serialized by Gson once for the log and again for the body. Null keys and
        // values are passed to Gson as they are.
        thread { HHLog.e("$url"+"post--->json--->params---->"+Gson().toJson(params))}
        // upJson sends the serialized map as the JSON request body instead of form parameters;
        // handling of the response matches onPostRequestAction.
        OkGo.post<String>(url)
            .tag(this)
            .upJson(Gson().toJson(params))
            .headers("Authorization",token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    thread { HHLog.e("$url"+"post--->--->json--->result---->"+JsonFormat.format(response.body()))}
                    if (callback != null) {
                        requestResultData(response, callback,url)
                    }
                }

                override fun onError(response: Response<String?>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }
    /**
     * 格式化Post 请求参数为json
     */
    open fun onPostRequest3JsonAction(
        url: String,
        params: Map<String,String>,
        callback: IRequestCallback?
    ) {
        // Same flow as onPostRequest2JsonAction, but the map is restricted to String keys and
        // values.
        thread { HHLog.e(url + "post3>>>result：" +  Gson().toJson(params))}

        OkGo.post<String>(url)
            .tag(this)
            .upJson(Gson().toJson(params))
            .headers("Authorization",token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    thread {         HHLog.e(url + "post3>>>result：" + JsonFormat.format(response.body()))}

                    if (callback != null) {
                        requestResultData(response, callback,url)
                    }
                }

                override fun onError(response: Response<String?>) {
                    HHLog.e(url + ">>>errorCode:" + response.code() + "，errorMessage：" + response.message())
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }
    /**
     * When the path does not exist, only onRequestFinish is called, so callers must not wait for a
     * success or error callback.
     */
    open fun onRequestUploadFileAction(url: String, filePath: String, callback: IRequestCallback) {
        //单个文件上传
        val file = File(filePath)
        if (!file.exists()) {
            callback.onRequestFinish()
            return
        }
        val files: MutableList<File> = ArrayList()
        files.add(file)
        HHLog.e("上传文件地址：" + filePath + "---->file----->" + file.length())

        //对图片有压缩处理（gif 不压缩）
        thread {
            // ignoreBy(100) makes Luban skip files under 100 KB. The filter also leaves empty
            // paths and .gif files out of compression.
            Luban.with(this@ProAct)
                .load(files)
                .ignoreBy(100)
                .filter(CompressionPredicate { path: String? ->
                    !(TextUtils.isEmpty(
                        path
                    ) || path!!.lowercase(Locale.getDefault()).endsWith(".gif"))
                })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        //压缩开始前调用
                    }

                    // Uploads the file Luban hands back under the multipart key "files". This
                    // request only carries the multipart params, with no Authorization header.
                    override fun onSuccess(file: File) {
                        //压缩成功后调用，返回压缩后的图片文件
                        val params = HttpParams()
                        val fileList: MutableList<File> = ArrayList()
                        fileList.add(file)
                        //<file>后台上传图片的key
                        params.putFileParams("files", fileList)
                        OkGo.post<String>(url) //
                            .params(params) //
                            .tag(this@ProAct) //
                            .isMultipart(true)
                            .execute(object : BaseCallback() {
                                override fun onSuccess(response: Response<String?>) {
                                    thread { HHLog.e(url + ">>>上传文件：" + JsonFormat.format(response.body())) }
                                    // Parses the body here instead of using requestResultData, so
                                    // a 401 or 501 from an upload only shows the message as a
                                    // toast. Parse failures show the network error toast.
                                    try {
                                        val resObj = JSONObject(response.body())
                                        val code = resObj.optInt("code")
                                        val msg = resObj.optString("msg")
                                        when (code) {
                                            200 -> callback.onRequestSuccess(
                                                msg,
                                                resObj
                                            )
                                            500 -> showToast("服务器异常")
                                            else -> showToast(msg)
                                        }
                                    } catch (e: Exception) {
                                        showToast(getString(R.string.network_error))
                                    }
                                }

                                override fun onError(response: Response<String?>) {
                                    HHLog.e("上传文件>>>onError：" + response.message())

                                    showToast("网络连接失败！")
                                }

                                // Called after success or error of the upload. The compress-error
                                // path below calls it too, so onRequestFinish runs once on each
                                // path that gets this far.
                                override fun onFinish() {
                                    callback.onRequestFinish()
                                }
                            })
                    }

                    override fun onError(e: Throwable) {
                        //当压缩过程出现问题时调用

                        showToast("网络连接失败！")
                        callback.onRequestFinish()
                    }
                }).launch()
        }
    }
    /**
     * 上传视频
     *
     * @param url
     * @param filePath
     * @param callback
     */
    open fun onRequestUploadVideoAction(url: String, filePath: String, callback: IRequestCallback) {
        //单个文件上传
        val file = File(filePath)
        if (!file.exists()) {
            callback.onRequestFinish()
            return
        }
        val files: MutableList<File> = ArrayList()
        files.add(file)
        HHLog.e("上传文件地址：" + filePath + "---->file----->" + file.length())

        val params = HttpParams()
        //<file>后台上传文件的key
        params.putFileParams("files", files)
        OkGo.post<String>(url) //
            .params(params) //
            .tag(this) //
            .isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String?>) {
                    thread { HHLog.e(url + ">>>上传文件：" + JsonFormat.format(response.body())) }
                    try {
                        val resObj = JSONObject(response.body())
                        val code = resObj.optInt("code")
                        val msg = resObj.optString("msg")
                        when (code) {
                            200 -> callback.onRequestSuccess(
                                msg,
                                resObj
                            )
                            500 -> showToast("服务器异常")
                            else -> showToast(msg)
                        }
                    } catch (e: Exception) {
                        showToast(getString(R.string.network_error))
                    }
                }

                override fun onError(response: Response<String?>) {
                    HHLog.e("上传文件>>>onError：" + response.message())

                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    callback.onRequestFinish()
                }
            })
    }

    /**
     * 请求数据回调处理
     *
     * @param response
     * @param callback
     * @param url
     */
    protected fun requestResultData(
        response: Response<String?>,
        callback: IRequestCallback,
        url: String
    ) {
        // A missing "code" field makes optInt return 0, and the response then falls into the else
        // branch as a success. A body that is not a JSON object is only logged, and the callback
        // gets neither success nor error.
        try {
            val resObj = JSONObject(response.body())
            val code = resObj.optInt("code")
            val msg = resObj.optString("msg")
            when (code) {
                // Treats 401 as an ended session: clears token, uid and refresh time, resets the
                // launch flags and opens LoginActivity.
                401 -> {
                    hideLoadings()
                    if (!url.contains("2024new") ||  !url.contains("common/buriedBrowseEnd") ||  !url.contains("common/buriedBrowseBegin")) {
                        showToast(msg)
                    }
                    token=""
                    userUid=""
                    time=""
                    SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
                    SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
                    SPUtils.put(Configs.BaseKey.isShowGuide, true)
                    onIntent(LoginActivity::class.java)
                }
                // 201 only shows the message; the callback gets no success or error call.
                201 -> {
                    showToast(msg)
                }
                // 501 is the only code that reaches onRequestError. The toast is skipped for the
                // token refresh and browse-tracking paths.
                501 -> {
                    if (!url.contains("auth/refresh") &&  !url.contains("common/buriedBrowseEnd") &&  !url.contains("common/buriedBrowseBegin")) {
                        showToast(msg)
                    }
                    callback.onRequestError(resObj)
                }
                // 500 shows a fixed server-error toast and, like 201, gives the callback no
                // success or error call.
                500 -> showToast("服务器异常")
                else -> callback.onRequestSuccess(msg, resObj)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Cancels every OkGo request tagged with this activity, including the uploads, which are
     * tagged with the same instance.
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
    }
    /**
     * Cancelling here stops responses from touching the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
    /**
     * Checks for an installed package by name: a successful lookup returns true, and
     * NameNotFoundException returns false. isQQAvilible uses the same lookup with another package
     * name.
     */
    fun isWeixinAvilible(): Boolean {
        val pm = packageManager
        try {
            pm!!.getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }
    fun isQQAvilible(): Boolean {
        val pm = packageManager
        try {
            pm!!.getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    /**
     * @description 获取支付宝安装状态
     */
    fun isAliPayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(getContexts().getPackageManager())
        return componentName != null
    }

    /**
     * 获取屏幕高度 px
     * @return
     */
    fun getPingmuHeight(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics) // 分辨率,高,宽
        val h_px = metrics.heightPixels
        return h_px
    }

    /**
     * Looks the class and its getOsBrand method up by reflection. Any Throwable, for example a
     * missing class, gives false, and a brand equal to "Harmony" in any case gives true.
     */
    fun isHarmonyOs(): Boolean {
        var result = false
        try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass).toString()
            result = "Harmony".equals(osBrand, ignoreCase = true)
        } catch (t: Throwable) {
        }
        return result
    }

    /**
     * 用 HTML 模板包裹内容并设置字体样式
     */
    fun getHtmlDataSetFontSize(bodyHTML: String): String? {
        var bodyHTML = bodyHTML
        val head =
            ("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
                    + "<style>img{max-width: 100%; height:auto!important;}</style>"
                    + "<style>video{width: 100%; height:auto!important;}</style>"
                    + "</head><body>")

        val script =
            ("<div style=\"width:100%;font-size:16px;color:#333333;line-height:28px;font-family:PingFang SC; overflow:hidden\">")
        bodyHTML = (head + script + bodyHTML + "</div></body>"
                + "</html>")
        return bodyHTML
    }

    /**
     * 获取格式化之后的时间
     * @param stringDate
     * @return
     */
    fun getTime(stringDate: String): String? {
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern)

        // The current time in seconds is formatted with the same pattern and parsed again, so the
        // current time and stringDate are both read through the pattern before they are compared.
        val c: Long = System.currentTimeMillis() / 1000
        var dString: String? = TimeUtils.longTimeToString(c, pattern)

        val d0: Date = simpleDateFormat.parse(dString) //现在
        val d1: Date = simpleDateFormat.parse(stringDate) //开始时间

        var year = stringDate.substring(0, 4)
        // Within the current year the result is relative time. In an earlier year it is a full
        // date such as "2023年05月01日".
        if (year.toInt() == getNowCurrentYear()){
            val diff: Long = d0.time - d1.time
            // Whole days, then leftover hours and minutes of the difference. A difference of 1 day
            // 3 h 20 min gives days 1, hour 3, min 20.
            val days = diff / (1000 * 60 * 60 * 24)
            val hour = diff / (1000 * 60 * 60) - days * 24
            val min = diff / (1000 * 60) - days * 24 * 60 - hour * 60

            // Same day and hour under 5 minutes gives "刚刚". 20 minutes gives "20分钟前" and 3 hours
            // gives "3小时前". Exactly one day gives "1天前", and two or more days fall through to
            // "MM月dd日 HH:mm".
            if (days==0L && hour == 0L && min<5){
                dString = "刚刚"
                return dString
            }else if (days==0L && hour == 0L){
                dString = "${min}分钟前"
                return dString
            }else if (days == 0L){
                dString = "${hour}小时前"
                return dString
            }else if (days == 1L){
                dString = "${days}天前"
                return dString
            }else
                return TimeUtils.longTimeToString(TimeUtils.getStringToDate(stringDate, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")
        }else{
            dString =
                TimeUtils.longTimeToString(TimeUtils.getStringToDate(stringDate, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日")
        }



        return dString
    }
    /**
     * Overrides the font scale with the stored value on every call, so the system font size
     * setting does not change text size in these screens.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        //不随系统字体大小改变而改变
        configuration.fontScale = getFontScale() //设置正常字体大小的倍数
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    /**
     * 字体缩放倍数
     * @return
     */
    fun getFontScale(): Float {
        // Defaults to 1f, the normal scale, when nothing is stored.
        return SPUtils.get(Configs.BaseKey.FONT_SCALE, 1f) as Float
    }
    /**
     * 用户 uid
     */
    var userUid: String
        get() = if (SPUtils.get(Configs.BaseKey.UID, "") == "") {
            "0"
        } else SPUtils.get(Configs.BaseKey.UID, "") as String
        set(uid) {
            SPUtils.put(Configs.BaseKey.UID, uid)
        }
    /**
     * Read by every request builder for the Authorization header. Writing "" ends the session for
     * later requests.
     */
    var token: String
        get() = SPUtils.get(Configs.TOKEN, "") as String
        set(token) {
            SPUtils.put(Configs.TOKEN, token)
        }


    /**
     * Stored under the IS_Refresh key and cleared together with the token and uid.
     */
    var time: String?
        get() = SPUtils.get(Configs.BaseKey.IS_Refresh, "") as String
        set(time) {
            SPUtils.put(Configs.BaseKey.IS_Refresh, time)
        }

    /**
     * 判断 用户是否登录
     */
    fun isLogin(): Boolean {
        return ((SPUtils.get(Configs.BaseKey.isLogin, false) as Boolean))
    }
    /**
     * 是否第一次开启
     * @param isFirst
     */
    fun setFirst(isFirst: Boolean) {
        SPUtils.put(Configs.BaseKey.IS_FIRST,isFirst)
    }

    /**
     * 是否第一次开启
     * @return
     */
    val first: Boolean
        get() = SPUtils.get(Configs.BaseKey.IS_FIRST, "") as Boolean
    /**
     * 昵称
     * @param nickName
     */
    fun setNickName(nickName: String?) {
        // nickName must be non-null, or !! throws NullPointerException. An empty name is ignored,
        // so the stored name is kept.
        if (nickName!!.isEmpty()){
            return
        }
        SPUtils.put(Configs.BaseKey.USER_NAME,nickName)
    }
    /**
     * Returns "" when no name has been stored.
     */
    fun getNickName(): String? {
        return SPUtils.get(Configs.BaseKey.USER_NAME, "") as String
    }

    /**
     * 查询当前年
     * @return
     */
    fun getNowCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * 查询当前月
     * @return
     */
    fun getNowCurrentMonth(): Int {
        return Calendar.getInstance().get(Calendar.MONTH) + 1 //month是从0开始算起的，实际为1-12
    }

    /**
     * 查询当前日
     * @return
     */
    fun getNowCurrentDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }
    /**
     * 查询当前小时
     * @return
     */
    fun getNowCurrentHour(): Int {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }
    /**
     * 查询当前分
     * @return
     */
    fun getNowCurrentMinute(): Int {
        return Calendar.getInstance().get(Calendar.MINUTE)
    }
    /**
     * 查询当前秒
     * @return
     */
    fun getNowCurrentSecond(): Int {
        return Calendar.getInstance().get(Calendar.SECOND)
    }


    /**
     * Delegate for the sortable nine-photo layout. A tap on a photo opens the preview for the list
     * passed to the constructor, not for the models argument. Add, delete and reorder callbacks do
     * nothing.
     */
    class onItemClick(mContext: Context, snplPhotos: ArrayList<String>) : BGASortableNinePhotoLayout.Delegate {
        private val mContext: Context = mContext
        private val mSnplPhotos: ArrayList<String> = snplPhotos


        override fun onClickNinePhotoItem(
            helper: BGASortableNinePhotoLayout?,
            view: View?,
            position: Int,
            model: String?,
            models: ArrayList<String>?
        ) {
            var file = File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/")
            var builder =
                SaveBGAPhotoPreviewActivity.IntentBuilder(mContext).saveImgDir(file) // 保存图片的目录
            // An empty list opens the preview with no photo set. Saved images go to
            // BASE_ALBUM_IMG_PATH/velvaro/.
            if (mSnplPhotos.size == 1) {
                // A single photo goes in as previewPhoto, without an index. With several photos,
                // position picks the one shown first.
                builder.previewPhoto(mSnplPhotos[0]) // 当前预览的图片
            } else if (mSnplPhotos.size > 1) {
                builder.previewPhotos(mSnplPhotos) // 所有的图片
                    .currentPosition(position) // 当前预览图片的索引
            }

            // Starts the preview from the stored context, so that context must be able to start
            // activities.
            mContext.startActivity(builder.build())
        }

        override fun onClickAddNinePhotoItem(
            helper: BGASortableNinePhotoLayout?,
            view: View?,
            position: Int,
            models: ArrayList<String>?
        ) {

        }

        override fun onClickDeleteNinePhotoItem(
            helper: BGASortableNinePhotoLayout?,
            view: View?,
            position: Int,
            model: String?,
            models: ArrayList<String>?
        ) {

        }

        override fun onNinePhotoItemExchanged(
            helper: BGASortableNinePhotoLayout?,
            fromPosition: Int,
            toPosition: Int,
            models: ArrayList<String>?
        ) {

        }
    }

    var authtipsDialog: AuthTipsDialog?=null

}

package com.velvaro.yunshanwu.app

import android.app.Activity
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.valtavia.library.BaseApp
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.toast.ToastManager
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.service.AudioPlayer
import org.json.JSONObject

/**
 * The application: sets up what every screen takes as given (screen size, preferences, the audio
 * player, the chat context) and holds the process-wide state the screens share through the
 * companion. Members that callers reach both as a property and through get/set/is functions are
 * @JvmField fields next to explicitly named functions.
 */
class Apps : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        app = this
        val metrics = resources.displayMetrics
        pingmuWidth = metrics.widthPixels
        pingmuHeight = metrics.heightPixels
        AudioPlayer.get().init(this)
        TUIChatService.setAppContext(this)
    }

    companion object {
        lateinit var app: Apps

        /** Prefix of every image, audio and video path: /common/config cosUrl. */
        @JvmField var imgIP = ""
        /** data of /user/info for the signed-in user. */
        @JvmField var userInfo = JSONObject()
        @JvmField var pingmuWidth = 0
        @JvmField var pingmuHeight = 0
        /** The user whose home page is about to open. */
        @JvmField var uid = 0
        /** Find tab to open: 1 follow, 2 recommended, 3 Q&A. */
        @JvmField var findPosition = 2
        /** Q&A list to show: 1 hot, 2 newest. */
        @JvmField var tiwenPosition = 1
        /** Whether the mini player bar shows. */
        @JvmField var isPlay = false
        @JvmField var templeAdmin = 0
        @JvmField var religionLicenseNum = ""
        /** Unread system messages. */
        @JvmField var sysNum = 0
        /** Cleared once the shop home has been built. */
        @JvmField var sume = false
        /** Goods of the current marketing campaign (shop home index). */
        @JvmField var marketingGoodsId = ""
        /** "front,back" ID card image paths; empty until real-name verification is done. */
        var idcImgs = ""
        var token = ""
        var share_img = ""
        /** Local path of the last poster saved for sharing. */
        var shareUrls = ""
        var latitude = 0.0
        var longitude = 0.0
        var mobile = ""
        var userName = ""
        var head_icon = ""
        var kfMobile = ""
        /** "yes" after a paid marketing order returns from the payment mini-program. */
        var payIsTrue = ""

        @JvmStatic fun getmInstance(): Context = app

        @JvmStatic fun getUserInfo(): JSONObject = userInfo

        /** Keeps /user/info data and the fields the screens read from it. */
        @JvmStatic fun setUserInfo(data: JSONObject) {
            userInfo = data
            idcImgs = data.optString("idcImgs").takeIf { it != "null" } ?: ""
            userName = data.optString("userName")
            mobile = data.optString("phone")
            head_icon = data.optString("avatar")
            if (data.has("id")) SPUtils.put(Configs.UID, data.optString("id"))
            var admin = if (data.optInt("isTempleAdmin") == 1) 1 else 0
            val identities = data.optJSONArray("userIdentityList")
            for (i in 0 until (identities?.length() ?: 0)) {
                if (identities!!.optJSONObject(i)?.optInt("value") == 2) admin = 1
            }
            templeAdmin = admin
        }

        @JvmStatic fun getPingmuWidth() = pingmuWidth
        @JvmStatic fun getPingmuHeight() = pingmuHeight
        @JvmStatic fun getPhoneWidth() = app.resources.displayMetrics.widthPixels
        @JvmStatic fun getPhoneHeight() = app.resources.displayMetrics.heightPixels
        @JvmStatic fun setUid(id: Int) { uid = id }
        @JvmStatic fun setFindPosition(position: Int) { findPosition = position }
        @JvmStatic fun setTiwenPosition(position: Int) { tiwenPosition = position }
        @JvmStatic fun isPlay() = isPlay
        @JvmStatic fun setPlay(play: Boolean) { isPlay = play }
        @JvmStatic fun isTempleAdmin() = templeAdmin
        @JvmStatic fun setTempleAdmin(admin: Int) { templeAdmin = admin }
        @JvmStatic fun setReligionLicenseNum(num: String) { religionLicenseNum = num }
        @JvmStatic fun setSysNum(num: Int) { sysNum = num }
        @JvmStatic fun setSume(value: Boolean) { sume = value }
        @JvmStatic fun setMarketingGoodsId(id: String) { marketingGoodsId = id }

        /** JPush starts only after the user has agreed to the privacy terms (SplashAct). */
        @JvmStatic fun initJg() {
            JPushInterface.init(app)
        }

        /**
         * Fetches /user/info for the stored token and keeps it (setUserInfo). The caller usually
         * moves on at once, so the request is not tied to the activity.
         */
        @JvmStatic fun loadInfoAction(activity: Activity) {
            OkGo.get<String>(HttpUrls.USER_INDEX_URL)
                .headers("Authorization", SPUtils.get(Configs.TOKEN, "") as String)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val res = JSONObject(response.body())
                        val data = res.optJSONObject("data")
                        if (res.optInt("code") == 200 && data != null) setUserInfo(data)
                    }
                })
        }

        /** Fetches one sound (a banner's target) and plays it, adding it to the play list. */
        @JvmStatic fun addSound(id: Int, type: Int, context: Context) {
            val params = HttpParams()
            params.put("id", id)
            params.put("type", type)
            OkGo.get<String>(HttpUrls.SOUND_PLAY_URL)
                .params(params)
                .headers("Authorization", SPUtils.get(Configs.TOKEN, "") as String)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val res = JSONObject(response.body())
                        val data = res.optJSONObject("data")
                        if (res.optInt("code") != 200 || data == null) {
                            ToastManager.showShortText(context, res.optString("msg", "音频获取失败"))
                            return
                        }
                        val music = Music()
                        music.songId = data.optLong("id", id.toLong())
                        music.title = data.optString("knwlmName")
                        music.artist = data.optString("writer")
                        music.coverPath = data.optString("coverImg")
                        music.path = imgIP + data.optString("budAudio")
                        music.isCollection = data.optInt("isFavorites")
                        AudioPlayer.get().addAndPlay(music)
                        isPlay = true
                    }

                    override fun onError(response: Response<String>) {
                        ToastManager.showShortText(context, "网络连接失败！")
                    }
                })
        }
    }
}

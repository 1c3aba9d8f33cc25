/*
 * Keeps small app settings in the "user" SharedPreferences file and sends content to WeChat
 * through its open SDK. The save/get pairs all use that one file, and getters return "" or 0 for
 * keys never written. share1 creates the WeChat API, stores 1 under shareOrLogin and gets a
 * 100x100 thumbnail. It then passes the thumbnail to shareData, which builds the message by
 * share.type and sends it to the scene chosen by code. wxApi is companion state that share1 sets
 * and shareData reads, so shareData depends on share1 having run first.
 */
package com.velvaro.yunshanwu.bean

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

/**
 * Every member sits in the companion object, so callers use Share.X without creating an instance.
 */
class Share {
    companion object {
        /**
         * Name of the single preferences file that every method here reads and writes.
         */
        val USER = "user"
        /**
         * Replaced on each share1 call; shareData dereferences it with !!, so it throws if share1
         * has not set it.
         */
        var wxApi: IWXAPI? = null
        /**
         * Writes all five ad fields through one editor so they are applied together; apply updates
         * the in-memory values at once, so the matching getters see them right away.
         */
        fun saveAdImg(
            context: Context,
            adImg: String,
            linkWay: String,
            linkUrl: String,
            linkType: String,
            linkId: String
        ) {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("adImg", adImg)
            editor.putString("linkWay", linkWay)
            editor.putString("linkUrl", linkUrl)
            editor.putString("linkType", linkType)
            editor.putString("linkId", linkId)
            editor.apply()
        }

        fun saveFirst(context: Context, first: String) {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("first", first)
            editor.apply()
        }

        fun getFirst(context: Context): String {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // A missing key gives the "" default, so callers get an empty string and never null.
            return sp.getString("first", "").toString()
        }

        fun getAdImg(context: Context): String {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sp.getString("adImg", "").toString()
        }

        fun getLinkWay(context: Context): String {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sp.getString("linkWay", "").toString()
        }

        fun getLinkUrl(context: Context): String {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sp.getString("linkUrl", "").toString()
        }

        fun getLinkType(context: Context): String {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sp.getString("linkType", "").toString()
        }

        fun getLinkId(context: Context): String {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sp.getString("linkId", "").toString()
        }

        /**
         * Serialises the list to JSON with Gson under the key tag. A null or empty list returns
         * early and leaves any earlier value under tag in place, so passing an empty list cannot
         * clear it.
         */
        fun <T> setDataList(context: Context, tag: String, datalist: List<T>?) {
            if (datalist == null || datalist.isEmpty()) return
            val gson = Gson()
            val strJson = gson.toJson(datalist)
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(tag, strJson)
            editor.apply()
        }

        /**
         * Inline and reified so that TypeToken captures the concrete element type at the call
         * site. With an erased type, Gson would read the elements back as generic maps.
         */
        inline fun <reified T> getDataList(context: Context, tag: String): List<T> {
            val datalist: MutableList<T> = ArrayList<T>()
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // With no stored JSON, the empty list above is returned; otherwise that list goes
            // unused and Gson's result is returned.
            val strJson = sp.getString(tag, null) ?: return datalist
            val gson = Gson()
            return gson.fromJson(strJson, object : TypeToken<List<T>>() {}.type)
        }

        fun saveIsShareOrLogin(context: Context, num: Int) {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt("shareOrLogin", num)
            editor.apply()
        }

        fun getShareOrLogin(context: Context): Int {
            val sp = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Returns 0 when nothing was saved; share1 writes 1 before each share.
            return sp.getInt("shareOrLogin", 0)
        }

        /**
         * Uses the bundled share_logo scaled to 100x100 when picUrl is null, empty, contains
         * ".mp4" or equals one specific literal. Otherwise it loads picUrl through ImageUtil at
         * 100x100. shareData runs synchronously in the first cases and from the loader callback in
         * the last.
         */
        fun share1(
            context: Context,
            share: ShareContent,
            code: Int
        ) {
            // A new API object is created and registered on every call, overwriting wxApi.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
            wxApi!!.registerApp("YOUR_WX_APP_ID")
            saveIsShareOrLogin(context, 1)
            if (share.picUrl != null && share.picUrl != "") {
                Log.e("eeee", "share1: ${share.picUrl}")
                // This is a substring test, so a URL such as a.mp4?x=1 also takes the logo path.
                if (share.picUrl!!.contains(".mp4")) {
                    var bmp =
                        BitmapFactory.decodeResource(context.resources, R.drawable.share_logo)
                    bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true)
                    shareData(share, bmp, code)
                } else if (share.picUrl == "妙里迎新") {
                    var bmp =
                        BitmapFactory.decodeResource(context.resources, R.drawable.share_logo)
                    bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true)
                    shareData(share, bmp, code)
                } else {
                    ImageUtil.getInstance().loadByBitmap(
                        context, share.picUrl, 100, 100, object : ImageUtil.OnGetBitmap {
                            override fun getBitmap(bitmap: Bitmap?) {
                                // bitmap!! throws if the loader returns null. getDrawable is
                                // empty, so a failed load sends nothing.
                                shareData(share, bitmap!!, code)
                            }

                            override fun getDrawable(errorDrawable: Drawable?) {
                            }
                        })
                }
            } else {
                var bmp =
                    BitmapFactory.decodeResource(context.resources, R.drawable.share_logo)
                bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true)
                shareData(share, bmp, code)
            }
        }

        /**
         * Builds a message for share.type 1 (web page), 2 (text), 3 (image path), 4 (video URL) or
         * 5 (music URL). Any other type leaves message null, and message!! below throws.
         */
        private fun shareData(share: ShareContent, bmp: Bitmap, code: Int) {
            var message: WXMediaMessage? = null
            when (share.type) {
                1 -> {
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = share.url
                    webpage.extInfo = share.content
                    message = WXMediaMessage(webpage)
                }

                2 -> {
                    val textObj = WXTextObject()
                    textObj.text = share.content
                    message = WXMediaMessage(textObj)
                }

                3 -> {
                    val imgObj = WXImageObject()
                    imgObj.imagePath = share.imageUrl
                    message = WXMediaMessage(imgObj)
                }

                4 -> {
                    val video = WXVideoObject()
                    video.videoUrl = share.video
                    message = WXMediaMessage(video)
                }

                5 -> {
                    val music = WXMusicObject()
                    music.musicUrl = share.music
                    message = WXMediaMessage(music)
                }
            }
            message!!.title = share.title
            // content!! throws on null content. Content longer than 100 characters is cut to its
            // first 99, because the end index is exclusive: 150 characters give 99, while exactly
            // 100 are kept whole.
            if (share.content!!.length > 100) {
                message.description = share.content!!.substring(0, 99)
            } else {
                message.description = share.content
            }
            message.setThumbImage(bmp)
            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the transaction id for this request.
            req.transaction = System.currentTimeMillis().toString()
            req.message = message
            val scene: Int
            // code 1 sends to a chat session and 2 to the timeline; any other value saves to
            // favourites.
            scene = when (code) {
                1 -> SendMessageToWX.Req.WXSceneSession
                2 -> SendMessageToWX.Req.WXSceneTimeline
                else -> SendMessageToWX.Req.WXSceneFavorite
            }
            req.scene = scene
            wxApi!!.sendReq(req)
        }
    }
}

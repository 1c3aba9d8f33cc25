/*
 * Shares or saves a rendered fortune poster, depending on which dialog button was tapped. The
 * WeChat branches turn the scroll view into a bitmap and send it as an image message. The QQ
 * branches first write the bitmap to storage, record its path in Apps.shareUrls, and then share
 * that local file. The download branch only saves the bitmap. The WeChat API, the Tencent
 * instance, permission checks, toasts and helpers are all read from the SignIndexAct passed in.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.FortunePosterDialog

class FortunePosterShareClick(private val act: SignIndexAct) : FortunePosterDialog.OnClick {
    /**
     * The when runs the first branch whose view id matches; an unknown id does nothing. A null
     * view throws at the !! before any branch runs.
     */
    override fun click(view: View?, poster: NestedScrollView) {
        when {
            view!!.id == R.id.btn_ok -> {
                if (act.isWeixinAvilible()) {
                    val bmp: Bitmap =
                        SimpleUtils.getBitmapByView(poster)
                    val imgObj = WXImageObject(bmp)
                    val msg = WXMediaMessage()
                    msg.mediaObject = imgObj
                    // The thumbnail is always 200x200 whatever the poster's shape, so a 1080x3000
                    // capture is squashed to a square.
                    val thumbBmp: Bitmap = Bitmap.createScaledBitmap(bmp, 200, 200, true)
                    // Recycle only after both the image object and the scaled thumbnail have been
                    // built from bmp; moving it earlier would hand recycled pixels to those calls.
                    bmp.recycle()
                    msg.thumbData = act.bmpToByteArray(thumbBmp)
                    val req = SendMessageToWX.Req()
                    req.transaction = act.buildTransaction("img")
                    req.message = msg
                    // Session scene, unlike the ll_pyq branch below, which builds the same message
                    // but targets the timeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    act.mIWXApi!!.sendReq(req)
                } else {
                    act.showToast("请先安装微信")
                }
            }

            // Same steps as the btn_ok branch; only the scene differs.
            view.id == R.id.ll_pyq -> {
                if (act.isWeixinAvilible()) {
                    val bmp: Bitmap =
                        SimpleUtils.getBitmapByView(poster)
                    val imgObj = WXImageObject(bmp)
                    val msg = WXMediaMessage()
                    msg.mediaObject = imgObj
                    val thumbBmp: Bitmap = Bitmap.createScaledBitmap(bmp, 200, 200, true)
                    bmp.recycle()
                    msg.thumbData = act.bmpToByteArray(thumbBmp)
                    val req = SendMessageToWX.Req()
                    //唯一标识
                    req.transaction = act.buildTransaction("img")
                    req.message = msg
                    //朋友圈
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                    act.mIWXApi!!.sendReq(req)
                } else {
                    act.showToast("请先安装微信")
                }
            }

            view.id == R.id.ll_friends -> {
                // Set on every tap and before the QQ check, so it is already set even when QQ
                // turns out to be missing.
                Tencent.setIsPermissionGranted(true)
                if (act.isQQAvilible()) {
                    // Without the permissions the tap only requests them and shares nothing; the
                    // user has to tap again once they are granted.
                    if (act.isHasPermissions(act.permissionsGroups1)) {
                        // The name uses whole seconds, so two shares within the same second get
                        // the same file name. The returned path is kept in the shared
                        // Apps.shareUrls and read straight back for imageLocalUrl.
                        Apps.shareUrls = SimpleUtils.saveToSdCard1(
                            act,
                            SimpleUtils.getBitmapByView(poster),
                            "${System.currentTimeMillis() / 1000}shareImg"
                        )
                        val params: Bundle = Bundle()
                        params.putInt("req_type", 5)
                        params.putString("imageLocalUrl", Apps.shareUrls)
                        params.putString("appName", "云善务")
                        // The ll_zone branch sends the same bundle with cflag 1 instead of 2;
                        // nothing else differs.
                        params.putInt("cflag", 2)
                        act.mTencent!!.shareToQQ(act, params, BaseUIListener(act))
                    } else {
                        act.hasRequestPermissions(act.permissionsGroups1)
                    }
                } else {
                    act.showToast("请先安装QQ")
                }
            }

            // Mirrors ll_friends: same permission gate, file save and shared path, with a
            // different cflag.
            view.id == R.id.ll_zone -> {
                Tencent.setIsPermissionGranted(true)
                if (act.isQQAvilible()) {
                    if (act.isHasPermissions(act.permissionsGroups1)) {
                        Apps.shareUrls = SimpleUtils.saveToSdCard1(
                            act,
                            SimpleUtils.getBitmapByView(poster),
                            "${System.currentTimeMillis() / 1000}shareImg"
                        )
                        val params: Bundle = Bundle()
                        params.putInt("req_type", 5)
                        params.putString("imageLocalUrl", Apps.shareUrls)
                        params.putString("appName", "云善务")
                        params.putInt("cflag", 1)
                        act.mTencent!!.shareToQQ(act, params, BaseUIListener(act))
                    } else {
                        act.hasRequestPermissions(act.permissionsGroups1)
                    }
                } else {
                    act.showToast("请先安装QQ")
                }
            }

            // Only saves locally; it needs the same permission group but no WeChat or QQ check.
            view.id == R.id.share_down -> {
                if (act.isHasPermissions(act.permissionsGroups1)) {
                    // Unlike the QQ branches, this name uses full milliseconds plus a fixed
                    // suffix, and the result is not kept in Apps.shareUrls.
                    SimpleUtils.saveBitmapToSdCard(
                        act,
                        SimpleUtils.getBitmapByView(poster),
                        System.currentTimeMillis().toString() + "今日运势"
                    )
                } else {
                    act.hasRequestPermissions(act.permissionsGroups1)
                }
            }
        }
    }
}

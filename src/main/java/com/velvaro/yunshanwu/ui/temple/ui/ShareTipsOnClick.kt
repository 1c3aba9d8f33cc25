/*
 * Routes a tap in the share dialog by the tapped view's id, reading the title, summary, link and
 * image from the RitualDetailAct that ritualAct finds through the view's context chain. Both QQ
 * ids build one Bundle for Tencent.shareToQQ and differ only in cflag, with a new RitualUiListener
 * as the callback. The moments id sends a WeChat web-page request and calls sendShare at once
 * instead of waiting for a reply. The copy id puts the link on the clipboard, and any other id
 * does nothing.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.os.Bundle
import android.view.View

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.ShareDialog

/**
 * Share sheet of RitualDetailAct: QQ friends / QQ zone through [tencent] (the share is recorded when QQ reports it done,
 * in RitualUiListener), WeChat moments as a web page, or the link copied.
 */
class ShareTipsOnClick(private val tencent: Tencent) : ShareDialog.OnClick {
    override fun click(view: View) {
        val act = ritualAct(view)
        when (view.id) {
            R.id.ll_friends, R.id.ll_zone -> {
                // This runs before the install check, so it is set even when QQ turns out to be
                // missing.
                Tencent.setIsPermissionGranted(true)
                if (!act.isQQAvilible()) {
                    act.showToast("请先安装QQ")
                    return
                }
                val bundle = Bundle()
                bundle.putInt("req_type", 1)
                bundle.putString("title", act.getTitle_2())
                bundle.putString("summary", act.getContent())
                bundle.putString("targetUrl", act.getHelp_url())
                bundle.putString("imageUrl", act.getImageUrl())
                bundle.putString("appName", "云善务")
                // 1 opens QQ zone, 2 a QQ friend.
                bundle.putInt("cflag", if (view.id == R.id.ll_zone) 1 else 2)
                // Each share gets a new RitualUiListener, so no result state is carried from one
                // share to the next.
                tencent.shareToQQ(act, bundle, act.RitualUiListener())
            }
            R.id.ll_pyq -> {
                if (!act.isWeixinAvilible()) {
                    act.showToast("请先安装微信")
                    return
                }
                val page = WXWebpageObject()
                page.webpageUrl = act.getHelp_url()
                val msg = WXMediaMessage(page)
                msg.title = act.getTitle_2()
                msg.description = act.getContent()
                val req = SendMessageToWX.Req()
                // The "webpage" type tag goes into the transaction string that names this request.
                req.transaction = act.buildTransaction("webpage")
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                // With no API object the request is skipped, and sendShare on the next line still
                // runs.
                act.getMIWXApi()?.sendReq(req)
                act.sendShare()
            }
            R.id.tv_copy_url -> {
                act.copy(act, act.getHelp_url())
                act.showToast("复制成功")
            }
        }
    }
}

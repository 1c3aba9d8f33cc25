/*
 * Shows an electronic receipt loaded by the id in the intent extras, and on a long press offers to
 * save the receipt view as an image or send it to a WeChat chat. initView picks the storage
 * permissions for the running platform, registers the WeChat API and starts loading;
 * loadInfoAction passes the response data to setInfo, which fills the views. Both dialog actions
 * render the receipt container to a bitmap. Saving needs the permissions in permissionsGroups1,
 * and sharing wraps the bitmap in a WeChat image message with a 200x200 PNG thumbnail and sends it
 * through mIWXApi.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View

import com.lzy.okgo.model.HttpParams
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.ViewShareDialog

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.act_receipt.*

import org.json.JSONObject

class ReceiptAct : ProAct() {

    /**
     * Set in regToWX from initView; the share path dereferences it with !!.
     */
    var mIWXApi : IWXAPI?=null

    /**
     * Checked before saving the receipt image; initView replaces it on newer platforms.
     */
    var permissionsGroups1 = arrayOf (
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    );



    override fun getLayoutId(): Int {
        return R.layout.act_receipt
    }

    override fun initData() {
    }

    override fun initView() {

        // On API 33 and above, unless isHarmonyOs() returns true, READ_MEDIA_IMAGES replaces the
        // two storage permissions.
        if(!isHarmonyOs() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsGroups1 = arrayOf (
                Manifest.permission.READ_MEDIA_IMAGES
            )
        }

        setMainTitle("电子收据")
        regToWX()
        loadInfoAction()
    }

    private fun regToWX() {
        mIWXApi = WXAPIFactory.createWXAPI (
            contexts,
            "YOUR_WECHAT_APP_ID"
        )
        if (mIWXApi != null) {
            mIWXApi!!.registerApp (
                "YOUR_WECHAT_APP_ID"
            )
        }
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        // Returning false at the end reports the long click as not consumed.
        relatvie_all.setOnLongClickListener {
            ViewShareDialog(contexts,object :ViewShareDialog.OnClick{
                override fun click(view: View?) {
                    if(view!!.id == R.id.text_copy_link) {
                        //保存
                        if(isHasPermissions(permissionsGroups1)) {
                            // The file name is the current time in milliseconds followed by the
                            // displayed temple name text.
                            SimpleUtils.saveBitmapToSdCard(this@ReceiptAct,
                                SimpleUtils.getCacheBitmapFromView(this@ReceiptAct.relatvie_all),
                                System.currentTimeMillis().toString() + tv_temple_name.text)
                        } else {
                            // Without the permissions the save does not happen here; the tips
                            // dialog explains the request and then the permissions are requested.
                            authTips()
                            hasRequestPermissions(permissionsGroups1)
                        }
                    } else if (view.id == R.id.text_share) {
                        val bm = SimpleUtils.getCacheBitmapFromView(relatvie_all)
                        val imageObj = WXImageObject(bm)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imageObj

                        // set thumbnail
                        val thumbBmp = Bitmap.createScaledBitmap(bm, 200, 200, true)
                        bm.recycle()
                        msg.thumbData = bmpToByteArray(thumbBmp)

                        // WXMediaMessage to SendMessageToWX.Req
                        val req = SendMessageToWX.Req()
                        // Gives "img" followed by the current time in milliseconds, so each share
                        // gets its own transaction string.
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        // WXSceneSession sends the image to a chat.
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        mIWXApi!!.sendReq(req)

                    }
                }

            }).show()


            false
        }
    }

    fun authTips() {
        // The click handler does nothing; the dialog only shows the explanation set below.
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {

            }

        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在发票分享以及下载时访问文件存储权限。不授权上述权限，不影响APP其他功能使用。")
    }

    fun getId() : Int {
        // Throws if the activity was started without extras; a missing "id" key yields 0.
        return intent.extras!!.getInt("id")
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", getId())

        onGetRequestAction(HttpUrls.RECEIPT_SEE_URL, params, object:IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // getInt throws if "code" is absent; any code other than 200 leaves the views as
                // they were.
                if (resObj!!.getInt("code") == 200) {
                    setInfo(resObj.getJSONObject("data"))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    fun setInfo(data1: JSONObject) {
        Log.e("eeee","setInfo: ${data1}")
        // Reparsing the string gives a separate object, so reads below do not work on the caller's
        // instance.
        val data = JSONObject(data1.toString())
        ImageUtil.getInstance().loadImage(this, image_head, data.getString("templeLogoImg"))
        ImageUtil.getInstance().loadImage(this, image_chapter, data.getString("sealImg"))
        tv_temple_name.text = data.getString("templeName") + "专用收据"
        text_num.text = data.getString("receiptNo")
        // payDt is cut at fixed positions, characters 0-4 for the year, 5-7 for the month and 8-10
        // for the day, so it must be at least 10 characters in year-month-day order with
        // one-character separators, or substring throws.
        tv_years.text = data.getString("payDt").substring(0,4)
        tv_month.text = data.getString("payDt").substring(5,7)
        tv_day.text = data.getString("payDt").substring(8,10)
        tv_name.text = data.getString("userName")
        tv_big_price.text = data.getString("amountCN")
        text_no.text = data.getString("orderNum")
        text_mobile.text = "咨询电话：" + data.getString("consultPhone")
        tv_address.text = "地址：" + data.getString("address")
        tv_pay_type.text = data.getString("payTypeLabel")
        val amount = data.getString("amount")
        Log.e("eeee","amount: $amount")
        // The amount is read as a string, so the server's own formatting is shown unchanged.
        tv_price.text = amount + "元"
    }

    fun bmpToByteArray(bm:Bitmap) : ByteArray {
        val os = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, os)
        return os.toByteArray()
    }

    private fun buildTransaction(type: String?): String? {
        // A null type yields just the milliseconds; any other type is prefixed to them.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


}

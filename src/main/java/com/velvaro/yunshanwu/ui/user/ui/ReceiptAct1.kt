/*
 * Shows an electronic receipt: on start it registers with the WeChat SDK, requests the receipt by
 * the "id" intent extra, and fills the layout's text and image views from the response's "data"
 * object. A long press on the receipt container opens a share dialog. One choice snapshots the
 * container and sends it to a WeChat chat with a 200x200 PNG thumbnail. The other saves the
 * snapshot to storage if the permissions in permissionsGroups1 are held, and otherwise asks for
 * them. mIWXApi is set in initView before any share can happen.
 */
package com.velvaro.yunshanwu.ui.user.ui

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

/**
 * 电子收据
 *
 * */
class ReceiptAct1 : ProAct() {
    override fun getLayoutId(): Int =
        R.layout.act_receipt

    /**
     * Default permissions checked before saving the snapshot; initView may replace them.
     */
    var permissionsGroups1 =
        arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        )

    override fun initView() {
        setMainTitle("电子收据")
        regToWX()
        loadInfoAction()
        // On non-HarmonyOS devices at SDK 33 or higher, only READ_MEDIA_IMAGES is checked and
        // requested instead of the two storage permissions.
        if (!isHarmonyOs() && Build.VERSION.SDK_INT >= 33) {
            permissionsGroups1 = arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES
            )
        }
    }

    /**
     * 将该app注册到微信
     */
    var mIWXApi: IWXAPI? = null

    /**
     * The share branch dereferences mIWXApi with !!, so this must run before any share click.
     */
    private fun regToWX() { //替换为从微信开放平台申请到的appID
        mIWXApi = WXAPIFactory.createWXAPI(contexts, "YOUR_WX_APP_ID")
        if (mIWXApi != null) {
            mIWXApi!!.registerApp("YOUR_WX_APP_ID")
        }
    }

    override fun initData() {

    }

    /**
     * The dialog's click handler does nothing; the save branch shows this just before asking for
     * permissions.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {

            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在发票分享以及下载时访问文件存储权限。不授权上述权限，不影响APP其他功能使用。")
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfoAction() }

        relatvie_all.setOnLongClickListener {
            ViewShareDialog(contexts, object : ViewShareDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.text_share) {
                        // The container's rendered content is captured. The full bitmap becomes
                        // the image object, and a scaled copy is made before the original is
                        // recycled, so the scaling must come first.
                        val bitmap = SimpleUtils.getCacheBitmapFromView(
                            relatvie_all
                        )
                        val imgObj = WXImageObject(bitmap)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
                        bitmap.recycle()
                        msg.thumbData = bmpToByteArray(thumbBmp)
                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        // WXSceneSession sends the image to a single chat.
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        mIWXApi!!.sendReq(req)
                    } else if (view.id == R.id.text_copy_link) {
                        //保存到本地
                        if (isHasPermissions(permissionsGroups1)) {
                            // The file name is the current millis followed by the title text, so
                            // millis 123 and title X give "123X".
                            SimpleUtils.saveBitmapToSdCard(
                                this@ReceiptAct1,
                                SimpleUtils.getCacheBitmapFromView(relatvie_all),
                                System.currentTimeMillis()
                                    .toString() + tv_temple_name.text

                            )

                        } else {
                            authTips()
                            hasRequestPermissions(permissionsGroups1)
                        }
                    }

                }

            }).show()
            // Returning false leaves the long click unconsumed.
            false
        }
    }


    fun bmpToByteArray(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }


    /**
     * The type is put before the current millis, so "img" at millis 1000 gives "img1000"; a null
     * type yields only the millis.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    val id: Int
        get() {
            // Read again on every access. getInt gives 0 if the key is absent, and !! throws if
            // the intent has no extras.
            return intent.extras!!.getInt("id")
        }

    // 展示数据
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", id)
        // Only responses with code 200 fill the view; other codes, errors and finish leave it
        // unchanged.
        onGetRequestAction(HttpUrls.RECEIPT_SEE_URL1, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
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
        Log.e("eeee", "setInfo: " + data1)
        // Fields are read from a fresh copy parsed from the string form of the argument.
        val data = JSONObject(data1.toString())
        ImageUtil.getInstance().loadImage(this, image_head, data.getString("templeLogoImg"))
        ImageUtil.getInstance().loadImage(this, image_chapter, data.getString("sealImg"))
        //寺庙名称
        tv_temple_name.text = data.getString("templeName") + "专用收据"
        text_num.text = data.getString("receiptNo")
        //日期
        tv_years.text = data.getString("payDt").substring(0, 4)
        tv_month.text = data.getString("payDt").substring(5, 7)
        tv_day.text = data.getString("payDt").substring(8, 10)
        //交款人
        tv_name.text = data.getString("userName")
        //金额
        tv_big_price.text = data.getString("amountCN")
        //识别编码
        text_no.text = data.getString("orderNum")
        //地址咨询电话
        text_mobile.text = "咨询电话：" + data.getString("consultPhone")
        tv_address.text = "地址：" + data.getString("address")
        //收款类型
        tv_pay_type.text = data.getString("payTypeLabel")
        val amount = data.getString("amount")
        Log.e("eeee", "amount: " + amount)

        // The amount string is shown as received, with the unit appended.
        tv_price.text = "" + amount + "元"
    }





}

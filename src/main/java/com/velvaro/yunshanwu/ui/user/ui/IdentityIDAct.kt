/*
 * Runs identity verification by scanning both sides of an ID card with the OCR SDK, then
 * submitting the recognized fields with the uploaded image URLs. initView configures the SDK and
 * loads any identity the server already holds. Each successful scan fills the info panel, saves
 * the cropped photo locally and uploads it; the returned URL lands in imgUrlZheng or imgUrlfan.
 * The confirm button posts everything as JSON, and on success it updates the Apps globals and
 * closes the screen. Once Apps.idcImgs is non-empty, every image and retake tap does nothing, so a
 * verified user cannot scan again.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener
import com.tencent.ocr.sdk.common.OcrModeType
import com.tencent.ocr.sdk.common.OcrSDKConfig
import com.tencent.ocr.sdk.common.OcrSDKKit
import com.tencent.ocr.sdk.common.OcrType
import com.tencent.ocr.sdk.entity.IdCardOcrResult
import com.tencent.ocr.sdk.entity.OcrProcessResult
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.CustomConfigUtil
import com.velvaro.yunshanwu.utils.ImageConvertUtil
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import org.json.JSONObject

/**
 * 实名认证
 */
class IdentityIDAct : ProAct() {

    /**
     * Permissions checked before any scan starts. Every tap handler checks and requests this same
     * array, and initView may replace it.
     */
    private var permissionsGroups1: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    /**
     * Local path of the saved back-side photo. It must be non-empty, together with zhengImg,
     * before text_sure is shown, and it is deleted after a successful submit.
     */
    var fanImg = ""
    /**
     * Local path of the saved front-side photo, kept and cleaned up the same way as fanImg.
     */
    var zhengImg = ""
    /**
     * Filled by the front scan or by loadUserInfoAction. The confirm button treats a non-empty
     * value as proof that the front side was recognized.
     */
    var userName = ""
    var idCard = ""
    /**
     * Validity period from the back scan or from the server. Confirm requires it, and
     * loadUserInfoAction uses its being non-empty to decide that stored data should be displayed.
     */
    var idcValidate = ""
    /**
     * Server URL of the uploaded front image, taken from element 0 of the upload response's data
     * array. It is comma-joined with imgUrlfan on submit, for example "f.jpg" and "b.jpg" become
     * "f.jpg,b.jpg".
     */
    var imgUrlZheng = ""
    var imgUrlfan = ""
    /**
     * Address, issuing authority and nation are filled by the scans or by the server, and are sent
     * on submit without being checked.
     */
    var idcAddress: String = ""
    var idcIssuing: String = ""
    var idcNation: String = ""
    /**
     * Side tapped most recently. postImage reads it when the upload starts, so the URL goes to
     * the slot for the side whose upload started.
     */
    var isFront = false
    override fun getLayoutId(): Int {
        return R.layout.act_identity_id
    }

    /**
     * Apps.idcImgs holds "frontUrl,backUrl" after a verification. The first part loads into
     * image_zheng and the second into image_fan, and both retake buttons are hidden.
     */
    override fun initData() {
        if (Apps.idcImgs != "") {
            findViewById<ImageView>(R.id.iv_fan_again).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_zheng_again).visibility = View.GONE
            val split = Apps.idcImgs.split(",")
            ImageUtil.getInstance().loadImage(this,findViewById<ImageView>(R.id.image_zheng),split[0])
            ImageUtil.getInstance().loadImage(this,findViewById<ImageView>(R.id.image_fan),split[1])
        }
    }

    override fun initView() {
        setTitle("实名认证")
        // On Android 13 (API 33) and later, outside HarmonyOS, the list becomes CAMERA and
        // READ_MEDIA_IMAGES. The older storage permissions no longer apply there.
        if (!isHarmonyOs()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsGroups1 = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
            }
        }
        // The front and back scans pass their own OcrType and CustomConfigUtil's switchConfig to
        // each call, so this builder mainly sets the warning checks and the mode.
        val ocrType = OcrType.BankCardOCR
        val ocrModeType = OcrModeType.OCR_DETECT_AUTO_MANUAL
        // The auto timeout is 20 * 1000 = 20000 milliseconds, which is 20 seconds of auto capture.
        val config: OcrSDKConfig =
            OcrSDKConfig.newBuilder("YOUR_SECRET_ID", "YOUR_SECRET_KEY", null)
                .setOcrType(ocrType) //SDK类型（识别类型）
                .setModeType(ocrModeType) // 识别模式
                .setReflectWarn(true) // 是否开启反光检测
                .setAutoTimeout(20 * 1000) // 自动模式拍摄超时时间
                .setReshootWarn(true) // 是否开启翻拍检测
                .setCopyWarn(true) // 是否开启复印件检测
                .setBorderCheckWarn(true) // 是否开启边框检测
                .build()
        // Initialization runs in initView, so the SDK is ready before any tap can call
        // startIdCardFront or startIdCardBack.
        OcrSDKKit.getInstance().initWithConfig(Apps.app, config)
        // Started after the SDK setup. Its result can overwrite the fields and URLs with the
        // server's stored identity.
        loadUserInfoAction()
    }

    override fun initListener() {
        // isFront is set before anything else so a later postImage files the URL under the front
        // side. When permissions are missing, this tap only requests them and starts no scan.
        findViewById<ImageView>(R.id.image_zheng).setOnClickListener {
            isFront = true
            if (Apps.idcImgs == "") {
                if (isHasPermissions(permissionsGroups1)) {
                    startIdCardFront()
                } else {
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        }
        // Mirrors the front-image handler for the back side, setting isFront to false.
        findViewById<ImageView>(R.id.image_fan).setOnClickListener {
            isFront = false
            if (Apps.idcImgs == "") {
                if (isHasPermissions(permissionsGroups1)) {
                    startIdCardBack()
                } else {
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        }
        // The retake buttons become visible only after a successful scan of their side, and they
        // rerun the same scan as tapping the image.
        findViewById<ImageView>(R.id.iv_zheng_again).setOnClickListener {
            isFront = true
            if (Apps.idcImgs == "") {
                if (isHasPermissions(permissionsGroups1)) {
                    startIdCardFront()
                } else {
                    hasRequestPermissions(permissionsGroups1)
                }
            }

        }
        findViewById<ImageView>(R.id.iv_fan_again).setOnClickListener {
            isFront = false
            if (Apps.idcImgs == "") {
                if (isHasPermissions(permissionsGroups1)) {
                    startIdCardBack()
                } else {
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        }
        // The front requires both the recognized name and the finished upload URL, and the back
        // requires both the validity date and its URL. If an upload failed, its URL stays empty,
        // so this toast blocks the submit.
        findViewById<TextView>(R.id.text_sure).setOnClickListener {
            if (userName == "" || imgUrlZheng == "") {
                showToast("请上传身份证正面照")
                return@setOnClickListener
            }
            if (idcValidate == "" || imgUrlfan == "") {
                showToast("请上传身份证国徽面照")
                return@setOnClickListener
            }
            editUserInfoAction()
        }
    }

    /**
     * Opens the SDK's front-side capture. The listener runs when recognition finishes, and
     * failures only show the SDK's message.
     */
    private fun startIdCardFront() {
        OcrSDKKit.getInstance().startProcessOcrResultEntity(
            this,
            OcrType.IDCardOCR_FRONT,
            CustomConfigUtil.getInstance().switchConfig,
            IdCardOcrResult::class.java,
            object : ISdkOcrEntityResultListener<IdCardOcrResult> {
                override fun onProcessSucceed(
                    idCardOcrResult: IdCardOcrResult,
                    processResult: OcrProcessResult
                ) {
                    // These values replace any that loadUserInfoAction loaded, so the submit
                    // carries the newest scan.
                    userName = idCardOcrResult.name
                    idCard = idCardOcrResult.idNum
                    idcNation = idCardOcrResult.nation
                    idcAddress = idCardOcrResult.address

                    findViewById<TextView>(R.id.tv_name).text = userName
                    findViewById<TextView>(R.id.tv_nation).text = idcNation
                    findViewById<TextView>(R.id.tv_number).text = idCard
                    findViewById<TextView>(R.id.tv_address).text = idcAddress
                    findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                    // Shows the cropped image that the SDK returns as base64, decoded into a
                    // bitmap.
                    findViewById<ImageView>(R.id.image_zheng).setImageBitmap(
                        ImageConvertUtil.base64ToBitmap(
                            processResult.imageBase64Str
                        )
                    )
                    // Saves a second decode of the same base64 image to storage under the name
                    // "正面照"; the returned path is what gets uploaded.
                    zhengImg = SimpleUtils.saveToSdCard(
                        this@IdentityIDAct,
                        ImageConvertUtil.base64ToBitmap(processResult.imageBase64Str), "正面照"
                    )
                    //上传身份证照片
                    postImage(zhengImg)
                    // The submit button appears only when both sides have local files, whichever
                    // side was scanned first.
                    if (zhengImg != "" && fanImg != "") {
                        findViewById<TextView>(R.id.text_sure).visibility = View.VISIBLE
                    }
                    findViewById<ImageView>(R.id.iv_zheng_again).visibility = View.VISIBLE
                }

                override fun onProcessFailed(
                    code: String,
                    message: String,
                    processResult: OcrProcessResult
                ) {
                    showToast(message)
                }
            })
    }

    /**
     * Back-side counterpart of startIdCardFront. It reads only the validity date and issuing
     * authority.
     */
    private fun startIdCardBack() {
        OcrSDKKit.getInstance().startProcessOcrResultEntity(
            this,
            OcrType.IDCardOCR_BACK,
            CustomConfigUtil.getInstance().switchConfig,
            IdCardOcrResult::class.java,
            object : ISdkOcrEntityResultListener<IdCardOcrResult> {
                override fun onProcessSucceed(
                    idCardOcrResult: IdCardOcrResult,
                    processResult: OcrProcessResult
                ) {
                    // Only these two fields come from the back side, and they fill tv_time and
                    // tv_issue.
                    idcValidate = idCardOcrResult.validDate
                    idcIssuing = idCardOcrResult.authority
                    findViewById<TextView>(R.id.tv_issue).text = idcIssuing
                    findViewById<TextView>(R.id.tv_time).text = idcValidate
                    findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.image_fan).setImageBitmap(
                        ImageConvertUtil.base64ToBitmap(
                            processResult.imageBase64Str
                        )
                    )
                    // Saved under "身份证反面照"; the path is uploaded by postImage and later deleted
                    // after a successful submit.
                    fanImg = SimpleUtils.saveToSdCard(this@IdentityIDAct,
                        ImageConvertUtil.base64ToBitmap(processResult.imageBase64Str),
                        "身份证反面照")
                    //上传身份证照片
                    postImage(fanImg)
                    if (zhengImg != "" && fanImg != "") {
                        findViewById<TextView>(R.id.text_sure).visibility = View.VISIBLE
                    }
                    findViewById<ImageView>(R.id.iv_fan_again).visibility = View.VISIBLE
                }

                override fun onProcessFailed(
                    code: String,
                    message: String,
                    processResult: OcrProcessResult
                ) {
                    showToast(message)
                }
            })
    }

    /**
     * 上传身份证
     */
    private fun postImage( imgUrl: String) {
        // Captured before the asynchronous request, so a tap on the other side during the upload
        // cannot change where this result is stored.
        val front = isFront
        // The upload response is JSON whose data field is an array; only its first element is kept
        // as the side's URL.
        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl, object : IRequestCallback {
            override fun onRequestSuccess(message: String?, response: JSONObject?) {
                // Only code 200 stores a URL. Other codes, errors and the finish callback leave
                // the URL unchanged.
                if (response!!.optInt("code") == 200) {
                    // front holds isFront as it was when postImage was called.
                    if (front){
                        val data = response.optJSONArray("data")
                        imgUrlZheng = data!!.optString(0)
                    }else{
                        val data = response.optJSONArray("data")
                        imgUrlfan = data!!.optString(0)
                    }

                }

            }

            override fun onRequestFinish() {

            }

            override fun onRequestError(response: JSONObject?) {

            }
        })
    }

    /**
     * 实名认证
     */
    private fun editUserInfoAction() {
        // The keys are the ones the server uses; idcValiddate is spelled the same way
        // loadUserInfoAction reads it.
        val map = HashMap<String, String>()
        map["idcImgs"] = "$imgUrlZheng,$imgUrlfan"
        map["idcNo"] = idCard
        map["userName"] = userName
        map["idcValiddate"] = idcValidate
        map["idcAddress"] = idcAddress
        map["idcIssuing"] = idcIssuing
        map["idcNation"] = idcNation
        onPostRequest2JsonAction(HttpUrls.UPLOAD_IDENTITY_ID_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(message: String?, response: JSONObject?) {
                // Updating Apps.idcImgs makes initData show these images and disable scanning the
                // next time this screen opens.
                if (response!!.optInt("code") == 200) {
                    Apps.idcImgs = "$imgUrlZheng,$imgUrlfan"
                    Apps.userName = userName
                    // The local copies are removed only after the server accepts the data, so a
                    // failed submit keeps them on disk.
                    SimpleUtils.deleteFile(zhengImg)
                    SimpleUtils.deleteFile(fanImg)
                    showToast("认证成功")
                    finish()
                }
            }

            override fun onRequestFinish() {

            }

            override fun onRequestError(response: JSONObject?) {

            }

        })
    }

    /**
     * Fetches the user's profile with empty params. Every field is read with getString, which
     * throws JSONException when a key is absent.
     */
    private fun loadUserInfoAction() {
        val httpParams = HttpParams()
        onGetRequestAction(
            HttpUrls.USER_INDEX_URL,
            httpParams,
            object : IRequestCallback {
                override fun onRequestSuccess(message: String?, response: JSONObject?) {
                    if (response!!.optInt("code") == 200) {
                        val data = response.optJSONObject("data")
                        idcValidate = data!!.getString("idcValiddate")
                        val idcImgs = data.getString("idcImgs")
                         val split = idcImgs.split(",")
                        idCard = data.getString("idcNo")
                        idcNation = data.getString("idcNation")
                        idcAddress = data.getString("idcAddress")
                        idcIssuing = data.getString("idcIssuing")
                        userName = data.getString("userName")
                        // A non-empty validity date is taken to mean the user is already verified.
                        // idcImgs is then split as front,back into the two URL fields, and the
                        // panel is filled.
                        if (idcValidate != "") {
                            imgUrlZheng = split[0]
                            imgUrlfan = split[1]
                            findViewById<TextView>(R.id.tv_name).text = userName
                            findViewById<TextView>(R.id.tv_nation).text = idcNation
                            findViewById<TextView>(R.id.tv_number).text = idCard
                            findViewById<TextView>(R.id.tv_address).text = idcAddress
                            findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_issue).text = idcIssuing
                            findViewById<TextView>(R.id.tv_time).text = idcValidate

                        }
                    }
                }

                override fun onRequestFinish() {

                }

                override fun onRequestError(response: JSONObject?) {

                }

            })
    }

    /**
     * Shown when a permission request is refused. The dialog explains which permissions are needed
     * and offers the settings page.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val tipsDialog = TipsDialog(contexts, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                // Opens the app settings page only when the tv_confirm view is the one clicked.
                if (view!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(this@IdentityIDAct)
                }
            }

        })
        // The dialog is shown first and its title, message and button texts are set afterwards.
        tipsDialog.show()
        tipsDialog.setTipsTitle("温馨提示")
        tipsDialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        tipsDialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        tipsDialog.setCancelText("取消", Color.parseColor("#131313"))
    }

}

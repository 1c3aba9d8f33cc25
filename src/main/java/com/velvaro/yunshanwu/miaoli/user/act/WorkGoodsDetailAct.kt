/*
 * Shows one goods order, picked by the "id" intent extra, and lets the user ship it by choosing a
 * logistics company, entering a tracking number and uploading a proof image. loadInfo first hides
 * every shipping control through setView, then fetches the order so that setInfo can show only the
 * controls that fit goodsOrderStatus. The proof image goes from a permission check to PhotoDialog,
 * then a picker activity, onActivityResult and postImage, which keeps the server's path in
 * logisticsImgs. Submitting requires logisticsId, logisticsNum and logisticsImgs to all be set
 * before loadSend posts them and reloads the order.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.ListDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements PhotoDialog.OnClick so that the camera and album rows of the shared photo dialog call
 * back into click below.
 */
class WorkGoodsDetailAct : ProAct(), PhotoDialog.OnClick {
    /**
     * Read from the edit text only when submit is tapped, so it always holds the text from the
     * last submit attempt.
     */
    var logisticsNum = ""
    /**
     * Company options for ListDialog. It stays empty until loadCompany succeeds, and the empty
     * check on the company row uses that to decide whether to fetch.
     */
    var list = ArrayList<TypeBean>()
    /**
     * Set only by postImage from the upload response. The empty string means no proof uploaded and
     * blocks submit. setInfo shows the server's image but does not write it here.
     */
    var logisticsImgs = ""

    /**
     * Zero means no company chosen. It is set either by a ListDialog pick or by setInfo from the
     * server's logisticsId.
     */
    var logisticsId = 0

    /**
     * Only values 1 and 2 change the layout in setInfo. Any other status leaves all shipping
     * controls hidden.
     */
    var goodsOrderStatus = 0
    override fun getLayoutId(): Int {
        return R.layout.act_work_goods
    }

    override fun initData() {

    }

    override fun initView() {
        setTitle("订单详情")
        initRefreshLayout()
        // Loads the order as soon as the screen opens. Pull-to-refresh and the refresh icon call
        // the same method.
        loadInfo()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfo()
        }
        // The first tap fetches companies and opens the dialog from loadCompany's success
        // callback. Later taps reuse the cached list without a request.
        findViewById<RelativeLayout>(R.id.ll_company).setOnClickListener {
            if (list.size == 0)
                loadCompany()
            else
                setCompany()
        }
        // Copies recipient name, mobile and address joined with no separator, in the order they
        // are read from the text views.
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val systemService =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText(
                "text",
                "" + findViewById<TextView>(R.id.tv_nickName).text + findViewById<TextView>(R.id.tv_mobile).text
                        + findViewById<TextView>(R.id.tv_address).text
            )
            systemService!!.primaryClip = mClipData
            showToast("复制成功")
        }
        // Checks run in order: company, then tracking number, then proof image. The first missing
        // value shows a toast and stops, so loadSend only runs with all three set.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (logisticsId == 0) {
                showToast("请选择物流公司")
                return@setOnClickListener
            }
            logisticsNum = findViewById<NoEmojiEditText>(R.id.et_logistics_number).text.toString()
            if (logisticsNum == "") {
                showToast("请填写物流单号")
                return@setOnClickListener
            }
            if (logisticsImgs == "") {
                showToast("请上传物流凭证")
                return@setOnClickListener
            }
            loadSend()
        }
        // Switches from the read-only company and number texts back to the editable row, edit text
        // and submit button, and re-enables the image. logisticsId and the prefilled tracking
        // number from setInfo remain, so resubmitting can keep the earlier company.
        findViewById<TextView>(R.id.tv_again).setOnClickListener {
            findViewById<TextView>(R.id.tv_company).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_company).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_logistics_number).visibility = View.GONE
            findViewById<NoEmojiEditText>(R.id.et_logistics_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_again).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_logistics_icon).isEnabled = true
        }
        // Each branch asks for the camera plus storage access. HarmonyOS and API levels below 33
        // use the legacy storage permissions, while API 33 and above use READ_MEDIA_IMAGES. When
        // granted, the dialog opens at once. Otherwise authTips explains the request and the flow
        // continues in onGranted or onDenied.
        findViewById<ImageView>(R.id.iv_logistics_icon).setOnClickListener {
            if (isHarmonyOs()) {
                if (isHasPermissions(    arrayOf(
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                    )) {
                    showPhotoDialog()
                } else {
                    authTips()
                    hasRequestPermissions(arrayOf(
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"))
                }
            } else {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (isHasPermissions(    arrayOf(
                            "android.permission.CAMERA",
                            "android.permission.READ_MEDIA_IMAGES")
                        )) {
                        showPhotoDialog()
                    } else {
                        authTips()
                        hasRequestPermissions(arrayOf(
                            "android.permission.CAMERA",
                            "android.permission.READ_MEDIA_IMAGES"))
                    }
                } else {
                    if (isHasPermissions(    arrayOf(
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE")
                        )) {
                        showPhotoDialog()
                    } else {
                        authTips()
                        hasRequestPermissions(arrayOf(
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"))
                    }
                }
            }
        }
    }
    private fun initRefreshLayout() {
        // Only pull-to-refresh is active. Load-more is disabled, so its empty listener below never
        // fires.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false);//是否启用加载
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true);//是否启用刷新
        //刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadInfo()
        }
        //加载
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
        }
    }
    /**
     * Falls back to 0 when the extra is missing. The same value identifies the order in both the
     * detail request and the send request.
     */
    fun getId(): Int = intent.getIntExtra("id", 0)
    /**
     * Builds list anew from the data array, mapping each element's "value" to id and "label" to
     * title. The dialog opens only on code 200. Errors are silent, so list stays empty and the
     * next tap on the company row retries.
     */
    private fun loadCompany() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.LOGISTICS_COMPANY_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // The data field is read as a string and parsed again as a JSON array.
                    val array = JSONArray(resObj.getString("data"))
                    list = ArrayList()
                    for (i in 0 until array.length()) {
                        val bean = TypeBean()
                        bean.id = array.getJSONObject(i).getInt("value")
                        bean.title = array.getJSONObject(i).getString("label")
                        list.add(bean)
                    }
                    setCompany()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }
    /**
     * The dialog is shown before its title and data are set. setCurrentPosition(0) only highlights
     * a row, and logisticsId changes only when the user actually clicks an item.
     */
    fun setCompany() {
        val dialog = ListDialog(contexts, object : ListDialog.OnClick {
            override fun click(position: Int, type: TypeBean) {
                findViewById<TextView>(R.id.tv_company1).text = type.title
                logisticsId = type.id
            }
        })
        dialog.show()
        dialog.setTipsTitle("物流公司")
        dialog.setCurrentPosition(0)
        dialog.setDataList(list)
        dialog.setColor()
    }
    /**
     * Sends id, logisticsId, logisticsImgs and logisticsNum as a JSON body. On code 200 it reloads
     * the order, so the new status from the server redraws the screen. Other codes and errors
     * leave the form as it is.
     */
    private fun loadSend() {
        val map = HashMap<String, Any>()
        map["id"] = getId()
        map["logisticsId"] = logisticsId
        map["logisticsImgs"] = logisticsImgs
        map["logisticsNum"] = logisticsNum
        onPostRequest2JsonAction(
            HttpUrls.GOODS_WORK_SEND_URL,
            map,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200
                    ) {
                        loadInfo()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            })
    }
    /**
     * setView runs before the request so that stale controls from a previous status are hidden
     * even if the request fails. finishRefresh is called on success, error and finish, so the
     * refresh spinner stops in every case.
     */
    private fun loadInfo() {
        setView()
        val params = HttpParams()
        params.put("id", getId());
        onGetRequestAction(
            HttpUrls.GOODS_WORK_DETAIL_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    if (resObj!!.optInt("code") == 200) {
                        val `object` = JSONObject(resObj.getString("data"))
                        setInfo(`object`)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }

                override fun onRequestFinish() {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            })
    }
    fun setView() {
        findViewById<TextView>(R.id.tv_company).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ll_company).visibility = View.GONE
        findViewById<TextView>(R.id.tv_logistics_number).visibility = View.GONE
        findViewById<NoEmojiEditText>(R.id.et_logistics_number).visibility = View.GONE
        findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        findViewById<TextView>(R.id.tv_again).visibility = View.GONE
    }

    /**
     * Fills the order fields, then chooses the controls by status. Every value is read with
     * getString, so numeric fields such as qty or amount appear in their JSON text form; for
     * example, qty 3 shows as "x3".
     */
    fun setInfo(data: JSONObject) {
        ImageUtil.getInstance().loadImage(
            this, findViewById<BGAImageView>(R.id.iv_icon),
            data.getString("goodsItemImg")
        )
        findViewById<TextView>(R.id.tv_title).text = data.getString("goodsName")
        findViewById<TextView>(R.id.tv_unit_price).text = data.getString("unitPrice")
        findViewById<TextView>(R.id.tv_spec).text = data.getString("goodsItemName")
        findViewById<TextView>(R.id.tv_num).text = "x" + data.getString("qty")
        findViewById<TextView>(R.id.tv_price).text = data.getString("amount")
        findViewById<TextView>(R.id.tv_order_num).text = data.getString("orderNum")
        findViewById<TextView>(R.id.tv_create_time).text = data.getString("createDt")
        findViewById<TextView>(R.id.tv_pay_time).text = data.getString("payDt")
        findViewById<TextView>(R.id.tv_nickName).text = data.getString("shippingName")
        findViewById<TextView>(R.id.tv_mobile).text = data.getString("shippingMobile")
        findViewById<TextView>(R.id.tv_company).text = data.getString("logisticsName")
        findViewById<TextView>(R.id.tv_logistics_number).text = data.getString("logisticsNum")
        // When the server has no image path, the proof view keeps whatever it showed before, such
        // as a freshly uploaded image.
        if (data.getString("logisticsImgs") != "")
            ImageUtil.getInstance().loadImage(
                this, findViewById(R.id.iv_logistics_icon),
                data.getString("logisticsImgs")
            )

        // Restores the saved company id, so after "again" the submit check passes without picking
        // a company again.
        logisticsId = data.getInt("logisticsId")
        // org.json's getString returns the text "null" for a JSON null. The isNull check keeps
        // that word out of the edit text, and the comparison below keeps it out of the company
        // label.
        findViewById<NoEmojiEditText>(R.id.et_logistics_number).setText(if (data.isNull("logisticsNum")) "" else data.getString("logisticsNum"))
        if (data.getString("logisticsName") != "null") {
            findViewById<TextView>(R.id.tv_company1).text = data.getString("logisticsName")
        }
        // Province, city, area and street are joined with no separator. The copy button copies
        // this same text.
        findViewById<TextView>(R.id.tv_address).text = data.getString("shippingProvince") +
                data.getString("shippingCity") + data.getString("shippingArea") +
                data.getString("shippingAddress")
        goodsOrderStatus = data.getInt("goodsOrderStatus")
        // Awaiting shipment: the editable company row, number field and submit button are shown,
        // and the proof image can be tapped.
        if (goodsOrderStatus == 1) {
            findViewById<RelativeLayout>(R.id.ll_company).visibility = View.VISIBLE
            findViewById<NoEmojiEditText>(R.id.et_logistics_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.procure_icon1)
            findViewById<TextView>(R.id.tv_status).text = "待发货"
            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D12820"))
            findViewById<ImageView>(R.id.iv_logistics_icon).isEnabled = true
        } else if (goodsOrderStatus == 2) {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.procure_icon1)
            findViewById<TextView>(R.id.tv_status).text = "待收货"
            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D12820"))
            findViewById<TextView>(R.id.tv_company).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_logistics_number).visibility = View.VISIBLE
            // The current time is passed in seconds and formatted as yyyy-MM-dd. The "again"
            // button appears only when logisticsHandleDt equals that string, meaning the shipment
            // was handled today. Any other value, including a different format, hides it.
            if (data.getString("logisticsHandleDt") != TimeUtils.longTimeToString(
                    System.currentTimeMillis() / 1000, "yyyy-MM-dd"
                )
            ) {
                findViewById<ImageView>(R.id.iv_logistics_icon).isEnabled = false
                findViewById<TextView>(R.id.tv_again).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_logistics_icon).isEnabled = false
                findViewById<TextView>(R.id.tv_again).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shared by both pickers, so onActivityResult handles a camera photo and an album pick the
     * same way.
     */
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Uploads the local file. On code 200 it keeps the first entry of the returned data array as
     * logisticsImgs and shows it. A camera photo is deleted locally after upload, because it was
     * written to BASE_ALBUM_IMG_PATH just for this; album files are kept.
     */
    private fun postImage(imgUrl: String) {

        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") ==
                        200
                    ) {
                        val array = resObj.optJSONArray("data")!!
                        logisticsImgs = array.getString(0)
                        ImageUtil.getInstance().loadImage(
                            this@WorkGoodsDetailAct, findViewById(R.id.iv_logistics_icon),
                            logisticsImgs
                        )
                        if (chooseType == 1)
                            SimpleUtils.deleteFile(imgUrl)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {                }

                override fun onRequestFinish() {                }
            }
        )
    }

    /**
     * Created on first use and reused for every later tap.
     */
    var mPhotoDialog: PhotoDialog? = null
    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(contexts, this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    /**
     * Dismisses the explanation dialog that authTips opened just before the request, then
     * continues to the photo dialog.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        authtipsDialog!!.dismiss()
        showPhotoDialog()
    }

    /**
     * Offers a shortcut to the app's permission settings. Only the confirm button navigates, and
     * cancel just closes the tips.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val diaLog = TipsDialog(contexts) { view ->
            if (view!!.id == R.id.tv_confirm)
                PermissionPageManagement.goToSetting(this)
        }
        diaLog.show()
        diaLog.setTipsTitle("温馨提示")
        diaLog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        diaLog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        diaLog.setCancelText("取消",Color.parseColor("#131313"))
        authtipsDialog!!.dismiss()
    }

    /**
     * 1 for camera, 0 for album. postImage reads it to decide whether to delete the local file
     * after upload.
     */
    var chooseType = 0
    /**
     * Both paths limit the choice to one photo. The camera path uses TakeBGAPhotoPickerActivity
     * with takePhotoAction(true) and a camera directory. The album path passes a null directory,
     * which per its own comment removes the camera option.
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {
            chooseType = 1
            mPhotoDialog!!.dismiss()
            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(contexts)
                    .cameraFileDir(file)
                    .maxChooseCount(1)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .takePhotoAction(true)
                    .build(), RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(contexts)
                    .cameraFileDir(null) // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false)
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    /**
     * Creates a new dialog on each call and stores it in authtipsDialog, which onGranted and
     * onDenied later dismiss. The empty callback means its buttons trigger nothing here.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(this) {

        }
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for RC_CHOOSE_PHOTO with RESULT_OK are used. A cancelled picker leaves
        // logisticsImgs unchanged.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val resultList = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (resultList != null)
                // Uses only the first path. Both pickers allow at most one photo, so there is
                // never a second entry to use.
                postImage(resultList[0])
        }
    }
}

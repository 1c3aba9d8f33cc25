/*
 * Shows one online work order, fetched by the "id" intent extra, and lets the user attach and
 * submit a single proof image for it. loadInfoAction fetches the order and setInfo renders it by
 * orderStatus. The image path runs from permission check to PhotoDialog, then a picker activity,
 * onActivityResult, postImage and upInfoAction. feedbackImgs is the state these steps share: it
 * holds the uploaded image's server path, and it is empty while nothing is attached. Each tap
 * handler reads it to decide whether to open the picker, show a preview or allow submission.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.io.File

import kotlinx.android.synthetic.main.act_work_online_detail.*

import org.json.JSONObject

class WorkOnlineDetailAct : ProAct(), PhotoDialog.OnClick{
    /**
     * Records which picker was last opened: 1 means camera and 0 means gallery. postImage reads it
     * to decide whether to delete the local file after uploading.
     */
    var chooseType = 0
    var mPhotoDialog: PhotoDialog? = null
    /**
     * Both the camera picker and the gallery picker use this one code, so onActivityResult handles
     * their results the same way.
     */
    private val RC_CHOOSE_PHOTO = 0x01 // 请求码
    /**
     * These are the permissions checked before the photo dialog opens. initView may replace them
     * on newer systems.
     */
    private var permissionsGroups1 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Holds a server-relative path, not a local file. It is empty when no proof image is attached,
     * and it is joined to Apps.imgIP for preview.
     */
    var feedbackImgs: String = ""
    var orderStatus: Int = 0
    override fun initView() {
        setTitle("订单详情")
        // On API 33 and above, unless isHarmonyOs() returns true, the storage pair is replaced by
        // READ_MEDIA_IMAGES.
        if (!isHarmonyOs() && Build.VERSION.SDK_INT >= 33) {
            permissionsGroups1 = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES
            )
        }
        setLineVisible(View.GONE)
        initRefreshLayout()
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        textSubmit?.setOnClickListener {
            // Submission is blocked until postImage has stored an uploaded path.
            if (feedbackImgs == "") {
                showToast("请先上传操作凭证")
            } else {
                upInfoAction()
            }
        }
        image_close?.setOnClickListener {
            // Clearing the path restores the add placeholder, so the next tap on image_feedback
            // opens the picker instead of the preview.
            feedbackImgs = ""
            image_close.visibility = View.GONE
            image_feedback?.setImageResource(R.drawable.add_image1)
        }
        image_feedback?.setOnClickListener {
            // With no image attached, a tap goes through the permission flow. Once an image is
            // attached, a tap previews the uploaded copy by its full URL.
            if (feedbackImgs == "") {
                if (isHasPermissions(permissionsGroups1)) {
                    showPhotoDialog()
                } else {
                    authTips()
                    // The explanation dialog is shown before the system request. onGranted or
                    // onDenied then continues the flow.
                    hasRequestPermissions(permissionsGroups1)
                }
            } else {
                val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(getContexts())
                builder.previewPhoto(Apps.imgIP + feedbackImgs)
                mContext.startActivity(builder.build())
            }
        }
    }

    /**
     * @Description: 提示信息
     */
    fun authTips() {
        // The dialog's click callback does nothing; the dialog only explains why access is
        // requested.
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {}
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证以及上传操作凭证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    /**
     * @Description: 下拉刷新
     */
    private fun initRefreshLayout() {
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(true)
        // Both a pull-to-refresh gesture and iv_refresh_view re-run the same detail request.
        refreshLayout?.setOnRefreshListener {
            loadInfoAction()
        }
    }

    fun getId(): Int {
        val b = intent.extras
        // The activity must be started with extras, or the !! throws. A missing "id" key yields 0.
        return b!!.getInt("id", 0)
    }

    fun setInfo(data: JSONObject) {
        // These sections are hidden first, so a reload that returns a different status does not
        // leave stale views visible. Only the status branches below show them again.
        ll_opinion?.visibility = View.GONE
        textSubmit?.visibility = View.GONE
        ll_upDateTime?.visibility = View.GONE
        // getString and getInt throw JSONException if a key is absent, so every field read here
        // must be present in the response.
        orderStatus = data.getInt("orderStatus")
        val orderStatusLabel = data.getString("orderStatusLabel")
        tv_temple_name?.text = data.getString("templeName")
        ImageUtil.getInstance().loadImage(this@WorkOnlineDetailAct, iv_goods, data.getString("ritmakeLogoImg"))
        tv_goods_name?.text = data.getString("ritmakeName")
        tv_goods_price?.text = "￥" + data.getString("amount")
        tv_total_money?.text = "￥" + data.getString("amount")
        tv_goods_num?.text = "x1"
        tv_order_num?.text = data.getString("orderNum")
        tv_create_time?.text = data.getString("createDt")
        tv_name?.text = data.getString("userName")
        tv_mobile?.text = data.getString("phone")
        tv_number?.text = data.getString("num")
        tv_status?.text = orderStatusLabel
        // Status 0 only changes the icon. Status 1 asks for a proof upload. Status 2 shows the
        // existing proof and the feedback time, and it keeps submit visible so the proof can be
        // replaced.
        if (orderStatus == 0) {
            image_status?.setImageResource(R.drawable.order_tips)
        } else if (orderStatus == 1) {
            tv_status?.text = "待反馈"
            tv_status?.setTextColor(Color.parseColor("#AC4B3B"))
            image_status?.setImageResource(R.drawable.work_todo)
            tv_content?.text = "请尽快为信众上传凭证，感恩师父。"
            ll_payTime?.visibility = View.VISIBLE
            tv_pay_time?.text = data.getString("payDt")
            ll_opinion?.visibility = View.VISIBLE
            textSubmit?.visibility = View.VISIBLE
            tv_tips?.text = "上传操作凭证"
        } else if (orderStatus == 2) {
            image_status?.setImageResource(R.drawable.success_green)
            tv_content?.text = "感谢善信对本寺的信赖，恭祝再结良缘！"
            tv_status?.setTextColor(Color.parseColor("#6ACF74"))
            ll_payTime?.visibility = View.VISIBLE
            tv_pay_time?.text = data.getString("payDt")
            tv_tips?.text = "操作凭证"
            ll_upDateTime?.visibility = View.VISIBLE
            tv_update_time?.text = data.getString("feedbackDt")
            textSubmit?.visibility = View.VISIBLE
            ll_opinion?.visibility = View.VISIBLE
            feedbackImgs = data.getString("feedbackImgs")
            val data1 = data.getString("feedbackImgs")
            // Only the first image of a comma list is kept. For example, "a.jpg,b.jpg" leaves
            // feedbackImgs as "a.jpg".
            val imgs: List<String> = data1.split(",")
            if (feedbackImgs != "") {
                if (feedbackImgs.contains(",")) {
                    feedbackImgs = imgs[0]
                }
                image_close?.visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(getContexts(), image_feedback, feedbackImgs)
            }
        }

    }

    /**
     * @Description: 加载信息
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", getId())
        onGetRequestAction(HttpUrls.ORDER_DETAIL_URL1, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh indicator is stopped here as well as in onRequestFinish. The
                // response data is applied only on code 200, and a missing "data" object throws.
                refreshLayout?.finishRefresh()
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            // ProAct reports network errors and codes 201/500 only through onRequestFinish.
            override fun onRequestFinish() {
                refreshLayout?.finishRefresh()
            }
        })
    }

    /**
     * @Description: 提交信息
     */
    private fun upInfoAction() {
        // The body is sent as JSON with the attached image path and the order id.
        val map: MutableMap<String, Any?> = HashMap()
        map["feedbackImgs"] = feedbackImgs
        map["id"] = getId()
        onPostRequest2JsonAction(
            HttpUrls.WORK_SUBMIT_URL1, map, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val code = resObj!!.optInt("code")
                    refreshLayout?.finishRefresh()
                    if (code == 200) {
                        // The broadcast goes out only when a pending order (status 1) gets its
                        // first proof, so a receiver can refresh its list. Replacing the proof on
                        // a finished order only closes the screen.
                        if (orderStatus == 1) {
                            var intent = Intent("refreshOnlineShanyuan")
                            intent.putExtra("type", 1)
                            sendBroadcast(intent)
                        }
                        finish()
                        showToast("上传操作凭证完成")
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            })
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.act_work_online_detail
    }

    private fun showPhotoDialog() {
        // The dialog is created once and reused on later taps. The activity itself is its click
        // listener.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true) // 外部点击取消
        }
        mPhotoDialog!!.show()
    }

    /**
     * 获取权限成功
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        // The all flag is ignored, so the dialog opens even if only some permissions were granted.
        showPhotoDialog()
    }

    /**
     * 获取权限失败
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        // Only the confirm button acts: it opens the system settings page so the user can grant
        // access by hand.
        val mTipsDialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(this@WorkOnlineDetailAct)
                }
            }
        })
        mTipsDialog.show()
        mTipsDialog.setTipsTitle("温馨提示")
        mTipsDialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        mTipsDialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        mTipsDialog.setCancelText("取消", Color.parseColor("#131313"))
    }

    /**
     * 选择
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {
            // The camera flow saves the photo under BASE_ALBUM_IMG_PATH. That file counts as
            // temporary, and postImage deletes it after a successful upload.
            chooseType = 1
            mPhotoDialog!!.dismiss()
            // 相机拍照存放
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(takePhotoDir) // 保存图片的目录
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(),
                RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            // The gallery flow saves nothing, so chooseType 0 keeps the user's original file.
            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(null) // 保存图片的目录
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(),
                RC_CHOOSE_PHOTO
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pickers allow at most one photo, so only the first returned path is uploaded.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val localPaths = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (localPaths != null) {
                val url = localPaths[0]
                postImage(url)
            }
        }
    }

    /**
     * 上传图片
     */
    private fun postImage(imgUrl: String) {
        // The loading view is hidden on a code 200 success and again in onRequestFinish. It
        // therefore also goes away after a failed upload.
        showLoadings("")
        onRequestUploadFileAction(
            HttpUrls.UPLOAD_FILE_URL, imgUrl, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val code = resObj!!.optInt("code")
                    if (code == 200) {
                        // The server returns an array of stored paths. Its first entry becomes the
                        // attached proof that upInfoAction later submits.
                        feedbackImgs = resObj.optJSONArray("data")!!.optString(0)
                        ImageUtil.getInstance()
                            .loadImage(getContexts(), image_feedback, feedbackImgs)
                        if (chooseType == 1) {
                            SimpleUtils.deleteFile(imgUrl)
                        }
                        image_close?.visibility = View.VISIBLE
                        hideLoadings()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                // Upload failures (network error or any code but 200) reach only onRequestFinish,
                // after ProAct's own toast.
                override fun onRequestFinish() {
                    hideLoadings()
                }
            })

    }

}

/*
 * Lets the user attach up to five images and submit them as prayer feedback for the record whose
 * id arrives in the launching intent's extras. Tapping the grid's add tile checks a permission
 * group chosen by isHarmonyOs() and the SDK level, then opens PhotoDialog to take a photo or pick
 * from the album. Each returned local file is uploaded on its own, and the server path from the
 * response is appended to imgList1 and shown in the grid. On submit the grid's paths are joined
 * with commas and posted with the id. chooseType, set when a dialog option is tapped, tells the
 * upload step whether to delete the local camera file.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.huantansheng.easyphotos.models.album.entity.Photo
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.bga.DynimicBGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_prayer_feedback.*

import org.json.JSONObject

//祈愿待反馈
class PrayerFeedbackAct : ProAct(), DynimicBGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * One request code serves both the camera and album launches, so onActivityResult treats both
     * alike and only chooseType tells them apart.
     */
    private val RC_CHOOSE_PHOTO = 0x1

    override fun getLayoutId(): Int =R.layout.act_prayer_feedback

    override fun initView() {
        setTitle("祈愿带反馈")

        initBGASortableNinePhotoLayout()
        val bundle: Bundle? = intent.extras
        // The extras must be present; this id is sent as the "id" field of the feedback request.
        id = bundle!!.getInt("id")
    }

    private fun initBGASortableNinePhotoLayout() {
        // The cap of five matches the album picker's limit of 5 minus the current count, so the
        // picker never offers more than the grid can hold.
        snpl_photos1.maxItemCount = 5
        snpl_photos1.isEditable = true
        snpl_photos1.plusEnable = true
        snpl_photos1.sortable = true
        snpl_photos1.delegate = this
    }

    override fun initData() {

    }

    override fun initListener() {
        tv_submit.setOnClickListener {
            // Reset so a repeated tap does not append to the previous string.
            physicalImgs = ""

            // Joins the grid paths with commas, with no leading comma on the first. Example: paths
            // a, b, c give "a,b,c"; an empty grid sends "".
            for (i in 0..snpl_photos1.data.size-1){
                if (physicalImgs==""){
                    physicalImgs=snpl_photos1.data[i].path
                }else{
                    physicalImgs=physicalImgs+","+snpl_photos1.data[i].path
                }
            }

            loadSure()
        }
    }

    private fun loadSure() {
        val map = HashMap<String, Any>()
        map["id"]=id
        map["prayerFeedbackImgs"]=physicalImgs
        onPostRequest2JsonAction(HttpUrls.OPERATE_PRAYER_FEEDBACK_URL,map,object :IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 closes the screen; any other code or an error leaves it open with
                // nothing shown from here.
                if (resObj!!.optInt("code")==200){
                    showToastImg("已反馈")
                    val intent = Intent()
                    intent.putExtra("prayerFeedbackImgs", physicalImgs)
                    // The caller receives the joined paths under "prayerFeedbackImgs" with result
                    // code 888.
                    setResult(888, intent)
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<Photo>?
    ) {

    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: java.util.ArrayList<Photo>?
    ) {
        //本机系统判断
        if (isHarmonyOs()) {
            // In every branch, granted permissions open the dialog directly; otherwise the tips
            // dialog is shown and a request is made, whose outcome arrives in onGranted or
            // onDenied.
            if (isHasPermissions(permissionsGroups1)) {
                showPhotoDialog()
            } else {
                authTips()
                hasRequestPermissions(permissionsGroups1)
            }
        }
        else {
            // From API 33 the READ_MEDIA_* permissions take the place of READ_EXTERNAL_STORAGE, so
            // the second group is checked there.
            if (Build.VERSION.SDK_INT >= 33) {
                if (isHasPermissions(permissionsGroups2)) {
                    showPhotoDialog()
                } else {
                    authTips()
                    hasRequestPermissions(permissionsGroups2)
                }
            } else {
                if (isHasPermissions(permissionsGroups1)) {
                    showPhotoDialog()
                } else {
                    authTips()
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        }
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: java.util.ArrayList<Photo>?
    ) {
        // Submit reads the grid's data, so a removed image is no longer sent.
        snpl_photos1.removeItem(position)
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: java.util.ArrayList<Photo>?
    ) {
        val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(getContexts())
        // The grid holds server paths, so Apps.imgIP is prefixed to build viewable addresses. With
        // two images, both are prefixed and the preview opens at the tapped position.
        if (snpl_photos1.itemCount == 1) {
            // 预览单张图片
            builder.previewPhoto("${Apps.imgIP}${snpl_photos1.data[0].path}")
        } else if (snpl_photos1.itemCount > 1) {
            // 预览多张图片
            val photos = ArrayList<String>()
            for (item in snpl_photos1.data)
                photos.add("${Apps.imgIP}${item.path}")
            builder.previewPhotos(photos).currentPosition(position) // 当前预览图片的下标
        }
        mContext.startActivity(builder.build())
    }

    fun authTips() {
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    private fun showPhotoDialog() {
        // Created once and reused on later taps.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
        mPhotoDialog!!.setTextPhoto(1)
    }

    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        // 请求成功
        showPhotoDialog()
        //隐藏权限提示框
        authtipsDialog!!.dismiss()
    }

    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        // 请求失败
        val dialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
            override fun click(v: View?) {
                // Only the confirm button opens the system settings; any other click just closes
                // the prompt.
                if (v!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(this@PrayerFeedbackAct)
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        dialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        dialog.setCancelText("取消", Color.parseColor("#131313"))
        //隐藏权限提示框
        authtipsDialog!!.dismiss()
    }

    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {
            // chooseType 1 marks a camera capture, so postImage deletes the local file once it has
            // been uploaded.
            chooseType = 1
            mPhotoDialog!!.dismiss()
            //fi为内部存储
            val fi = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            // A single capture is taken and saved under BASE_ALBUM_IMG_PATH before its path comes
            // back in the result.
            startActivityForResult(TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                .cameraFileDir(fi)
                .maxChooseCount(1)
                .selectedPhotos(null)
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .takePhotoAction(true)
                .build(),
                RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            chooseType = 0
            mPhotoDialog!!.dismiss()
            // The album limit is five minus the images already shown. Example: with 3 in the grid,
            // at most 2 more can be picked.
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(
                    getContexts()
                )
                    .cameraFileDir(null) // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
                    .maxChooseCount(5-snpl_photos1.data.size) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both sources return here, and their local paths go on to upload.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // camera:图片路径 即存储路径
            // complete:图片路径 即存储路径
            val imgCallback = BGAPhotoPickerActivity.getSelectedPhotos(data)
            postImage(imgCallback)
        }
    }

    private fun postImage(imgUrl: ArrayList<String>) {
        // Copied at call time so this batch's callbacks keep its source even if chooseType changes
        // before they complete.
        val uploadType = chooseType
        for (i in 0..imgUrl.size-1){
            // One upload request per file; each successful response adds its image to the grid on
            // its own.
            onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl[i], object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val dataObj = resObj.optJSONArray("data")
                        // The first element of the response's data array is the stored path that
                        // the grid later reads as path.
                        val icon = dataObj!!.getString(0)
                        val pl = Photo("", null, icon, 0, 0, 0, 0, 0, 0, "")
                        imgList1.add(pl)
                        // Assigning the whole list refreshes the grid with every uploaded image so
                        // far.
                        snpl_photos1.data=imgList1
                        // Only camera files are deleted, and only after a successful upload; album
                        // originals are left in place.
                        if (uploadType==1){
                            //删除拍照照片
                            SimpleUtils.deleteFile(imgUrl[i])
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })
        }
    }

    /**
     * Backing list for uploaded images, appended to by postImage.
     */
    var imgList1 = ArrayList<Photo>()

    var mPhotoDialog: PhotoDialog? = null
    private val permissionsGroups1 = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")//返回的权限组
    private val permissionsGroups2 = arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO") //返回的权限组

    /**
     * 1 after the camera option, 0 after the album option.
     */
    var chooseType = 0
    var id = 0
    /**
     * The comma-joined paths built on submit and returned to the caller on success.
     */
    var physicalImgs = ""
}

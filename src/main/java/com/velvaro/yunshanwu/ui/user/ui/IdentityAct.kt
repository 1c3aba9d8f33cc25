/*
 * Lets a user whose identity is 0 upload a certificate photo and submit it. For any other identity
 * it shows a read-only card. Tapping the upload row, while no certificate is stored, either
 * requests camera and storage permissions or opens the certificate dialog. That dialog offers a
 * photo source (PhotoDialog: camera or album) and an upload of the picked photo. The picker result
 * arrives in onActivityResult as imgUrl, postImage uploads that file and stores the returned path
 * in vcertImg, and editUserInfoAction then submits the path and refreshes the status row.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.GuiyiDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.io.File

import kotlinx.android.synthetic.main.act_identity.*

import org.json.JSONObject

class IdentityAct : ProAct(), PhotoDialog.OnClick{

    var mPhotoDialog:PhotoDialog?=null
    /**
     * One request code is shared by both picker launches in click, so onActivityResult handles
     * camera and album results the same way.
     */
    private val RC_CHOOSE_PHOTO = 0x0001
    /**
     * Permissions checked before picking. On Android 13 and above, unless isHarmonyOs reports
     * true, initView replaces them with camera plus READ_MEDIA_IMAGES, because the external
     * storage permissions no longer grant image access there.
     */
    private var permissionsGroups1 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    override fun getLayoutId(): Int {return R.layout.act_identity}
    override fun initData() {}

    /**
     * Server path of the submitted certificate. An empty value means none has been submitted; it
     * is what enables the upload row and selects the "go upload" label over the "under review"
     * one.
     */
    var vcertImg=""
    override fun initView() {
        setMainTitle(resources.getString(R.string.info_identity))
        if(!isHarmonyOs()&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            permissionsGroups1 = arrayOf(
                "android.permission.CAMERA",
                "android.permission.READ_MEDIA_IMAGES"
            )
        }
        vcertImg=intent.extras!!.getString("vcertImg").toString()
        // Identity 0, which is also the default when the extra is missing, gets the upload row.
        // Any other value only sets the title and background, with the row hidden.
        if(getIdentity()==0){
            tv_title.setText(resources.getString(R.string.identity_shan));
            relative_upload.setVisibility(View.VISIBLE)
            image_bg.setImageResource(R.drawable.shanxin_bg)
            if("".equals(vcertImg)){
                tv_type.setText("去上传")
                iv_center.setVisibility(View.GONE)
                iv_right.setVisibility(View.VISIBLE)
            }else{
                tv_type.setText("审核中")
                iv_center.setVisibility(View.VISIBLE)
                iv_right.setVisibility(View.GONE)
            }

        }else{
            tv_title.setText(resources.getString(R.string.identity_ju));
            relative_upload.setVisibility(View.GONE)
            image_bg.setImageResource(R.drawable.jushi_bg)
        }



    }
    override fun initListener() {
        relative_upload.setOnClickListener {
            // Once a certificate path is stored, taps on the row are ignored.
            if("".equals(vcertImg)){
                if(isHasPermissions(permissionsGroups1)){
                    showGuiyiDialog()
                }else{
                    // The explanation dialog is shown alongside the system request, and onGranted
                    // or onDenied dismisses it.
                    authTips()
                    hasRequestPermissions(permissionsGroups1);
                }
            }
        }
    }
    private fun showGuiyiDialog() {
        // Each call builds a new dialog and replaces tipsDialog, which onActivityResult later uses
        // to show the chosen photo.
        tipsDialog =  GuiyiDialog(this@IdentityAct, object : GuiyiDialog.OnClick {
            override fun click(view: View?) {
                // iv_pay uploads the photo already picked into imgUrl, and iv_save opens the
                // source choice.
                if(view!!.getId() == R.id.iv_pay){
                    postImage()
                }else if(view.getId() == R.id.iv_save){
                    showPhotoDialog()
                }
            }
        })
        tipsDialog!!.show()
    }
    /**
     * Returns the identity extra, or 0 when it is absent; the extras bundle itself must be
     * present.
     */
    private fun getIdentity():Int{
        return intent.extras!!.getInt("identity",0)
    }

    private fun editUserInfoAction() {
        var params: HashMap<String,Any> = HashMap<String,Any>();
        params.put("vcertImg",vcertImg)
        onPostRequest2JsonAction(HttpUrls.UPLOAD_IDENTITY_URL, params, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 counts as success. Any other code leaves Apps.userInfo and the
                // status row unchanged, although vcertImg was already set by postImage.
                if(resObj!!.optInt("code") == 200) {
                    showToast(resources.getString(R.string.identity_success))
                    // Mirrors the submission into the shared Apps.userInfo map.
                    Apps.userInfo.put("identity",0)
                    Apps.userInfo.put("vcertImg",vcertImg)

                    // vcertImg was just set from the upload response, so this normally takes the
                    // "under review" branch, the same as initView.
                    if("".equals(vcertImg)){
                        tv_type.setText("去上传")
                        iv_center.setVisibility(View.GONE)
                        iv_right.setVisibility(View.VISIBLE)
                    }else{
                        tv_type.setText("审核中")
                        iv_center.setVisibility(View.VISIBLE)
                        iv_right.setVisibility(View.GONE)
                    }

                }
            }
        })
    }
    var imgUrl=""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled pickers and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                val selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data)
                if (selectedPhotos != null) {
                    // Because click sets maxChooseCount(1), the list holds one path and only that
                    // first entry is used.
                    imgUrl=selectedPhotos.get(0)
                    // After onGranted the source choice opened without the certificate dialog, so
                    // it is opened here to show the photo and its upload button.
                    if (tipsDialog?.isShowing != true) showGuiyiDialog()
                    tipsDialog!!.setImg(imgUrl)
                }

            }
        }
    }
    /**
     * Uploads the local file at imgUrl, takes the first entry of the response data array as the
     * stored path, and then submits it through editUserInfoAction. On error nothing changes.
     */
    fun postImage(){
        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL,imgUrl, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val array = resObj.optJSONArray("data")
                    vcertImg=array!!.optString(0)
                    editUserInfoAction()
                    // A camera shot (chooseType 1) is a file written into BASE_ALBUM_IMG_PATH
                    // through cameraFileDir, so it is deleted after upload. Album photos are kept.
                    if(chooseType == 1){
                        SimpleUtils.deleteFile(imgUrl)
                    }

                }
            }
        })
    }

    /**
     * One PhotoDialog is reused for the activity's lifetime. This activity is its listener, so the
     * user's choice arrives in click.
     */
    fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(),this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }
    var tipsDialog:GuiyiDialog?=null
    /**
     * Goes straight to the source choice rather than the certificate dialog.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
        authtipsDialog!!.dismiss()
    }
    /**
     * 未授权
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

        // The confirm button opens the app's permission settings page; the cancel button only
        // closes the tip.
        var dialog =TipsDialog(getContexts(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if(view!!.getId() == R.id.tv_confirm){
                    PermissionPageManagement.goToSetting(this@IdentityAct);
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示");
        dialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验");
        dialog.setConfirmText("去设置", Color.parseColor("#2679C5"));
        dialog.setCancelText("取消", Color.parseColor("#131313"));

        authtipsDialog!!.dismiss()

    }
    /**
     * 0 for album and 1 for camera; postImage reads it to decide whether to delete the local file.
     */
    var chooseType=0
    override fun click(view: View?) {
        if(view!!.getId() == R.id.text_camera){
            // Camera mode saves photos into BASE_ALBUM_IMG_PATH, and takePhotoAction opens the
            // camera directly instead of the picker list.
            chooseType=1
            mPhotoDialog!!.dismiss()
            val fileDir: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                .cameraFileDir(fileDir)// 拍照后照片的存放目录
                .maxChooseCount(1)// 图片选择张数的最大值

                .selectedPhotos(null)// 当前已选中的图片路径集合
                .pauseOnScroll(false)// 滚动列表时是否暂停加载图片
                .takePhotoAction(true)// 是否直接调起相机，不显示选择列表
                .build(), RC_CHOOSE_PHOTO)
        }else if(view.getId() == R.id.text_photo){
            // Album mode passes no camera directory, so the picker lists existing photos.
            chooseType=0
            mPhotoDialog!!.dismiss()
            val fileDir: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(getContexts())
                .cameraFileDir(null)// 拍照后照片的存放目录
                .maxChooseCount(1)// 图片选择张数的最大值
                .selectedPhotos(null)// 当前已选中的图片路径集合
                .pauseOnScroll(false)// 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO)
        }
    }

    /**
     * The explanation dialog is kept in authtipsDialog so the permission callbacks can dismiss it.
     * Its own clicks do nothing.
     */
    fun authTips() {
        authtipsDialog =  AuthTipsDialog(this@IdentityAct, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }
        })

        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。");
    }
}

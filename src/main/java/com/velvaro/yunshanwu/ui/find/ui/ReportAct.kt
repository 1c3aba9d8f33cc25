/*
 * Shows a report form where the user picks one report type from a server-loaded grid, writes a
 * description and attaches up to three images, then posts the report. Report types arrive through
 * loadTypeAction into the adapter, and a tap on an item's tv_policy view stores that item's id in
 * tipoffType. An image goes from the add tile through a permission check, the photo dialog, a
 * picker or camera activity and onActivityResult to postImage. postImage uploads each file and
 * puts the returned server paths into imgList1 and the nine-photo layout. On submit the layout's
 * paths are joined into tipoffImgs and posted with the chosen type and the text.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.ui.find.adapter.ReportAdapter
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.bga.DynimicBGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.io.File

import kotlinx.android.synthetic.main.act_report_user.*

import org.json.JSONObject

/**
 * Acts as its own nine-photo layout delegate and photo dialog click handler, so all image events
 * come back to methods of this class.
 */
class ReportAct : ProAct(), DynimicBGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {
    var type = ArrayList<JSONObject>()
    var uid = ""

    var content = ""
    /**
     * Rebuilt from scratch on every submit tap as a comma-separated list of the layout's photo
     * paths.
     */
    var tipoffImgs = ""
    /**
     * Holds the id of the selected report type; an empty string means nothing is selected, which
     * blocks submission.
     */
    var tipoffType = ""
    /**
     * Set to 1 for the camera and 0 for the album in click, then read in postImage to decide
     * whether the uploaded source file is deleted.
     */
    var chooseType = 0

    /**
     * Used on every device except HarmonyOS devices on API 33 or newer.
     */
    private val permissionsGroups1 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    /**
     * Android 13 style media permissions, requested only on HarmonyOS devices with API 33 or
     * newer.
     */
    private val permissionsGroups2 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.RECORD_AUDIO",
        "android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_MEDIA_AUDIO",
        "android.permission.READ_MEDIA_VIDEO"
    )

    override fun getLayoutId(): Int {
        return R.layout.act_report_user
    }

    override fun initView() {
        setTitle("举报内容")
        // Concatenating with "" turns a missing extra into the text "null" rather than a Kotlin
        // null.
        uid = "" + intent.getStringExtra("uid")
        loadTypeAction()
    }

    override fun initListener() {
        iv_refresh_view!!.setOnClickListener {
            loadTypeAction()
        }
        tv_submit!!.setOnClickListener {
            content = et_content!!.text.toString()
            tipoffImgs = ""
            // Joins the paths in layout order, with no comma before the first one; two photos with
            // paths a and b give "a,b".
            for (i in 0 until snpl_photos!!.getData().size) {
                if (tipoffImgs == "") {
                    tipoffImgs = snpl_photos!!.getData().get(i)!!.path

                } else {
                    tipoffImgs += ",${snpl_photos!!.getData().get(i)!!.path}"
                }
            }
            // A missing type is reported before a missing description, and the request is sent
            // only when both are set.
            if (tipoffType == "") {
                showToast("请选择举报类型")
            } else if (content == "") {
                showToast("请输入举报描述")
            } else {
                loadUserInfoAction()
            }
        }
        et_content!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 200; this watcher only updates the counter and
                // does not cut the text.
                tv_num.text = "${et_content.text.toString().length}/200"
            }
        })


    }

    override fun initData() {
        initBGASortableNinePhotoLayout()
        initRecyclerView()
    }

    /**
     * 初始化上传控件
     */
    private fun initBGASortableNinePhotoLayout() {
        // Caps the layout at three images, which click also relies on when it works out how many
        // the album picker may return.
        snpl_photos!!.setMaxItemCount(3) // 设置图片最多3张
        snpl_photos!!.setEditable(true) // 设置是否可编辑
        snpl_photos!!.setPlusEnable(true) // 设置是否可添加图片
        snpl_photos!!.setSortable(true) // 设置是否可拖拽排序
        snpl_photos!!.setDelegate(this)
    }


    var mAdapter: ReportAdapter? = null
    fun initRecyclerView() {
        // Lays the report types out in two columns.
        recyclerView!!.setLayoutManager(GridLayoutManager(getContexts(), 2))
        mAdapter = ReportAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)

        /**
         * 选中
         */
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val itemObj = mAdapter!!.getData().get(position) as JSONObject
            when (view.id) {
                R.id.tv_policy -> {

                    // Keeps exactly one item marked; tapping position 2 of four items gives
                    // statuses 0, 0, 1, 0, and tipoffType becomes that item's id.
                    for (i in 0 until mAdapter!!.getData().size) {
                        if (i == position) {
                            (mAdapter!!.getData().get(i) as JSONObject).put("status", 1)
                            tipoffType = itemObj.getString("id")

                        } else {
                            (mAdapter!!.getData().get(i) as JSONObject).put("status", 0)
                        }
                    }
                    // Rebinds every row so the previously selected item also loses its mark.
                    mAdapter!!.notifyDataSetChanged()
                }

            }

        }
    }

    fun getId(): Int {
        val extras = intent.extras
        // Throws if the intent has no extras at all; if the extras lack "id", Bundle.getInt
        // returns 0 and that 0 is sent as tipoffFromId.
        return extras!!.getInt("id")
    }

    /**
     * 提交举报
     */
    private fun loadUserInfoAction() {
        val params = HashMap<String, Any>()
        params["content"] = content
        // The reported target is the int "id" extra, not the uid string read in initView.
        params["tipoffFromId"] = getId()
        params["tipoffFromType"] = 1
        params["tipoffImgs"] = tipoffImgs
        params["tipoffType"] = tipoffType

        onPostRequest2JsonAction(HttpUrls.REPORT_ADD_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The form closes only on code 200; any other code leaves it open with what the
                // user entered.
                if (resObj!!.optInt("code") == 200) {
                    showToastImg("举报成功")
                    // Passes result code 7777 back to the starting activity before closing.
                    setResult(7777)
                    finish()
                }
            }
        })
    }


    private fun loadTypeAction() {
        val params =
            HttpParams().also {
                // Asks for the types that match tipoffFromType 1, the same value the submit
                // request sends.
                it.put("tipoffFromType", 1)
            }
        onGetRequestAction(
            HttpUrls.REPORT_TYPE_URL,
            params,
            object : IRequestCallback {
                override fun onRequestFinish() {}

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        // Maps each server entry's "value" to "id" and its "label" to "name", and
                        // starts every entry unselected with status 0.
                        var data = resObj!!.optJSONArray("data")
                        val localData: MutableList<JSONObject> = ArrayList()
                        val length = data!!.length()
                        if (length > 0) {
                            for (index in 0 until length) {
                                val id: String = data!!.optJSONObject(index)!!.optString("value")
                                val name: String = data.getJSONObject(index).optString("label")

                                val obj: JSONObject =
                                    JSONObject().also {
                                        it.put("status", 0)
                                        it.put("id", id)
                                        it.put("name", name)
                                    }

                                localData.add(obj)
                            }
                        }
                        // Clears the previous choice because a reload also resets every item to
                        // unselected.
                        tipoffType = ""
                        // Depends on initRecyclerView having created mAdapter before this response
                        // is handled.
                        mAdapter!!.setData(localData)
                    }
                }
            })


    }


    var mPhotoDialog: PhotoDialog? = null


    /**
     * Creates a new tips dialog on each call and stores it in authtipsDialog, which onGranted and
     * onDenied later dismiss.
     */
    fun authTips() {
        authtipsDialog =
            AuthTipsDialog(this,
                object : AuthTipsDialog.OnClick {
                    override fun click(view: View?) {
                    }
                })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    /**
     * 添加图片
     */
    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<Photo>?
    ) {
        // The API 33 media permissions are checked only on HarmonyOS; every other device checks
        // permissionsGroups1 whatever its API level.
        if (isHarmonyOs()) {
            if (Build.VERSION.SDK_INT >= 33) {//android 13及以上

                if (isHasPermissions(permissionsGroups2)) {
                    showPhotoDialog()
                } else {//请求权限
                    authTips()
                    hasRequestPermissions(permissionsGroups2)
                }
            } else {
                if (isHasPermissions(permissionsGroups1)) {
                    showPhotoDialog()
                } else {//请求权限
                    authTips()
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        } else {
            if (isHasPermissions(permissionsGroups1)) {
                showPhotoDialog()
            } else {//请求权限
                authTips()
                hasRequestPermissions(permissionsGroups1)
            }
        }

    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<Photo>?
    ) {

    }

    /**
     * 删除图片
     */
    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: ArrayList<Photo>?
    ) {
        // Removes the image only from the layout; imgList1 keeps its entry, so the next setData in
        // postImage restores it.
        snpl_photos!!.removeItem(position)
    }

    /**
     * 预览图片
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: ArrayList<Photo>?
    ) {
        val photoPickerPreviewIntent: SaveBGAPhotoPreviewActivity.IntentBuilder =
            SaveBGAPhotoPreviewActivity.IntentBuilder(this.getContexts())

        // One image is previewed alone; with more images the whole list opens at the tapped
        // position, and every path is prefixed with Apps.imgIP.
        if (snpl_photos!!.getItemCount() == 1) {
            photoPickerPreviewIntent.previewPhoto(Apps.imgIP + snpl_photos!!.getData().get(0)!!.path)
        } else if (snpl_photos!!.getItemCount() > 1) {
            val previewWeiboList: ArrayList<String> =
                ArrayList()
            for (i in snpl_photos!!.getData()) {
                previewWeiboList.add(Apps.imgIP + i.path)
            }
            photoPickerPreviewIntent.previewPhotos(previewWeiboList).currentPosition(position)
        }
        mContext.startActivity(photoPickerPreviewIntent.build())
    }

    /**
     * 图片选择对话框
     */
    private fun showPhotoDialog() {
        // Builds the dialog once and reuses it on later taps.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(
                getContexts(),
                this
            )
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
        mPhotoDialog!!.setTextPhoto(1)
    }

    /**
     * Opens the photo dialog straight away and closes the permission tips shown by authTips.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
        authtipsDialog!!.dismiss()
    }

    /**
     * Offers a dialog whose confirm button opens the app's permission settings, then closes the
     * permission tips.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val dialog =
            TipsDialog(getContexts(), object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    when (view!!.id) {
                        R.id.tv_confirm -> {
                            PermissionPageManagement.goToSetting(this@ReportAct)
                        }
                    }
                }
            })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        dialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        dialog.setCancelText("取消", Color.parseColor("#131313"))
        authtipsDialog!!.dismiss()
    }

    /**
     * Starts one upload per selected path; each success adds one image, so the layout grows as
     * each response comes back.
     */
    private fun postImage(imgUrl: ArrayList<String>) {
        for (index in 0 until imgUrl.size) {
            onRequestUploadFileAction(
                HttpUrls.UPLOAD_FILE_URL,
                imgUrl.get(index),
                object : IRequestCallback {
                    override fun onRequestFinish() {
                    }

                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                        if (resObj!!.optInt("code") == 200) {
                            val arr = resObj.optJSONArray("data")
                            // Takes only the first entry of the returned data array as the stored
                            // path of the uploaded image.
                            val imgUrl1 = arr!!.getString(0)
                            // Wraps the server path in a Photo with empty or zero values for every
                            // other field, so later code relies only on its path.
                            val model = Photo("", null, imgUrl1, 0L, 0, 0, 0, 0L, 0L, "")
                            imgList1.add(model)
                            hideLoadings()
                            // Replaces the layout's contents with the whole accumulated list, not
                            // only the new image.
                            snpl_photos!!.setData(imgList1)
                            if (chooseType == 1) {
                                // Deletes the local file only for camera shots; album originals
                                // stay on the device.
                                SimpleUtils.deleteFile(imgUrl.get(index))
                            }

                        }
                    }

                })
        }
    }

    /**
     * Holds every uploaded image in upload order and is the list that postImage pushes into the
     * layout.
     */
    var imgList1 = ArrayList<Photo>()
    /**
     * The camera and the album both use this request code, so onActivityResult treats their
     * results the same way.
     */
    private val RC_CHOOSE_PHOTO: Int = 1
    override fun click(view: View) {
        // The camera picker returns at most one new photo, and that photo is saved in the album
        // image directory.
        if (view.id == R.id.text_camera) {
            chooseType = 1
            mPhotoDialog!!.dismiss()
            val takePhotoDir: File =
                File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val takePhotoIntent: Intent? =
                TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(takePhotoDir)
                    .maxChooseCount(1)
                    .selectedPhotos(null).pauseOnScroll(false)
                    .takePhotoAction(true)
                    .build()
            startActivityForResult(takePhotoIntent, RC_CHOOSE_PHOTO)
        } else if (view.id == R.id.text_photo) {
            chooseType = 0
            mPhotoDialog!!.dismiss()
            val photoPickerIntent: Intent? =
                BGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(null)
                    .maxChooseCount(
                        3 - snpl_photos!!.getData().size
                    )
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .build()
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == RESULT_OK) {
            // Ignores cancelled picks and other request codes; a null selection list uploads
            // nothing.
            if (requestCode == RC_CHOOSE_PHOTO) {
                val list = BGAPhotoPickerActivity.getSelectedPhotos(intent)
                if (list != null) {
                    postImage(list)
                }
            }
        }
    }


}

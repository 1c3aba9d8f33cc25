/*
 * Lets the user report another user by fetching the report categories into a two-column grid,
 * collecting a description and up to three uploaded photos, and posting all of it as one JSON
 * request. Tapping a category marks it in the adapter's JSON rows and stores its id in tipoffType.
 * The photo grid's add button checks permissions before opening a camera/gallery dialog. Pictures
 * returned by the picker are uploaded one by one, and each server path is shown in snpl_photos. On
 * submit, the grid's Photo paths are joined into tipoffImgs, and the request is sent only after a
 * type and a description are present.
 */
package com.velvaro.yunshanwu.miaoli.main.act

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
import kotlinx.android.synthetic.main.act_report_user.*
import org.json.JSONObject
import java.io.File

class ReportUserAct : ProAct(), DynimicBGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {
    var type = ArrayList<JSONObject>()
    /**
     * Filled from the "uid" extra; prefixing an empty string turns a missing extra into the text
     * "null" instead of a Kotlin null.
     */
    var uid: String = ""
    // 1 when the photo came from the camera; the local file is deleted after upload
    var chooseType = 0
    var mAdapter: ReportAdapter? = null
    /**
     * Requests the category list as soon as the view is set up; the result lands in mAdapter,
     * which initRecyclerView creates.
     */
    override fun initView() {
        setTitle("举报用户")
        uid = "" + intent.getStringExtra("uid")
        loadTypeAction()
    }

    override fun initListener() {

        iv_refresh_view.setOnClickListener {
            loadTypeAction()
        }
        // Rebuilds tipoffImgs from the grid's current order on every tap, so reordering or
        // deleting photos is reflected; for example, paths a and b give "a,b".
        tv_submit.setOnClickListener {
            content = et_content.text.toString()
            tipoffImgs = ""
            for (i in 0 until snpl_photos.data.size) {
                tipoffImgs = if (tipoffImgs == "") (snpl_photos.data[i] as Photo).path
                else tipoffImgs + "," + (snpl_photos.data[i] as Photo).path
            }
            // The type is checked before the description, and photos are optional, so an empty
            // tipoffImgs is still submitted.
            if (tipoffType == "") {
                showToast("请选择举报类型")
                return@setOnClickListener
            }
            if (content == "") {
                showToast("请输入举报描述")
                return@setOnClickListener
            }
            loadUserInfoAction()

        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {

                // Updates the counter after every edit with the current length out of 200; for
                // example, 37 typed characters show "37/200".
                tv_num.text = "" + et_content.text.toString().length + "/200"

            }

        })


    }

    /**
     * The grid holds at most three photos, can be edited and drag-sorted, and shows a plus cell;
     * this activity receives its taps as the Delegate.
     */
    private fun initBGASortableNinePhotoLayout() {
        snpl_photos.setMaxItemCount(3)
        snpl_photos.setEditable(true)
        snpl_photos.setPlusEnable(true)
        snpl_photos.setSortable(true)
        snpl_photos.setDelegate(this)
    }

    override fun initData() {
        initBGASortableNinePhotoLayout()
        initRecyclerView()
    }

    fun initRecyclerView() {
        // Two columns, so categories fill the grid in rows of two.
        recyclerView.layoutManager = GridLayoutManager(contexts, 2)
        mAdapter = ReportAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        // Only taps on the tv_policy child count as a selection; the tapped row's JSON object
        // supplies the id.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val jsonObject = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.tv_policy -> {

                    // Walks every row so that exactly one row has status 1 and the rest 0; tapping
                    // another row moves the mark and overwrites tipoffType.
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                            tipoffType = jsonObject.getString("id")

                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }

                    }
                    // The whole list is redrawn because up to two rows change state.
                    mAdapter!!.notifyDataSetChanged()

                }
            }
        }


    }

    /**
     * Reads the int extra "id"; the !! throws if the intent carries no extras.
     */
    fun getId(): Int {
        return intent.extras!!.getInt("id")
    }

    /**
     * Sends the report as a JSON body, with the reported user's uid under the "phone" key and
     * tipoffFromType fixed at 2, the same value the category request uses.
     */
    private fun loadUserInfoAction() {
        val map = HashMap<String, Any>()
        map["content"] = content
        map["phone"] = uid
        map["tipoffFromType"] = 2
        map["tipoffImgs"] = tipoffImgs
        map["tipoffType"] = tipoffType

        onPostRequest2JsonAction(HttpUrls.REPORT_ADD_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 shows the success toast and closes the screen; other codes and the
                // error callback leave the form as it is.
                when (resObj!!.optInt("code")) {
                    200 -> {
                        showToastImg("举报成功")
                        finish()
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Fetches the categories for tipoffFromType 2 and turns each server item {value, label} into a
     * row {status: 0, id, name} for the adapter.
     */
    private fun loadTypeAction() {
        val params = HttpParams()
        params.put("tipoffFromType", 2)
        onGetRequestAction(HttpUrls.REPORT_TYPE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                when (resObj!!.optInt("code")) {
                    200 -> {

                        val jsonArray = resObj.optJSONArray("data")
                        // A new list is built on every response, so a refresh replaces the rows
                        // instead of appending to them.
                        var type = ArrayList<JSONObject>()
                        val arrayLength = jsonArray.length()
                        if (arrayLength > 0) {
                            for (i in 0 until arrayLength) {

                                val jsonObject = jsonArray.optJSONObject(i)
                                val id = jsonObject.optString("value")
                                val jsonObject2 = jsonArray.getJSONObject(i)
                                val name = jsonObject2.optString("label")
                                val jsonObject3 = JSONObject()
                                jsonObject3.put("status", 0)
                                jsonObject3.put("id", id)
                                jsonObject3.put("name", name)

                                type.add(jsonObject3)

                            }
                        }
                        // Clears the selection because every new row starts unselected; a type
                        // chosen before a refresh must be picked again.
                        tipoffType = ""
                        mAdapter!!.setData(type)

                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Used on HarmonyOS and on Android below API 33, where access to photos goes through the
     * storage permissions.
     */
    private val permissionsGroups1 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    /**
     * Used on API 33 and above, which replace the storage permissions with separate media
     * permissions for images, audio and video.
     */
    private val permissionsGroups2 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.RECORD_AUDIO",
        "android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_MEDIA_AUDIO",
        "android.permission.READ_MEDIA_VIDEO"
    )

    /**
     * Shows the explanation of camera and storage use while the system request is pending;
     * onGranted and onDenied close it through authtipsDialog.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {

            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?, position: Int,
        models: ArrayList<Photo>?
    ) {
        // HarmonyOS is checked first, so it always gets the storage-based group whatever its SDK
        // level; each branch opens the dialog directly when the group is already granted.
        if (isHarmonyOs()) {
            if (isHasPermissions(permissionsGroups1)) {
                showPhotoDialog()
            } else {
                authTips()
                hasRequestPermissions(permissionsGroups1)
            }
        } else {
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
        view: View?, position: Int, model: Photo?,
        models: ArrayList<Photo>?
    ) {
        // Removes only the grid entry; nothing is deleted on the server.
        snpl_photos.removeItem(position)
    }

    /**
     * Preview URLs are built by putting Apps.imgIP in front of the stored server paths; one photo
     * opens a single preview, and several open a pager starting at the tapped position.
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?, position: Int, model: Photo?,
        models: ArrayList<Photo>?
    ) {
        val intent = SaveBGAPhotoPreviewActivity.IntentBuilder(contexts)
        if (snpl_photos.itemCount == 1) {
            intent.previewPhoto(Apps.imgIP + (snpl_photos.data[0] as Photo).path)
        } else if (snpl_photos.itemCount > 1) {
            val photos = ArrayList<String>()
            for (photo in snpl_photos.data) {
                photos.add(Apps.imgIP + (photo as Photo).path)
            }
            intent.previewPhotos(photos).currentPosition(position)
        }
        mContext.startActivity(intent.build())
    }

    var mPhotoDialog: PhotoDialog? = null
    /**
     * The dialog is created once and reused; each call shows it again and sets its photo text mode
     * to 1.
     */
    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(contexts, this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
        mPhotoDialog!!.setTextPhoto(1)
    }

    /**
     * Permission grant opens the photo dialog and closes the explanation that authTips opened.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
        authtipsDialog!!.dismiss()
    }

    /**
     * On denial, a dialog offers to open the app's settings page through its confirm button, and
     * the explanation dialog is closed.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val tipsDialog = TipsDialog(contexts) { view ->
            if (view!!.id == R.id.tv_confirm) {
                PermissionPageManagement.goToSetting(this)

            }
        }
        tipsDialog.show()
        tipsDialog.setTipsTitle("温馨提示")
        tipsDialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        tipsDialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        tipsDialog.setCancelText("取消", Color.parseColor("#131313"))
        authtipsDialog!!.dismiss()

    }

    override fun getLayoutId(): Int {
        return R.layout.act_report_user
    }

    /**
     * A single request code is shared by the camera and gallery launches; onActivityResult accepts
     * only this code together with RESULT_OK.
     */
    private val RC_CHOOSE_PHOTO = 1
    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<Photo>?
    ) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // Both pickers return a list of local file paths, which are uploaded in postImage.
            val result = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (result != null) {
                postImage(result)
            }
        }
    }

    var tipoffImgs = ""
    var tipoffType = ""
    var content = ""

    var imgList1 = ArrayList<Photo>()
    /**
     * Starts one upload per selected file without waiting for the others. Each success appends the
     * first string of the response's data array to imgList1 and re-sends the whole list to the
     * grid, so the grid follows the order in which responses arrive.
     */
    private fun postImage(imgUrl: ArrayList<String>) {
        for (i in 0 until imgUrl.size) {
            onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl[i], object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    when (resObj!!.optInt("code")) {
                        200 -> {
                            val jsonArray = resObj.optJSONArray("data")
                            val data = jsonArray.getString(0)
                            val photo = Photo("", null, data, 0, 0, 0, 0, 0, 0, "")
                            imgList1.add(photo)

                            hideLoadings()
                            snpl_photos.setData(imgList1)
                            // Uses chooseType as it stands when the response arrives, which
                            // reflects the most recent dialog choice.
                            if (chooseType == 1) {
                                SimpleUtils.deleteFile(imgUrl[i])
                            }
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}
            })
        }
    }


    /**
     * Camera mode takes one picture stored under BASE_ALBUM_IMG_PATH. Gallery mode caps the
     * selection at three minus the photos already shown; for example, with one photo present, two
     * more can be picked.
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
                    .build(),
                RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(contexts)
                    .cameraFileDir(null)
                    .maxChooseCount(3 - snpl_photos.data.size)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .build(), RC_CHOOSE_PHOTO


            )
        }


    }
}

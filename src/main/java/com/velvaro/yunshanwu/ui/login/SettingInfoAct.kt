/*
 * A screen for setting up a profile: the user uploads an avatar, enters a nickname and picks a
 * zodiac sign, then submits all three to the server. On start it builds the zodiac choices from a
 * string array, fetches per-sign detail records from the server, and, when opened with type 1,
 * fills the form from the current profile. Tapping the avatar checks camera and image permissions,
 * opens PhotoDialog, launches the picker, and uploads the chosen file in onActivityResult. The
 * fields avatar, nick_name and zodiac are shared by the server loads, the user's input and the
 * final edit request. The list and listFo collections are matched by index.
 */
package com.velvaro.yunshanwu.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.bigkoo.pickerview.view.OptionsPickerView
import com.lzy.okgo.model.HttpParams
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.AddressInfoPO
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.ListDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.io.File

import kotlinx.android.synthetic.main.act_setting_info.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * 设置资料
 */
class SettingInfoAct : ProAct(), PhotoDialog.OnClick {

    /**
     * Created on first use by showPhotoDialog and reused after that; this activity is passed as
     * its listener, so its button taps arrive in click().
     */
    var mPhotoDialog: PhotoDialog? = null
    var pvCityPickerView: OptionsPickerView<*>? = null
    /**
     * Both the camera launch and the album launch use this code, so onActivityResult handles them
     * the same way.
     */
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Requested on HarmonyOS and below API 33, where gallery access is covered by the storage read
     * and write permissions.
     */
    private val permissionsGroups1 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Requested on API 33 and above, where READ_MEDIA_IMAGES takes the place of the broad storage
     * permissions.
     */
    private val permissionsGroups2 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES
    )
    var provinceItems: List<AddressInfoPO> = ArrayList()
    var cityItems: List<List<AddressInfoPO>> = ArrayList()
    var areaItems: List<List<List<AddressInfoPO>>> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.act_setting_info
    }

    override fun initView() {
        // The load is asynchronous, so listFo may still be empty when the zodiac dialog first
        // opens; the size check in the dialog callback allows for that.
        loadListAction()
        setZodiac()
        refreshBtn()
        // The `!!` throws if the activity starts without extras; any type other than 1 leaves the
        // form empty instead of prefilling it.
        val type = intent.extras!!.getInt("type")
        if (type == 1) {
            loadUserInfoAction()
        }
    }

    override fun initData() {}
    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadUserInfoAction()
        }
        image_head.setOnClickListener {
            // HarmonyOS is checked first, so those devices always use the storage group, whatever
            // their SDK level.
            if (isHarmonyOs()) {
                if (!isHasPermissions(permissionsGroups1)) {
                    // The rationale dialog stays open while the system request runs; onGranted and
                    // onDenied dismiss it.
                    authTips()
                    hasRequestPermissions(permissionsGroups1)
                } else {
                    showPhotoDialog()
                }
            } else {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!isHasPermissions(permissionsGroups2)) {
                        authTips()
                        hasRequestPermissions(permissionsGroups2)
                    } else {
                        showPhotoDialog()
                    }
                } else {
                    if (!isHasPermissions(permissionsGroups1)) {
                        authTips()
                        hasRequestPermissions(permissionsGroups1)
                    } else {
                        showPhotoDialog()
                    }
                }
            }
        }
        tv_next.setOnClickListener {
            nick_name = edit_nickname.text.toString()
            // avatar is non-empty only after a successful upload, or after a profile load that
            // returned one.
            if (avatar == "") {
                showToast("请上传头像")
                return@setOnClickListener
            }
            if (nick_name.trim().toString() == "") {
                showToast("请输入昵称")
                return@setOnClickListener
            }
            // The length is measured after trimming, so " a " becomes "a" with length 1 and is
            // rejected.
            if (nick_name.trim().toString().length < 2) {
                showToast(resources.getString(R.string.tips_name))
                return@setOnClickListener
            }
            if (zodiac == "") {
                showToast("请选择生肖")
                return@setOnClickListener
            }
            editUserInfoAction()
        }
        tv_skip.setOnClickListener {
            this.finish()
        }
        rl_zodiac.setOnClickListener {
            val dialog = ListDialog(getContexts(), object : ListDialog.OnClick {
                override fun click(position: Int, type: TypeBean) {
                    // The stored id is the position plus one, because setZodiac numbers beans from
                    // 1; position 0 stores "1".
                    zodiac = list.get(position).getId().toString()
                    tv_zodiac_title.text = list.get(position).title
                    // listFo comes from the server, and entry i describes the sign at position i;
                    // when it is shorter, only the id and title are set and the detail views stay
                    // hidden.
                    if (position >= listFo.size) return
                    ImageUtil.getInstance().loadImage(
                        this@SettingInfoAct,
                        iv_zodiac_head as ImageView,
                        listFo.get(position).getString("buddhaImg"),
                    )
                    tv_zodiac_content.text = listFo.get(position).getString("interpretation")
                    tv_zodiac.text = listFo.get(position).getString("buddha")
                    tv_buddha.text = listFo.get(position).getString("buddha")
                    tv_zodiac_tips.visibility = View.VISIBLE
                    rl_buddha.visibility = View.VISIBLE
                    refreshBtn()
                }
            })
            dialog.show()
            dialog.setTipsTitle(resources.getString(R.string.info_zodiac))
            // Always passes index 3 as the current position, whatever sign is already chosen.
            dialog.setCurrentPosition(3)
            dialog.setDataList(list)
        }
        edit_nickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                nick_name = edit_nickname.text.toString()
                refreshBtn()
            }
        })
    }

    /**
     * Enables the button in every case; the checks are made only when it is tapped.
     */
    fun refreshBtn() {
        tv_next.setEnabled(true)
        tv_next.setBackgroundResource(R.drawable.base_radius_fill_d12820_10)
    }


    var imgUrl = ""
    var avatar = ""
    /**
     * The picker is limited to one photo, so only the first path is read; it is stored as imgUrl
     * and uploaded at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                val selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data)
                if (selectedPhotos != null) {
                    imgUrl = selectedPhotos.get(0)
                    postImage()
                }
            }
        }
    }

    /**
     * Uploads the local file at imgUrl. On code 200 the first string in the response's data array
     * becomes avatar, the value later sent to the server and appended to Apps.imgIP for the chat
     * profile.
     */
    private fun postImage() {
        onRequestUploadFileAction(
            HttpUrls.UPLOAD_FILE_URL,
            imgUrl,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        avatar = resObj.optJSONArray("data")!!.optString(0)
                        ImageUtil.getInstance().loadImage(
                            this@SettingInfoAct.getContexts(),
                            this@SettingInfoAct.findViewById(R.id.image_head) as ImageView,
                            avatar,
                        )
                        tv_head.text = "重新上传"
                        tv_head.setTextColor(Color.parseColor("#999999"))
                        refreshBtn()
                        // chooseType 1 means the file was just taken with the camera into the
                        // app's album folder, so the local copy is removed once uploaded; album
                        // photos are kept.
                        if (chooseType == 1) {
                            SimpleUtils.deleteFile(imgUrl)//删除本地路径
                        }
                    }
                }

                // Upload failures are ignored, so avatar keeps its previous value.
                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}

            }
        )

    }

    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    /**
     * Opens the photo dialog even when `all` is false, and closes the rationale that authTips
     * showed.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
        authtipsDialog!!.dismiss()
    }

    /**
     * Builds a new rationale dialog on each call and replaces the previous reference; its click
     * handler is empty, so the dialog only informs.
     */
    fun authTips() {
        authtipsDialog =
            AuthTipsDialog(this,
                object : AuthTipsDialog.OnClick {
                    override fun click(view: View?) {
                    }
                }
            )
        authtipsDialog!!.show()
        authtipsDialog!!.setTips(
            "当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。"
        )
    }

    /**
     * After a denial, the confirm button sends the user to the system settings page through
     * PermissionPageManagement; cancel only closes the dialog. The rationale dialog is closed as
     * well.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val dialog = TipsDialog(
            getContexts(),
            object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_confirm) {
                        this@SettingInfoAct.let { PermissionPageManagement.goToSetting(it) }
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
     * Set in click() before the picker starts, and read in postImage after the upload to decide
     * whether to delete the file.
     */
    var chooseType = 0//0为相册 1为拍照
    override fun click(view: View?) {
        // The camera path uses TakeBGAPhotoPickerActivity with takePhotoAction(true) and saves
        // shots under BASE_ALBUM_IMG_PATH. The album path passes a null camera folder.
        if (view!!.id == R.id.text_camera) {
            chooseType = 1
            mPhotoDialog!!.dismiss()
            var file: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(file).maxChooseCount(1).selectedPhotos(null)
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(),
                RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            chooseType = 0
            mPhotoDialog!!.dismiss()
            var file: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(null).maxChooseCount(1).selectedPhotos(null)
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(),
                RC_CHOOSE_PHOTO
            )
        }
    }

    /**
     * Empty fields are left out of the JSON body, so only values the user has set or loaded are
     * sent.
     */
    private fun editUserInfoAction() {
        val map: HashMap<String, Any> = HashMap()
        if (avatar != "") {
            map["avatar"] = avatar
        }
        if (nick_name != "") {
            map["nickName"] = nick_name
        }
        if (zodiac != "") {
            map["zodiac"] = zodiac
        }
        onPostRequest2JsonAction(
            HttpUrls.USER_EDIT_URL,
            map,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        // finish() only schedules the close, so the fields read below are still
                        // available to build the chat profile update.
                        this@SettingInfoAct.finish()
                        val v2TIMUserFullInfo = V2TIMUserFullInfo()
                        v2TIMUserFullInfo.setNickname(this@SettingInfoAct.nick_name)
                        // avatar holds the value returned by the upload, so the face URL is
                        // Apps.imgIP with that value appended.
                        v2TIMUserFullInfo.setFaceUrl(Apps.imgIP + this@SettingInfoAct.avatar)
                        V2TIMManager.getInstance().setSelfInfo(
                            v2TIMUserFullInfo,
                            object : V2TIMCallback {
                                // The chat SDK result is not acted on; the server-side edit has
                                // already succeeded by this point.
                                override fun onError(code: Int, desc: String) {

                                }

                                override fun onSuccess() {

                                }

                            }
                        )
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}

            }
        )
    }

    /**
     * Filled once by loadListAction, which only initView calls; entries are appended in server
     * order and read by dialog position.
     */
    val listFo: ArrayList<JSONObject> = ArrayList<JSONObject>()
    private fun loadListAction() {
        val params = HttpParams()
        onGetRequestAction(
            HttpUrls.BUDDHA_INFO_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val data: JSONArray = resObj.optJSONArray("data")!!
                        val size = data.length()
                        if (size > 0) {
                            // Copies every entry in order, for indices 0 to size - 1.
                            for (x in 0..size - 1) {
                                listFo.add(data.getJSONObject(x))
                            }
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}

            }
        )
    }

    /**
     * Replaces avatar, nick_name and zodiac with the server values; getString throws if any of the
     * three keys is missing.
     */
    private fun loadUserInfoAction() {
        val params = HttpParams()
        onGetRequestAction(
            HttpUrls.USER_INDEX_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val data: JSONObject = resObj.optJSONObject("data")!!
                        avatar = data.getString("avatar")
                        nick_name = data.getString("nickName")
                        zodiac = data.getString("zodiac")
                        if (avatar != "") {
                            ImageUtil.getInstance().loadImage(
                                this@SettingInfoAct.getContexts(),
                                this@SettingInfoAct.findViewById(R.id.image_head) as ImageView,
                                avatar,
                            )
                            tv_head.text = "重新上传"
                            tv_head.setTextColor(Color.parseColor("#999999"))
                        }
                        // Setting the text fires afterTextChanged, which reads nick_name again
                        // from the field and calls refreshBtn.
                        edit_nickname.setText(nick_name)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}

            }
        )
    }

    /**
     * Zodiac choices for ListDialog; an array of 12 names gives beans with ids 1 to 12 in array
     * order.
     */
    var list: ArrayList<TypeBean> = ArrayList<TypeBean>()
    fun setZodiac() {
        var title = resources.getStringArray(R.array.zodiac)
        for (v in 0..title.size - 1) {
            var bean = TypeBean()
            bean.setId(v + 1)
            bean.setTitle(resources.getStringArray(R.array.zodiac)[v])
            list.add(bean)
        }
    }

    /**
     * An empty string means no choice yet; the dialog selection or loadUserInfoAction sets a
     * value.
     */
    var zodiac = ""
    var nick_name = ""
}

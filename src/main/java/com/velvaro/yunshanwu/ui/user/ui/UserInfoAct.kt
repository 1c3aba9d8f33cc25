/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, zodiac, signature,
 * birthday, location and identity certificate. On each resume the profile is fetched, and
 * setUserInfo fills both the labels and the fields kept in this activity. Each in-place edit (sex,
 * zodiac, birthday, location, new avatar) changes one field, then editUserInfoAction posts all
 * fields together; on success it also copies the nickname and avatar to the Tencent IM profile.
 * The province, city and area lists are built once from a bundled JSON asset, and the saved ids
 * are mapped to the picker indices options1, option2 and options3 so the location picker opens on
 * the saved choice. Nickname, signature and identity are edited in other activities and reappear
 * through the reload on resume, while a browse record is opened on resume and closed on stop.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.AddressInfoPO
import com.velvaro.yunshanwu.bean.PCACodePO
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
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Implements PhotoDialog.OnClick so the camera/album choice dialog reports its taps back to
 * click() in this activity.
 */
class UserInfoAct : ProAct(), PhotoDialog.OnClick {
    /**
     * One request code serves both the camera and the album picker, so onActivityResult handles
     * both results the same way.
     */
    private val RC_CHOOSE_PHOTO = 1

    override fun getLayoutId(): Int {
        return R.layout.act_user_info
    }

    // 传图Type
    var chooseType: Int = 0

    //身份
    var identity: Int = 0
    /**
     * Created on the first avatar tap that has permissions, then reused for later taps.
     */
    var mPhotoDialog: PhotoDialog? = null

    // 省 市 区
    var provinceId: Int = 0
    /**
     * Ids hold region codes parsed from the asset's code strings; 0 means nothing chosen at that
     * level, and all three are sent as they stand in every profile edit.
     */
    var cityId: Int = 0
    var areaId: Int = 0

    //性别
    var sex: Int = 0

    //阳历0  阴历1
    var birthType = 0
    /**
     * Built on the first location tap and kept, so later taps only show it again and reapply the
     * saved indices.
     */
    var pvCityPickerView: OptionsPickerView<*>? = null
    /**
     * Built on the first birthday tap and kept, so the solar/lunar mode last chosen inside it
     * stays in effect.
     */
    var mBirthdayDialog: TimePickerView? = null

    /**
     * Parallel lists filled by getZoneListAction: provinceItems[p] is a province, cityItems[p] its
     * cities, and areaItems[p][c] the areas of city c in province p, so one set of picker indices
     * addresses all three.
     */
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()

    var cityItems: MutableList<MutableList<AddressInfoPO>> = ArrayList()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = ArrayList()

    /**
     * Filled in setBaseInfo; the position a ListDialog reports indexes these lists to get the id
     * that is stored and posted.
     */
    val sexList = ArrayList<TypeBean>()
    val zodiacList = ArrayList<TypeBean>()

    /**
     * Local path of the photo picked for the avatar; after a camera shot the file is deleted once
     * the upload succeeds.
     */
    var imgUrl = ""
    /**
     * Certificate image from the profile, passed unchanged to IdentityAct.
     */
    var vcertImg = ""
    /**
     * Birthday as a yyyy-MM-dd string, or empty or "null" while unset; the time part is only added
     * when posting.
     */
    var birthDt = ""

    //头像
    var avatar = ""

    //昵称
    var nick_name = ""

    //个性签名
    var signName = ""

    //星座
    var zodiac = ""

    //位置
    var options1 = -1
    /**
     * Picker indices of the saved location, -1 while that level has no match; how many are set
     * decides which setSelectOptions overload is used.
     */
    var option2 = -1
    var options3 = -1

    /**
     * Sets the title, hides the toolbar divider and disables the right toolbar button.
     */
    override fun initView() {
        title = resources.getString(R.string.info_title)
        setLineVisible(View.GONE)
        toolbarRight.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so that changes made in EditNameAct, EditSignAct or IdentityAct
        // show on return. Each resume also opens a new browse record unless one is still open.
        loadUserInfoAction()
        if (pageID == "") startPageNum()
    }

    /**
     * Ends the browse record opened in onResume, so each visible period gets its own record.
     */
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * pageNo is the fixed page code sent with every browse record; pageID is the server's id for
     * the open record and stays empty while none is open.
     */
    var pageNo = "0603"
    var pageID = ""
    override fun initListener() {
        //刷新
        iv_refresh_view.setOnClickListener {
            loadUserInfoAction()
        }
        // Chooses the permission set by platform: on HarmonyOS the camera and storage permission
        // strings, on API 33 and above CAMERA with READ_MEDIA_IMAGES, otherwise CAMERA with both
        // storage permissions. With all granted the photo dialog opens at once; otherwise the
        // rationale dialog is shown while the request runs, and onGranted or onDenied carries on.
        findViewById<ImageView>(R.id.iv_change_head).setOnClickListener {
            if (isHarmonyOs()) {
                if (isHasPermissions(
                        arrayOf<String>(
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                        )
                    )
                ) {
                    showPhotoDialog()
                } else {
                    authTips()
                    hasRequestPermissions(
                        arrayOf<String>(
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                        )
                    )
                }
            } else {
                // From API 33, reading pictures uses READ_MEDIA_IMAGES instead of the broad
                // storage permissions.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (isHasPermissions(
                            arrayOf<String>(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                            )
                        )
                    ) {
                        showPhotoDialog()
                    } else {
                        authTips()
                        hasRequestPermissions(
                            arrayOf<String>(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                            )
                        )
                    }
                } else {
                    if (isHasPermissions(
                            arrayOf<String>(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        )
                    ) {
                        showPhotoDialog()
                    } else {
                        authTips()
                        hasRequestPermissions(
                            arrayOf<String>(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        )
                    }
                }
            }
        }
        //昵称
        findViewById<RelativeLayout>(R.id.relative_nickname).setOnClickListener {
            // Passes the current nickname to EditNameAct; the edited value comes back through the
            // reload in onResume.
            val bundle = Bundle()
            bundle.putString("nick_name", nick_name)
            onIntent(EditNameAct::class.java, bundle)
        }
        //性别
        findViewById<RelativeLayout>(R.id.relative_sex).setOnClickListener {
            // The picked label is shown at once, sex takes that entry's id from sexList (1 or 2),
            // and then the whole profile is posted.
            val dialog = ListDialog(getContexts(), object : ListDialog.OnClick {
                override fun click(position: Int, type: TypeBean) {
                    findViewById<TextView>(R.id.text_sex).text = type.title
                    sex = sexList[position].id
                    editUserInfoAction()
                }
            })
            dialog.show()
            dialog.setTipsTitle(resources.getString(R.string.info_sex))
            dialog.setCurrentPosition(0)
            dialog.setDataList(sexList)
        }
        //星座
        findViewById<RelativeLayout>(R.id.relative_zodiac).setOnClickListener {
            val dialog = ListDialog(getContexts(), object : ListDialog.OnClick {
                override fun click(position: Int, type: TypeBean) {
                    findViewById<TextView>(R.id.text_zodiac).text = type.title
                    // zodiac is kept as a string of the id, which is the 1-based position from
                    // setBaseInfo; picking the fourth entry sends "4".
                    zodiac = "${zodiacList[position].id}"
                    editUserInfoAction()
                }
            })
            dialog.show()
            dialog.setTipsTitle(resources.getString(R.string.info_zodiac))
            dialog.setCurrentPosition(3)
            dialog.setDataList(zodiacList)
        }
        //签名
        findViewById<RelativeLayout>(R.id.relative_sign).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("signName", signName)
            onIntent(EditSignAct::class.java, bundle)
        }
        //生日
        findViewById<RelativeLayout>(R.id.relative_birthday).setOnClickListener {
            // The first tap builds and shows the picker in initLunarPicker; later taps reuse the
            // same instance.
            if (mBirthdayDialog == null) {
                initLunarPicker()
            } else {
                mBirthdayDialog!!.show()
            }
        }
        //所在地
        findViewById<RelativeLayout>(R.id.relative_address).setOnClickListener {
            // The first tap builds the picker, which applies the saved indices in showDateDialog.
            // Later taps show it and reapply them, choosing the overload by how many levels
            // matched: all three when options3 is set, two when only option2 is set, otherwise
            // one.
            if (pvCityPickerView == null) {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            } else {
                pvCityPickerView!!.show()
                if (options3 == -1) {
                    if (option2 == -1) {
                        pvCityPickerView!!.setSelectOptions(options1)
                    } else {
                        pvCityPickerView!!.setSelectOptions(options1, option2)
                    }
                } else {
                    pvCityPickerView!!.setSelectOptions(options1, option2, options3)
                }
            }
        }
        //居士证
        findViewById<RelativeLayout>(R.id.relative_identity).setOnClickListener {
            // IdentityAct gets the current identity code and the certificate image path.
            val bundle = Bundle()
            bundle.putInt("identity", identity)
            bundle.putString("vcertImg", vcertImg)
            onIntent(IdentityAct::class.java, bundle)
        }
    }

    /**
     * Builds the sex and zodiac choices and the location lists; the profile itself is loaded in
     * onResume.
     */
    override fun initData() {
        setBaseInfo()
        getZoneListAction()
    }

    /**
     * 授权提示
     */
    fun authTips() {
        // Kept in authtipsDialog so that onGranted and onDenied can close it after the permission
        // request; its own click callback does nothing.
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        authtipsDialog?.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }


    /**
     * Only a successful result for RC_CHOOSE_PHOTO is handled. The first selected path becomes
     * imgUrl and is uploaded, and a cancelled picker leaves avatar and the screen as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val selectedPhotos: List<String>? = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (null != selectedPhotos) {
                imgUrl = selectedPhotos[0]
                postImage()
            }
        }
    }

    /**
     * Uploads imgUrl. On code 200 the first entry of the data array becomes avatar, the header
     * image reloads from it, and the profile is posted so the server stores the new avatar; on
     * other codes or errors the old avatar stays.
     */
    private fun postImage() {
        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    avatar = resObj.optJSONArray("data")!!.optString(0)
                    ImageUtil.getInstance()
                        .loadImage(getContexts(), findViewById<BGAImageView>(R.id.image_head), avatar)
                    // chooseType 1 means the photo was shot into the app's album folder, so the
                    // local copy is removed; photos picked from the album are left in place.
                    if (chooseType == 1) {
                        //删除本地照片
                        SimpleUtils.deleteFile(imgUrl)
                    }
                    editUserInfoAction()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

    //弹出对话框  选择相机还是本地相册
    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    /**
     * Runs after the permission request succeeds: it closes the rationale opened by authTips and
     * continues to the photo dialog.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        authtipsDialog!!.dismiss()
        showPhotoDialog()
    }

    /**
     * On denial it offers to open the app's settings page. Only the confirm button calls
     * PermissionPageManagement.goToSetting, the cancel button just closes, and the rationale
     * dialog is dismissed either way.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val dialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(this@UserInfoAct)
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
     * A camera tap sets chooseType 1 and opens the picker in take-photo mode, with
     * BASE_ALBUM_IMG_PATH as the camera folder. An album tap sets chooseType 0 with no camera
     * folder. Both limit the choice to one photo and report to onActivityResult under
     * RC_CHOOSE_PHOTO.
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {
            chooseType = 1
            mPhotoDialog!!.dismiss()
            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(file) // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(), RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(null) // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    //查询用户信息
    private fun loadUserInfoAction() {
        // The GET carries no parameters; replies with a code other than 200 are ignored, so the
        // screen keeps what it already showed.
        val params = HttpParams()
        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")
                    setUserInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Copies the server profile into the fields and labels. The org.json getters throw on a
     * missing key, and a JSON null comes back from getString as the string "null", which is why
     * several values are compared with "null".
     */
    fun setUserInfo(data: JSONObject) {
        //头像 图片
        if (avatar == "") {
            avatar = data.getString("avatar")
        }
        //生日
        if (data.getString("birthDt") != "null") {
            birthDt = data.getString("birthDt")
        }
        //阳历阴历
        birthType = data.getInt("birthType")
        //昵称
        nick_name = data.getString("nickName")
        //性别
        sex = data.getInt("sex")
        //个性签名
        signName = data.getString("signName")
        //生肖
        zodiac = data.getString("zodiac")

        provinceId = data.getInt("provinceId")
        cityId = data.getInt("cityId")

        //证件
        vcertImg = data.getString("vcertImg")
        areaId = data.getInt("areaId")
        //省市区
        if (provinceItems.isNotEmpty()) {
            for ((provinceItemIndex, provinceItem) in provinceItems.withIndex()) {
                //选中省区
                if (provinceId == Integer.parseInt(provinceItem.code)) {
                    options1 = provinceItemIndex
                    //循环 查
                    if (cityItems[provinceItemIndex].isNotEmpty()) {
                        val cityItemIds = cityItems[provinceItemIndex]
                        for ((index, cityItem) in cityItemIds.withIndex()) {
                            if (cityId == Integer.parseInt(cityItem.code)) {
                                option2 = index
                                //循环 查
                                if (areaItems[provinceItemIndex][index].isNotEmpty()) {
                                    val cityAreaItems = areaItems[provinceItemIndex][index]
                                    for ((areaIndex, areaItem) in cityAreaItems.withIndex()) {
                                        if (areaId == Integer.parseInt(areaItem.code)) {
                                            options3 = areaIndex
                                            break
                                        }
                                    }
                                }
                                break
                            }
                        }
                    }
                    break
                }
            }
        }
        //刷新界面
        if (avatar != "") {
            ImageUtil.getInstance()
                .loadImage(this, findViewById<BGAImageView>(R.id.image_head), avatar)
        } else {
            Glide.with(this)
                .load(R.drawable.default_head1)
                .into(findViewById<BGAImageView>(R.id.image_head))
        }
        findViewById<TextView>(R.id.text_nickname).text = nick_name
        identity = data.getInt("identity")
        var realName = data.getString("userName")
        if (1 < realName.length) {
            var stat = ""
            for (i in 1 until realName.length) {
                stat += "*"
            }
        }
        findViewById<TextView>(R.id.text_sign).text = signName
        // The birthday label is prefixed by birthType, so birthType 1 with 1990-05-01 shows "农历
        // 1990-05-01"; an unset birthday shows "请选择".
        if (birthDt == "null" || birthDt == "") {
            findViewById<TextView>(R.id.text_birthday).text = "请选择"
        } else {
            if (birthType == 0) {
                findViewById<TextView>(R.id.text_birthday).text = "阳历 $birthDt"
            } else {
                findViewById<TextView>(R.id.text_birthday).text = "农历 $birthDt"
            }
        }
        if (data.getString("zodiacLabel") != "null") {
            findViewById<TextView>(R.id.text_zodiac).text = data.getString("zodiacLabel")
        }
        findViewById<TextView>(R.id.text_sex).text = data.getString("sexLabel")
        findViewById<TextView>(R.id.text_identity).text = data.getString("identityLabel")
        // The location label is province-city-area when area and province are both set,
        // province-city when only province is set, and empty whenever province is null.
        val area = data.getString("area")
        val province = data.getString("province")
        if (area != "null") {
            if (province != "null") {
                findViewById<TextView>(R.id.text_city).text =
                    "${data.getString("province")}-${data.getString("city")}-${data.getString("area")}"
            } else {
                findViewById<TextView>(R.id.text_city).text = ""
            }
        } else {
            if (province != "null") {
                findViewById<TextView>(R.id.text_city).text =
                    "${data.getString("province")}-${data.getString("city")}"
            } else {
                findViewById<TextView>(R.id.text_city).text = ""
            }
        }
    }


    //修改个人资料
    fun editUserInfoAction() {
        // Every edit posts the full profile built from the current fields, not only the changed
        // one, so all fields must already hold the loaded values for the others to stay unchanged.
        val params = HashMap<String, Any>()
        params["avatar"] = avatar
        //0 阳历 1 农历
        params["birthType"] = birthType
        //省
        params["provinceId"] = provinceId
        //市
        params["cityId"] = cityId
        //区
        params["areaId"] = areaId
        //生日
        if (birthDt != "" && birthDt != "null") {
            // Sent only when set, with a fixed midnight time added; 1990-05-01 is sent as
            // "1990-05-01 00:00:00".
            params["birthDt"] = "$birthDt 00:00:00"
        }
        //昵称
        params["nickName"] = nick_name
        //sex 1 男   2 .女
        params["sex"] = sex
        //个性签名
        params["signName"] = signName
        //星座
        params["zodiac"] = zodiac
        onPostRequest2JsonAction(HttpUrls.USER_EDIT_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // On code 200 the IM profile receives the nickname and the avatar path prefixed
                // with Apps.imgIP; the IM call's result is not checked.
                if (resObj!!.getInt("code") == 200) {
                    //修改用户名称和头像
                    showToast("修改成功")
                    val userFullInfo = V2TIMUserFullInfo()
                    userFullInfo.setNickname(nick_name)
                    userFullInfo.setFaceUrl(Apps.imgIP + avatar)
                    V2TIMManager.getInstance().setSelfInfo(
                        userFullInfo,
                        object : V2TIMCallback {
                            override fun onSuccess() {}
                            override fun onError(code: Int, desc: String) {}
                        })
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * 地域
     * @param provinceItems
     * @param cityItems
     */
    private fun showOptionsDialog(
        provinceItems: MutableList<AddressInfoPO>,
        cityItems: MutableList<MutableList<AddressInfoPO>>,
        areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>>
    ) {
        // The ids are zeroed when a selection is confirmed, so that a level with an empty list in
        // the chosen branch is sent as 0 instead of keeping an old id.
        val pvOptions =
            OptionsPickerBuilder(getContexts(), OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                provinceId = 0
                cityId = 0
                areaId = 0
                var tx = ""

                // Each level is read only when its list is non-empty, and the label grows by
                // space-separated names. For indices 2, 0, 1 it joins the names at
                // provinceItems[2], cityItems[2][0] and areaItems[2][0][1], and those indices are
                // saved for the next opening.
                if (provinceItems.size > 0) {
                    tx =
                        provinceItems[options1].name

                    provinceId =
                        java.lang.Integer.parseInt(provinceItems[options1].code)
                    this@UserInfoAct.options1 = options1
                } else {
                    tx = ""
                }
                if (cityItems[options1].size > 0) {
                    tx += " " + cityItems[options1][option2].name

                    cityId =
                        java.lang.Integer.parseInt(cityItems[options1][option2].code)
                    this@UserInfoAct.option2 = option2
                }
                if (areaItems[options1][option2].size > 0) {
                    tx += " " + areaItems[options1][option2][options3].name

                    areaId =
                        java.lang.Integer.parseInt(areaItems[options1][option2][options3].code)
                    this@UserInfoAct.options3 = options3
                }
                findViewById<TextView>(R.id.text_city).text = tx
                editUserInfoAction()
            }).setLayoutRes(R.layout.pickerview_custom_options) { v ->
                v.findViewById<TextView>(R.id.tvTitle).text = "更改所在地"
                // The custom layout supplies its own buttons: cancel only dismisses, while finish
                // calls returnData(), which runs the select listener above, then dismisses.
                val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
                val tvFinish = v.findViewById<TextView>(R.id.tv_finish)
                tvCancel.setOnClickListener { pvCityPickerView!!.dismiss() }
                tvFinish.setOnClickListener {
                    pvCityPickerView!!.returnData()
                    pvCityPickerView!!.dismiss()
                }
            }.isDialog(true)
                .setOutSideCancelable(false)
                .setContentTextSize(20)
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(40, 40, 40)
                .isCenterLabel(false)
                .setTextColorCenter(resources.getColor(R.color.black_00))
                .setTextColorOut(resources.getColor(R.color.gray_99))
                .isAlphaGradient(true)
                .setItemVisibleCount(5)
                .setDividerColor(ContextCompat.getColor(getContexts(), R.color.transparent))
                .build<Any>()
        // The picker is kept in pvCityPickerView before showDateDialog, because the button
        // handlers and the reselection there use that field.
        this.pvCityPickerView = pvOptions as OptionsPickerView<*>
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        showDateDialog(pvCityPickerView!!)
    }

    //自定义BottomDialog并且设置动画
    private fun showDateDialog(pvCustomOptions: BasePickerView) {
        // Docks the picker's dialog container to the bottom at full width and gives its window the
        // slide animation, bottom gravity and a 0.3 dim before showing it.
        val dialog: Dialog = pvCustomOptions.getDialog()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvCustomOptions.getDialogContainerLayout().setLayoutParams(params)
        val dialogWindow: Window? = dialog.getWindow()
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //设置动画
            dialogWindow.setGravity(Gravity.BOTTOM) //设置位置
            dialogWindow.setDimAmount(0.3f)
        }
        pvCustomOptions.show()

        // After showing, the saved indices are applied with the overload that matches how many
        // levels are set; with all three at -1 the picker keeps its default position.
        if (options3 != -1 || option2 != -1 || options1 != -1) {
            if (options3 == -1) {
                if (option2 == -1) {
                    pvCityPickerView!!.setSelectOptions(options1)
                } else {
                    pvCityPickerView!!.setSelectOptions(options1, option2)
                }
            } else {
                pvCityPickerView!!.setSelectOptions(options1, option2, options3)
            }
        }
    }

    //获取时间
    fun getTime(date: Date, key: String): String {
        // SimpleDateFormat with only a pattern uses the default locale and time zone.
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

    // 初始化农历生日
    private fun initLunarPicker() {
        // selectedDate starts at the current time, so the wheels open on today rather than on the
        // saved birthday.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // A three-value indexed set is Calendar.set(year, month, day), and Calendar months count
        // from zero, so month 1 is February.
        startDate[1900, 1] = 23

        val endDate = Calendar.getInstance()
        endDate[getNowCurrentYear() - 1, 12] = getNowCurrentDay()


        // Select callback: formats the chosen date into birthDt, labels it according to the
        // current birthType and posts the profile.
        mBirthdayDialog = TimePickerBuilder(this) { date, v ->
            birthDt = getTime(date, "yyyy-MM-dd")
            if (birthType == 0) {
                findViewById<TextView>(R.id.text_birthday).text = "阳历 $birthDt"
            } else {
                findViewById<TextView>(R.id.text_birthday).text = "农历 $birthDt"
            }
            editUserInfoAction()
        }
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_birthday) { v ->
                val tvFinish: View = v.findViewById<TextView>(R.id.tv_finish)
                // returnData() fires the builder's select callback, which formats the date into
                // birthDt, updates the label and posts the edit.
                tvFinish.setOnClickListener(View.OnClickListener {
                    if (birthType == 0) {
                        findViewById<TextView>(R.id.text_birthday).text = "阳历 $birthDt"
                    } else {
                        findViewById<TextView>(R.id.text_birthday).text = "农历 $birthDt"
                    }
                    mBirthdayDialog!!.returnData()
                    mBirthdayDialog!!.dismiss()
                })
                // The cancel view is found with an id from the tuichat module's R class; it only
                // closes the picker, leaving birthDt and birthType's label as they were.
                val tvCancel: View = v.findViewById<TextView>(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
                tvCancel.setOnClickListener(View.OnClickListener {
                    mBirthdayDialog!!.dismiss()
                })
                val calendar: TextView = v.findViewById<TextView>(R.id.text_calendar)
                val lunarCalendar: TextView = v.findViewById<TextView>(R.id.text_lunar_calendar)
                // The mode buttons set birthType, swap the highlighted background and switch the
                // picker's lunar display. Column weights become 1:1:1 for solar and 1:0.6:0.6 for
                // lunar, giving the year column more room.
                calendar.setOnClickListener(View.OnClickListener {
                    birthType = 0
                    calendar.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                    lunarCalendar.setBackgroundResource(R.drawable.base_circle_dc_fill)
                    mBirthdayDialog!!.setLunarCalendar(false)
                    setTimePickerChildWeight(v, 1f, 1f)
                })
                lunarCalendar.setOnClickListener(View.OnClickListener {
                    birthType = 1
                    calendar.setBackgroundResource(R.drawable.base_circle_dc_fill)
                    lunarCalendar.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                    mBirthdayDialog!!.setLunarCalendar(true)
                    setTimePickerChildWeight(v, 1f, 0.6f)
                })
            }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isCenterLabel(false)
            .setDividerColor(ContextCompat.getColor(getContexts(), R.color.line))
            .build()
        mBirthdayDialog!!.show()
    }


    /**
     * Reads the bundled province.json asset fully into memory in 1 KB chunks, then parses it with
     * Gson into a list of PCACodePO provinces.
     */
    private fun getZoneListAction() {
        val os = ByteArrayOutputStream()
        val provinceOptionsItems: List<PCACodePO>
        try {
            val `is` = getContexts().assets.open("province.json")
            val bis = BufferedInputStream(`is`)
            val buffer = ByteArray(1024)
            var length = 0
            bis.use { _ ->
                while (bis.read(buffer).also { length = it } != -1) {
                    os.write(buffer, 0, length)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                os.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The TypeToken keeps the List element type for Gson at runtime.
        provinceOptionsItems = Gson().fromJson<List<PCACodePO>>(
            os.toString(),
            object : TypeToken<List<PCACodePO?>?>() {}.type
        )

        var cityItem : MutableList<AddressInfoPO>
        var area : MutableList<AddressInfoPO>
        var provinceAreaItems : MutableList<MutableList<AddressInfoPO>>


        // For each province, city names and codes become AddressInfoPO entries and each city's
        // area list is copied, and one entry is appended to each of the three lists so their
        // indices stay aligned.
        for (item in provinceOptionsItems) {
            cityItem = mutableListOf()
            provinceAreaItems = mutableListOf()
            for (v in item.city) {
                val areaCityItems = AddressInfoPO(v.name, v.code)
                cityItem.add(areaCityItems)
                area = mutableListOf()
                for (d in v.area) {
                    area.add(d)
                }
                provinceAreaItems.add(area)
            }
            provinceItems.add(AddressInfoPO(item.name, item.code))
            cityItems.add(cityItem)
            areaItems.add(provinceAreaItems)

            //选中省区
            if (provinceId==0){
                continue
            }
            if (provinceItems.isNotEmpty()) {
                for ((provinceItemIndex, provinceItem) in provinceItems.withIndex()) {
                    //选中省区
                    if (provinceId == Integer.parseInt(provinceItem.code)) {
                        options1 = provinceItemIndex
                        //循环 查
                        if (cityItems[provinceItemIndex].isNotEmpty()) {
                            val cityItemIds = cityItems[provinceItemIndex]
                            for ((index, cityItem) in cityItemIds.withIndex()) {
                                if (cityId == Integer.parseInt(cityItem.code)) {
                                    option2 = index
                                    //循环 查
                                    if (areaItems[provinceItemIndex][index].isNotEmpty()) {
                                        val cityAreaItems = areaItems[provinceItemIndex][index]
                                        for ((areaIndex, areaItem) in cityAreaItems.withIndex()) {
                                            if (areaId == Integer.parseInt(areaItem.code)) {
                                                options3 = areaIndex
                                                break
                                            }
                                        }
                                    }
                                    break
                                }
                            }
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * The first child of R.id.timepicker gets yearWeight and every later child gets weight; each
     * child's layout params are cast to LinearLayout.LayoutParams, so a different parent type
     * would throw here.
     */
    private fun setTimePickerChildWeight(v: View, yearWeight: Float, weight: Float) {
        val timePicker: ViewGroup = v.findViewById(R.id.timepicker)

        var child = timePicker.getChildAt(0)
        var params = child.layoutParams as LinearLayout.LayoutParams
        params.weight = yearWeight
        child.layoutParams = params
        for (i in 1 until timePicker.childCount) {
            child = timePicker.getChildAt(i)
            params = child.layoutParams as LinearLayout.LayoutParams
            params.weight = weight
            child.layoutParams = params
        }
    }

    //默认的选项
    fun setBaseInfo() {
        //性别
        var typeBean = TypeBean()
        // Ids 1 and 2 are the sex values posted in editUserInfoAction.
        typeBean.setId(1)
        typeBean.setTitle("男")
        sexList.add(typeBean)

        typeBean = TypeBean()
        typeBean.setId(2)
        typeBean.setTitle("女")
        sexList.add(typeBean)

        // Zodiac ids are 1-based positions in R.array.zodiac, so the first entry gets id 1 and the
        // twelfth id 12 for a twelve-entry array.
        for (item in 0..resources.getStringArray(R.array.zodiac).size - 1) {
            val typeZodiacBean = TypeBean()
            typeZodiacBean.setId(item + 1)
            typeZodiacBean.setTitle(resources.getStringArray(R.array.zodiac).get(item))
            zodiacList.add(typeZodiacBean)
        }
    }

    //记录-页面进入时打
    private fun startPageNum() {
        // Opens a browse record for pageNo and keeps the returned id in pageID for stopPageNum; a
        // failed request leaves pageID empty, so the next resume tries again.
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj!!.getString("data")
                }

            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    //记录-页面退出时点
    private fun stopPageNum() {
        // pageID is cleared before the request is sent, so a second stop does not end the same
        // record again; the reply is ignored.
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }

            })
        }
    }
}

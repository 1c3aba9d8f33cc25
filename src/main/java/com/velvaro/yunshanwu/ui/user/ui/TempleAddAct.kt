/*
 * Collects a temple's registration details and posts them as JSON to the join endpoint. These are
 * names, contacts, credit code, address, region, two certificate images with validity dates and a
 * settlement mode. On start, loadInfoAction checks the user's binding. When the user is bound and
 * templeStatus is 0, a notice replaces the form; otherwise loadUserInfoAction fills the form from
 * any earlier application and locks or unlocks fields by its processStatus. initData parses a
 * bundled region file into three parallel nested lists for a cascading picker. Image taps run
 * through a permission check, PhotoDialog, a picker, watermarking and an upload whose returned URL
 * lands in the field chosen by imgType.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.weight.font.RegularTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.AddressInfoPO
import com.velvaro.yunshanwu.bean.PCACodePO
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.ui.login.WebViewAct
import com.velvaro.yunshanwu.utils.FindUtil
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.WaterMaskUtil
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_tempel_add.*
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

class TempleAddAct : ProAct(),PhotoDialog.OnClick{
    /**
     * The status request started below answers asynchronously, so values put into views here can
     * later be overwritten by loadUserInfoAction when an earlier application exists.
     */
    override fun initView() {
        title =  "资料填写"
        // Prefilled from Apps.mobile; loadUserInfoAction replaces it with the saved contactPhone
        // when the server returns an application.
        edit_phone.setText(Apps.mobile)
        text_userName.text = Apps.userName
        loadInfoAction()
        // On API 33 and above, unless isHarmonyOs() is true, images are requested through
        // READ_MEDIA_IMAGES instead of the storage permissions. This must run before any image tap
        // reads photoPermissionsGroups.
        if (!isHarmonyOs() && Build.VERSION.SDK_INT >= 33 ) {
            photoPermissionsGroups = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES
            )
        }
        // Passes the color, the whole tip text and the "*" marker to FindUtil.fillColor and shows
        // its result; text_tip2 below is built the same way.
        text_tip1.text = FindUtil.fillColor(
            Color.parseColor("#AC4B3B"), "*云善务平台将谨慎、严格的验证真实性，能够更好地保护寺院及用户的合法权益。",
            "*"
        )

        text_tip2.text = FindUtil.fillColor(
            Color.parseColor("#AC4B3B"), "*认证资料仅在云善务后台进行备注和核实信息用，通过认证后将展示在认证页面。",
            "*"
        )
    }
    /**是否同意协议 */
    var isChoose = false
    override fun initListener() {
        // The icon is chosen from the old value before the flip on the last line, so the picture
        // always ends up matching the new value of isChoose.
        checkbox.setOnClickListener {
            if (isChoose){
                checkbox.setImageResource(R.drawable.check_not_black)
            } else {
                checkbox.setImageResource(R.drawable.check_yes_red)
            }
            isChoose = !isChoose
        }
        // Both agreement links open WebViewAct and differ only in the "type" int of the bundle: 2
        // here, 1 for text_yinsi.
        text_xieyi.setOnClickListener {
            var bundle = Bundle().apply {
                putInt("type",2)
            }
            onIntent(WebViewAct::class.java,bundle)
        }

        text_yinsi.setOnClickListener {
            var bundle = Bundle().apply {
                putInt("type",1)
            }
            onIntent(WebViewAct::class.java,bundle)
        }
        // settledTypes is kept as one of "", "1", "2" or "1,2", with "1" always before "2". This
        // tap removes or adds "1" while keeping that order, e.g. "2" becomes "1,2" and "1,2"
        // becomes "2".
        ll_online.setOnClickListener {
            if (settledTypes.contains("1")){
                tv_online.setTextColor(Color.parseColor("#000000"))
                ll_online.setBackgroundResource(R.drawable.base_radius_fill_f3f5f7_4)
                // Only these two exact strings are rewritten; any other value that contains "1"
                // changes the styling above but keeps its content.
                if (settledTypes == "1"){
                    settledTypes = ""
                } else if (settledTypes == "1,2"){
                    settledTypes = "2"
                }

            } else{
                // Adding "1" is allowed only from the two values that lack it; for any other value
                // the tap changes nothing.
                if (settledTypes == "" || settledTypes == "2"){
                    tv_online.setTextColor(Color.parseColor("#d12820"))
                    ll_online.setBackgroundResource(R.drawable.add_choose_bg)
                    if (settledTypes == ""){
                        settledTypes = "1"
                    } else if (settledTypes == "2"){
                        settledTypes = "1,2"
                    }
                }
            }
        }
        // Mirror of ll_online for "2": "" becomes "2", "1" becomes "1,2", and removal turns "1,2"
        // into "1" or "2" into "".
        ll_mall.setOnClickListener {
            if (settledTypes.contains("2")){
                tv_mall.setTextColor(Color.parseColor("#000000"))
                ll_mall.setBackgroundResource(R.drawable.base_radius_fill_f3f5f7_4)
                if (settledTypes == "2"){
                    settledTypes = ""
                } else if (settledTypes == "1,2"){
                    settledTypes = "1"
                }

            } else{
                if (settledTypes == "" ||settledTypes == "1"){
                    tv_mall.setTextColor(Color.parseColor("#d12820"))
                    ll_mall.setBackgroundResource(R.drawable.add_choose_bg)
                    if (settledTypes == ""){
                        settledTypes = "2"
                    } else if ( settledTypes == "1"){
                        settledTypes = "1,2"
                    }
                }
            }
        }

        // Every text field is copied into its property before any check runs, so the properties
        // hold the typed values even when a check fails. The checks then run in a fixed order and
        // stop at the first failure with a toast.
        text_submit.setOnClickListener {
            templeName = edit_name.text.toString()
            directorName = edit_legal.text.toString()
            creditCode = edit_credit_code.text.toString()
            address = edit_address.text.toString()
            directorPhone = edit_fze_mobile.text.toString()
            // The contact name is read from text_userName, a TextView filled from Apps.userName or
            // from the saved application, not from an edit field.
            contactPerson = text_userName.text.toString()
            contactPhone = edit_phone.text.toString()
            faithServeCode = edit_faithCode.text.toString()
            if (settledTypes == ""){
                showToast("请选择入驻模式")
                return@setOnClickListener
            }
            // trim() makes input of only spaces count as empty, but the properties keep the
            // untrimmed strings, so surrounding spaces are still sent.
            if (templeName.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }

            if (directorName.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            if (creditCode.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            if (address.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            if (contactPerson.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            if (contactPhone.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            // The image fields are never typed. They are filled only by a successful upload in
            // postImage or by loadUserInfoAction, so submit stays blocked until both certificates
            // have a remote URL.
            if (faithPlaceImg.trim() == "" ){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }

            if (faithServeImg.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            if (directorPhone.trim() == "" ){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }
            if (faithServeCode.trim() == ""){
                showToast(resources.getString(R.string.tips_info))
                return@setOnClickListener
            }

            // Dates are needed only while the place certificate is not marked long-term
            // (faithPlaceIsValid 0). With 1 they may stay empty, and postInfoAction then omits
            // them.
            if (faithPlaceIsValid == 0){
                if (faithPlaceValidBeginDt == ""){
                    showToast("请选择宗教场所证书开始时间")
                    return@setOnClickListener
                }
                if (faithPlaceValidEndDt == ""){
                    showToast("宗教场所证书结束时间")
                    return@setOnClickListener
                }

            }

            // Same rule for the service certificate, keyed on faithServeIsValid.
            if (faithServeIsValid == 0){
                if (faithServeValidBeginDt == ""){
                    showToast("请选择宗教服务许可证开始时间")
                    return@setOnClickListener
                }
                if (faithServeValidEndDt == ""){
                    showToast("请选择宗教服务许可证结束时间")
                    return@setOnClickListener
                }
            }
            // Only a minimum of 11 characters after trimming is checked, so longer input passes;
            // directorPhone gets no length check here.
            if (contactPhone.trim().length < 11){
                showToast("请填写正确的手机号码")
                return@setOnClickListener
            }
            // provinceId stays 0 until a region pick is confirmed or loadUserInfoAction restores
            // it; showOptionsDialog also resets it to 0 when it first builds the picker.
            if (provinceId == 0){
                showToast("请选择场所区域")
                return@setOnClickListener
            }
            // The agreement is checked last, so missing fields are reported before the agreement
            // prompt.
            if (!isChoose){
                showToast(resources.getString(R.string.tips_xie))
                return@setOnClickListener
            }
            postInfoAction()
        }

        // The region picker is built on the first tap and cached; later taps reuse it and keep the
        // last wheel positions. The three lists must already be filled by getZoneListAction
        // through initData.
        text_area.setOnClickListener {
            if (pvCityPickerView == null) {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            } else {
                pvCityPickerView!!.show()
            }
        }
        // imgType is set before the permission check because it is read again when the upload
        // answers; 1 routes the result to faithPlaceImg and image_jycs.
        image_jycs.setOnClickListener {
            imgType = 1
            // Without permission, the explanation dialog is shown and the request started;
            // onGranted then opens the photo dialog, so the user need not tap again.
            if (isHasPermissions(photoPermissionsGroups)) showPhotoDialog() else {
                authTips()
                hasRequestPermissions(photoPermissionsGroups)
            }
        }

        // imgType 2 routes the upload result to faithServeImg and image_xxfw.
        image_xxfw.setOnClickListener {
            imgType = 2
            if (isHasPermissions(photoPermissionsGroups)) showPhotoDialog() else {
                authTips()
                hasRequestPermissions(photoPermissionsGroups)
            }
        }

        edit_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length out of 100, e.g. 37 characters give "37/100"; the limit
                // itself is not enforced here.
                tv_number.text = edit_address.text.length.toString() + "/100"
            }

        })

        // type tells the shared start-date picker which field to fill: 1 is the place certificate
        // start, and tv_start_time2 uses 3 for the service certificate start.
        tv_start_time1.setOnClickListener {
            type = 1
            if (pvStartDateView == null) showStartDateDialog() else pvStartDateView!!.show()
        }

        // The end-date picker is likewise shared; type 2 fills the place certificate end and 4 the
        // service certificate end.
        tv_end_time1.setOnClickListener {
            type = 2
            if (pvStartDateView1 == null) showStartDateDialog1() else pvStartDateView1!!.show()
        }

        // Toggles long-term validity of the place certificate. Value 1 drops the date requirement
        // at submit, but dates already picked are kept and still sent.
        ll_long_time1.setOnClickListener {
            if (faithPlaceIsValid == 0){
                faithPlaceIsValid = 1
                iv_long_time1.setImageResource(R.drawable.xuan_red)
            } else {
                faithPlaceIsValid =0
                iv_long_time1.setImageResource(R.drawable.xuan_grey)
            }
        }

        tv_start_time2.setOnClickListener {
            type = 3
            if (pvStartDateView == null) showStartDateDialog() else pvStartDateView!!.show()
        }

        tv_end_time2.setOnClickListener {
            type = 4
            if (pvStartDateView1 == null) showStartDateDialog1() else pvStartDateView1!!.show()
        }

        // Same toggle for the service certificate through faithServeIsValid.
        ll_long_time2.setOnClickListener {
            if (faithServeIsValid == 0){
                faithServeIsValid = 1
                iv_long_time2.setImageResource(R.drawable.xuan_red)
            } else {
                faithServeIsValid =0
                iv_long_time2.setImageResource(R.drawable.xuan_grey)
            }
        }
    }


    /**
     * Builds a new AuthTipsDialog on every call with a click handler that does nothing, shows it,
     * and only then sets its text.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证以及上传证书时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }


    /**
     * Request code for both picker launches in click, matched in onActivityResult.
     */
    private val RC_CHOOSE_PHOTO: Int = 1

    /** 选图所需权限 */
    private var photoPermissionsGroups =
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    /**
     * Created on the first showPhotoDialog call and reused; click() dismisses it with !!, so it
     * relies on the dialog having been shown first.
     */
    var mPhotoDialog: PhotoDialog? = null


    /**
     * 地区选择
     */
    var pvCityPickerView: OptionsPickerView<*>? = null
    /**
     * provinceItems, cityItems and areaItems are parallel. cityItems[p] holds the cities of
     * provinceItems[p], and areaItems[p][c] holds the districts of city c in that province, so
     * picker indexes map straight back to items.
     */
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    var cityItems: MutableList<MutableList<AddressInfoPO>> = ArrayList()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = ArrayList()
    /**
     * Region ids are parsed from the picked items' code strings; 0 means nothing chosen yet.
     */
    var provinceId = 0
    var cityId = 0
    var areaId = 0
    /**
     * 1 when the photo came from the camera, 0 from the gallery; addShuiyin deletes the source
     * file only for camera shots.
     */
    var chooseType = 0

    /**
     * 寺院id
     */
    val id: Int
        get() {
            // Read from the launching intent on every access; extras must exist, or `!!` throws.
            // getInt gives 0 when "id" is absent, and postInfoAction then leaves out religionId.
            val extras = intent.extras!!
            return extras.getInt("id")
        }

    override fun initData() {
        // The region file is parsed synchronously here, so the lists are ready before the user can
        // open the region picker.
        this.getZoneListAction()
    }

    /**寺院名称 */
    var templeName = ""

    /** 联系人姓名*/
    var contactPerson = ""

    /** 联系人手机号*/
    var contactPhone = ""

    /** 负责人姓名*/
    var directorName = ""

    /** 社会信用代码*/
    var creditCode = ""

    /**
     * Detailed address from edit_address, sent as "address" and restored by loadUserInfoAction.
     */
    var address = ""


    /** 宗教场所页图 */
    var faithPlaceImg = ""

    /** 宗教活动证页图 */
    var faithServeImg = ""

    /** 负责人手机号 */
    var directorPhone = ""


    /** 场所开始时间 */
    var faithPlaceValidBeginDt = ""

    /** 场所结束时间 */
    var faithPlaceValidEndDt = ""

    /** 宗教活动证编号 */
    var faithServeCode = ""

    /** 开始时间 */
    var faithServeValidBeginDt = ""

    /** 结束时间 */
    var faithServeValidEndDt = ""

    /** 活动证是否长久有效 */
    var faithServeIsValid = 0

    /** 场所是否长久有效 */
    var faithPlaceIsValid = 0

    /**
     * 入驻模式 1 在线流通  2 寺内商城
     */
    var settledTypes = ""

    /**
     * Puts every captured field into a map and posts it as JSON. On code 200 it opens
     * TempleSuccessAct and finishes this screen. Any other code and the error callback leave the
     * form unchanged and show no message from here.
     */
    private fun postInfoAction() {
        var map = HashMap<String,Any>()
        map.put("templeName",templeName)
        map.put("settledTypes",settledTypes)
        map.put("contactPerson",contactPerson)
        map.put("contactPhone",contactPhone)
        map.put("directorName",directorName)
        map.put("creditCode",creditCode)
        map.put("address",address)
        map.put("faithServeCode",faithServeCode)
        map.put("directorPhone",directorPhone)
        map.put("faithPlaceImg",faithPlaceImg)
        map.put("faithServeImg",faithServeImg)
        // Region ids go out as Ints; areaId stays 0 when no district was picked or loaded.
        map.put("provinceId",provinceId)
        map.put("cityId",cityId)
        map.put("areaId",areaId)
        // Dates are stored in the picker's yyyy-MM-dd form and get " 00:00:00" appended here,
        // giving a full date-time string; loadUserInfoAction strips that part again by splitting
        // on the space.
        if (faithServeValidEndDt != ""){
            map.put("faithServeValidEndDt", "$faithServeValidEndDt 00:00:00")
        }
        if (faithServeValidBeginDt != ""){
            map.put("faithServeValidBeginDt","$faithServeValidBeginDt 00:00:00")
        }
        map.put("faithServeIsValid",faithServeIsValid)

        if (faithPlaceValidEndDt != ""){
            map.put("faithPlaceValidEndDt","$faithPlaceValidEndDt 00:00:00")
        }
        if (faithPlaceValidBeginDt != ""){
            map.put("faithPlaceValidBeginDt","$faithPlaceValidBeginDt 00:00:00")
        }
        map.put("faithPlaceIsValid",faithPlaceIsValid)
        // religionId is sent only when the launching intent carried a nonzero "id".
        if (id != 0) {
            map.put("religionId",id)
        }
        onPostRequest2JsonAction(HttpUrls.TEMPLE_JOIN_URL,map,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Success is judged by code 200 in the response body, not just by the success
                // callback; any other code keeps the user on the form.
                if (resObj!!.optInt("code") == 200){
                    onIntent(TempleSuccessAct::class.java)
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * 获取地区
     */
    private fun getZoneListAction() {
            // Reads the bundled province.json into memory in 1024-byte chunks; `use` closes the
            // input stream and the finally block closes the output buffer.
            val outputStream = ByteArrayOutputStream()
            try {
                val `is` = contexts.assets.open("province.json")
                val bis = BufferedInputStream(`is`)
                val buffer = ByteArray(1024)
                var length: Int
                bis.use {
                    while (bis.read(buffer).also { length = it } != -1) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            } catch (e: IOException) {
                // On an IOException the trace is printed and parsing still runs on whatever bytes
                // were read.
                e.printStackTrace()
            } finally {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // The file is a JSON list of provinces, each holding a city list whose entries hold an
            // area list already in AddressInfoPO form.
            val listPro: MutableList<PCACodePO> =
                Gson().fromJson(outputStream.toString(), object : TypeToken<MutableList<PCACodePO>>() {}.type)
            for (provinceBean in listPro) {
                val cityList: MutableList<AddressInfoPO> = ArrayList()
                val areaList: MutableList<MutableList<AddressInfoPO>> = ArrayList()
                // City name and code are copied into new AddressInfoPO objects while districts are
                // added as they are; cityList and areaList grow together, so each city index
                // matches its district list.
                for (cityBean in provinceBean.city) {
                    cityList.add(AddressInfoPO(cityBean.name, cityBean.code))
                    val districtList: MutableList<AddressInfoPO> = ArrayList()
                    for (districtBean in cityBean.area) {
                        districtList.add(districtBean)
                    }
                    areaList.add(districtList)
                }
                // All three lists grow by exactly one entry per province in the same pass, which
                // keeps their indexes aligned for setPicker.
                provinceItems.add(AddressInfoPO(provinceBean.name, provinceBean.code))
                cityItems.add(cityList)
                areaItems.add(areaList)
            }
    }

    /**
     * 联动级联选项
     */
    private fun showOptionsDialog(
        provinceItems: List<AddressInfoPO>,
        cityItems: List<MutableList<AddressInfoPO>>,
        areaItems: List<MutableList<MutableList<AddressInfoPO>>>
    ) {
        // The ids are reset only here, when the picker is first built, and set again when a choice
        // is confirmed.
        provinceId = 0
        cityId = 0
        areaId = 0
        // The callback gets the three wheel indexes. Each level is used only when its list is
        // non-empty, so text_area shows two or three names separated by spaces.
        val builder =
            OptionsPickerBuilder(
                contexts
            ) { options1: Int, option2: Int, options3: Int, v: View? ->
                //返回的分别是三个级别的选中位置
                var tx = ""
                // Worked case: confirming indexes (0, 2, 1) reads provinceItems[0],
                // cityItems[0][2] and areaItems[0][2][1], and parses their three codes into
                // provinceId, cityId and areaId.
                if (provinceItems.size > 0) {
                    tx = provinceItems[options1].name
                    // Integer.parseInt throws on a code that is not numeric, so every code in the
                    // region file must be a number string.
                    provinceId = Integer.parseInt(provinceItems[options1].code)
                }
                if (cityItems[options1].size > 0) {
                    tx = tx + " " + cityItems[options1][option2].name
                    cityId = Integer.parseInt(cityItems[options1][option2].code)
                }
                // A city without districts adds no third name and leaves areaId as it was.
                if (areaItems[options1][option2].size > 0) {
                    tx = tx + " " + areaItems[options1][option2][options3].name
                    areaId = Integer.parseInt(areaItems[options1][option2][options3].code)
                }
                findViewById<TextView>(R.id.text_area).text = tx
            }.setLayoutRes(
                R.layout.pickerview_custom_options,
                { view: View ->
                    val tvTitle: TextView = view.findViewById(R.id.tv_title)
                    tvTitle.text = "所在地"
                    val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
                    // Cancel dismisses without returnData, so the ids and text_area keep their
                    // earlier values.
                    tvCancel.setOnClickListener { v: View? -> pvCityPickerView!!.dismiss() }
                    val tvFinish: TextView = view.findViewById(R.id.tv_finish)
                    // returnData invokes the selection callback above with the current wheel
                    // positions before the dialog closes.
                    tvFinish.setOnClickListener { v: View? ->
                        pvCityPickerView!!.returnData()
                        pvCityPickerView!!.dismiss()
                    }
                })
                .isDialog(true)
                .setOutSideCancelable(false)
                .setContentTextSize(20)
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(40, 40, 40)
                .isCenterLabel(false)
        // The picker is stored in pvCityPickerView before any button can be tapped; the cancel and
        // finish handlers reach it only through that field.
        val build: OptionsPickerView<AddressInfoPO> =
            builder.setTextColorCenter(getResources().getColor(R.color.theme_color))
                .setTextColorOut(getResources().getColor(R.color.gray_99))
                .isAlphaGradient(true)
                .setItemVisibleCount(5)
                .setDividerColor(
                    ContextCompat.getColor(
                        contexts,
                        R.color.transparent
                    )
                ).build()
        pvCityPickerView=build
        // showDateDialog already shows the picker, and setPicker supplies the data right after in
        // the same call.
        showDateDialog(build)
        build.setPicker(provinceItems, cityItems, areaItems)
    }
    /**
     * Shared by the region picker and both date pickers. It anchors the dialog container full
     * width at the bottom, applies the slide animation and a 0.3 dim, then shows it. It needs a
     * picker built with isDialog(true), since it works through getDialog() and its window.
     */
    private fun showDateDialog(pvCityPickerView: BasePickerView) {
        val dialog: Dialog = pvCityPickerView.getDialog()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvCityPickerView.dialogContainerLayout.layoutParams = params
        val dialogWindow = dialog.window
        // With no window the styling is skipped, but the picker is still shown.
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvCityPickerView.show()
    }



    /**
     * Only RC_CHOOSE_PHOTO with RESULT_OK is handled; the first path is used because both pickers
     * allow one photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val photos = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (photos != null) {
                // Certificate images (imgType 1 or 2) are watermarked before upload; any other
                // value uploads the chosen file as it is.
                if (imgType == 1 || imgType == 2){
                    addShuiyin(photos[0])
                } else {
                    imgUrl = photos[0]
                    postImage()
                }
            }
        }
    }

    /**
     * 0 until an image view is tapped. It is read when the upload response arrives, so the value
     * at that moment decides which certificate receives the URL.
     */
    var imgType = 0
    /**
     * Local path to upload, which for certificates is the watermarked copy; postImage deletes it
     * after a successful upload.
     */
    var imgUrl: String = ""

    /**
     * Decodes the picked file, overlays the watermark and saves the result under a
     * millisecond-timestamp name through SimpleUtils.saveToSdCard. That saved path goes into
     * imgUrl and is uploaded.
     */
    fun addShuiyin(imgUrls :String){
        var bitmapSrc = BitmapFactory.decodeFile(imgUrls)
        var bitmap = saveWaterMask(bitmapSrc)
        var fileName = System.currentTimeMillis().toString()
        // The camera original is deleted only after it was decoded and watermarked in memory;
        // gallery files (chooseType 0) stay in place.
        if (chooseType == 1){
            SimpleUtils.deleteFile(imgUrls)
        }
        imgUrl = SimpleUtils.saveToSdCard(this@TempleAddAct, bitmap, fileName)
        postImage()
    }

    /**
     * Loads the shuiyin drawable as a raw bitmap, closing the stream through `use`.
     * WaterMaskUtil.scaleWithWH sizes it from the source's width and height, and
     * createWaterMaskCenter combines the two.
     */
    private fun saveWaterMask(sourBitmap: Bitmap): Bitmap? { //获取要添加水印的图片
        var `is` =  resources.openRawResource(R.drawable.shuiyin)
        val bmShuiYin = `is`.use { BitmapFactory.decodeStream(it) }
        var watermark = WaterMaskUtil.scaleWithWH(
            bmShuiYin,
            sourBitmap.width.toFloat(),
            sourBitmap.height.toFloat()
        )
        return WaterMaskUtil.createWaterMaskCenter(sourBitmap,watermark)
    }

    /**
     * Uploads imgUrl. On code 200 the first element of the "data" array is the remote URL, which
     * is stored by imgType, shown in the matching ImageView, and the local file is deleted. Any
     * other result keeps the local file and leaves the field unchanged.
     */
    private fun postImage() {
        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    when (imgType) {
                        1 -> {
                            // This stored URL is what the submit check reads and postInfoAction
                            // sends.
                            faithPlaceImg = resObj.optJSONArray("data")!!.optString(0)
                            ImageUtil.getInstance()
                                .loadImage(contexts, findViewById<ImageView>(R.id.image_jycs), faithPlaceImg)
                            SimpleUtils.deleteFile(imgUrl)
                        }
                        2 -> {
                            faithServeImg = resObj.optJSONArray("data")!!.optString(0)
                            ImageUtil.getInstance()
                                .loadImage(contexts, findViewById<ImageView>(R.id.image_xxfw), faithServeImg)
                            SimpleUtils.deleteFile(imgUrl)
                        }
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
     * The activity is passed as the dialog's click listener, so the camera and gallery choices
     * arrive in click() below.
     */
    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(contexts, this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    /**
     * Reached after the permission request started by an image tap; it opens the chooser without
     * looking at which permissions were granted or at `all`.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
    }

    /**
     * Explains the missing permissions; only the confirm button opens the system settings page
     * through PermissionPageManagement, and cancel just closes the dialog.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        var dialog = TipsDialog(contexts,object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(this@TempleAddAct)
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        dialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        dialog.setCancelText("取消", Color.parseColor("#131313"))
    }

    /**
     * Camera choice: chooseType 1 and TakeBGAPhotoPickerActivity with BASE_ALBUM_IMG_PATH as
     * camera folder and takePhotoAction(true). Gallery choice: chooseType 0 and
     * BGAPhotoPickerActivity with no camera folder. Both allow one photo and report to
     * onActivityResult under RC_CHOOSE_PHOTO.
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {
            chooseType = 1
            mPhotoDialog!!.dismiss()
            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(contexts)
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
            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(contexts)
                    .cameraFileDir(null) // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    /**
     * 时间选择器；type 1、2 为场所证书起止时间，3、4 为活动证起止时间
     */
    private var pvStartDateView: TimePickerView? = null
    /**
     * pvStartDateView caches the start picker and this one the end picker; each serves both
     * certificates, and the current type picks the target field.
     */
    private var pvStartDateView1: TimePickerView? = null
    /**
     * startDate1 and endDate1 belong to the place certificate, startDate2 and endDate2 to the
     * service one. loadUserInfoAction sets only the string fields, so these stay null after
     * loading and no start-end check runs until a date is picked here.
     */
    var startDate1: Date? = null
    var startDate2: Date? = null
    var endDate1: Date? = null
    var endDate2: Date? = null
    /**
     * 1 is the place start, 2 the place end, 3 the service start, 4 the service end; set by the
     * four date views before a picker opens.
     */
    var type = 1
    /**
     * Formats with a new SimpleDateFormat built from the pattern in key, using the default locale.
     */
    fun getTime(date: Date, key : String): String {
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

    /**
     * 起始日期选择器
     */
    private fun showStartDateDialog() {
        // The start picker opens on today and allows dates from January 1 fifty years before the
        // current year up to today.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(getNowCurrentYear() - 50, 0, 1)
        val pvTime: TimePickerView = TimePickerBuilder(
            contexts,
            OnTimeSelectListener { date: Date, v: View? ->
                val key = "yyyy-MM-dd"
                var strDate = getTime(date,key)
                // A start later than the saved end is refused. For example, an end on day 10 and a
                // start on day 12 make endDate1.before(day 12) true, so a toast shows and the
                // field keeps its old value. A start equal to the end passes.
                if (type == 1){
                    if (endDate1 != null && date != endDate1){
                        if (endDate1!!.before(date)){
                            showToast("开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                    }
                    // Only an accepted pick updates the Date, the string field and the label
                    // together.
                    startDate1 = date
                    faithPlaceValidBeginDt = strDate
                    findViewById<TextView>(R.id.tv_start_time1).text = faithPlaceValidBeginDt
                } else if (type == 3){
                    if (endDate2 != null && date != endDate2){
                        if (endDate2!!.before(date)){
                            showToast("开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                    }
                    startDate2 = date
                    faithServeValidBeginDt = strDate
                    findViewById<TextView>(R.id.tv_start_time2).text = faithServeValidBeginDt
                }
            }
        )
            .setDate(selectedDate)
            .setRangDate(startDate, Calendar.getInstance())
            .setLayoutRes(
                R.layout.pickerview_custom_date
            ) { v ->
                val tvTitle: TextView = v.findViewById(R.id.tv_title)
                tvTitle.text = "起始时间"
                val tvCancel: TextView = v.findViewById(R.id.tv_cancel)
                tvCancel.setOnClickListener { v1: View? -> pvStartDateView!!.dismiss() }
                val tvFinish: TextView = v.findViewById(R.id.tv_finish)
                tvFinish.setOnClickListener { v12: View? ->
                    pvStartDateView!!.returnData()
                    pvStartDateView!!.dismiss()
                }
            }
            .isDialog(true)
            .setContentTextSize(16)
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    false,
                    false,
                    false
                )
            )
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(contexts, R.color.theme_color))
            .isAlphaGradient(true)
            .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
            .setDividerColor(ContextCompat.getColor(contexts, R.color.transparent))
            .build()
        pvStartDateView=pvTime
        showDateDialog(pvTime)
    }

    /**
     * 结束日期选择器
     */
    private fun showStartDateDialog1() {
        val selectedDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The end picker opens on today and allows dates from today to December 31 fifty years
        // ahead (Calendar months start at 0, so 11 is December).
        endDate.set(getNowCurrentYear() + 50, 11, 31)
        val pvTime: TimePickerView = TimePickerBuilder(
            contexts,
            OnTimeSelectListener { date: Date, v: View? ->
                val key = "yyyy-MM-dd"
                val strDate = getTime(date,key)
                // An end earlier than the saved start is refused with the same toast; an end equal
                // to the start passes.
                if (type == 2){
                    if (startDate1 != null && startDate1 != date){
                        if (date.before(startDate1!!)){
                            showToast("开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                    }
                    endDate1 = date
                    faithPlaceValidEndDt = strDate
                    findViewById<TextView>(R.id.tv_end_time1).text = faithPlaceValidEndDt
                } else if (type == 4){
                    if (startDate2 != null && startDate2 != date){
                        if (date.before(startDate2!!)){
                            showToast("开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                    }
                    endDate2 = date
                    faithServeValidEndDt = strDate
                    findViewById<TextView>(R.id.tv_end_time2).text = faithServeValidEndDt
                }
            }
        )
            .setDate(selectedDate)
            .setRangDate(Calendar.getInstance(), endDate)
            .setLayoutRes(
                R.layout.pickerview_custom_date
            ) { v ->
                val tvTitle: TextView = v.findViewById(R.id.tv_title)
                tvTitle.text = "结束时间"
                val tvCancel: TextView = v.findViewById(R.id.tv_cancel)
                tvCancel.setOnClickListener { v1: View? -> pvStartDateView1!!.dismiss() }
                val tvFinish: TextView = v.findViewById(R.id.tv_finish)
                tvFinish.setOnClickListener { v12: View? ->
                    pvStartDateView1!!.returnData()
                    pvStartDateView1!!.dismiss()
                }
            }
            .isDialog(true)
            .setContentTextSize(16)
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    false,
                    false,
                    false
                )
            )
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(contexts, R.color.theme_color))
            .isAlphaGradient(true)
            .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
            .setDividerColor(ContextCompat.getColor(contexts, R.color.transparent))
            .build()
        pvStartDateView1=pvTime
        showDateDialog(pvTime)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tempel_add
    }

    /**
     * Loads any earlier application. A "data" value of JSON null gives an empty, editable form.
     * Otherwise it restores the mode styling, shows a status banner for processStatus and fills
     * every field and its view.
     */
    private fun loadUserInfoAction() {
        val map = HttpParams()
        onGetRequestAction(HttpUrls.TEMPLE_ADD_DETAIL_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200){
                    // org.json's getString turns a JSON null into the text "null", which is why
                    // the comparison is against that string.
                    if (resObj.getString("data") != "null"){
                        var data = resObj.optJSONObject("data")!!
                        settledTypes = data.getString("settledTypes")
                        // Only the selected look is applied; an unselected button keeps the
                        // default look from the layout.
                        if (settledTypes.contains("1")){
                            findViewById<TextView>(R.id.tv_online).setTextColor(Color.parseColor("#d12820"))
                            ll_online.setBackgroundResource(R.drawable.add_choose_bg)
                        }
                        if (settledTypes.contains("2")){
                            findViewById<TextView>(R.id.tv_mall).setTextColor(Color.parseColor("#d12820"))
                            ll_mall.setBackgroundResource(R.drawable.add_choose_bg)
                        }
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                        // 0 (under review) and 1 (approved) hide submit and the agreement row and
                        // lock the fields; 2 (rejected) shows the remark, relabels submit and
                        // unlocks them. Any other value leaves the banner without icon or text
                        // from this method.
                        when(data.getInt("processStatus")){
                            0 -> {
                                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.temple_center)
                                findViewById<TextView>(R.id.tv_status).text = "审核中"
                                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#F29423"))
                                findViewById<RegularTextView>(R.id.text_submit).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_choose).visibility = View.GONE
                                setViewFalse()
                            }
                            1 -> {
                                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.temple_success)
                                findViewById<TextView>(R.id.tv_status).text = "审核通过"
                                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#029B00"))
                                findViewById<RegularTextView>(R.id.text_submit).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_choose).visibility = View.GONE
                                setViewFalse()
                            }
                            2 -> {
                                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.temple_fail)
                                findViewById<TextView>(R.id.tv_status).text = "审核驳回"
                                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D12820"))
                                findViewById<TextView>(R.id.tv_status_tips).text = data.getString("processRemark")
                                findViewById<RegularTextView>(R.id.text_submit).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_choose).visibility = View.VISIBLE
                                findViewById<RegularTextView>(R.id.text_submit).text = "重新提交"
                                setViewTrue()
                            }
                        }
                        // The saved contact overwrites the Apps values that initView put in place.
                        contactPerson = data.getString("contactPerson")
                        contactPhone = data.getString("contactPhone")
                        text_userName.text = contactPerson
                        edit_phone.setText(contactPhone)
                        templeName = data.getString("templeName")
                        creditCode = data.getString("creditCode")
                        edit_credit_code.setText(creditCode)
                        edit_name.setText(templeName)

                        faithPlaceImg = data.getString("faithPlaceImg")
                        ImageUtil.getInstance()
                            .loadImage(this@TempleAddAct,image_jycs,faithPlaceImg)
                        faithPlaceIsValid = data.getInt("faithPlaceIsValid")
                        // With long-term validity only the icon changes and the date strings stay
                        // empty. Otherwise the server's date-time text is cut at the first space,
                        // keeping the yyyy-MM-dd part that postInfoAction extended.
                        if (faithPlaceIsValid == 1){
                            iv_long_time1.setImageResource(R.drawable.xuan_red)
                        } else {
                            faithPlaceValidBeginDt = data.getString("faithPlaceValidBeginDt").split(" ")[0]
                            faithPlaceValidEndDt = data.getString("faithPlaceValidEndDt").split(" ")[0]
                            tv_end_time1.text = faithPlaceValidEndDt
                            tv_start_time1.text = faithPlaceValidBeginDt
                        }

                        // When "area" is null the label shows only province and city, and areaId
                        // stays 0.
                        var area = data.getString("area")
                        if (area != "null"){
                            areaId = data.getInt("areaId")
                            findViewById<RegularTextView>(R.id.text_area).text =
                                data.getString("province") + " " + data.getString("city") + " " + area
                        } else {
                            findViewById<RegularTextView>(R.id.text_area).text =
                                data.getString("province") + " " + data.getString("city")
                        }
                        // Restoring the ids lets a resubmission pass the provinceId check without
                        // reopening the region picker.
                        provinceId = data.getInt("provinceId")
                        cityId = data.getInt("cityId")
                        address = data.getString("address")
                        edit_address.setText(address)
                        directorName = data.getString("directorName")
                        directorPhone = data.getString("directorPhone")
                        edit_legal.setText(directorName)
                        edit_fze_mobile.setText(directorPhone)

                        faithServeCode = data.getString("faithServeCode")
                        edit_faithCode.setText(faithServeCode)

                        faithServeImg = data.getString("faithServeImg")
                        ImageUtil.getInstance()
                            .loadImage(this@TempleAddAct,image_xxfw,faithServeImg)

                        faithServeIsValid = data.getInt("faithServeIsValid")
                        if (faithServeIsValid == 1){
                            iv_long_time2.setImageResource(R.drawable.xuan_red)
                        } else {
                            faithServeValidBeginDt = data.getString("faithServeValidBeginDt").split(" ")[0]
                            faithServeValidEndDt = data.getString("faithServeValidEndDt").split(" ")[0]
                            tv_end_time2.text = faithServeValidEndDt
                            tv_start_time2.text = faithServeValidBeginDt
                        }

                    } else {
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
                        setViewTrue()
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
     * First request of the screen. A user bound to a temple with templeStatus 0 sees a notice
     * instead of the form, and no application is loaded. Any other templeStatus, or no binding,
     * leads to loadUserInfoAction; a non-200 code changes nothing.
     */
    private fun loadInfoAction() {
        val map = HttpParams()
        onGetRequestAction(HttpUrls.TEMPLE_USER_DETAIL_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.getJSONObject("data")
                    val isRegTemple = data.getInt("isRegTemple")
                    val templeStatus = data.getInt("templeStatus")
                    if (isRegTemple == 1) { // 是否已绑定了寺院
                        if (templeStatus != 0){
                            findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                            loadUserInfoAction()
                        } else {
                            title = "申请入驻"
                            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.base_empty_img).setImageResource(R.drawable.temple_add_success)
                            findViewById<TextView>(R.id.tv_no_data).text = "您的手机号已绑定寺院，无法再次申请入驻"
                        }
                    } else { // 未绑定 直接显示填写资料
                            loadUserInfoAction()
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**设置不可编辑 */
    fun setViewFalse(){
        // Disables all 19 input views, including both mode buttons and the checkbox. A disabled
        // view does not run the click listeners set in initListener, so pickers, toggles and image
        // taps stop as well.
        findViewById<LinearLayout>(R.id.ll_online).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_mall).setEnabled(false)
        findViewById<TextView>(R.id.text_userName).setEnabled(false)
        findViewById<EditText>(R.id.edit_name).setEnabled(false)
        findViewById<EditText>(R.id.edit_credit_code).setEnabled(false)
        findViewById<ImageView>(R.id.image_jycs).setEnabled(false)
        findViewById<TextView>(R.id.tv_start_time1).setEnabled(false)
        findViewById<TextView>(R.id.tv_end_time1).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_long_time1).setEnabled(false)
        findViewById<RegularTextView>(R.id.text_area).setEnabled(false)
        findViewById<EditText>(R.id.edit_address).setEnabled(false)
        findViewById<EditText>(R.id.edit_legal).setEnabled(false)
        findViewById<EditText>(R.id.edit_fze_mobile).setEnabled(false)
        findViewById<EditText>(R.id.edit_faithCode).setEnabled(false)
        findViewById<ImageView>(R.id.image_xxfw).setEnabled(false)
        findViewById<TextView>(R.id.tv_start_time2).setEnabled(false)
        findViewById<TextView>(R.id.tv_end_time2).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_long_time2).setEnabled(false)
        findViewById<ImageView>(R.id.checkbox).setEnabled(false)
    }

    /**设置可编辑 */
    fun setViewTrue(){
        // Re-enables exactly the same 19 views that setViewFalse disables, so either call fully
        // sets the editable state.
        findViewById<LinearLayout>(R.id.ll_online).setEnabled(true)
        findViewById<LinearLayout>(R.id.ll_mall).setEnabled(true)
        findViewById<TextView>(R.id.text_userName).setEnabled(true)
        findViewById<EditText>(R.id.edit_name).setEnabled(true)
        findViewById<EditText>(R.id.edit_credit_code).setEnabled(true)
        findViewById<ImageView>(R.id.image_jycs).setEnabled(true)
        findViewById<TextView>(R.id.tv_start_time1).setEnabled(true)
        findViewById<TextView>(R.id.tv_end_time1).setEnabled(true)
        findViewById<LinearLayout>(R.id.ll_long_time1).setEnabled(true)
        findViewById<RegularTextView>(R.id.text_area).setEnabled(true)
        findViewById<EditText>(R.id.edit_address).setEnabled(true)
        findViewById<EditText>(R.id.edit_legal).setEnabled(true)
        findViewById<EditText>(R.id.edit_fze_mobile).setEnabled(true)
        findViewById<EditText>(R.id.edit_faithCode).setEnabled(true)
        findViewById<ImageView>(R.id.image_xxfw).setEnabled(true)
        findViewById<TextView>(R.id.tv_start_time2).setEnabled(true)
        findViewById<TextView>(R.id.tv_end_time2).setEnabled(true)
        findViewById<LinearLayout>(R.id.ll_long_time2).setEnabled(true)
        findViewById<ImageView>(R.id.checkbox).setEnabled(true)
    }

}

/*
 * Lets the user enter a delivery address and saves it to the server, either as a new entry or as
 * an edit of an existing one. On open it loads a province/city/area tree from an asset into three
 * parallel lists. If the launching intent carries an address JSON, it also fills the form and the
 * ids from that JSON. A three-wheel picker anchored at the bottom of the screen sets the region
 * ids and names. The save button checks the fields, then posts to the add URL or the edit URL
 * depending on whether an id was prefilled.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.AddressInfoPO
import com.velvaro.yunshanwu.bean.PCACodePO
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_add_address.*
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.json.JSONObject

class AddressAddAct : ProAct() {

    var areaId = 0
    var cityId = 0
    /**
     * Server id of the address being edited; 0 means a new address, which sends the save to
     * loadInfo instead of editInfo.
     */
    var id = 0
    /**
     * Default flag sent to the server: 0 means no and 1 means yes, toggled by iv_default.
     */
    var isDefault = 0
    /**
     * Region codes parsed from the picker or the prefill JSON; provinceId 0 makes save refuse with
     * the region prompt.
     */
    var provinceId = 0
    /**
     * Built on the first tap of tv_address and reused afterwards, so its wheel positions persist
     * between openings.
     */
    var pvCityPickerView: OptionsPickerView<Any>? = null
    /**
     * Parallel lists indexed by picker positions: provinceItems[i], cityItems[i][j] and
     * areaItems[i][j][k] describe one selection.
     */
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    var cityItems: MutableList<List<AddressInfoPO>> = ArrayList()
    var areaItems: MutableList<List<List<AddressInfoPO>>> = ArrayList()

    var nickname = ""
    var mobile = ""
    var address = ""
    /**
     * Region names are set only by the picker and are used only in the JSON returned after an add.
     */
    var province = ""
    var city = ""
    var area = ""

    override fun getLayoutId(): Int {
        return R.layout.act_add_address
    }

    override fun initData() {

    }

    override fun initView() {
        setTitle("添加收货地址")
        // Fills the three region lists before any tap on tv_address can open the picker.
        getZoneListAction()
        // A non-empty address extra switches the screen into edit mode; its keys match the JSON
        // that loadInfo hands back to a caller.
        if(addressInfo != ""){
            val json = JSONObject(addressInfo)
            id = json.getInt("id")
            provinceId = json.getInt("provinceId")
            cityId = json.getInt("cityId")
            areaId = json.getInt("areaId")
            nickname = json.getString("nickname")
            mobile = json.getString("mobile")
            address = json.getString("address")

            et_nickname.setText(nickname)
            et_mobile.setText(mobile)
            // Only the label shows the names; province, city and area stay empty until the picker
            // confirms a choice.
            tv_address.setText(json.getString("province") + " " + json.getString("city") + " " + json.getString("area") + " ")
            et_address.setText(address)
            isDefault = json.getInt("isDefault")
            if(0 == isDefault){
                iv_default.setImageResource(R.drawable.address_not_black)
            }else{
                iv_default.setImageResource(R.drawable.address_yes)
            }
        }
    }

    val addressInfo: String
        get() {
            val bundle = intent.extras
            return "${bundle!!.getString("address")}"
        }

    /**
     * Set by the caller; 1 asks for the newly added address to be returned as a result.
     */
    val type: Int
        get() = intent.extras!!.getInt("type")

    override fun initListener() {
        tv_save.setOnClickListener {
            nickname = et_nickname.text.toString()
            mobile = et_mobile.text.toString()
            address = et_address.text.toString()
            // Fields are checked in order, and only the first missing one is reported.
            when {
                nickname == "" -> {
                    showToast("请填写收货人姓名")
                }
                mobile == "" -> {
                    showToast("请填写收货人手机号")
                }
                provinceId == 0 -> {
                    showToast("请选择所在地区")
                }
                address == "" -> {
                    showToast("请填写详细地址")
                }
                else -> {
                    // Blocks repeat taps while the request is in flight; the request callbacks
                    // enable the button again.
                    tv_save.isEnabled = false
                    if(id != 0){
                        editInfo()
                    }else{
                        loadInfo()
                    }

                }
            }
        }

        tv_address.setOnClickListener {
            // 弹出选择器
            if (pvCityPickerView == null) {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            } else {
                pvCityPickerView!!.show()
            }
        }

        iv_default.setOnClickListener {
            if(0 == isDefault){
                isDefault = 1
                iv_default.setImageResource(R.drawable.address_yes)
            }else{
                isDefault = 0
                iv_default.setImageResource(R.drawable.address_not_black)
            }
        }


    }

    private fun loadInfo() {
        val param = HashMap<String, Any>()
        param["address"] = address // 收货地址
        param["areaId"] = areaId
        param["cityId"] = cityId
        param["isDefault"] = isDefault // 是否是默认地址 0 否；1 是。
        param["mobile"] = mobile
        param["name"] = nickname // 收货人
        param["provinceId"] = provinceId

        onPostRequest2JsonAction(HttpUrls.ADDRESS_ADD_URL , param, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 counts as success; any other reply leaves the screen open.
                if (resObj!!.optInt("code") == 200) {
                    if(type == 1){
                        // data carries the new address id; 0 is treated as a failed add.
                        if(resObj.getInt("data") == 0){
                            showToast("添加失败")
                            return
                        }
                        // Uses the same keys that initView reads, so the caller can feed this JSON
                        // straight back in for editing.
                        val address = JSONObject()
                        address.put("id", resObj.getInt("data"))
                        address.put("isDefault", isDefault)
                        address.put("nickname", nickname)
                        address.put("mobile", mobile)
                        address.put("provinceId", provinceId)
                        address.put("cityId", cityId)
                        address.put("areaId", areaId)
                        address.put("province", province)
                        address.put("city", city)
                        address.put("area", area)
                        address.put("address", this@AddressAddAct.address)


                        val intent = Intent()
                        intent.putExtra("address", address.toString())
                        // Result code 7777 carries the saved address back to the launching screen.
                        setResult(7777, intent)
                    }
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                // Every reply ends here, also a 201 refusal (e.g. a malformed mobile) that ProAct
                // only toasts, so the save button can be tapped again.
                tv_save.isEnabled = true
            }
        })
    }

    private fun editInfo() {
        val param = HashMap<String, Any>()
        param["address"] = address // 收货地址
        param["areaId"] = areaId
        param["cityId"] = cityId
        param["isDefault"] = isDefault // 是否是默认地址 0 否；1 是。
        param["mobile"] = mobile
        param["name"] = nickname // 收货人
        param["provinceId"] = provinceId
        // The id is the only field that differs from the add request and selects which stored
        // address the server changes.
        param["id"] = id

        onPostRequest2JsonAction(HttpUrls.ADDRESS_EDIT_URL , param, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // Unlike an add, an edit returns no result to the caller.
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                tv_save.isEnabled = true
            }

            override fun onRequestFinish() {
                tv_save.isEnabled = true
            }

        })
    }

    /**
     * Reads the province.json asset through a 1024-byte buffer and builds the picker lists from
     * the parsed PCACodePO tree.
     */
    private fun getZoneListAction() {
        val bos = ByteArrayOutputStream()
        try {
            val `is` = contexts.assets.open("province.json")
            val bis = BufferedInputStream(`is`)
            // use closes the buffered stream and the asset stream under it, even if a read fails.
            bis.use {
                val buffer = ByteArray(1024)
                var last = bis.read(buffer)
                while (last != -1) {
                    bos.write(buffer, 0, last)
                    last = bis.read(buffer)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
        val json = bos.toString()
        val provinceList = Gson().fromJson<List<PCACodePO>>(json, object : TypeToken<List<PCACodePO>>() {

        }.type)

        for (provinceBean in provinceList) {
            val cityList = ArrayList<AddressInfoPO>()
            val areaList = ArrayList<List<AddressInfoPO>>()
            for (cityBean in provinceBean.city) {
                // Cities are rebuilt from name and code, while area entries below are added as
                // they are.
                cityList.add(AddressInfoPO(cityBean.name, cityBean.code))

                val areaBeans = ArrayList<AddressInfoPO>()
                for (areaBean in cityBean.area) {
                    areaBeans.add(areaBean)
                }
                areaList.add(areaBeans)
            }

            // Each province is added together with its city and area lists, which keeps the three
            // lists aligned by index.
            provinceItems.add(AddressInfoPO(provinceBean.name, provinceBean.code))
            cityItems.add(cityList)
            areaItems.add(areaList)
        }
    }

    private fun showOptionsDialog(provinceItems: List<AddressInfoPO>, cityItems: List<List<AddressInfoPO>>, areaItems: List<List<List<AddressInfoPO>>>) {
        // Clears the previous selection so that save stays blocked until the picker returns data.
        provinceId = 0
        cityId = 0
        areaId = 0
        province = ""
        city = ""
        area = ""
        //返回的分别是三个级别的选中位置
        val pvOption = OptionsPickerBuilder(contexts, OnOptionsSelectListener { options1, option2, options3, _ ->
            var provinceCityArea = ""

            if (provinceItems.size > 0) {
                // Example: positions 2, 0, 1 take provinceItems[2], cityItems[2][0] and
                // areaItems[2][0][1], and the label joins their names with single spaces.
                province = provinceItems[options1].name
                provinceCityArea += provinceItems[options1].name
                // toInt throws if a code is not a decimal integer.
                provinceId = provinceItems[options1].code.toInt()
            }
            if (cityItems[options1].size > 0) {
                city = cityItems[options1][option2].name
                provinceCityArea += " " + cityItems[options1][option2].name
                cityId = cityItems[options1][option2].code.toInt()
            }
            if (areaItems[options1][option2].size > 0) {
                area = areaItems[options1][option2][options3].name
                provinceCityArea += " " + areaItems[options1][option2][options3].name
                areaId = areaItems[options1][option2][options3].code.toInt()
            }

            tv_address.text = provinceCityArea
        }).setLayoutRes(R.layout.pickerview_custom_options) { v ->
            //自定义布局中的控件初始化及事件处理
            val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = "所在地"
            val btnCancel = v.findViewById<TextView>(R.id.btnCancel)
            // setOutSideCancelable(false) below means these two buttons are the only way to close
            // the dialog.
            btnCancel.setOnClickListener { pvCityPickerView!!.dismiss() }
            val btnSubmit = v.findViewById<TextView>(R.id.btnSubmit)
            btnSubmit.setOnClickListener {
                // returnData runs the select listener above with the current wheel positions,
                // which stores the ids and names.
                pvCityPickerView!!.returnData()
                pvCityPickerView!!.dismiss()
            }
        }
                .isDialog(true)
                .setOutSideCancelable(false)
                .setContentTextSize(20)
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(40, 40, 40)
                .isCenterLabel(false)
                .setTextColorCenter(resources.getColor(R.color.black_00)) // 文字颜色
                .setTextColorOut(resources.getColor(R.color.gray_99))// 未选中的文字颜色
                .isAlphaGradient(true)
                .setItemVisibleCount(5)
                .setDividerColor(ContextCompat.getColor(contexts, R.color.transparent))
                .build<Any>()

        pvCityPickerView = pvOption
        // Shows the dialog first; setPicker then fills the wheels with the three lists.
        showDateDialog(pvCityPickerView as OptionsPickerView<Any>)
        pvCityPickerView!!.setPicker(provinceItems, cityItems, areaItems)
    }

    private fun showDateDialog(pvCityPickerView: BasePickerView) {

        // Restyles the dialog mode enabled by isDialog(true) so that it fills the screen width at
        // the bottom.
        val dialog = pvCityPickerView.dialog
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM)

        params.leftMargin = 0
        params.rightMargin = 0
        // Zero side margins together with MATCH_PARENT stretch the content across the full width.
        pvCityPickerView.dialogContainerLayout.layoutParams = params

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            // Dims the screen behind the picker to 30 percent.
            dialogWindow.setDimAmount(0.3f)
        }
        pvCityPickerView.show()
    }
}

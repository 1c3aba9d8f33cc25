/*
 * Shows a statistics dashboard for a department. Each time the screen resumes, it fetches counts
 * and amounts and writes them into the layout's text views and two progress bars. Once at startup,
 * it fetches a department tree that feeds a three-wheel picker. Picking a department stores its
 * value in deptId, which the stats request sends as a filter, so the tree load, the picker and the
 * stats load are linked only through deptId and the three item lists. Several tiles open other
 * screens with flags passed in a Bundle.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.AddressInfoPO1
import com.velvaro.yunshanwu.bean.PCACodePO1
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.ui.OnlineListAct
import com.velvaro.yunshanwu.utils.dialog.ScreenTongDialog
import kotlinx.android.synthetic.main.act_data.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StatisticsAct : ProAct() {

    override fun initView() {
        statusLan()
    }

    override fun initListener() {
        // Refresh re-runs the stats request with the current deptId filter, so the numbers reflect
        // the last picked department.
        iv_refresh_view.setOnClickListener { loadInfoAction() }
        image_back.setOnClickListener { finish() }

        // Opens the online list with this screen's own "id" extra and an online_id of 0.
        ll_youxiao.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putInt("online_id", 0)
            onIntent(OnlineListAct::class.java, bundle)
        }

        // This tile and the next one only show a toast saying the feature is not open yet.
        ll_daishenhe.setOnClickListener { showToast("功能暂未开放") }

        ll_yixiajia.setOnClickListener { showToast("功能暂未开放") }

        // Today's work orders use the flags today=1 and isChu=0; the pending tile below sends the
        // reverse pair.
        ll_today.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("today", 1)
            bundle.putInt("isChu", 0)
            onIntent(WorkOrderAct::class.java, bundle)
        }

        ll_daichuli.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("today", 0)
            bundle.putInt("isChu", 1)
            onIntent(WorkOrderAct::class.java, bundle)
        }

        // 部门树形添加点击事件
        tv_tongji.setOnClickListener {
            // The picker is built once and later taps reshow the same instance, so its wheels keep
            // the tree that was loaded at build time.
            if (pvCityPickerView == null) {
                // The tree arrives asynchronously from loadDianAction. A tap before it lands, or
                // an empty tree, only shows a toast and leaves the picker unbuilt, so a later tap
                // can try again.
                if (provinceItems.size == 0) {
                    showToast("部门为空")
                    return@setOnClickListener
                }
                showOptionsDialog(provinceItems, cityItems, areaItems)
            } else {
                pvCityPickerView!!.show()
            }
        }
    }

    /**
     * Built lazily by showOptionsDialog. The layout's cancel and confirm handlers dereference it
     * with !!, which holds because it is assigned before the dialog is first shown.
     */
    var pvCityPickerView: OptionsPickerView<*>? = null
    var listDialog: ScreenTongDialog? = null
    /**
     * These three lists run in parallel: provinceItems[i] is a top-level department, cityItems[i]
     * holds its children and areaItems[i][j] holds the children of cityItems[i][j]. The three
     * wheel indexes therefore address all three lists together.
     */
    var provinceItems: MutableList<AddressInfoPO1> = ArrayList()
    var cityItems: MutableList<MutableList<AddressInfoPO1>> =
        ArrayList()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO1>>> =
        ArrayList()
    var list: ArrayList<JSONObject> = ArrayList()
    /**
     * "0" means no department is chosen, and loadInfoAction then sends no deptId parameter;
     * otherwise this holds the value of the picked node.
     */
    var deptId = "0"

    override fun getLayoutId(): Int {
        return R.layout.act_data
    }

    /**
     * Read from the launching intent's extras on every access. The !! throws if the screen was
     * started without extras, and getInt yields 0 when the key is absent.
     */
    val id: Int
        get() {
            val bundle = intent.extras
            return bundle!!.getInt("id")
        }

    /**
     * The tree is loaded only once here, while stats load in onResume so they refresh whenever the
     * screen returns to the front.
     */
    override fun initData() {
        loadDianAction()
    }

    override fun onResume() {
        super.onResume()
        loadInfoAction()
    }

    /**
     * Fetches the department tree, rebuilds it with "全部" entries, parses it with Gson and flattens
     * it into the three picker lists. Items are appended to the lists rather than replacing them.
     */
    private fun loadDianAction() {
        val params = HttpParams()

        onGetRequestAction(HttpUrls.WORK_TREE_URL, params, object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // On any other code, and in the empty error and finish callbacks, the lists stay
                // untouched, so the picker later reports an empty department list.
                if (resObj!!.optInt("code") == 200) {
                    val jsonArray = resObj.optJSONArray("data")
                    // 重建部门树，在第二、三级的开头插入“全部”选项
                    val jsonArray1 = JSONArray()
                    // Copies only value and label at each level, up to three levels deep, and
                    // drops anything deeper. First- and second-level nodes always get a children
                    // array, empty when the source has none.
                    for (i in 0 until jsonArray!!.length()) {
                        val jsonObject1 = JSONObject()
                        jsonObject1.put("value", jsonArray.getJSONObject(i).getInt("value"))
                        jsonObject1.put("label", jsonArray.getJSONObject(i).getString("label"))
                        if (jsonArray.optJSONObject(i).has("children")) {
                            val jsonArray2 = JSONArray()
                            val jsonArray3 = jsonArray.optJSONObject(i).getJSONArray("children")
                            // The leading "全部" entry of the second level has an empty value and an
                            // empty children array. Sitting at index 0, it is the default wheel
                            // position and means "keep the parent".
                            val jsonObject3 = JSONObject()
                            jsonObject3.put("value", "")
                            jsonObject3.put("label", "全部")
                            jsonObject3.put("children", JSONArray())
                            jsonArray2.put(jsonObject3)
                            for (j in 0 until jsonArray3.length()) {
                                val jsonObject2 = JSONObject()
                                jsonObject2.put("value", jsonArray3.getJSONObject(j).getInt("value"))
                                jsonObject2.put("label", jsonArray3.getJSONObject(j).getString("label"))
                                if (jsonArray3.getJSONObject(j).has("children")) {
                                    val jsonArray4 = JSONArray()
                                    // The third-level "全部" entry is likewise placed first with an
                                    // empty value. For example, a node with children [X, Y]
                                    // becomes [全部, X, Y], so wheel index 1 picks X.
                                    val jsonObject4 = JSONObject()
                                    jsonObject4.put("value", "")
                                    jsonObject4.put("label", "全部")
                                    jsonArray4.put(jsonObject4)
                                    val jsonArray5 = jsonArray3.optJSONObject(j).getJSONArray("children")
                                    for (k in 0 until jsonArray5.length()) {
                                        val jsonObject5 = JSONObject()
                                        jsonObject5.put("value", jsonArray5.getJSONObject(k).getInt("value"))
                                        jsonObject5.put("label", jsonArray5.getJSONObject(k).getString("label"))
                                        jsonArray4.put(jsonObject5)
                                    }
                                    jsonObject2.put("children", jsonArray4)
                                } else {
                                    jsonObject2.put("children", JSONArray())
                                }
                                jsonArray2.put(jsonObject2)
                            }
                            jsonObject1.put("children", jsonArray2)
                        } else {
                            jsonObject1.put("children", JSONArray())
                        }
                        jsonArray1.put(jsonObject1)
                    }

                    val gson = Gson()
                    // The TypeToken keeps the generic List type, so Gson builds PCACodePO1
                    // elements rather than plain maps.
                    val pcaCodeList: List<PCACodePO1> =
                        gson.fromJson<List<PCACodePO1>>(
                            jsonArray1.toString()
                            , object : TypeToken<List<PCACodePO1>>() {
                            }.type
                        )

                    // Each top-level node adds exactly one entry to each of the three lists in the
                    // same pass, which keeps their indexes aligned.
                    for (po in pcaCodeList) {
                        val cityList = ArrayList<AddressInfoPO1>()
                        val children = ArrayList<MutableList<AddressInfoPO1>>()

                        for (bean in po.children) {
                            val areaList = ArrayList<AddressInfoPO1>()

                            // Second-level entries are copied into new AddressInfoPO1 objects,
                            // while third-level ones are added exactly as parsed.
                            cityList.add(AddressInfoPO1(bean.label, bean.value))

                            for (bean1 in bean.children) {
                                areaList.add(bean1)
                            }

                            children.add(areaList)
                        }

                        provinceItems.add(
                            AddressInfoPO1(
                                po.label,
                                po.value
                            )
                        )
                        cityItems.add(cityList)
                        areaItems.add(children)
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
     * Requests the stats, filtered by deptId unless it is "0", and on code 200 fills every stat
     * view from the data object. getString and getDouble throw JSONException on a missing key;
     * onRequestSuccess declares this and nothing here catches it.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        if (deptId != "0") {
            params.put("deptId", deptId)
        }
        onGetRequestAction(HttpUrls.WORK_TONGJI_URL, params, object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // The !! turns a missing data object into a NullPointerException.
                    val jsonObject = resObj.optJSONObject("data")!!

                    tv_today_follow.text = jsonObject.getString("inThisDCnt")
                    tv_yesterday_follow.text = jsonObject.getString("inLastDCnt")
                    tv_total_follow.text = jsonObject.getString("inAllCnt")
                    tv_today_browse.text = jsonObject.getString("brThisDCnt")
                    tv_yesterday_browse.text = jsonObject.getString("brLastDCnt")
                    tv_total_browse.text = jsonObject.getString("brAllCnt")
                    tv_today_order.text = jsonObject.getString("roThisDCnt")
                    tv_back_order.text = jsonObject.getString("roUnFeedBackCnt")
                    tv_today_price.text = jsonObject.getString("roThisDAmount")
                    tv_average_price.text = jsonObject.getString("roUserAvgAmount")

                    // Both counts are read as doubles so the share division below is not integer
                    // division; the displayed counts are cut to whole numbers.
                    val manValue = jsonObject.getDouble("roManCnt")
                    tv_man_num.text = manValue.toInt().toString()
                    val womanValue = jsonObject.getDouble("roWomanCnt")
                    tv_woman_num.text = womanValue.toInt().toString()
                    val total = womanValue + manValue
                    // With nobody counted, both values are 0, so each label reads "占比0%" and both
                    // bars get a max of 100 with 0 filled, which avoids dividing by zero.
                    if (total == 0.0) {
                        tv_man_scale.text = "占比" + (manValue / 100.0 * 100.0).toInt() + "%"
                        tv_woman_scale.text = "占比" + (womanValue / 100.0 * 100.0).toInt() + "%"
                        progress_view1.SetMax(100)
                        progress_view1.SetColor(1)
                        progress_view1.SetCurrent(manValue.toInt())
                        progress_view2.SetMax(100)
                        progress_view2.SetColor(2)
                        progress_view2.SetCurrent(womanValue.toInt())
                    } else {
                        // Shares are truncated, not rounded. For example, 1 man and 2 women give a
                        // total of 3, labels of 33% and 66%, and bars with max 3 filled to 1 and
                        // 2.
                        tv_man_scale.text = "占比" + (manValue / total * 100.0).toInt() + "%"
                        tv_woman_scale.text = "占比" + (womanValue / total * 100.0).toInt() + "%"
                        // Both bars use the total as their max, so each fill shows that group's
                        // count out of everyone counted.
                        progress_view1.SetMax(total.toInt())
                        progress_view1.SetColor(1)
                        progress_view1.SetCurrent(manValue.toInt())
                        progress_view2.SetMax(total.toInt())
                        progress_view2.SetColor(2)
                        progress_view2.SetCurrent(womanValue.toInt())
                    }

                    tv_center_num.text = jsonObject.getString("riProgressCnt")
                    tv_daishenhe.text = jsonObject.getString("riAuditCnt")
                    tv_yixiajia.text = jsonObject.getString("riCompleteCnt")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * Builds the picker around the three lists, stores it in pvCityPickerView, shows it at the
     * bottom and then loads the wheel data.
     */
    private fun showOptionsDialog(
        provinceItems: MutableList<AddressInfoPO1>,
        cityItems: MutableList<MutableList<AddressInfoPO1>>,
        areaItems: MutableList<MutableList<MutableList<AddressInfoPO1>>>
    ) {
        val pickerView = OptionsPickerBuilder(
            contexts
        ) { options1, option2, option3, v ->
            var tx = ""
            // This selection callback starts at the top-level node and moves down one level at a
            // time, skipping any "全部" row, so the deepest real pick wins. For example, picking top
            // A and then second-level "全部" keeps A's label and value, because that "全部" row has no
            // third-level items.
            if (provinceItems.size > 0) {
                tx = provinceItems[options1].label
                deptId = provinceItems[options1].value
                // These size checks guard the index lookups for departments that have no children
                // at the next level.
                if (cityItems[options1].size > 0) {
                    if (cityItems[options1][option2].label != "全部") {
                        tx = cityItems[options1][option2].label
                        deptId = cityItems[options1][option2].value
                    }

                    if (areaItems[options1][option2].size > 0) {
                        if (areaItems[options1][option2][option3].label != "全部") {
                            tx = areaItems[options1][option2][option3].label
                            deptId = areaItems[options1][option2][option3].value
                        }
                    }
                }
            }
            // The label shows the chosen name, and the stats reload at once with the new deptId.
            tv_tongji.text = tx
            loadInfoAction()
        } // 自定义布局
            .setLayoutRes(
                R.layout.pickerview_custom_options
            ) { v ->
                val tv_set_title: TextView = v.findViewById(R.id.tv_set_title);
                tv_set_title.setText("部门")
                val tvCancel: TextView = v.findViewById(R.id.tv_dalss)
                // Cancel only dismisses the dialog; deptId and the label stay as they were.
                tvCancel.setOnClickListener {
                    pvCityPickerView!!.dismiss()
                }
                val tvSure: TextView = v.findViewById(R.id.tv_sureIn)
                tvSure.setOnClickListener {
                    // returnData passes the current wheel positions to the selection callback
                    // above, which updates deptId and reloads the stats. The toolbar's right
                    // button is then enabled with a red "确定" text before the dialog closes.
                    pvCityPickerView!!.returnData()
                    toolbarRight.isEnabled = true
                    setRightText("确定", Color.parseColor("#d12820"))
                    pvCityPickerView!!.dismiss()
                }
            }
            .isDialog(true) // 以对话框形式显示
            .setOutSideCancelable(false) // 点击外部不消失
            .setContentTextSize(16) // 设置滚轮文字大小
            .setLineSpacingMultiplier(2.5f) // 设置行间距
            .setTextXOffset(40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(resources.getColor(R.color.black_00)) // 设置选中项文字颜色
            .setTextColorOut(resources.getColor(R.color.gray_99)) // 设置未选中项文字颜色
            .isAlphaGradient(true).setItemVisibleCount(5)
            .setDividerColor(
                ContextCompat.getColor(contexts, R.color.transparent)
            ).build<AddressInfoPO1>()
        // Assigned before the picker is shown, since the layout's button handlers read this field.
        pvCityPickerView = pickerView

        showDateDialog(pickerView)

        // Chooses one, two or three linked wheels by comparing the lists' printed forms; "[[]]"
        // matches only a single top-level department whose list at that level is empty.
        if (cityItems.toString() == "[[]]") {
            pickerView.setPicker(provinceItems)
        } else if (areaItems.toString() == "[[]]") {
            pickerView.setPicker(provinceItems, cityItems)
        } else {
            pickerView.setPicker(provinceItems, cityItems, areaItems)
        }
    }

    /**
     * 以底部弹出的对话框显示选择器
     */
    private fun showDateDialog(pvCityPickerView: BasePickerView) {
        // Repositions the picker's dialog content to full width and wrapped height, pinned to the
        // bottom with no side margins.
        val dialog: Dialog = pvCityPickerView.getDialog()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvCityPickerView.getDialogContainerLayout().setLayoutParams(params)
        // The window can be null, so the animation, gravity and 0.3 dim are applied only when it
        // exists.
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        // The dialog is shown here, before the caller sets the picker data.
        pvCityPickerView.show()
    }
}

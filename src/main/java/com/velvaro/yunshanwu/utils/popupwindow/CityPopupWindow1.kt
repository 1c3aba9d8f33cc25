/*
 * Shows a city-filter popup anchored to a view, listing a 不限 row followed by every province read
 * from the bundled province.json asset. The EasyPopup and its content views are built on the first
 * show and reused afterwards, and the province list is loaded during that first build by
 * initViews. Picking a row marks it as the only selected one, reports its code and name through
 * IItemClickListener.onConfirmAction and closes the popup. The ll_again_address row instead
 * reports cityId "-2" with an empty name, and every dismissal ends in onDismissListener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.AddressInfoPO
import com.velvaro.yunshanwu.bean.PCACodePO
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Type

class CityPopupWindow1(private val mContext: Context) {
    private var mView: View? = null
    private var mItemListener: IItemClickListener? = null
    private var mEasyPopup: EasyPopup? = null

    /**
     * onConfirmAction always receives a JSONObject with cityId and cityName keys, and
     * onDismissListener runs after each dismissal of the popup.
     */
    interface IItemClickListener {
        fun onDismissListener()
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)
    }

    var tv_city: TextView? = null
    var tv_fail: TextView? = null
    var ll_again_address: LinearLayout? = null
    var recyclerView1: RecyclerView? = null
    /**
     * Code and name of the last tapped row; both stay empty until a row is tapped, and tapping the
     * 不限 row sets cityId to an empty string.
     */
    var cityId = ""  //市
    var cityName = ""
    /**
     * provinceItems, cityItems and areaItems are parallel: cityItems[p] holds the cities of
     * provinceItems[p], and areaItems[p][c] holds the areas of cityItems[p][c].
     */
    var provinceItems =
        ArrayList<AddressInfoPO>()
    var cityItems = ArrayList<ArrayList<AddressInfoPO>>()
    var areaItems =
        ArrayList<ArrayList<ArrayList<AddressInfoPO>>>()
    /**
     * Rows handed to the adapter, each with name, code and status (1 for selected, 0 otherwise);
     * index 0 is the 不限 row, so province p sits at index p + 1.
     */
    val proList = ArrayList<JSONObject>()
    var mAdapter: ListCityAdapter1? = null

    fun show(view: View, dimView: ViewGroup) {
        // The first call builds the popup and its views; later calls only re-show the same
        // instance, so the loaded list and the last selection are kept.
        if (((mView == null) || (mEasyPopup == null))) {
            showViewDown(view, dimView)
        } else {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        }
    }

    /**
     * 监听
     *
     * @param listener 回调
     */
    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }

    /**
     * 首次显示时创建弹窗并初始化视图
     */
    private fun showViewDown(view: View, dimView: ViewGroup) {
        // Width comes from Apps.pingmuWidth, and while shown the dimView is covered with black at
        // 0.4 alpha.
        mEasyPopup = EasyPopup(mContext)
            .setContentView(R.layout.popup_city1)
            .setWidth(Apps.pingmuWidth)
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        EasyPopup.create()

        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        // initViews reads every view from mView, so mView must be assigned before it runs.
        mView = mEasyPopup!!.getContentView()
        initViews()
        mEasyPopup!!.setOnDismissListener {
            if (mItemListener != null) {
                mItemListener!!.onDismissListener()
            }
        }
    }

    fun initViews() {
        tv_city = mView!!.findViewById(R.id.tv_city)
        tv_fail = mView!!.findViewById(R.id.tv_fail)
        ll_again_address = mView!!.findViewById(R.id.ll_again_address)
        // Reports cityId "-2" with an empty cityName, which a caller can tell apart from a
        // province code and from the 不限 row's empty code.
        ll_again_address!!.setOnClickListener {
            val firstItem = JSONObject()
            firstItem.put("cityId", "-2")
            firstItem.put("cityName", "")
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(firstItem)
            }
            mEasyPopup!!.dismiss()
        }

        recyclerView1 = mView!!.findViewById(R.id.recyclerView)
        recyclerView1!!.setBackgroundColor(Color.parseColor("#ffffff"))
        recyclerView1!!.setLayoutManager(LinearLayoutManager(mContext))
        mAdapter = ListCityAdapter1(recyclerView1!!)
        recyclerView1!!.setAdapter(mAdapter!!)
        recyclerView1!!.setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter!!.getData()[position] as JSONObject
            when (view.getId()) {
                R.id.linear_all -> {
                    // Single selection: tapping row 3 of 35 sets status 1 on row 3 and 0 on the
                    // other 34, and copies row 3's name and code into cityName and cityId.
                    for (i in 0..mAdapter!!.getData().size - 1) {
                        if (i == position) {
                            cityName = item.getString("name")
                            cityId = item.getString("code")

                            (mAdapter!!.getData()[i] as JSONObject).put("status", 1)
                        } else {
                            (mAdapter!!.getData()[i] as JSONObject).put("status", 0)
                        }
                    }
                    val firstItem = JSONObject()
                    firstItem.put("cityId", cityId)
                    firstItem.put("cityName", cityName)
                    if (mItemListener != null) {
                        mItemListener!!.onConfirmAction(firstItem)
                    }
                    mEasyPopup!!.dismiss()
                    // Refreshing after dismissal keeps the status marks current for the next time
                    // the reused popup is shown.
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }

        // Must come after mAdapter is created, because getZoneListAction ends by handing proList
        // to it.
        getZoneListAction()
    }

    /**
     * 显示当前城市，城市为空时改为显示 tv_fail
     */
    fun setNowCity(city: String) {
        // tv_city and tv_fail are bound in initViews, so calling this before the first show throws
        // on the !! dereference.
        tv_city!!.setText(city)
        if (city.equals("")) {
            tv_fail!!.setVisibility(View.VISIBLE)
            tv_city!!.setVisibility(View.GONE)
        } else {
            tv_fail!!.setVisibility(View.GONE)
            tv_city!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * 从 assets 的 province.json 读取省市区数据，并生成省份列表
     */
    private fun getZoneListAction() {
        val stream = ByteArrayOutputStream()
        try {
            // Copies the asset in 1024-byte chunks until read returns -1; an IOException is only
            // printed, and parsing goes on with whatever bytes were copied.
            BufferedInputStream(mContext.getAssets().open("province.json")).use { bis ->
                val buf = ByteArray(1024)
                var len = 0
                while ((bis.read(buf).also { len = it }) != -1) {
                    stream.write(buf, 0, len)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // toString decodes the collected bytes with the platform default charset.
        val json = stream.toString()

        // The anonymous TypeToken keeps the List element type at runtime, so Gson builds PCACodePO
        // objects rather than generic maps.
        val typeToken: Type = object : TypeToken<List<PCACodePO?>?>() {
        }.getType()
        val pcaCodePOS = Gson().fromJson<List<PCACodePO>>(json, typeToken)
        // Each province adds exactly one entry to each of the three lists, which keeps their
        // indexes aligned.
        for (pcaCodePO in pcaCodePOS) {
            val cityPOS =
                ArrayList<AddressInfoPO>()
            val cityAreaPOS = ArrayList<ArrayList<AddressInfoPO>>()
            for (cityPO in pcaCodePO.city) {
                cityPOS.add(AddressInfoPO(cityPO.name, cityPO.code))
                val areaPOS =
                    ArrayList<AddressInfoPO>()
                for (area in cityPO.area) {
                    areaPOS.add(area)
                }
                cityAreaPOS.add(areaPOS)
            }
            provinceItems.add(AddressInfoPO(pcaCodePO.name, pcaCodePO.code))
            cityItems.add(cityPOS)
            areaItems.add(cityAreaPOS)
        }

        // This row has an empty code, so choosing it reports cityId as an empty string.
        val item = JSONObject()
        item.put("name", "不限")
        item.put("code", "")
        item.put("status", 0)
        proList.add(item)


        for (position in provinceItems.indices) {
            val item = JSONObject()
            item.put("name", provinceItems.get(position).getName())
            item.put("code", provinceItems.get(position).getCode())
            item.put("status", 0)
            proList.add(item)
        }
        mAdapter!!.setData(proList)
    }

    /**
     * Resolves a string resource through the context the popup was created with.
     */
    fun getString(stringId: Int): String {
        return mContext.getString(stringId)
    }
}

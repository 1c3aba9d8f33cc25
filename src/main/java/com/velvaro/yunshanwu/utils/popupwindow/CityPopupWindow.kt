/*
 * Shows a province-then-city picker in an EasyPopup anchored to a view, with a dimmed background
 * on a caller-supplied view group. The first show builds the popup, binds its two lists and loads
 * province.json from assets into nested province, city and area lists. Later shows reuse that
 * popup and keep the current selection. Each list row is a JSONObject whose "status" is 1 for the
 * selected row and 0 for the others. Tapping a province refills the city list. Confirming hands
 * provinceId, cityId and cityName to the listener and closes the popup. Any dismissal triggers
 * onDismissListener.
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

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

import org.json.JSONObject

class CityPopupWindow(private val mContext: Context) {
    
    private var mEasyPopup: EasyPopup? = null
    private var mItemListener: IItemClickListener? = null
    private var mView: View? = null
    var recyclerView: RecyclerView? = null
    var recyclerView1: RecyclerView? = null
    var ll_reset: LinearLayout? = null
    var tv_sure: TextView? = null
    /**
     * Current selection. An empty code stands for the leading unrestricted row in either list.
     * cityName holds the name of whichever row was tapped last, province or city.
     */
    var provinceId =""
    var cityId =""
    var cityName =""
    var mAdapter: ListProAdapter? = null
    var mAdapterCity: ListCityAdapter? = null
    var provinceItems:ArrayList<AddressInfoPO> =  ArrayList()
    /**
     * cityItems is indexed in step with provinceItems, and areaItems in turn. proList has one
     * extra leading row, so province row p maps to cityItems[p - 1].
     */
    var cityItems:ArrayList<ArrayList<AddressInfoPO>> =  ArrayList()
    var areaItems:ArrayList<ArrayList<ArrayList<AddressInfoPO>>> =  ArrayList()
    val proList: java.util.ArrayList<JSONObject> = java.util.ArrayList()
    val cityList: java.util.ArrayList<JSONObject> = java.util.ArrayList()

    /**
     * 显示城市选择弹窗
     */
    fun show(view: View, dimView:ViewGroup) {
        // Both fields are set together in showViewDown, so once the popup exists it is shown again
        // as it is rather than rebuilt.
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        } else {
            showViewDown(view,dimView)
        }
    }


    /**
     * 设置选择监听器
     */
    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }


    /**
     * 创建弹窗并显示在锚点View处
     */
    private fun showViewDown(view: View, dimView:ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!
            .setContentView(R.layout.popup_city)
            .setWidth(Apps.pingmuWidth)
            .setAnimationStyle(R.style.easy_popup_anim)
            //是否允许点击PopupWindow之外的地方消失
            .setFocusAndOutsideEnable(true)
            //设置半透明
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            //半透明颜色
            .setDimColor(Color.BLACK)
            //半透明背景设置到哪个View
            .setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        // mView must be set before initViews, which dereferences it with !!.
        mView = mEasyPopup!!.getContentView()

         // Called only on the first show. getZoneListAction appends to proList and the parsed
         // lists without clearing them, so running it again would duplicate rows.
         initViews()
        mEasyPopup!!.setOnDismissListener {
            if(mItemListener != null){
                mItemListener!!.onDismissListener()
            }
        }

    }

    /**
     * Binds the city list (recyclerView) and the province list (recyclerView1), loads their data
     * and wires the reset and confirm buttons. Both adapters must exist before getZoneListAction
     * runs.
     */
    fun initViews() {

        recyclerView = mView!!.findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(mContext)
        mAdapterCity = ListCityAdapter(recyclerView!!)
        recyclerView!!.adapter = mAdapterCity
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        // Marks only the tapped city row with status 1 and records its code and name. provinceId
        // is left unchanged.
        mAdapterCity!!.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = mAdapterCity!!.data[position] as JSONObject
            if (view.id == R.id.linear_all){
                for (i in 0 until mAdapterCity!!.data.size) {
                    if (i == position) {
                        cityId =itemBean.getString("code")
                        cityName =itemBean.getString("name")
                        (mAdapterCity!!.data[i] as JSONObject).put("status", 1)

                    } else {
                        (mAdapterCity!!.data[i] as JSONObject).put("status", 0)
                    }
                }
                mAdapterCity!!.notifyDataSetChanged()

            }
        }

        recyclerView1 = mView!!.findViewById(R.id.recyclerView1)
        recyclerView1!!.layoutManager = LinearLayoutManager(mContext)
        mAdapter = ListProAdapter(recyclerView1!!)
        recyclerView1!!.adapter = mAdapter
        recyclerView1!!.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = mAdapter!!.data[position] as JSONObject
            if (view.id == R.id.linear_all){
                // Selects the tapped province row and clears cityId. A confirm without a later
                // city tap then returns only the province.
                for (i in 0 until mAdapter!!.data.size) {
                    if (i == position) {
                        provinceId =itemBean.getString("code")
                        cityName =itemBean.getString("name")
                        cityId = ""
                        (mAdapter!!.data[i] as JSONObject).put("status", 1)

                    } else {
                        (mAdapter!!.data[i] as JSONObject).put("status", 0)
                    }
                }
                mAdapter!!.notifyDataSetChanged()
                // The leading row has an empty code. For that row the city list goes back to the
                // single shared unrestricted entry.
                if(itemBean.getString("code") == ""){
                    mAdapterCity!!.setData(cityList)
                }else{
                    // Builds a fresh city list that starts with an unrestricted row marked
                    // selected. This matches cityId having just been cleared. For example, tapping
                    // row 3 lists the cities of cityItems[2], the third province in the file.
                    val tempData: ArrayList<JSONObject> = ArrayList()
                    var json = JSONObject()
                    json.put("name","不限")
                    json.put("code","")
                    json.put("status",1)
                    tempData.add(json)
                    for (k in 0 until cityItems[position - 1].size) {
                        val json1 = JSONObject()
                        json1.put("name",cityItems[position - 1][k].name)
                        json1.put("code",cityItems[position - 1][k].code)
                        json1.put("status",0)
                        tempData.add(json1)
                    }
                    mAdapterCity!!.setData(tempData)
                }


            }
        }

        getZoneListAction()

        ll_reset = mView!!.findViewById(R.id.ll_reset)
        ll_reset!!.setOnClickListener {
            // Selects province row 0 in the same way as a tap on it, then restores the
            // single-entry city list.
            for (i in 0 until mAdapter!!.data.size) {
                if (i == 0) {
                    provinceId =(mAdapter!!.data[i] as JSONObject).getString("code")
                    cityName =(mAdapter!!.data[i] as JSONObject).getString("name")
                    cityId = ""
                    (mAdapter!!.data[i] as JSONObject).put("status", 1)

                } else {
                    (mAdapter!!.data[i] as JSONObject).put("status", 0)
                }
            }
            mAdapter!!.notifyDataSetChanged()
            cityId = ""
            mAdapterCity!!.setData(cityList)
        }

        tv_sure = mView!!.findViewById(R.id.tv_sure)
        tv_sure!!.setOnClickListener {
            // Returns the selection even when nothing was tapped. In that case all three values
            // are still their initial empty strings.
            var dataObj =  JSONObject()
            dataObj.put("provinceId",provinceId)
            dataObj.put("cityId",cityId)
            dataObj.put("cityName",cityName)
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(dataObj)
            }
            mEasyPopup!!.dismiss()
        }

    }

    private fun getZoneListAction() {

//        获取json数据
        var stream = ByteArrayOutputStream()
        // The file is copied into memory in 1024-byte chunks. If reading fails, the exception is
        // only printed and parsing goes on with whatever was copied.
        try {
            val assetManager = mContext.assets
            BufferedInputStream(assetManager.open("province.json")).use { bf ->
                val buffer = ByteArray(1024)
                var length: Int
                while (bf.read(buffer).also { length = it } != -1) {
                    stream.write(buffer, 0, length)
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
//        将json数据变成字符串
        val jsonStr = stream.toString()
//        new一个Gson
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic element type that Gson needs to build
        // PCACodePO objects.
        val regionPickerBeans: List<PCACodePO> = gson.fromJson(jsonStr, object :
            TypeToken<List<PCACodePO>>() {}.type)
//        遍历 bean中的所有item的数据
        for (item in regionPickerBeans) {
//            --------添加第二级
            val options2Items: ArrayList<AddressInfoPO> = ArrayList()
//         -------   添加第三级
            val options3Items: ArrayList<ArrayList<AddressInfoPO>> = ArrayList()
//            遍历该省份的所有城市
            for (c in item.city) {
//                 添加城市
                options2Items.add(AddressInfoPO(c.name, c.code))
//                     --------添加城市的数据
                val areaList: ArrayList<AddressInfoPO> = ArrayList()
//                    遍历该城市的所有地区
                for (d in c.area) {
//                          添加该城市所有地区的数据
                    areaList.add(d)
                }
//                添加城市数据
                options3Items.add(areaList)
            }
//            添加省份数据
            provinceItems.add(AddressInfoPO(item.name,item.code))
//            添加省份所有城市数据
            cityItems.add(options2Items)
//            添加省份所有地区数据
            areaItems.add(options3Items)
        }
        var json=  JSONObject()
        json.put("name","全国")
        json.put("code","")
        json.put("status",1)
        proList.add(json)
        // The inner val json shadows the leading-row object only inside this loop.
        for (i in 0 until provinceItems.size) {
            val json = JSONObject()
            json.put("name",provinceItems[i].name)
            json.put("code",provinceItems[i].code)
            json.put("status",0)
            proList.add(json)
        }
        mAdapter!!.setData(proList)
        // This json is the leading province row built above, not the last loop object. proList[0]
        // and cityList therefore share one JSONObject, and a status written through either list
        // shows in both.
        cityList.add(json)
        mAdapterCity!!.setData(cityList)

    }
    /**
     * 获取string.xml中的文字
     *
     * @param stringId 资源ID
     */
    fun getString(stringId: Int): String {
        // Resolves a string resource through the context passed to the constructor.
        return mContext.getString(stringId)
    }

    /**
     * 点击事件监听
     */
    interface IItemClickListener {

        /**
         * Receives a JSONObject with provinceId, cityId and cityName. It is called before the
         * popup is dismissed.
         */
        fun onConfirmAction(dataObj: JSONObject)
        /**
         * Called from the popup's dismiss listener, so it also fires after a confirm.
         */
        fun onDismissListener()

    }

}

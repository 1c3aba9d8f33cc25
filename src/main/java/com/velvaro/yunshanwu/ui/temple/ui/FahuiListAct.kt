/*
 * Shows two lists of yearly ritual items parsed from the JSON string in the intent extra "data".
 * thisItemList fills the first RecyclerView with entries marked type 1, and nextItemList fills the
 * second with entries marked type 2. initData first writes the year labels and then calls
 * initRecyclerView, which does all the parsing in a single pass.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.FahuiAdapter
import org.json.JSONObject

class FahuiListAct : ProAct() {

    /**
     * This adapter holds the thisItemList entries.
     */
    var mAdapter: FahuiAdapter? = null
    /**
     * This adapter holds the nextItemList entries.
     */
    var mAdapter1: FahuiAdapter? = null

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_time_next).text = getNowCurrentYear().toString()
        findViewById<TextView>(R.id.tv_this).text = getNowCurrentYear().toString()
        // This label shows getNowCurrentYear() + 1, while the two labels above both show the
        // current year.
        findViewById<TextView>(R.id.tv_this1).text = "${getNowCurrentYear() + 1}"
        initRecyclerView()
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())
        mAdapter = FahuiAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = LinearLayoutManager(getContexts())
        mAdapter1 = FahuiAdapter(findViewById<RecyclerView>(R.id.recyclerView1))
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = mAdapter1
        // An absent "data" extra becomes the string "null", and JSONObject rejects it with
        // JSONException.
        val obj = JSONObject(data)
        // optString gives an empty title when "annual" is absent.
        val title = obj.optString("annual")
        findViewById<TextView>(R.id.tv_title).text = title
        // The !! throws when the key is missing. An empty array just gives an empty list.
        val thisItemList = obj.optJSONArray("thisItemList")!!
        // This local shadows the data property, and the loop's obj shadows the outer obj.
        val data = arrayListOf<JSONObject>()
        val len = thisItemList.length()
        if (len > 0) {
            for (i in 0 until len) {
                val obj = JSONObject()
                obj.put("type", 1)
                // getString throws when "name" or "dt" is missing, which stops the rest of the
                // setup.
                obj.put("title", thisItemList.getJSONObject(i).getString("name"))
                obj.put("time", thisItemList.getJSONObject(i).getString("dt"))
                data.add(obj)
            }
        }
        mAdapter!!.setData(data)
        
        val nextItemList = obj.optJSONArray("nextItemList")!!
        val data1 = arrayListOf<JSONObject>()
        val len1 = nextItemList.length()
        if (len1 > 0) {
            for (i in 0 until len1) {
                val obj = JSONObject()
                obj.put("type", 2)
                obj.put("title", nextItemList.getJSONObject(i).getString("name"))
                obj.put("time", nextItemList.getJSONObject(i).getString("dt"))
                data1.add(obj)
            }
        }
        mAdapter1!!.setData(data1)
    }

    override fun getLayoutId(): Int = R.layout.act_fahui
    override fun initView() {

    }

    private val data: String
        get() {
            // This throws when the intent has no extras at all. The getter re-reads the intent on
            // every access.
            val extras = intent.extras!!
            return extras.getString("data").toString()
        }
}

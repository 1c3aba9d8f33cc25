/*
 * Builds a menu screen from one server call. The response's temple list is turned into rows kept
 * in templeList, and its menu list is turned into rows handed to a RecyclerView adapter. Tapping a
 * row's linear_all view opens a screen chosen by that row's numeric id. The parsing step sets
 * templeId, isGai and isTong, and the tap handler reads them. The response callback dereferences
 * mAdapter with !!, so initRecyclerView must have run before a response arrives.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.ProcureOrderAct
import com.velvaro.yunshanwu.miaoli.user.act.WorkGoodsOrderAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.WorkIndexAdapter
import kotlinx.android.synthetic.main.act_work_index.*
import org.json.JSONObject

class WorkIndexAct : ProAct() {

    var mAdapter: WorkIndexAdapter? = null
    /**
     * Each load appends one object per temple, holding its name, its id and a status of 1 for a
     * selected temple or 0 otherwise.
     */
    var templeList = ArrayList<JSONObject>()
    /**
     * Holds the id of the last temple marked isSelected == 1 and stays 0 if none is marked.
     * Tapping menu 29004 passes it to StatisticsAct.
     */
    var templeId = 0
    /**
     * isGai and isTong are set to 1 when the server lists menu 29005 or 29006 respectively. They
     * decide whether the shared finance row is added, and both are passed on when that row is
     * tapped.
     */
    var isGai = 0
    var isTong = 0

    override fun getLayoutId(): Int {
        return R.layout.act_work_index
    }

    override fun initView() {
        setTitle("善务小助手")
        initRecyclerView()
    }

    override fun initListener() {
        //分享
        ll_share.setOnClickListener { onIntent(ShareAct::class.java) }
    }

    override fun initData() {
        loadInfoAction()
    }

    private fun loadInfoAction(){
        val mParams = HttpParams()

        // Only a code of 200 is handled. The error and finish callbacks do nothing, so a failed
        // load leaves the list as it was.
        this@WorkIndexAct.onGetRequestAction(HttpUrls.WORK_INDEX_URL, mParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {

                    val dataObj = resObj.optJSONObject("data")!!
                    val templeAuthList = dataObj.getJSONArray("templeAuthList")
                    if(templeAuthList.length()>0){
                        for (y in 0 until templeAuthList.length()){
                            val templeObj = JSONObject()
                            templeObj.put("templeName", templeAuthList.getJSONObject(y).getString("templeName"))
                            templeObj.put("templeId", templeAuthList.getJSONObject(y).getInt("templeId"))
                            // If several temples carry isSelected == 1, the last one in the array
                            // sets templeId.
                            if(templeAuthList.getJSONObject(y).optInt("isSelected")==1){
                                templeObj.put("status", 1)
                                templeId = templeAuthList.getJSONObject(y).getInt("templeId")
                            }else{
                                templeObj.put("status", 0)
                            }
                            templeList.add(templeObj)
                        }
                    }

                    val menuList = dataObj.getJSONArray("menuList")
                    val menuData = arrayListOf<JSONObject>()
                    if(menuList.length()>0){
                        for (i in 0 until menuList.length()){
                            val menuMap = JSONObject()
                            // Menus 29005 and 29006 both collapse into one "财务看板" row with id
                            // 29006. Whichever of the two comes first adds the row, and the later
                            // one only sets its flag. For example, the list [29006, 29005] sets
                            // isTong = 1 and adds the row, then sets isGai = 1 and skips the add
                            // because isTong is already 1.
                            if(29005==menuList.getJSONObject(i).getInt("menuId")){
                                isGai = 1
                                menuMap.put("id", 29006)
                                menuMap.put("title","财务看板")
                                menuMap.put("type",1)
                                menuMap.put("icon","")
                                if(isTong==0){
                                    menuData.add(menuMap)
                                }
                            }else if(29006==menuList.getJSONObject(i).getInt("menuId")){
                                isTong = 1
                                menuMap.put("id", 29006)
                                menuMap.put("title","财务看板")
                                menuMap.put("type",1)
                                menuMap.put("icon","")
                                if(isGai==0){
                                    menuData.add(menuMap)
                                }
                            }else{
                                // Any other menu is copied as is: menuId becomes id, menuName
                                // becomes title, plus icon, with menuProperty stored as type.
                                menuMap.put("id", menuList.getJSONObject(i).getInt("menuId"))
                                menuMap.put("title",menuList.getJSONObject(i).getString("menuName"))
                                menuMap.put("icon",menuList.getJSONObject(i).getString("icon"))
                                menuMap.put("type",menuList.getJSONObject(i).getString("menuProperty"))
                                menuData.add(menuMap)
                            }
                        }
                    }
                    // Replaces the adapter's whole data list with the rebuilt rows.
                    this@WorkIndexAct.mAdapter!!.data = menuData
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }


        })
    }


    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this.getContexts())
        mAdapter = WorkIndexAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        //单个item子控件的点击事件
        mAdapter!!.setOnItemChildClickListener { group, view, position ->
            //获取即将操作更新数据对象
            val item = mAdapter!!.data[position] as JSONObject
            // Only taps on linear_all navigate. Ids without a branch do nothing.
            if (view.id == R.id.linear_all) {
                // Rows are matched on the id written during parsing, so the finance row always
                // arrives here as 29006.
                if(item.getInt("id")==29001){
                    val bundle = Bundle()
                    bundle.putInt("today",0)
                    bundle.putInt("isChu",0)
                    onIntent(WorkOrderAct::class.java,bundle)
                }else if(item.getInt("id")==29002){
                    onIntent(CycleOrderAct::class.java)
                }else if(item.getInt("id")==29003){
                    onIntent(WorkOnlineOrderAct::class.java)
                }else if(item.getInt("id")==29004){
                    val bundle = Bundle()
                    bundle.putInt("id",templeId)
                    onIntent(StatisticsAct::class.java, bundle)
                }else if(item.getInt("id")==29005){
                    onIntent(FinanceOverviewAct::class.java)
                }else if(item.getInt("id")==29006){
                    val bundle = Bundle()
                    // Both flags go to FinanceStatisticsAct so it receives which of the two
                    // finance menus the server granted.
                    bundle.putInt("isGai",isGai)
                    bundle.putInt("isTong",isTong)
                    onIntent(FinanceStatisticsAct::class.java,bundle)
                }else if(item.getInt("id")==29007){
                    onIntent(WhiteManagerAct::class.java)
                }else if(item.getInt("id")==29008){
                    onIntent(ProcureOrderAct::class.java)
                }else if(item.getInt("id")==29009){
                    onIntent(WorkGoodsOrderAct::class.java)
                }
            }

        }
    }


}

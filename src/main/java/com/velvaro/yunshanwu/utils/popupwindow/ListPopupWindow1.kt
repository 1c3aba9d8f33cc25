/*
 * Same popup flow as ListPopupWindow, but keyed on "id" and "name" and drawn with
 * ListCityAdapter1. The first show builds the EasyPopup and wires the list, and later shows reuse
 * it with a y offset of 0. setList sets status 1 on the row whose id equals selectedId and 0 on
 * the others, which the adapter turns into the red check. A tap on a row reports a new object
 * holding only id and name, then closes the popup.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.zyyoona7.popup.EasyPopup

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义的全局的PopupWindow
 */
class ListPopupWindow1(private val mContext: Context) {
  
  private var mView: View? = null
  private var mEasyPopup: EasyPopup? = null
  private var mItemListener: IItemClickListener? = null
  
  var recyclerView: RecyclerView? = null
  var mAdapter: ListCityAdapter1? = null
  
  /**
   * 展示popup在控件的某个角
   */
  fun show(view: View, dimView: ViewGroup) {
    // The popup is reused only when both the content view and the popup exist; the offset of 0
    // matches the first show.
    mView?.let {
      if (mEasyPopup != null) {
        // 展示popup在控件的某个角
        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        return
      }
    }
    showViewDown(view, dimView)
  }
  
  
  fun setSelectItemListener(listener: IItemClickListener?) {
    mItemListener = listener
  }
  
  interface IItemClickListener {
    //点击确认按钮
    @Throws(JSONException::class)
    fun onConfirmAction(dataObj: JSONObject)
    fun onDismissListener()
  }
  
  //向下展开
  private fun showViewDown(view: View, dimView: ViewGroup) {
    mEasyPopup = EasyPopup(mContext)
        .setContentView(R.layout.popup_list)
        .setWidth(Apps.pingmuWidth.toInt())
        .setAnimationStyle(R.style.easy_popup_anim)
        .setFocusAndOutsideEnable(true)
        .setBackgroundDimEnable(true)
        .setDimValue(0.4f)
        .setDimColor(Color.BLACK)
        .setDimView(dimView)
    EasyPopup.create()
    
    // 展示popup在控件的某个角
    mEasyPopup!!.showAtAnchorView(
        view,
        2,
        0,
        0,
        0
    )
    
    mView = mEasyPopup!!.contentView
    
    //初始化控件
    initViews()
    
    mEasyPopup!!.setOnDismissListener{
      mItemListener?.onDismissListener()
    }
    
  }
  fun initViews() {
    // Requires mView, which showViewDown sets just before calling this; a second call replaces the
    // adapter and its data.
    recyclerView = mView!!.findViewById(R.id.recyclerViews)
    recyclerView!!.let {
      it.setLayoutManager(LinearLayoutManager(mContext))
      mAdapter = ListCityAdapter1(it)
    }
    recyclerView!!.setAdapter(mAdapter)
    recyclerView!!.setItemAnimator(DefaultItemAnimator())
    
    mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
      val obj = mAdapter!!.data[position]
      // ListCityAdapter1 registers only linear_all as a child click, so this branch handles every
      // tap the adapter reports. The listener runs before dismiss.
      when (childView.getId()) {
        R.id.linear_all -> {
          val dataObj = JSONObject()
          dataObj.put("id", obj.getInt("id"))
          dataObj.put("name", obj.getString("name"))
          mItemListener?.onConfirmAction(dataObj)
          mEasyPopup!!.dismiss()
        }
      }
    }
  }
  
  
  /**
   * 返回字符串
   */
  fun getString(stringId: Int): String {
    return mContext.getString(stringId)
  }
  
  /**
   * Objects are changed in place, and mAdapter is null until the first show.
   */
  fun setList(list: ArrayList<JSONObject>, selectedId: Int) {
    var dataList = list
    for (i in 0..(dataList.size - 1)) {
      val obj = dataList[i]
      // Example: ids 4, 5, 6 with selectedId 5 give statuses 0, 1, 0. If no id matches, every row
      // gets 0 and none shows the check.
      if (obj.getInt("id") == selectedId) {
        obj.put("status", 1)
      } else {
        obj.put("status", 0)
      }
    }
    mAdapter!!.setData(dataList)
  }
  
}

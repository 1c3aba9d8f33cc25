/*
 * Shows a bottom sheet that lists goods specifications in a RecyclerView under a product image,
 * and reports which row was tapped. setList tags every row with a type value, builds the adapter
 * and wires the row handler. A row tap sends the row position and that stored type to OnClick. The
 * close view only dismisses. The listener is read only when a row is tapped, so it can be supplied
 * before or after setList.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.miaoli.main.adapter.SpecAdapter
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

//商品收藏 弹框
class GoodsCollectionDialog : ProDialog {
    /**
     * Null until given through a constructor or setOnClickListener. The rl_item handler
     * dereferences it with !!, so it must be set before any row is tapped.
     */
    private var onClick: GoodsCollectionDialog.OnClick? = null

    var mAdapter: SpecAdapter? = null
    public var specId: Int = 0


    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_goods_collection
    }


    /**
     * The width is Apps.pingmuWidth, the height wraps the content, and the window is anchored to
     * the bottom edge.
     */
    override fun initWindow() {

        val lp = window!!.attributes
        lp.width = Apps.pingmuWidth
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp;
        window!!.setGravity(Gravity.BOTTOM)

    }

    override fun initView() {
        // The id comes from the easyphotos library's R class, so onViewClick must compare against
        // that same class.
        setOnClickListener(com.huantansheng.easyphotos.R.id.iv_close)

        // The cast requires the RecyclerView's parent to be a LinearLayout, or it throws
        // ClassCastException. The margin of 40 is in raw pixels.
        val params: LinearLayout.LayoutParams =
            findViewById<RecyclerView>(R.id.recyclerView).getLayoutParams() as LinearLayout.LayoutParams
        params.bottomMargin = 40
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutParams(params)

    }

    fun setList(list: ArrayList<JSONObject>, type: Int, price: String, imgUrl: String) {
        // Writes the same type into each row so the click handler can read it back. An empty list
        // gives the range 0..-1, and the loop does nothing.
        for (i in 0..list.size - 1) {
            list.get(i).put("type", type)
        }
        ImageUtil.getInstance().loadImage(context, findViewById<BGAImageView>(R.id.iv_icon), imgUrl)

        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        // Each call builds a new adapter and listener, replacing any from an earlier call.
        mAdapter = SpecAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter!!)

        mAdapter!!.setData(list)

        var params: ViewGroup.LayoutParams? = findViewById<RecyclerView>(R.id.recyclerView).layoutParams
        // getDimension returns pixels as a float, and toInt truncates it to a fixed height.
        params!!.height = context.getResources().getDimension(R.dimen.qb_px_520).toInt()
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutParams(params)

        mAdapter!!.setOnItemChildClickListener(BGAOnItemChildClickListener { parent, view, position ->
            when (view.id) {
                R.id.rl_item -> {//选择规格
                    // After setList(list, 2, ...), tapping row 0 calls click(0, 2).
                    onClick!!.click(position, mAdapter!!.data[position].getInt("type"))

                }
            }
        })
    }

    override fun onViewClick(v: View) {
        when (v.id) {

            com.huantansheng.easyphotos.R.id.iv_close -> {
                dismiss()
            }

        }
    }

    override fun initData() {}

    /**
     * This class calls only the (position, status) overload.
     */
    interface OnClick {
        fun click(position: Int, status: Int)
        fun click(view: View, id: Int, num: Int, chooseStock: Int)
    }

}

/*
 * A bottom-anchored purchase dialog lets the user pick one spec from a JSON list, set a quantity
 * limited by that spec's stock, preview item images and confirm the purchase. setList must run
 * after the view is built. It fills the price, image and spec list, sets the button states by
 * stock, and wires item clicks that toggle the selection and reset the quantity. The fields
 * specId, chooseStock and num carry the chosen spec between the item handler, the plus and minus
 * buttons and the buy button, and a specId of 0 means nothing is chosen. OnClick receives each
 * selection change as (index, status) and the final purchase as (specId, num, chooseStock).
 */
package com.velvaro.yunshanwu.utils.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.miaoli.main.adapter.SpecAdapter
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.utils.ImageUtil

import java.io.File

import org.json.JSONException
import org.json.JSONObject

class GoodsBuyDialog : ProDialog {

    /**
     * A new adapter is built on every setList call.
     */
    var mAdapter: SpecAdapter? = null
    /**
     * Start index for the image preview. It counts only the in-stock specs before the clicked one,
     * so it lines up with imageList. For example, with stocks [0,5,3], clicking index 2 gives 1,
     * and imageList[1] is that spec's image.
     */
    var position: Int = 0
    /**
     * Stock of the selected spec, used as the upper bound for num.
     */
    var chooseStock: Int = 0
    /**
     * Id of the selected spec; 0 blocks the minus, plus and buy buttons.
     */
    var specId: Int = 0
    var isStock: Boolean = false
    var imgUrl = ""
    /**
     * Full image URLs of the in-stock specs in list order, or only the cover image when no spec
     * has stock.
     */
    var imageList: ArrayList<String> = ArrayList()
    /**
     * Purchase quantity; the handlers never let it drop below 1.
     */
    var num: Int = 1
    constructor(context: Context?,click : OnClick?) : super(context) {
        this.onClick = click

    }

    constructor(context: Context?) : super(context)

    private var onClick : OnClick?= null
    fun setOnClickListener(click : OnClick?){
        this.onClick = click
    }

    /**
     * Uses the width from Apps.pingmuWidth, wraps the height and pins the window to the bottom of
     * the screen.
     */
    override fun initWindow() {
        val attributes = window!!.attributes
        attributes.width = Apps.pingmuWidth
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_goods_buy
    }

    /**
     * Routes these four views to onViewClick; the close button's id comes from the easyphotos
     * resources.
     */
    override fun initView() {
        setOnClickListener(R.id.tv_buy)
        setOnClickListener(com.huantansheng.easyphotos.R.id.iv_close)
        setOnClickListener(R.id.iv_jia)
        setOnClickListener(R.id.iv_jian)
    }

    /**
     * Rebuilds all state from the list. If several specs already have status 1, the last one in
     * the list sets the shown name, price, stock and specId, and each of them is reported through
     * click(i,1).
     */
    fun setList(list : ArrayList<JSONObject>,type:Int,price:String,imgUrl:String){
        isStock = false
        this.imgUrl = imgUrl
        imageList = ArrayList()
        ImageUtil.getInstance().loadImage(context,findViewById(R.id.iv_icon),imgUrl)
        findViewById<TextView>(R.id.tv_price).text = price
        var name = ""
        for (i in 0..list.size-1){
            // Writes the type into each spec object, so the caller's objects are changed.
            list[i].put("type",type)
            if (list[i].getInt("stocksNum")>0){
                isStock = true
                imageList.add(Apps.imgIP + list[i].getString("itemImg"))
            }
            if (list[i].getInt("status")==1){
                name = list[i].getString("name")
                chooseStock = list[i].getInt("stocksNum")
                num = 1
                findViewById<TextView>(R.id.tv_num).text = "1"
                specId = list[i].getInt("id")
                findViewById<TextView>(R.id.tv_spec).text = "已选 " + list[i].getString("name")
                findViewById<TextView>(R.id.tv_price).text = list[i].getString("price")
                ImageUtil.getInstance().loadImage(context,findViewById(R.id.iv_icon),list[i].getString("itemImg"))
                onClick?.click(i,1)
            }
        }
        if (name != ""){
            findViewById<TextView>(R.id.tv_spec).text = "已选 " + name
        }
        // With no stock anywhere, the preview falls back to the cover image, the plus button turns
        // grey and buying is disabled.
        if (!isStock){
            imageList.add(Apps.imgIP+imgUrl)
            findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_gray)
            findViewById<TextView>(R.id.tv_buy).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
            findViewById<TextView>(R.id.tv_buy).isEnabled = false
        }else{
            findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_black)
            findViewById<TextView>(R.id.tv_buy).setBackgroundResource(R.drawable.base_circle_d12820_fill)
            findViewById<TextView>(R.id.tv_buy).isEnabled = true
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = SpecAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter!!.setData(list)
        val layoutParams = findViewById<RecyclerView>(R.id.recyclerView).layoutParams
        // Gives the list a fixed height from a dimension resource.
        layoutParams.height = context.resources.getDimension(R.dimen.qb_px_520).toInt()
        findViewById<RecyclerView>(R.id.recyclerView).layoutParams = layoutParams
        mAdapter!!.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            when (view.id) {
                R.id.rl_item -> {
                    // Specs without stock cannot be chosen and only show a toast.
                    if (mAdapter!!.data[i].getInt("stocksNum")>0){
                        // 切换所点规格的选中状态，其余规格置为未选
                        for (j in 0..mAdapter!!.data.size-1){
                            // Gives the same value on every pass, because it depends only on i.
                            position = (0 until i).count { mAdapter!!.data[it].getInt("stocksNum") > 0 }
                            if (j==i){
                                // Tapping an unselected spec selects it. Tapping the selected one
                                // clears it: specId goes back to 0, the base price and cover image
                                // return, and click(j,0) is reported.
                                if (mAdapter!!.data[i].getInt("status") == 0){
                                    mAdapter!!.data[i].put("status",1)
                                    findViewById<TextView>(R.id.tv_spec).text = "已选 "+ mAdapter!!.data[i].getString("name")
                                    findViewById<TextView>(R.id.tv_price).text = mAdapter!!.data[i].getString("price")
                                    chooseStock = mAdapter!!.data[i].getInt("stocksNum")
                                    specId = mAdapter!!.data[i].getInt("id")
                                    ImageUtil.getInstance().loadImage(context,findViewById(R.id.iv_icon),mAdapter!!.data[i].getString("itemImg"))
                                    onClick?.click(j,1)
                                }else{
                                    specId = 0
                                    mAdapter!!.data[i].put("status",0)
                                    findViewById<TextView>(R.id.tv_spec).text = ""
                                    findViewById<TextView>(R.id.tv_price).text = price
                                    ImageUtil.getInstance().loadImage(context,findViewById(R.id.iv_icon),imgUrl)
                                    onClick?.click(j,0)
                                }
                                // Both branches reset the quantity to 1 and restore the minus and
                                // plus icons.
                                num = 1
                                findViewById<TextView>(R.id.tv_num).text = num.toString()
                                findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian)
                                findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_black)
                            }else{
                                // Every other spec is cleared, so at most one spec has status 1
                                // after a tap.
                                mAdapter!!.data[j].put("status",0)
                            }
                        }
                        // Redraws the rows so they show the new status values.
                        mAdapter!!.notifyDataSetChanged()
                    }else{
                        showToast("商品库存不足")
                    }

                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // Opens the preview with one image, or with the gallery starting at position. If imageList
        // is empty, the builder is started without any photos.
        findViewById<BGAImageView>(R.id.iv_icon).setOnClickListener {
            val external = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(context)
                    .saveImgDir(external) // 保存图片的目录
            if (imageList.size == 1) {
                // 预览单张图片
                builder.previewPhoto(imageList[0])
            } else if (imageList.size > 1) {
                // 预览多张图片
                builder
                        .previewPhotos(imageList) // 当前预览的图片路径集合
                        .currentPosition(position) // 当前预览图片的索引
            }
            context.startActivity(builder.build())
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            com.huantansheng.easyphotos.R.id.iv_close -> {
                dismiss()
            }
            R.id.iv_jian -> {
                // Changing the quantity needs a chosen spec.
                if (specId == 0){
                    showToast("请选择规格")
                    return
                }
                // Decrements only above 1 and refuses at 1, so num stays at least 1.
                if (num >1){
                    num -= 1
                }else if (num ==1){
                    showToast("低于最少购买件数")
                    return
                }
                // At 1 the minus icon switches to its plain form. The plus icon turns black again
                // because num is now below stock.
                if (num == 1)
                    findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian)
                findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_black)
                findViewById<TextView>(R.id.tv_num).text = num.toString()
            }
            R.id.iv_jia -> {
                if (specId == 0){
                    showToast("请选择规格")
                    return
                }
                // Refuses at the stock limit. For example, with chooseStock 3, presses take num
                // from 1 to 2 to 3; at 3 the plus icon turns grey, and the next press shows the
                // toast.
                if (num >= chooseStock){
                    showToast("商品库存不足")
                    return
                }else{
                    num += 1
                    Log.e("eeee",  "onViewClick: "+ chooseStock.toString() )
                    if (num == chooseStock){
                        findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_gray)
                    }
                }
                // After an increment num is above 1, so the minus icon turns black.
                findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian_black)
                findViewById<TextView>(R.id.tv_num).text = num.toString()
            }
            R.id.tv_buy -> {
                if (specId == 0){
                    showToast("请选择规格")
                    return
                }
                // Passes the spec id, quantity and stock to the listener, then closes the dialog.
                this.onClick?.click(v,specId,num,chooseStock)
                this.dismiss()
            }

        }
    }

    /**
     * Callback with two overloads: the purchase confirmation from the buy button, and the per-spec
     * selection changes from setList and the item handler.
     */
    interface OnClick {
        fun click(view: View?,id : Int,num :Int,chooseStock:Int)

        /**
         * Only the index/status overload is declared to throw JSONException.
         */
        @Throws(JSONException::class)
        fun click(position: Int, status: Int)
    }
}

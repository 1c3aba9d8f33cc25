/*
 * Binds home-page JSON items to rows that hold both an XBanner carousel and a goods layout, and
 * shows exactly one of the two per row. Only the item at position 0 can become the carousel, and
 * only when it has a "Miaolibanner" field. That field's array is turned into ImgResp entries,
 * which feed both the banner pages and its click handler. Every other row, and row 0 without the
 * field, goes through setInfo to fill the goods views. Goods taps go to the adapter's item-child
 * click listener, while banner taps go to the context, which must be a ProAct or the cast throws.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HomeGoodsAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_home_goods) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Taps on ll_goods are reported through the adapter's item-child click listener instead of
        // being handled in this class.
        helper.setItemChildClickListener(R.id.ll_goods)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val banner = helper.getView(R.id.banner_view) as XBanner
        val ll_goods = helper.getView(R.id.ll_goods) as LinearLayout
        if (position == 0) {
            // The image loader and the click listener both use this list instance, so entries
            // added further down are the ones a tapped page index points into.
            val localData: MutableList<ImgResp> = ArrayList()
            banner.setPageTransformer(Transformer.Default)
            banner.setPageChangeDuration(1000)
            banner.setAutoPalyTime(4000)
            //轮播方式
            banner.setSlideScrollMode(1)
            banner.setAllowUserScrollable(true)
            //开始自动轮播
            banner.setAutoPlayAble(true)
            banner.setPointsIsVisible(true)
            banner.setPointPosition(1)
            //加载轮播图片
            banner.loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
                //在这里使用框架加载图片
                val img = model as ImgResp
                val imageView = view as ImageView
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // Each ImgResp already carries the Apps.imgIP prefix, so its imgurl is passed to
                // the loader unchanged.
                ImageUtil.getInstance().loadCustRoundCircleImage1(mContext, imageView, img.imgurl)
            })
            //点击事件
            banner.setOnItemClickListener(object : XBanner.OnItemClickListener {
                override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                    // The banner's page index maps straight onto localData, because the same list
                    // is later handed to setBannerData.
                    val img = localData[position]
                    (mContext as ProAct).onIntentBanner(img)
                }
            })
            if (model.has("Miaolibanner")) {
                Log.e("eeee", "fillData: 有banner图")
                // The field is read as a string and then reparsed into an array. Any entry missing
                // one of the six keys below throws JSONException out of fillData.
                val jsonArray = JSONArray(model.getString("Miaolibanner"))
                localData.clear()
                val img_num = jsonArray.length()
                if (img_num > 0) {
                    for (i in 0 until img_num) {
                        val imgResp = ImgResp()
                        // Only the image path gets the Apps.imgIP prefix; the link fields are
                        // copied as plain strings for ProAct.onIntentBanner to use.
                        imgResp.imgurl = Apps.imgIP + jsonArray.getJSONObject(i).getString("adImgs")
                        imgResp.img_id = jsonArray.getJSONObject(i).getString("linkId")
                        imgResp.type = jsonArray.getJSONObject(i).getString("linkType")
                        imgResp.linkUrl = jsonArray.getJSONObject(i).getString("linkUrl")
                        imgResp.linkWay = jsonArray.getJSONObject(i).getString("linkWay")
                        imgResp.name = jsonArray.getJSONObject(i).getString("name")
                        localData.add(imgResp)
                    }
                }
                // An empty array still reaches this line, so the banner is shown with no pages and
                // the goods layout stays hidden.
                banner.setBannerData(localData)
                banner.setVisibility(View.VISIBLE)
                ll_goods.setVisibility(View.GONE)
            } else {
                Log.e("eeee", "fillData: 没有banner图")
                banner.setVisibility(View.GONE)
                ll_goods.setVisibility(View.VISIBLE)
                setInfo(helper, position, model)
            }
        } else {
            banner.setVisibility(View.GONE)
            ll_goods.setVisibility(View.VISIBLE)
            setInfo(helper, position, model)
        }
    }

    @Throws(JSONException::class)
    fun setInfo(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val iv_icon = helper.getImageView(R.id.iv_img)
        ImageUtil.getInstance().loadImage(mContext, iv_icon, model.getString("logoImg"))
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_price, model.getString("price"))
        helper.setText(R.id.tv_sell_num, "已结缘" + model.getString("sellNum") + "件")
    }
}

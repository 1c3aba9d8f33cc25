/*
 * Binds goods-order JSON objects to item_goods_order rows: status text and color, which action
 * buttons appear, and the goods image, title, prices, spec and quantity. The six registered child
 * views report clicks to the host's child-click listener, which tells them apart by view id.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class GoodsOrderAdapter(recyclerView: RecyclerView):BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_goods_order) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_pay);
        helper.setItemChildClickListener(R.id.tv_comment);
        helper.setItemChildClickListener(R.id.tv_dynamic);
        helper.setItemChildClickListener(R.id.tv_cancel);
        helper.setItemChildClickListener(R.id.ll_root);
        helper.setItemChildClickListener(R.id.tv_more);
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {


        val tv_status = helper.getTextView(R.id.tv_status)

        // All five buttons are hidden first because rows are recycled; each status branch then
        // shows only its own buttons. A status outside 0 to 3 shows no button and leaves the
        // status text and color from the row's previous use.
        helper.setVisibility(R.id.tv_pay,View.GONE);
        helper.setVisibility(R.id.tv_comment,View.GONE);
        helper.setVisibility(R.id.tv_dynamic,View.GONE);
        helper.setVisibility(R.id.tv_cancel,View.GONE);
        helper.setVisibility(R.id.tv_more,View.GONE);

        // Status 0 shows tv_cancel, 1 shows no button, 2 shows tv_pay, and 3 shows tv_more plus
        // the optional comment and dynamic buttons.
        if (model.getInt("status")==0){//未支付

            tv_status.text = "待结缘";
            tv_status.setTextColor(Color.parseColor("#D12820"))
            helper.setVisibility(R.id.tv_cancel,View.VISIBLE);

        }  else if(model.getInt("status")==1){

            tv_status.text = "等待发货"
            tv_status.setTextColor(Color.parseColor("#F29423"))

        }else if(model.getInt("status")==2){

            tv_status.text = "等待收货";
            tv_status.setTextColor(Color.parseColor("#F29423"))
            helper.setVisibility(R.id.tv_pay,View.VISIBLE);


        }else if(model.getInt("status")==3){

            tv_status.text = "交易成功";
            helper.setVisibility(R.id.tv_more,View.VISIBLE);

            tv_status.setTextColor(Color.parseColor("#666666"))
            // A zero goodsEvaluateId shows the comment button and a zero userDynamicId shows the
            // dynamic button; a nonzero id keeps that button hidden.
            if (model.getInt("goodsEvaluateId")==0){
                helper.setVisibility(R.id.tv_comment,View.VISIBLE);
            }
            if (model.getInt("userDynamicId")==0){
                helper.setVisibility(R.id.tv_dynamic,View.VISIBLE);
            }

        }

        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_goods),model.getString("icon"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_unitPrice,model.getString("unitPrice"))
        helper.setText(R.id.tv_spec,model.getString("spec"))
        // Quantity gets an x prefix, so num 3 shows x3; unit and total prices come from unitPrice
        // and totalPrice as unformatted strings.
        helper.setText(R.id.tv_num,"x"+model.getString("num"))
        helper.setText(R.id.tv_totalAmount,model.getString("totalPrice"))

    }



}

/*
 * Binds address JSON objects to item_address rows, showing name, phone, the joined full address
 * and a default marker; clicks on the four registered child views go to the host's child-click
 * listener, which tells them apart by view id.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class AddressAdapter(recyclerView: RecyclerView?):BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_address) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_set_default);
        helper.setItemChildClickListener(R.id.iv_edit);
        helper.setItemChildClickListener(R.id.ll_delete);
        helper.setItemChildClickListener(R.id.ll_root);
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_nickName, model.getString("nickname"))
        helper.setText(R.id.tv_phone, model.getString("mobile"))
        // Province, city, area and street are joined with single spaces; any missing key makes
        // getString throw during binding.
        helper.setText(
            R.id.tv_address,
            model.getString("province")+" "+model.getString("city")+" "+model.getString("area")+" "+model.getString("address")
            )

        val iv_check = helper.getImageView(R.id.iv_check)

        // Every isDefault value other than 0 shows the selected image.
        if (model.getInt("isDefault") == 0){//不是默认地址
            iv_check.setImageResource(R.drawable.address_not);
        }else {
            iv_check.setImageResource(R.drawable.address_yes);

        }

    }
}

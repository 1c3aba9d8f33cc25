/*
 * Fills item_main rows from JSON objects: two images through ImageUtil, four text fields, and up
 * to two label chips inflated into a FlexboxLayout. The content text goes through getReplaceStr,
 * which uses countStr to bound its loop and blanks out every angle-bracket tag. The whole
 * itemLayout is the child click target.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class MainAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_main) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString throws if a key is absent, so each model must carry logoImg, title, content,
        // statusTitle, templeName, HeadImg and label.
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_image),model.getString("logoImg"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_content,getReplaceStr(model.getString("content")))
        helper.setText(R.id.tv_status,model.getString("statusTitle"))
        helper.setText(R.id.tv_templeName,model.getString("templeName"))
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_head),model.getString("HeadImg"))
        var flexboxLayout = helper.getView(R.id.flexboxLayout) as FlexboxLayout
        // Row views are recycled, so the chips from the previous binding are cleared first;
        // without this, labels would pile up.
        flexboxLayout!!.removeAllViews()
        if (model.getString("label") != ""){
            var label = model.getString("label").split(",")
            // More than two labels shows only the first two, so "a,b,c" gives a and b. Two or
            // fewer are all shown.
            if (label.size >2){
                var i = 0
                for (index in i..1) {
                    val view: View =LayoutInflater.from(mContext).inflate(R.layout.item_lable, null)
                    view.findViewById<TextView>(R.id.text_search_name).setText(label[index])
                    flexboxLayout.addView(view)
                }
            }else{
                for (lab in label){
                    val view: View =LayoutInflater.from(mContext).inflate(R.layout.item_lable, null)
                    view.findViewById<TextView>(R.id.text_search_name).setText(lab)
                    flexboxLayout.addView(view)
                }
            }
        }
    }


    // Replaces each "<...>" tag in the text with a space
    private fun getReplaceStr(str : String):String{
        // With no '<', countStr returns -1 and "0 until -1" is empty, so the text comes back
        // unchanged. For "<p>a</p>", count is 2: the first pass removes "<p>" and the second
        // removes "</p>", giving " a ".
        var count = countStr(str,'<')
        var str = str
        for (index in 0 until count) {
            var s =   str.indexOf("<")
            // The '>' search starts at the '<', so a '<' with no later '>' is left in the text.
            var e =   str.indexOf(">", s)
            if (s!=-1&&e!=-1){
                var startTag = str.substring(s,e+1)
                str = str.replace(startTag," ")
            }
        }
        return str
    }
    // Number of occurrences of key in str, or -1 if there are none
    fun countStr(str: String, key: Char): Int {
        var len = str!!.length
        var count = 0
        for (i in 0 until len) {
            if (str!![i] == key) {
                count++
            }
        }
        return if (count == 0) {
            -1
        } else {
            count
        }
    }
}

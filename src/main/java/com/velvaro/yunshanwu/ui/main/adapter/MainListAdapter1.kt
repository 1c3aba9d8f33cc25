/*
 * Same row binding as MainAdapter but for item_main_list1, showing up to three label chips. It
 * loads logo and head images, sets four texts, and strips angle-bracket tags from the content
 * through getReplaceStr and countStr. Every JSON key read must exist, because getString throws on
 * a missing key.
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

class MainListAdapter1(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_main_list1) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_image),model.getString("logoImg"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_content,getReplaceStr(model.getString("content")))
        helper.setText(R.id.tv_status,model.getString("statusTitle"))
        helper.setText(R.id.tv_templeName,model.getString("templeName"))
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_head),model.getString("HeadImg"))
        var flexboxLayout = helper.getView(R.id.flexboxLayout) as FlexboxLayout
        // Clears chips left from a recycled row before adding this model's labels.
        flexboxLayout!!.removeAllViews()
        if (model.getString("label") != ""){
            var label = model.getString("label").split(",")
            // More than three labels shows only the first three, so "a,b,c,d" shows a, b and c.
            // Three or fewer are all shown.
            if (label.size >3){
                var i = 0
                for (index in i..2) {
                    val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_lable, null)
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
        var count = countStr(str,'<')
        var str = str
        // Each pass removes the first tag and, through replace, every identical copy of it, so
        // later passes may find nothing. For "x<b>y<b>z", count is 2: the first pass gives "x y z"
        // and the second skips because indexOf returns -1.
        for (index in 0 until count) {
            var s =   str.indexOf("<")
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
        // An empty string skips the scan and returns -1, the same as text with no match.
        if (len>0){
            for (i in 0 until len) {
                if (str!![i] == key) {
                    count++
                }
            }
        }

        return if (count == 0) {
            -1
        } else {
            count
        }
    }
}

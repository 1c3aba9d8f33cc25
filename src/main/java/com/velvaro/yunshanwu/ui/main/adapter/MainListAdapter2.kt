/*
 * Binds a dynamic-post row. The comma-separated logoImg field becomes a three-column grid of
 * thumbnails in a nested ImageTempleAdapter, and tapping one opens BGAPhotoPreviewActivity on the
 * full image URLs. Texts, the head image and up to three label chips fill the rest, with tags
 * stripped from the content as in the other main adapters.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject
import java.io.File

class MainListAdapter2(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_main_dynamic) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        var logoImg = model.getString("logoImg")
        var imgPreviews = ArrayList<String>()
        var imgDetailPreviews = ArrayList<String>()
        // getString gives the text "null" for a JSON null, so both that and an empty string mean
        // the row has no pictures.
        if (logoImg != "" && logoImg != "null") {
            var img = logoImg.split(",")
            if (img.isNotEmpty()) {
                for (index in 0..img.size - 1) {
                    imgPreviews.add(img[index])
                    // The two lists stay index-aligned: raw paths feed the thumbnails, and
                    // Apps.imgIP-prefixed URLs feed the preview, so a grid position names the same
                    // picture in both.
                    imgDetailPreviews.add(Apps.imgIP + img[index])
                }
            }
        }
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_content, getReplaceStr(model.getString("content")))
        helper.setText(R.id.tv_status, model.getString("statusTitle"))
        helper.setText(R.id.tv_dianzan, model.getString("num"))
        helper.setText(R.id.tv_templeName, model.getString("templeName"))
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head), model.getString("HeadImg"))
        val recyclerview = helper.getView(R.id.recyclerImage) as RecyclerView
        //显示3列网格列表
        recyclerview.layoutManager = GridLayoutManager(mContext, 3)
        // A new grid adapter is made on every bind, replacing whatever the recycled view held.
        val adapter = ImageTempleAdapter(recyclerview)
        recyclerview.adapter = adapter
        recyclerview.itemAnimator = DefaultItemAnimator()
        // The listener captures this row's imgDetailPreviews, and position1 is the tapped index
        // inside the grid.
        adapter.setOnItemChildClickListener { parent, childView, position1 ->
            when {
                childView.id == R.id.iv_image -> {
                    var file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                    var photoPreview = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                            .saveImgDir(file)
                    // One picture opens the single-photo preview. Several open the list at the
                    // tapped index. With zero pictures the grid is empty, so no tap can arrive.
                    if (imgDetailPreviews.size == 1) {
                        photoPreview.previewPhoto(imgDetailPreviews[0])
                    } else if (imgDetailPreviews.size > 1) {
                        photoPreview.previewPhotos(imgDetailPreviews).currentPosition(position1)
                    }
                    // Starting an activity from mContext means that context must be able to launch
                    // activities.
                    mContext.startActivity(photoPreview.build())
                }
            }
        }
        // Setting the data fills the grid; imgPreviews is empty when logoImg held nothing.
        adapter.data = imgPreviews
        var flexboxLayout = helper.getView(R.id.flexboxLayout) as FlexboxLayout
        flexboxLayout!!.removeAllViews()
        if (model.getString("label") != ""){
            var label = model.getString("label").split(",")
            // More than three labels shows the first three; three or fewer are all shown.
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
        // Text without '<' gets count -1 and is returned as is. "<br/>hi" has count 1 and becomes
        // " hi".
        var count = countStr(str,'<')
        var str = str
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

/*
 * Binds each review, held as a JSONObject, to one item_comment row: avatar, nickname, optional
 * text, a star rating, and an optional strip of photos. The photos come from the comma-separated
 * "physicalImgs" field. That string builds two lists, a short thumbnail list for the nine-photo
 * layout and a full list for the preview screen. Tapping a thumbnail opens
 * SaveBGAPhotoPreviewActivity on the full list, and photos saved there go into a folder under the
 * album path.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.bga.BGASortableNinePhotoLayout1

import java.io.File

import org.json.JSONObject

class CommentGoodsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_comment) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
    /**
     * Rows are recycled, so every view whose visibility depends on the record is set explicitly on
     * each bind rather than left as the previous row had it.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        if((model.getString("avatar")) == "") {
            helper.getImageView(R.id.iv_head).setImageResource(R.drawable.default_head1)
        } else {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head), (model.getString("avatar")))
        }
        helper.setText(R.id.tv_nick_name, (model.getString("nickName")))
        helper.setText(R.id.tv_content, (model.getString("content")))
        // An empty review text hides the text view; any other text shows it again, undoing GONE
        // left by an earlier row.
        if (model.getString("content") == "") {
            helper.setVisibility(R.id.tv_content, View.GONE)
        } else {
            helper.setVisibility(R.id.tv_content, View.VISIBLE)
        }
        // All stars and the photo count are hidden first, so the grade branches below only need to
        // turn stars on.
        helper.setVisibility(R.id.iv_start1,View.GONE)
        helper.setVisibility(R.id.iv_start2,View.GONE)
        helper.setVisibility(R.id.iv_start3,View.GONE)
        helper.setVisibility(R.id.iv_start4,View.GONE)
        // tv_photo_num stays hidden for every record; nothing in this method shows it again.
        helper.setVisibility(R.id.tv_photo_num, View.GONE)
        helper.setVisibility(R.id.iv_start5,View.GONE)
        // A grade of N shows stars 1 through N. A grade outside 1 to 5, such as 0 or 6, matches no
        // branch and leaves every star hidden.
        if ((model.getInt("grade")) == 1) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
        } else if ((model.getInt("grade")) == 2) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
        } else if ((model.getInt("grade")) == 3) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
            helper.setVisibility(R.id.iv_start3,View.VISIBLE)
        } else if ((model.getInt("grade")) == 4) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
            helper.setVisibility(R.id.iv_start3,View.VISIBLE)
            helper.setVisibility(R.id.iv_start4,View.VISIBLE)
        } else if ((model.getInt("grade")) == 5) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
            helper.setVisibility(R.id.iv_start3,View.VISIBLE)
            helper.setVisibility(R.id.iv_start4,View.VISIBLE)
            helper.setVisibility(R.id.iv_start5,View.VISIBLE)
        }

        if ((model.getString("physicalImgs")) != "") {
            // Thumbnails show at most three images; the preview gets all of them
            val picArr = arrayListOf<String>()
            // For "a,b,c,d", picArr gets the first three entries and imgList gets all four, each
            // with Apps.imgIP in front. Kotlin's split keeps empty pieces, so "a," gives a second
            // entry that is just the prefix.
            if ((model.getString("physicalImgs")).contains(",")) {
                val imgs =(model.getString("physicalImgs")).split(",")
                if(imgs.size > 3) {
                    for (i in 0..2) {
                        picArr.add(Apps.imgIP + imgs[i])
                    }
                } else {
                    // With three or fewer pieces every piece becomes a thumbnail, so picArr and
                    // imgList end up the same.
                    for (i in 0..imgs.size - 1) {
                        picArr.add(Apps.imgIP + imgs[i])
                    }
                }
            } else {
                picArr.add(Apps.imgIP + (model.getString("physicalImgs")))
            }

            val imgList = arrayListOf<String>()
            if ((model.getString("physicalImgs")).contains(",")) {
                val imgs =(model.getString("physicalImgs")).split(",")
                for (i in 0..imgs.size - 1) {
                    imgList.add(Apps.imgIP + imgs[i])
                }
            } else {
                imgList.add(Apps.imgIP + (model.getString("physicalImgs")))
            }

            // The layout receives two lists: setData gets the thumbnails it draws, and setAllData
            // gets the complete list.
            val photoLayout =(helper.getView(R.id.main_photosl)) as BGASortableNinePhotoLayout1
            if (picArr.size == 0) {
                photoLayout.setVisibility(View.GONE)
            } else {
                photoLayout.setVisibility(View.VISIBLE)
                photoLayout.setData(picArr)
                photoLayout.setAllData(imgList)
                // Only a click on an existing photo does anything; add, delete and reorder
                // callbacks are left empty, so the strip acts as read-only here.
                photoLayout.setDelegate(object : BGASortableNinePhotoLayout1.Delegate {
                    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout1, view: View, position: Int, models: ArrayList<String>) {

                    }

                    // position indexes the thumbnails, but it is passed as currentPosition into
                    // the full list; this works because the first three entries of both lists are
                    // the same images.
                    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout1, view: View, position: Int, model: String, models: ArrayList<String>) {
                        // Photos saved from the preview go to a velvaro folder under the album path.
                        val file: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH+"/velvaro/")
                        val previewPhotoIntentBuilder =SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                            .saveImgDir(file)
                        // One image uses the single-photo preview; more than one passes the whole
                        // list and starts at the tapped index.
                        if (imgList.size == 1) {
                            previewPhotoIntentBuilder.previewPhoto(imgList[0])
                        } else if (imgList.size > 1) {
                            previewPhotoIntentBuilder.previewPhotos(imgList).currentPosition(position)
                        }
                        mContext.startActivity(previewPhotoIntentBuilder.build())
                    }

                    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout1, view: View, position: Int, model: String, models: ArrayList<String>) {

                    }

                    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout1, fromPosition: Int, toPosition: Int, models: ArrayList<String>) {

                    }
                })
            }
        } else {
            // With no photos the whole layout is hidden, so a recycled row does not keep showing a
            // previous review's images.
            helper.setVisibility(R.id.main_photosl, View.GONE)
        }
    }


}

/*
 * Pages through a mixed list of media records in a ViewPager. type 1 builds an image page that
 * opens a full-screen preview of all image items, and type 2 builds a video page with a thumbnail.
 * Pages are the inflated views themselves, which destroyItem removes and isViewFromObject matches
 * by identity.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.weight.CustomGsyVideo

import java.io.File

import org.json.JSONException
import org.json.JSONObject

class ImageVideoPagerAdapter(private val context: Context, private val items: List<JSONObject>) : PagerAdapter() {
    /**
     * A new main-thread handler is created each time a video page is instantiated, replacing the
     * previous one.
     */
    var handler: Handler? = null
    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        var view: View? = null
        try {
            if (item.getInt("type") == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.view_img, container, false)
                val imageView = view.findViewById<ImageView>(R.id.iv_image)
                ImageUtil.getInstance().loadImage(context, imageView, item.getString("imgUrl"))
                imageView.setOnClickListener {
                    // Only image items go into this list, each as a full URL, so its indices
                    // differ from pager positions: items [video, imgA, imgB] give [A, B], and
                    // tapping B gives curr 1.
                    val photoList: ArrayList<String> = ArrayList()
                    for (i in items.indices) {
                        if (items[i].getInt("type") == 1) {
                            photoList.add(Apps.imgIP + items[i].getString("imgUrl"))
                        }
                    }
                    // A later duplicate URL overrides an earlier match, so curr ends on the last
                    // match.
                    var curr = 0
                    for (i in photoList.indices) {
                        if (photoList[i] == Apps.imgIP + item.getString("imgUrl")) {
                            curr = i
                        }
                    }
                    val saveImgDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                    val intent = SaveBGAPhotoPreviewActivity.IntentBuilder(context)
                            .saveImgDir(saveImgDir)
                    // The list holds at least the tapped image, so one of these branches always
                    // runs.
                    if (photoList.size == 1) {
                        intent.previewPhoto(photoList[0])
                    } else if (photoList.size > 1) {
                        intent.previewPhotos(photoList).currentPosition(curr)
                    }
                    context.startActivity(intent.build())
                }
            } else if (item.getInt("type") == 2) {
                handler = Handler(Looper.getMainLooper())
                view = LayoutInflater.from(context).inflate(R.layout.view_video, container, false)
                val videoUrl = Apps.imgIP + item.getString("imgUrl")
                val customGsyVideo = view.findViewById<CustomGsyVideo>(R.id.gsyVideo)
                customGsyVideo.setUp(videoUrl, true, "")
                val imageView = ImageView(context)
                // Stripping the prefix hands loadImage the same relative path an image page would
                // pass, so the thumbnail is loaded from the video's own path.
                ImageUtil.getInstance().loadImage(context, imageView, videoUrl.replace(Apps.imgIP,""))
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                customGsyVideo.setThumbImageView(imageView)
                // The play position is the pager index, which ties the player to this page.
                customGsyVideo.setPlayPosition(position)
                val startButton = customGsyVideo.startButton
                startButton.visibility = View.VISIBLE
            }
            container.addView(view)
        } catch (e: JSONException) {
            // JSONException from a missing type or imgUrl key is rethrown unchecked, so a
            // malformed record crashes the page build.
            throw RuntimeException(e)
        }
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}

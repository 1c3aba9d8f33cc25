/*
 * Handles the reply to one image upload for the post: a code-200 reply adds the returned URL to
 * the fragment's imgList1 and comma-joined dynamicImgs. When the count of uploaded images reaches
 * the adapter's image count, upInfoAction runs. One instance is made per image, with index
 * pointing into imgUrl. The uploaded flag lets onRequestFinish drop the loading dialog and
 * re-enable tv_send only when this image did not succeed.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.widget.TextView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.utils.SimpleUtils
import org.json.JSONObject

//图片上传
internal class PostImageSuccessCallback(
    private val fragment: AddDynamicFragment,
    private val imgUrl: ArrayList<String>,
    private val index: Int
) : IRequestCallback {
    private var uploaded = false

    override fun onRequestFinish() {
        // A failed upload (only toasted by ProActNoShou) never reaches the completion count, so
        // the loading dialog goes and the send button comes back for another try.
        if (!uploaded) {
            fragment.hideLoadings()
            (fragment.activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
        }
    }

    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
        // Only code 200 records the image.
        if (resObj!!.optInt("code") == 200) {
            uploaded = true
            fragment.imgList1.add(
                Photo(
                    "",
                    null,
                    resObj.optJSONArray("data")!!.getString(0),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    ""
                )
            )
            // URLs are joined with commas and no leading comma, e.g. "a" then "a,b".
            if (fragment.dynamicImgs == "") {
                fragment.dynamicImgs = resObj.optJSONArray("data")!!.getString(0)
            } else {
                fragment.dynamicImgs =
                    fragment.dynamicImgs + "," + resObj.optJSONArray("data")!!.getString(0)
            }
            // A trailing empty entry is not counted, so [x, y, ""] waits for 2 uploads and [x, y,
            // z] for 3.
            if (fragment.mAdapterImg!!.data[fragment.mAdapterImg!!.data.size - 1] == "") {
                if (fragment.imgList1.size == fragment.mAdapterImg!!.data.size - 1) {
                    fragment.upInfoAction()
                }
            } else {
                if (fragment.imgList1.size == fragment.mAdapterImg!!.data.size) {
                    fragment.upInfoAction()
                }
            }
            // Files under the app's cache path are removed once uploaded; other paths are kept.
            if (imgUrl[index].contains("com.velvaro.yunshanwu/cache")) {
                SimpleUtils.deleteFile(imgUrl[index])
            }
        }
    }

    override fun onRequestError(resObj: JSONObject?) {}
}

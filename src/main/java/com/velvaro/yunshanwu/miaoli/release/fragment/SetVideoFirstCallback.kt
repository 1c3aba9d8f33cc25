/*
 * Handles the upload of a video's first-frame image: on code 200 it deletes a cached frame file
 * and rebuilds the fragment's dynamicVodParam with the video size, the returned image URL and the
 * length.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.utils.SimpleUtils
import org.json.JSONObject

//图片上传
internal class SetVideoFirstCallback(
    private val firstPath: String, private val fragment: AddDynamicFragment
) : IRequestCallback {
    // The upload helper passes only code 200 to onRequestSuccess and never calls onRequestError;
    // every failure is toasted there and ends here.
    override fun onRequestFinish() {
        fragment.hideLoadings()
    }
    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
        // Any other code leaves dynamicVodParam as it was.
        if (resObj!!.optInt("code") == 200) {
            // Only frames under the app's cache path are deleted; other paths stay.
            if (firstPath.contains("com.velvaro.yunshanwu/cache")) {
                SimpleUtils.deleteFile(firstPath)
            }
            val imgWDP: Int
            var t: Int
            if (fragment.videoWidth > fragment.videoHeight) {
                t = Apps.pingmuWidth - fragment.activity!!.resources.getDimension(R.dimen.qb_px_80)
                    .toInt()
                t = fragment.videoHeight * t / fragment.videoWidth
                imgWDP = t
            } else {
                t = fragment.activity!!.resources.getDimension(R.dimen.qb_px_640).toInt()
                t = fragment.videoWidth * t / fragment.videoHeight
                imgWDP = t
            }
            // A fresh object replaces any earlier parameters, so a second upload leaves no stale
            // keys.
            fragment.dynamicVodParam = JSONObject()
            fragment.dynamicVodParam.put("videoW", fragment.videoWidth)
            fragment.dynamicVodParam.put("videoH", fragment.videoHeight)
            fragment.dynamicVodParam.put("img", resObj.optJSONArray("data")!!.getString(0))
            fragment.dynamicVodParam.put(
                "videoTotalTime", fragment.duration / 1000
            )
            // onRequestFinish also hides the loadings, so a success hides them twice.
            fragment.hideLoadings()
        }
    }

    override fun onRequestError(resObj: JSONObject?) {}
}

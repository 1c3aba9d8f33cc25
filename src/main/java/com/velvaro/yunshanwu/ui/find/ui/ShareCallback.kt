/*
 * Ignores every request result, because success, error and finish are all left empty.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.velvaro.yunshanwu.pro.IRequestCallback
import org.json.JSONObject

class ShareCallback : IRequestCallback {
    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
    }

    override fun onRequestError(resObj: JSONObject?) {
    }

    override fun onRequestFinish() {
    }
}

/*
 * Implements IRequestCallback with empty methods, so the finish, success and error results of a
 * request are all ignored.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.velvaro.yunshanwu.pro.IRequestCallback
import org.json.JSONObject

class ShareRequestCallback : IRequestCallback {
    override fun onRequestFinish() {
    }

    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
    }

    override fun onRequestError(resObj: JSONObject?) {
    }

}

/*
 * Request callback with empty success, error and finish handlers, so any request given this
 * callback has its response discarded.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.velvaro.yunshanwu.pro.IRequestCallback

import org.json.JSONObject

class StopPageRequestCallback : IRequestCallback {

    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
    }

    override fun onRequestError(resObj: JSONObject?) {

    }

    override fun onRequestFinish() {

    }
}

/*
 * Request callback with empty error, success and finish handlers; any response it receives is
 * dropped.
 */
package com.velvaro.yunshanwu.ui.main.ui

import com.velvaro.yunshanwu.pro.IRequestCallback
import org.json.JSONObject

class StopPageNumYunCallback : IRequestCallback {

    override fun onRequestError(resObj: JSONObject?) {}

    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}

    override fun onRequestFinish() {}
}

/*
 * Request callback whose success, error and finish handlers are all empty, so a request using it
 * discards both its result and its errors.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import com.velvaro.yunshanwu.pro.IRequestCallback
import org.json.JSONObject

class StopPageNumCallback : IRequestCallback {
    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

    }

    override fun onRequestError(resObj: JSONObject?) {

    }

    override fun onRequestFinish() {

    }
}

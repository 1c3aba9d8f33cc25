/*
 * Implements IRequestCallback with empty bodies, so a request using it runs with no reaction to
 * success, error or finish.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.velvaro.yunshanwu.pro.IRequestCallback
import org.json.JSONObject

class StopPageNumCallback : IRequestCallback {
    override fun onRequestFinish() {

    }

    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
    }

    override fun onRequestError(resObj: JSONObject?) {

    }

}

/*
 * Request callback whose finish, success and error handlers all do nothing.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import com.velvaro.yunshanwu.pro.IRequestCallback
import org.json.JSONObject

internal class StopPageNumCallback : IRequestCallback {
    override fun onRequestFinish() {}
    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

    }

    override fun onRequestError(resObj: JSONObject?) {}
}

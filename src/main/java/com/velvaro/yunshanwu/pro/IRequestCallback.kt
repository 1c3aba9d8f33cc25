/*
 * Listener for a request's outcome: success with a message and a JSON body, an error with JSON,
 * and a finish notice.
 */
package com.velvaro.yunshanwu.pro

import org.json.JSONException
import org.json.JSONObject

interface IRequestCallback : IProCallback {
    @Throws(JSONException::class)
    fun onRequestSuccess(msg: String?, resObj: JSONObject?)
    fun onRequestError(resObj: JSONObject?)
    fun onRequestFinish()
}

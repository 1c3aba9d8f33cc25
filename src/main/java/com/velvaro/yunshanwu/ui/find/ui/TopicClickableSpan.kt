/*
 * Clickable text span for one topic tag: on click it reads entry i of topicList and opens
 * TalkListAct with the tag's id, its tagName as title, and useNum passed as extras.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velvaro.yunshanwu.weight.MyClickableSpan
import org.json.JSONArray
import org.json.JSONException

class TopicClickableSpan(
    private val topicList: JSONArray,
    private val i: Int,
    private val activity: FindDetailImageAct
) : MyClickableSpan() {

    override fun onClick(widget: View) {
        try {
            val id = topicList.getJSONObject(i).getInt("id")
            val title = topicList.getJSONObject(i).getString("tagName")
            val useNum = topicList.getJSONObject(i).getString("useNum")
            val bundle = Bundle().apply {
                putInt("id", id)
                putString("title", title)
                putString("useNum", useNum)
            }
            val intent = Intent(activity, TalkListAct::class.java).apply {
                putExtras(bundle)
            }
            activity.startActivity(intent)
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }
}

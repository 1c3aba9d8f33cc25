/*
 * Runs a tap counter for chanting: each accepted tap on the wooden-fish image plays a sound,
 * raises the on-screen count and floats the chant title upward. The detail request keyed by japaId
 * supplies the chant's stored total and verse text, and saving posts that total plus this
 * session's taps. Leaving with unsaved taps either saves directly or goes through a
 * dedication-text dialog, and the screen closes after a successful save. Switching chants saves
 * first when taps exist, then adopts the new id, while begin and end browse requests bracket each
 * visible period and each chant.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.BackDialog
import com.velvaro.yunshanwu.utils.dialog.CiSongDialog
import com.velvaro.yunshanwu.utils.dialog.JapaTipsDialog
import kotlinx.android.synthetic.main.act_japa_detail.*
import org.json.JSONObject

class JapaDetailAct : ProAct(){


    //木鱼
    var player: MediaPlayer? = null

    //用户唱诵总次数
    var totalNum = 0

    //唱诵经名
    var cisongTitle: String = ""

    //本次唱诵次数
    var thisNum = 0

    //是否回向
    var isBack = false

    //提示dialog
    var tipsDialog: BackDialog? = null

    //唱诵经文
    var verseDes = ""

    //唱诵切换dialog
    var ciSongDialog: CiSongDialog? = null

    //记录id
    var japaId = 0

    /**
     * Taps accepted since the last save or chant switch; it is added to totalNum when saving and
     * shown in tv_number.
     */
    var clickNum = 0

    var isFinish = false

    /**
     * Time of the last accepted tap in epoch milliseconds; it starts at zero, so the first tap
     * always passes the debounce.
     */
    private var lastClickTime: Long = 0

    private val MIN_DELAY_TIME = 500 // 设置 0.5 秒内不允许重复点击

    /**
     * Sent as pageNo with every browse-begin request.
     */
    var pageNo = "0402"

    /**
     * Server id of the open browse record; empty means none is open, which lets onResume and
     * stopPageNum skip duplicate begin and end calls.
     */
    var pageID = ""

    override fun getLayoutId(): Int {
        return R.layout.act_japa_detail
    }

    override fun initView() {
        // The id extra picks the chant; its detail fills the fields asynchronously, so taps before
        // the reply float an empty title.
        japaId = getId()
        loadDetailAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadDetailAction()
        }
        iv_muyu.setOnClickListener {
            // Rejected taps change nothing: no count, sound or animation.
            if (!isFastClick()) {
                clickNum++
                tv_number.text = clickNum.toString()
                player!!.start()
                // The animator also increments thisNum, so clickNum and thisNum rise together on
                // each accepted tap.
                ObjectfeiruAnimator()
            }
        }
        iv_save.setOnClickListener {
            // thisNum, not clickNum, decides whether there is anything to save.
            if (thisNum == 0) {
                showToast("当前无可保存的记录")
            } else {
                isFinish = false
                // The save goes through the dedication dialog, whose confirm saves with newId 0
                // and so closes the screen after success.
                loadBack()
            }
        }

        tv_change_sheng.setOnClickListener {

            if (ciSongDialog == null) {
                ciSongDialog = CiSongDialog(this, object : CiSongDialog.OnClick {
                    override fun click(view: View?, id: Int) {
                        if (view!!.id == com.tencent.qcloud.tuikit.tuiconversation.R.id.tv_title) {
                            // With no taps there is nothing to save: the id is switched directly,
                            // the old chant's browse record is closed and one is opened for the
                            // new chant.
                            if (clickNum == 0) {
                                japaId = id
                                clickNum = 0
                                tv_number.text = clickNum.toString()
                                stopPageNum()
                                startPageNum()
                                loadDetailAction()
                            } else {
                                isFinish = false
                                isBack = false
                                // id becomes the new japaId only after the save succeeds. On
                                // failure the current chant and counts stay as they are.
                                saveRecord(id)
                            }
                        }
                    }
                })
                ciSongDialog!!.show()
                ciSongDialog!!.setId(token)
            } else {
                ciSongDialog!!.show()
            }
        }

        image_back.setOnClickListener {
            showDialog()
        }
    }

    override fun initData() {
        // One player is created here and reused for every tap until onDestroy releases it.
        player = MediaPlayer.create(this, R.raw.muyu1)
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }

    override fun onResume() {
        super.onResume()
        // A browse record is opened on resume unless one is still open and closed on every stop,
        // so each visible period is counted once.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        // Closes the browse record whenever the screen is hidden; onResume opens a new one.
        stopPageNum()
    }


    /**
     * Back presses show the same prompt as the back image; the method returns false for every key
     * without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog()
        }
        return false
    }

    fun showDialog() {
        // With no taps this session the screen closes without prompting.
        if (thisNum == 0) {
            finish()
        } else {
            isFinish = true
            val dialog = JapaTipsDialog(getContexts(), object : JapaTipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_confirm) {
                        // Confirm leads to the dedication flow; cancel saves without dedication
                        // and closes.
                        loadBack()
                    } else if (view.id == com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel) {
                        isBack = false
                        saveRecord(0)
                    }
                }
            })
            dialog.show()
            // The prompt shows clickNum, the count that will be added to the stored total.
            dialog.setNum(clickNum.toString())
        }
    }

    fun getId(): Int {
        val bun = intent.extras!!
        return bun.getInt("id")
    }

    /**
     * Only a reply with code 200 updates totalNum, verseDes and cisongTitle; any other reply or an
     * error leaves the previous values in place.
     */
    fun loadDetailAction() {
        val params = HttpParams()
        params.put("id",japaId)
        onGetRequestAction(HttpUrls.JAPA_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val obj = resObj.optJSONObject("data")
                    totalNum = obj!!.getInt("num")
                    verseDes = obj.getString("verseDes")
                    cisongTitle = obj.getString("knwlmName")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Posts the new running total with the current verseDes; for example, totalNum 100 and
     * clickNum 8 send num 108. A newId of 0 means save and close; any other value is the chant to
     * switch to after success, which resets both counts, moves the browse record and reloads the
     * detail. Nothing changes unless the reply code is 200.
     */
    fun saveRecord(newId: Int) {
        val map = HashMap<String, Any>()
        map["id"] = japaId
        map["num"] = clickNum + totalNum
        map["verseDes"] = verseDes
        onPostRequest2JsonAction(HttpUrls.JAPA_SAVE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (newId != 0) {
                        if (isBack) {
                            showToast("保存记录回向成功")
                        } else {
                            showToast("记录已保存")
                        }
                        japaId = newId
                        stopPageNum()
                        startPageNum()
                        thisNum = 0
                        clickNum = 0
                        tv_number.text = clickNum.toString()
                        loadDetailAction()
                    } else {
                        if (isBack) {
                            showToast("保存记录回向成功")
                        } else {
                            showToast("记录已保存")
                        }
                        thisNum = 0
                        finish()
                    }

                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Fetches dedication text into verseDes, replacing the detail's verse, so the next save sends
     * it. BackDialog is built once and reused; confirm sets isBack and saves with newId 0, while
     * tv_cancel_pay requests the text again and reshows the dialog with the new text.
     */
    fun loadBack() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.JAPA_BACK_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    verseDes = resObj.optString("data")
                    if (tipsDialog == null) {
                        tipsDialog = BackDialog(this@JapaDetailAct, object : BackDialog.OnClick {
                            override fun click(view: View) {
                                if (view!!.id == R.id.tv_confirm) {
                                    isBack = true
                                    saveRecord(0)
                                } else if (view.id == R.id.tv_cancel_pay) {
                                    loadBack()
                                }
                            }
                        })
                        tipsDialog!!.show()
                        tipsDialog!!.setTipsTitle(verseDes)
                    } else {
                        tipsDialog!!.show()
                        tipsDialog!!.setTipsTitle(verseDes)
                    }

                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Each accepted tap inflates a fresh copy of item_japa_sheng into hotSearch and animates only
     * its title. Over 1200 ms, all at once, the title rises 150 px, fades from opaque to clear and
     * shrinks its text size from 22 to 10.
     */
    private fun ObjectfeiruAnimator() {
        thisNum++
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_japa_sheng, null,)
        view.findViewById<TextView>(R.id.tv_title).text = cisongTitle

        val animY = ObjectAnimator.ofFloat(
            view.findViewById<TextView>(R.id.tv_title),
            "translationY",
            0f,
            -150f
        )
        val animAlpha = ObjectAnimator.ofFloat(
            view.findViewById<TextView>(R.id.tv_title),
            "alpha",
            1f,
            0f
        )
        val animTextSize = ObjectAnimator.ofFloat(
            view.findViewById<TextView>(R.id.tv_title),
            "textSize",
            22f,
            10f
        )
        animY.duration = 1200
        animAlpha.duration = 1200
        animTextSize.duration = 1200
        //这一步可以实现一边移动一边消失的效果
        val set = AnimatorSet()
        set.playTogether(animTextSize, animY, animAlpha)
        set.start()
        findViewById<FrameLayout>(R.id.hotSearch).addView(view)
    }

    /**
     * Returns true for a tap within MIN_DELAY_TIME of the last accepted tap, and only accepted
     * taps move lastClickTime. For example, after a tap accepted at 1000, a tap at 1300 is
     * rejected and one at 1500 is accepted, because the window is still measured from 1000.
     */
    fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        var isFast = true
        if (currentTime - lastClickTime >= MIN_DELAY_TIME) {
            lastClickTime = currentTime
            isFast = false
        }
        return isFast
    }

    /**
     * Opens a browse record for the current japaId; pageID is set only when a reply with code 200
     * arrives, so a stop before that sends nothing.
     */
    fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("pageId", japaId)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    fun stopPageNum() {
        if (pageID == "") {
        } else {
            val params = HttpParams()
            params.put("id", pageID)
            // Cleared before the request goes out, so an immediate second stop does not end the
            // same record again.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }

            })
        }
    }
}

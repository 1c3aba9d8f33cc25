/*
 * Counts strikes on a tappable image, playing a sound, showing a rising label and updating the
 * on-screen total for each one. Strikes come from taps in manual mode (type 1) or from a
 * TimingThread that calls onLoading in auto mode (type 2). clickNum is the running total, stored
 * per user through OperationMuyu, while thisNum counts strikes since the screen opened or since
 * the last reset or save. Leaving or saving with strikes pending goes through dialogs, add() and
 * saveRecord(), which closes the screen once the server answers 200. A browse record is opened on
 * resume and closed on stop.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.db.OperationMuyu
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.BackDialog
import com.velvaro.yunshanwu.utils.dialog.CiSongDialog
import com.velvaro.yunshanwu.utils.dialog.JapaTipsDialog
import com.velvaro.yunshanwu.utils.dialog.SettingMuyuDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import org.json.JSONObject

class MuyuAct : ProAct() , TimingThread.ITimingThreadListener {

    /**
     * Created lazily by onStartLoading and then reused; it is stopped in several places but never
     * set back to null, so later starts reuse the same instance.
     */
    var timingThread: TimingThread? = null
    var player: MediaPlayer? = null
    /**
     * Auto mode only: true while the timer is paused. Several handlers flip it with !isStop rather
     * than setting it, so its meaning depends on the order of those calls.
     */
    var isStop  = false
    var clickNum = 0 //记录点击数
    /**
     * Raised in ObjectfeiruAnimator, so every strike counts, whether tapped or timed. Zero means
     * there is nothing to save, and showDialog then exits without asking.
     */
    var thisNum = 0
    var type = 0//1手动敲击、2自动敲击
    var isFinish = false
    /**
     * Set once any stored record matches userUid and never cleared here, so every later write goes
     * through dataUpdate.
     */
    var isInster = false
    var totalNum = 0
    /**
     * True only when saving was confirmed from BackDialog. It picks the toast text in add() and
     * stops the dismiss listener from restarting the timer.
     */
    var isBack = false
    /**
     * Time of the last tap accepted by isFastClick; the first tap is always accepted because this
     * starts at 0.
     */
    private var lastClickTime: Long = 0
    var list: ArrayList<JSONObject> = arrayListOf()
    var ciSongDialog: CiSongDialog? = null
    var cisongTitle = "功德"
    private val MIN_DELAY_TIME = 500
    var verseDes = ""
    var tipsDialog: BackDialog? = null
    var operation = OperationMuyu()
    /**
     * Id returned by the browse-begin request; an empty value means no record is open.
     */
    var pageNo = "0403"
    var pageID = ""

    override fun getLayoutId(): Int {
        return R.layout.act_muyu
    }

    /**
     * If several stored records match userUid, the last one wins. A non-numeric "number" value
     * makes parseInt throw.
     */
    override fun initView() {
        // 在 OperationMuyu 类中读取所有记录
        list = operation.dataQuery(this)

        // 遍历列表，取出当前用户的记录
        for (record in list) {
            if (record.getString("uid") == userUid){
                clickNum = Integer.parseInt(record.getString("number"))
                cisongTitle = record.getString("content")
                findViewById<TextView>(R.id.tv_number).text = clickNum.toString()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // stopPageNum clears pageID, so every resume that follows a stop opens a new browse
        // record.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()

        stopPageNum()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_muyu).setOnClickListener {
            setImage()
            // In auto mode a tap toggles pause. For example, with the timer running, one tap stops
            // it; a second tap counts one strike at once and restarts the timer.
            if (type == 2){
                isStop = !isStop
                if (isStop){
                    timingThread!!.stopThread()
                    showToast("已暂停，敲击木鱼继续")
                }else{
                    clickNum++
                    findViewById<TextView>(R.id.tv_number).text = clickNum.toString()
                    player!!.start()
                    ObjectfeiruAnimator()
                    onStartLoading()
                }
            }else{
                // In manual mode a tap closer than 500 ms to the last accepted one is dropped, but
                // setImage still flashes the image.
                if (!isFastClick()){
                    clickNum++
                    findViewById<TextView>(R.id.tv_number).text = clickNum.toString()
                    player!!.start()
                    ObjectfeiruAnimator()
                }
            }
        }

        findViewById<ImageView>(R.id.iv_save).setOnClickListener {
            if (thisNum == 0){
                showToast("当前无可保存的记录")
                return@setOnClickListener
            }
            // Marking the timer as paused here lets loadBack's dismiss listener or onRequestFinish
            // flip isStop back and restart it.
            if (timingThread != null){
                isStop = !isStop
                timingThread!!.stopThread()
            }
            isFinish = false
            loadBack()
        }

        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            showDialog()
        }

        // Switching to manual mode marks the timer as paused, and refreshView(1) stops it.
        findViewById<RelativeLayout>(R.id.rl_hands).setOnClickListener {
            isStop = true
            refreshView(1)
        }

        findViewById<RelativeLayout>(R.id.rl_intellect).setOnClickListener {
            // Allowed only from manual mode, so a second tap on the auto tab cannot add a strike
            // and restart the timer.
            if (type == 1){
                refreshView(2)
            }
        }

        findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            // Confirming stores the new label text, which appears on each rising label, and writes
            // the current count with it. The write is an update if the user already has a record
            // and an insert otherwise.
            var dialog = SettingMuyuDialog(this@MuyuAct,object : SettingMuyuDialog.OnClick{
                override fun click(view: View, content: String) {
                    if (view.id == R.id.tv_send){
                        cisongTitle = content
                        for (record in operation.dataQuery(this@MuyuAct)) {
                            if (record.getString("uid") == userUid) isInster = true
                        }
                        if (isInster == true){
                            var isTrue = operation.dataUpdate(this@MuyuAct,clickNum.toString(),userUid,cisongTitle)
                            if(isTrue) {
                                showToast("设置成功")
                            }
                        }else{
                            var isTrue = operation.dataAdd(this@MuyuAct, clickNum.toString(), userUid, cisongTitle)
                            if(isTrue) {
                                showToast("设置成功")
                            }
                        }
                    }
                }

            })
            dialog.show()
            dialog.setContent(cisongTitle)
        }

        // After confirmation, both counters go to zero and again() writes the zero count to
        // storage.
        findViewById<TextView>(R.id.tv_again).setOnClickListener {
            var tipsDialog = TipsDialog(this@MuyuAct,object : TipsDialog.OnClick{
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_confirm){
                        if (timingThread != null){
                            timingThread!!.stopThread()
                        }
                        thisNum = 0
                        clickNum = 0
                        findViewById<TextView>(R.id.tv_number).text = clickNum.toString()
                        again()
                    }
                }
            })
            tipsDialog.show()
            tipsDialog.setTipsTitle("提示")
            tipsDialog.setTips("确认清零已敲木鱼数？")
            tipsDialog.setConfirmText("确认")
        }

    }

    /**
     * The back key shows the same exit prompt as the back button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                showDialog()
            }
        }
        return false
    }

    /**
     * Shows the pressed drawable for 100 ms, then restores the normal one through the handler.
     */
    fun setImage(){
        findViewById<ImageView>(R.id.iv_muyu).setImageResource(R.drawable.muyu_icon2)
        handler.postDelayed({
            findViewById<ImageView>(R.id.iv_muyu).setImageResource(R.drawable.muyu_icon)
        },100)
    }

    /**
     * With no strikes this session, it stops the timer and the player and closes at once.
     * Otherwise it pauses auto mode and asks. Confirm goes to loadBack, which shows the text
     * dialog; cancel saves straight away with isBack false.
     */
    fun showDialog(){
        if (thisNum == 0){
            if (timingThread != null){
                timingThread!!.stopThread()
            }
            player!!.stop()
            player!!.release()
            finish()
            return
        }
        if (type == 2){
            isStop = !isStop
            // The timer is stopped only when the flip leaves isStop true; if it was already
            // paused, the flip clears the flag and nothing is stopped.
            if (isStop){
                timingThread!!.stopThread()
            }
        }
        isFinish = true
        var tipsDialog = JapaTipsDialog(getContexts(),object : JapaTipsDialog.OnClick{
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm){
                    loadBack()
                }else if (view.id == R.id.tv_cancel){
                    isBack = false
                    add()
                }
            }

        })
        tipsDialog.show()
        tipsDialog.setTips(clickNum.toString())
    }

    /**
     * Both tab markers are first reset to the unselected colour, then only the chosen tab is
     * highlighted. Any t other than 1 enters auto mode, counts one strike at once and starts the
     * timer.
     */
    fun refreshView(t : Int){
        type = t
        findViewById<ImageView>(R.id.iv_hands).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_hands).setTextColor(Color.parseColor("#B16F64"))
        findViewById<ImageView>(R.id.iv_intellect).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_intellect).setTextColor(Color.parseColor("#B16F64"))
        if (t == 1){
            findViewById<ImageView>(R.id.iv_hands).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hands).setTextColor(Color.parseColor("#AC4B3B"))
            if (timingThread != null){
                timingThread!!.stopThread()
            }
        }else{
            setImage()
            isStop = false
            findViewById<ImageView>(R.id.iv_intellect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_intellect).setTextColor(Color.parseColor("#AC4B3B"))
            clickNum++
            findViewById<TextView>(R.id.tv_number).text = clickNum.toString()
            player!!.start()
            ObjectfeiruAnimator()
            onStartLoading()
        }
    }

    override fun initData() {
        player = MediaPlayer.create(this, R.raw.muyu1)

        // Opens in manual mode; every strike path calls player!!, so the player must be created
        // first.
        refreshView(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        timingThread?.stopThread()
        player?.release()
        player = null
    }

    /**
     * Each strike inflates a new label showing cisongTitle and adds it to hotSearch. Over 1200 ms
     * the label rises 150 px, fades from 1 to 0 alpha and shrinks its text from 20 to 10, all
     * together.
     */
    private fun ObjectfeiruAnimator() {
        thisNum++
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_japa_sheng, null)
        v.findViewById<TextView>(R.id.tv_title).text = cisongTitle
        val fadeOut =
            ObjectAnimator.ofFloat(v.findViewById<TextView>(R.id.tv_title), "translationY", 0.0f, -150.0f)
        val fadeOut2 =
            ObjectAnimator.ofFloat(v.findViewById<TextView>(R.id.tv_title), "alpha", 1.0f, 0.0f)
        val fadeOut3 =
            ObjectAnimator.ofFloat(v.findViewById<TextView>(R.id.tv_title), "textSize", 20f, 10f)
        fadeOut.setDuration(1200)
        fadeOut2.setDuration(1200)
        fadeOut3.setDuration(1200)
        val mAnimatorSet = AnimatorSet()
        mAnimatorSet.playTogether(fadeOut3, fadeOut, fadeOut2)
        mAnimatorSet.start()
        findViewById<FrameLayout>(R.id.hotSearch).addView(v)
    }

    /**
     * Returns false and records the time only when at least 500 ms have passed since the last
     * accepted tap. For example, with an accepted tap at 1000, a tap at 1300 (300 ms later)
     * returns true and leaves the time alone. A tap at 1500 returns false and moves lastClickTime
     * to 1500.
     */
    fun isFastClick(): Boolean {
        val currentClickTime = System.currentTimeMillis()
        var flag = true
        val elapsedTime = currentClickTime - lastClickTime
        if (elapsedTime >= MIN_DELAY_TIME) {
            flag = false
            lastClickTime = currentClickTime
        }

        return flag
    }

    /**
     * Builds a single TimingThread with a 1000 ms delay and this activity as its listener, then
     * starts it on every call, including restarts after a pause.
     */
    private fun onStartLoading() {
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        timingThread!!.startThread()
    }

    /**
     * The timer callback does the same steps as a manual strike.
     */
    override fun onLoading() {
        setImage()
        clickNum++
        findViewById<TextView>(R.id.tv_number).text = clickNum.toString()
        player!!.start()
        ObjectfeiruAnimator()
    }

    /**
     * Requests a text from JAPA_BACK_URL and shows it in one BackDialog that is reused across
     * calls. Confirm saves with isBack true; the tv_cancel_pay button requests a fresh text.
     */
    fun loadBack(){
        var params = HttpParams()
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.JAPA_BACK_URL,params,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                when (resObj!!.optInt("code")){
                    200 -> {
                        loaded = true
                        verseDes = resObj.optString("data")
                        if (tipsDialog == null){
                            tipsDialog = BackDialog(this@MuyuAct,object : BackDialog.OnClick{
                                override fun click(view: View) {
                                    if (view.id == R.id.tv_confirm){
                                        isBack = true
                                        add()
                                    }else if (view.id == R.id.tv_cancel_pay){
                                        loadBack()
                                    }
                                }

                            })
                            tipsDialog!!.show()
                            tipsDialog!!.setTipsTitle(verseDes)
                        }else{
                            tipsDialog!!.show()
                            tipsDialog!!.setTipsTitle(verseDes)
                        }
                        if (type == 2){
                            // The listener is set again on each successful load. When the dialog
                            // closes without saving, it unpauses the timer and restarts it.
                            tipsDialog!!.setOnDismissListener {
                                if (isBack == false){
                                    isStop = !isStop
                                    onStartLoading()
                                }
                            }
                        }

                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded){
                    // When no text arrived, the paused auto timer is resumed, unless a dialog
                    // still on screen will do that when it closes.
                    if (type == 2 && isStop && tipsDialog?.isShowing != true){
                        isStop = !isStop
                        onStartLoading()
                    }
                }
            }

        })
    }

    /**
     * Writes the current count, which is zero after a reset, under userUid, as an update if a
     * record exists and an insert otherwise.
     */
    fun again(){
        list = operation.dataQuery(this)
        for (record in list) {
            if (record.getString("uid") == userUid){
                isInster = true
            }
        }

        if (isInster == true){
            var isTrue = operation.dataUpdate(this,clickNum.toString(),userUid,cisongTitle)
            if(isTrue) {
                showToast("重置成功")
            }
        }else{
            var isTrue = operation.dataAdd(this, clickNum.toString(), userUid, cisongTitle)
            if(isTrue) {
                showToast("重置成功")
            }
        }
    }

    /**
     * Saves clickNum and the label locally, shows a toast that depends on isBack, then reports to
     * the server through saveRecord.
     */
    fun add(){
        list = operation.dataQuery(this)
        for (record in list) {
            if (record.getString("uid") == userUid){
                isInster = true
            }
        }

        if (isInster == true){
            var isTrue = operation.dataUpdate(this,clickNum.toString(),userUid,cisongTitle)
            if(isTrue) {
                if (isBack){
                    showToast("保存记录回向成功")
                }else{
                    showToast("记录已保存")
                }
                saveRecord()
            }
        }else{
            var isTrue = operation.dataAdd(this, clickNum.toString(), userUid, cisongTitle)
            if(isTrue) {
                if (isBack){
                    showToast("保存记录回向成功")
                }else{
                    showToast("记录已保存")
                }
            }
            saveRecord()
        }
    }

    /**
     * Posts an empty body to MUYU_SAVE_URL. Only code 200 clears thisNum, stops the timer and
     * player, and closes the screen; any other outcome leaves the screen open.
     */
    private fun saveRecord(){
        var param = HashMap<String,Any>()
        onPostRequest2JsonAction(HttpUrls.MUYU_SAVE_URL,param, object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200){
                    thisNum = 0
                    if (timingThread != null){
                        timingThread!!.stopThread()
                    }
                    player!!.stop()
                    player!!.release()
                    finish()
                }
            }

            override fun onRequestFinish() {

            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })
    }


    /**
     * Starts a browse record for this page on resume, unless one is still open, and keeps the
     * returned id.
     */
    private fun startPageNum(){
        var params = HttpParams()
        params.put("pageNo",pageNo)
        params.put("sourceName","yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL,params,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                when (resObj!!.optInt("code")){
                    200 -> {
                        pageID = resObj.getString("data")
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
     * pageID is cleared before the request is sent, so a repeated stop cannot end the same record
     * twice and the next resume opens a new one.
     */
    private fun stopPageNum(){
        if (pageID != ""){
            var params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL,params,object : IRequestCallback{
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

/*
 * Shows a full-width, bottom-anchored list of Music items and highlights the track that
 * AudioPlayer is currently playing. setList marks each item's type, with 1 for the playing song
 * and 0 for the rest, then builds a fresh adapter over that list. Only taps on a row's
 * iv_start_play view are forwarded, with their position, to the OnClick callback. After playback
 * changes, setPosition1 recomputes the highlight, setPosition only redraws, and setDelete removes
 * a row.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.ui.practice.adapter.PlayListAdapter

import kotlinx.android.synthetic.main.dialog_play_list.*

import org.json.JSONObject

class PlayListDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context, click: PlayListDialog.OnClick?) : super(context) {
        this.onClick = click
    }

    constructor(context: Context) : super(context)

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_play_list
    }

    override fun initWindow() {// 获得当前窗体
        val window = window
        // 获得窗体参数
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 高设置为自适应
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 把设置好的参数设置回对话框
        window.attributes = layoutParams
        // 设置对话框的位置,有以下几个常量
        // (Gravity居中  Right居右Left居左  Bottom居底 Top居顶)
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_cancel)
    }

    /**
     * Holds the very list passed to setList, so the type changes below are written into the
     * caller's Music objects.
     */
    var allList: ArrayList<Music> = ArrayList()
    /**
     * The list must not be null, and the dialog's views must already exist because recyclerView is
     * used here; each call replaces the adapter.
     */
    fun setList(list: ArrayList<Music>?) {
        allList = list!!
        for(i in allList.indices){
            // When the player is not playing, every row gets type 0. Otherwise a row gets 1 only
            // if its songId equals that of musicList[playPosition]; for example, if the current
            // track's songId matches row 3, only row 3 is highlighted.
            if (AudioPlayer.get().isPlaying){
                if (allList.get(i).songId==AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).songId){
                    allList.get(i).type=1
                }else{
                    allList.get(i).type=0
                }
            }else{
                allList.get(i).type=0
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = PlayListAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            when (view!!.id) {
                R.id.linear_all -> {

                }
                R.id.tv_adress -> {

                }
                R.id.iv_start_play -> {
                    // Only the position is reported; the caller decides what to play.
                    onClick?.click(view, position)
                }

            }
        }
        mAdapter!!.setData(allList)
    }

    var mAdapter: PlayListAdapter? = null;
    fun setPosition(position: Int) {
        // Redraws every row using the type values already stored in the data.
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * At most the row at position can get type 1, and only when AudioPlayer is not pausing. A
     * paused track or a position outside the list leaves every row at 0.
     */
    fun setPosition1(position: Int) {
        var lastIndex = mAdapter!!.data.size - 1
        var i = 0;
        while (i <= lastIndex) {
            if (i == position) {
                if (AudioPlayer.get().isPausing){
                    mAdapter!!.data.get(position).type = 0
                }else{
                    mAdapter!!.data.get(position).type = 1
                }
            } else {
                mAdapter!!.data.get(i).type = 0
            }
            i++
        }
        mAdapter!!.notifyDataSetChanged()
    }

    fun setDelete(position: Int) {
        // Removes the row from the adapter's data, then redraws the full list.
        mAdapter!!.removeItem(position)
        mAdapter!!.notifyDataSetChanged()
    }

    var item: JSONObject? = null
    var name: String = ""
    var chooseId: Int = 0
    override fun initData() {

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        /**
         * view is nullable here, matching the nullable child view delivered by the adapter's
         * listener.
         */
        fun click(view: View?, position: Int)
    }
}

/*
 * Builds one post from a title, a body with #topic tags, a visibility choice and either up to nine
 * images or one video, then uploads the media and submits the post. Typing in the body drives the
 * topics: `onTextChanged` spots a '#' and queries matching topics through `showTalk`, and
 * `afterTextChanged` rescans the text with `inputReg` into `mTopicList` and recolours it through
 * `refreshEditTextUI`. `mAdapterImg` holds the chosen local paths, and an empty string stands for
 * the "add" tile that is kept last. `addSend` branches on the host's `isChooseVideo`. Images go
 * through `postImage`, one upload each, and then `upInfoAction`. A video is either trimmed through
 * `VideoCutActivity` and `onActivityResult`, or compressed in `compressVideo`, handed to
 * `mHandler` and then `postVideo`, and then `upInfoAction`. `dynamicImgs`, `videoPath`,
 * `dynamicVodParam`, `title`, `dynamicDes` and `is_open` collect what that final request sends.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.hw.videoprocessor.VideoProcessor
import com.lzy.okgo.model.HttpParams
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.TopicBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.miaoli.release.adapter.ChoosePhotoAdapter
import com.velvaro.yunshanwu.miaoli.release.adapter.HuatiAdapter
import com.velvaro.yunshanwu.pro.BaseActivityNoShou
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProActNoShou
import com.velvaro.yunshanwu.pro.ProFragmentNoShou
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.DynamicOpenDialog
import com.velvaro.yunshanwu.utils.dialog.ProgressVideoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.video.VideoCutActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Each cast of `activity` assumes the host is an `AddFindAct`, which must also be a `ProActNoShou`
 * and a `BaseActivityNoShou`; any other host fails with a ClassCastException on the first such
 * call.
 */
class AddDynamicFragment : ProFragmentNoShou() {

    var chooseType = 0
    /**
     * True when the trim screen was opened from the send flow, so that `onActivityResult` turns
     * the send button back on; false when it was opened by tapping the video tile.
     */
    var isPost = false
    /**
     * Builds the topic and media adapters; the listeners and send logic dereference `madapter` and
     * `mAdapterImg` with `!!`, so these must exist before the user can act.
     */
    override fun initView() {
        initAdapter()
        loadInfo()
    }

    /**
     * Validates and starts publishing. It reads the title and body into fields, rejects a body
     * over 2000 characters, and requires at least one real media item. It then disables the send
     * button and branches: a video is trimmed or compressed, and images are uploaded. The later
     * callbacks re-enable the button when something fails.
     */
    fun addSend() {
        dynamicImgs = ""
        title = getView()!!.findViewById<EditText>(R.id.et_title).text.toString()
        dynamicDes = getView()!!.findViewById<EditText>(R.id.et_content).text.toString()
        if (dynamicDes.length > 2000) {
            showToast("内容描述不可超过2000字")
            return
        }
        if (dynamicDes != "") {
            // A non-empty body is sent with one trailing space; an empty body stays empty.
            dynamicDes += " "
        }
        // An empty list and a list holding only the "" add tile both mean that no photo or video
        // was chosen, and both get the same hint dialog.
        if (mAdapterImg!!.data.size == 0) {
            TipsDanDialog(
                activity!!, AddSendTipsDialogClick1()
            ).run {
                show()
                setTipsTitle("")
                setTips("至少需要发布一张照片哦~")
                setConfirmText("知道了", Color.parseColor("#D12820"))
            }

            return
        } else if (mAdapterImg!!.data[0]
                .equals("") && mAdapterImg!!.data.size == 1
        ) {
            TipsDanDialog(
                activity!!, AddSendTipsDialogClick2()
            ).run {
                show()
                setTipsTitle("")
                setTips("至少需要发布一张照片哦~")
                setConfirmText("知道了", Color.parseColor("#D12820"))
            }

            return
        } else {
            (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(false)
            //获取视频时间大小
            if ((activity as AddFindAct).isChooseVideo) {
                // `prepare()` runs synchronously on the calling thread only to read `duration` in
                // milliseconds, and the player is released after the branch.
                val player = MediaPlayer()
                player.setDataSource(mAdapterImg!!.data[0])
                player.prepare()
                // Durations of 31000 ms or more go to trimming first, and shorter ones are
                // compressed directly; for example 30500 ms is compressed, while 31000 ms opens
                // the trim screen.
                if (player.duration >= 31000){
                    //视频过长，先裁剪
                    chooseType = 1
                    isPost = true
                    // The `Photo` name is the last path segment, so "/x/y/v.mp4" becomes "v.mp4".
                    // The Uri and path are the local file, the duration is the player's
                    // millisecond value as a Long, and the MIME type is "video/mp4".
                    startVideoTrim(Photo(mAdapterImg!!.data[0].split("/")[mAdapterImg!!.data[0].split("/").size -1],
                        Uri.parse( mAdapterImg!!.data[0]), mAdapterImg!!.data[0], 0,0,0,0,0, player.duration.toLong()
                        ,
                        "video/mp4"))
                }else{
                    //压缩视频
                    chooseType = 0
                    compressVideo( mAdapterImg!!.data[0])
                }
                player.release()
            } else {
                // The "" add tile is dropped, so only real file paths are uploaded.
                postImage(ArrayList(mAdapterImg!!.data.filter { it != "" }))
            }
        }
    }

    /**
     * Browse tracking runs only while the host shows page index 0; a session is opened only when
     * no `pageID` is held, so repeated resumes do not open a second one.
     */
    override fun onResume() {
        super.onResume()
        if ((activity as AddFindAct).mCurrentIndex == 0) {
            if (pageID == "") startPageNum()
        }

    }

    /**
     * Closes the browse session that `onResume` opened; `stopPageNum` does nothing when no id is
     * held.
     */
    override fun onStop() {
        super.onStop()
        if ((activity as AddFindAct).mCurrentIndex == 0) {
            stopPageNum()
        }
    }
    /**
     * Wires every input of the screen: the layout listener on the window, the top area, the topic
     * button, both text fields, the Delete key handling, the visibility row and the image picker
     * button.
     */
    override fun initListener() {
        // 1.add addOnGlobalLayoutListener
        val decorView: View = activity!!.window.decorView

        // Registered on the window's decor view with this fragment passed in, so it sees every
        // layout pass of the whole window.
        val globalListener = InitListenerGlobalLayout(decorView, this)

        decorView.viewTreeObserver
            .addOnGlobalLayoutListener(globalListener)

        getView()!!.findViewById<LinearLayout>(R.id.ll_top).setOnClickListener {
            shou()
        }
        // When the media sheet is peeking (peek height not 0), the layout first returns to full
        // height. A '#' is inserted at the cursor, or at 0 when there is no selection (-1). The
        // cursor is then placed after it and the keyboard is shown.
        getView()!!.findViewById<ImageView>(R.id.iv_huati).setOnClickListener {
            if ((activity as AddFindAct).behavior.getPeekHeight() != 0) {
                setViewHeight(1)
            }
            var index = getView()!!.findViewById<EditText>(R.id.et_content).selectionStart
            if (index == -1) {
                index = 0
            }
            // The insert goes through the live Editable, so the body's `TextWatcher` sees a
            // one-character insertion of '#', and `showTalk("")` loads the topic list.
            getText().insert(index, "#")
//获取Editext焦点
            getView()!!.findViewById<EditText>(R.id.et_content).setFocusable(true);
            getView()!!.findViewById<EditText>(R.id.et_content).requestFocus();
//将光标移动到指定位置
            getView()!!.findViewById<EditText>(R.id.et_content).setSelection(index + 1)
            //显示软键盘
            val inputManager: InputMethodManager =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(getView()?.findViewById<EditText>(R.id.et_content), InputMethodManager.SHOW_IMPLICIT);

        }

        //title
        getView()!!.findViewById<EditText>(R.id.et_title).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
            }

            // Shows the title length as "n/20"; this only displays the count and does not cut the
            // text.
            override fun afterTextChanged(s: Editable) {
                getView()!!.findViewById<TextView>(R.id.tv_tips_num).text  =
                    "${
                        getView()!!.findViewById<EditText>(R.id.et_title).text.toString().length
                    }/20"
            }
        })
        // Fires on both gaining and losing focus, and collapses the media sheet whenever it is
        // peeking.
        getView()!!.findViewById<EditText>(R.id.et_title).setOnFocusChangeListener { view, b ->
            if ((activity as AddFindAct).behavior.getPeekHeight() != 0) {
                setViewHeight(1)
            }
        }
        // Losing focus hides the topic suggestions and brings back the image, topic and visibility
        // buttons that `showTalk` hid.
        getView()!!.findViewById<EditText>(R.id.et_content).setOnFocusChangeListener { view, b ->
            if (!b) {
                getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility =
                    View.GONE
                getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility =
                    View.VISIBLE
                getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility = View.VISIBLE
                getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility = View.VISIBLE
            }
            if ((activity as AddFindAct).behavior.getPeekHeight() != 0) {
                setViewHeight(1)
            }
        }
        getView()!!.findViewById<EditText>(R.id.et_content).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            // Reacts only to pure insertions (nothing replaced, something added). It looks at the
            // single character just before a collapsed cursor. A '#' opens the full topic list,
            // while a space or punctuation mark closes it. Any other character may refine the
            // query with the text typed since the last '#'.
            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
                if (before == 0 && count > 0) {
                    // 获取当前光标起始的位置
                    var selectionStart = getView()!!.findViewById<EditText>(R.id.et_content).selectionStart;
                    if (selectionStart == -1) {
                        selectionStart = 0
                    }
                    val cursorPosition = selectionStart
                    // 获取当前光标结束的位置
                    var selectionEnd = getView()!!.findViewById<EditText>(R.id.et_content).selectionEnd
                    if (selectionEnd == -1) {
                        selectionEnd = 0
                    }
                    nowTop = ""
                    // A range selection, or a cursor at position 0, has no "character just before
                    // the cursor", so there is nothing to react to.
                    if (selectionStart != selectionEnd) {
                        return
                    }
                    if (selectionStart == 0) {
                        return
                    }

                    // 获取光标前最新输入的字符
                    val inputStr = s.subSequence(selectionStart - 1, selectionStart)
                    if (TextUtils.isEmpty(inputStr)) {
                        return
                    }
                    if (inputStr.toString() == "#") {
                        showTalk("")
                    } else if ("，,.。!！？?".contains(inputStr)) {
                        getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility = View.GONE
                        getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility = View.VISIBLE
                        getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility = View.VISIBLE
                        getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility = View.VISIBLE
                    } else if (inputStr.toString() == " ") {
                        getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility = View.GONE
                        getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility = View.VISIBLE
                        getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility = View.VISIBLE
                        getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility = View.VISIBLE
                    } else {
                        // Finds the last '#' before the cursor. For "hi #tea" with the cursor at
                        // 7, `lastIndexOf` gives 3, `subString1` is "#tea" and `showTalk("tea")`
                        // runs. Had a space or punctuation mark come after the '#', no query is
                        // made.
                        val allTxt = getView()!!.findViewById<EditText>(R.id.et_content).text.toString()
                        if (allTxt.contains("#")) {
                            val subString = allTxt.substring (0, cursorPosition)
                            val lastIndexOfInt = subString.lastIndexOf("#")
                            if (lastIndexOfInt != -1) {
                                val subString1 = subString.substring(lastIndexOfInt, cursorPosition)
                                if (subString.length > 1 && subString1.startsWith("#")) {
                                    if (!subString1.contains(" ") && !subString1.contains("，") && !subString1.contains(",") && !subString1.contains(".") && !subString1.contains("...") && !subString1.contains(
                                            "。"
                                        ) && !subString1.contains("!") && !subString1.contains("！") && !subString1.contains(
                                            "？"
                                        ) && !subString1.contains("?")
                                    ) {
                                        //查询
                                        val topicStr = allTxt.substring(lastIndexOfInt + 1, cursorPosition)
                                        showTalk(topicStr)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Runs after every change. It updates the "n/2000" counter and rebuilds `mTopicList`
            // from all `inputReg` matches in the current text. It then recolours the field and,
            // when the text is empty, hides the suggestions.
            override fun afterTextChanged(s: Editable) {
                //内容字数限制
                getView()!!.findViewById<TextView>(R.id.tv_content_num).text = "${
                    getView()!!.findViewById<EditText>(R.id.et_content).text.toString().length
                }/2000"
                //话题特殊颜色
                val editable = getText()
                val content = s?.toString()
                val content_length = content!!.length
                val p = Pattern.compile(inputReg)
                val m: Matcher = p.matcher(editable)
                // The list is rebuilt from scratch on each change, so start and end offsets always
                // refer to the current text.
                mTopicList!!.clear()
                // Each match covers the '#', the tag characters and one terminating character. The
                // loop then trims trailing whitespace from the match.
                while (m.find()) {
                    val topic = TopicBean()
                    val strtopic = editable.toString()
                    // For example "#tea " has `len` 4. Index 0 sees '#' and sets `check`. The next
                    // pass sees the space at 4, so `len` becomes 3. The next sees 'a' and breaks,
                    // so the stored topic is "#tea". A terminating ',' or '，' is above ' ' and is
                    // kept, giving "#tea,".
                    val topicStr = strtopic.substring(m.start(), m.end())
                    val startIndex: Int
                    val endIndex: Int
                    var len: Int = topicStr.length - 1
                    var check = false
                    startIndex = 0

                    // 话题以#开头，去掉末尾的空白字符
                    for (index in startIndex..len) {
                        var s: Char
                        // 先找到第一个非空白字符，再从末尾往前查
                        s = if (check == false) {
                            topicStr.get(index)
                        } else {
                            topicStr.get(len)
                        }
                        if (s > ' ') {
                            if (check == false) {
                                check = true
                            } else {
                                // 末尾已是非空白字符，结束
                                break
                            }
                        } else if (check) {
                            len--
                        }
                    }
                    endIndex = len + 1
                    topic.setTopic(topicStr.subSequence(startIndex, endIndex).toString())
                    // Offsets are those of the whole match, including the terminating character,
                    // so `end` is one past the tag text when the terminator was a space.
                    topic.start = m.start()
                    topic.end = m.end()
                    mTopicList!!.add(topic)
                }
                // Colouring is rebuilt here after the topic list is current, because
                // `refreshEditTextUI` colours by the strings in `mTopicList`.
                refreshEditTextUI(getView()!!.findViewById<EditText>(R.id.et_content).text.toString());
                if (getView()!!.findViewById<EditText>(R.id.et_content).text.toString() == "") {
                    getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility =
                        View.GONE
                    getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility =
                        View.VISIBLE
                    getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility = View.VISIBLE
                    getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility = View.VISIBLE
                }
            }
        })

        // Makes Delete remove a tag as a whole. On key down, a cursor strictly inside a topic's
        // match range moves to `end - 1`. If a coloured span ends exactly at the cursor, the first
        // Delete selects that whole span and is consumed. The next Delete then falls through to
        // the default handling and removes the selection.
        getView()!!.findViewById<EditText>(R.id.et_content).setOnKeyListener { v, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // 记录选择的起始位置  获取当前光标起始的位置
                var selectionStart: Int = getView()!!.findViewById<EditText>(R.id.et_content).getSelectionStart()
                // 获取当前光标结束的位置
                var selectionEnd: Int = getView()!!.findViewById<EditText>(R.id.et_content).getSelectionEnd()
                val cun = mTopicList!!.size - 1
                if (cun >= 0) {
                    for ( j in 0..cun) {
                        val start = mTopicList!!.get(j).start
                        var end = mTopicList!!.get(j).end
                        // Example: for "#tea x" the match is [0,5). A cursor at 2 satisfies 0 < 2
                        // < 5 and moves to 4, the end of the coloured "#tea". A cursor at 5 is not
                        // strictly inside and is left alone.
                        if ((selectionStart < end) && (start < selectionStart)) {
                            selectionStart = end - 1
                            selectionEnd = selectionStart
                        }
                    }
                }
                val getText = getView()!!.findViewById<EditText>(R.id.et_content).getText()
                // Only foreground colour spans touching the cursor range are checked;
                // `refreshEditTextUI` puts one on each occurrence of each topic.
                val spans: Array<out ForegroundColorSpan?> = getText.getSpans(
                    selectionStart, selectionEnd,
                    ForegroundColorSpan::class.java
                )
                for(span in spans){
                    if (getView()!!.findViewById<EditText>(R.id.et_content).getText().getSpanEnd(span) == selectionStart) {
                        val a_start: Int = getView()!!.findViewById<EditText>(R.id.et_content).getText().getSpanStart(span)
                        val a_end: Int = getView()!!.findViewById<EditText>(R.id.et_content).getText().getSpanEnd(span)
                        Selection.setSelection(
                            getView()!!.findViewById<EditText>(R.id.et_content).getText(),
                            a_start,
                            a_end
                        )
                        nowTop = ""
                        // The local start and end are equal at this point, so this returns true
                        // and the key is consumed; the deletion itself waits for the next key
                        // press.
                        return@setOnKeyListener  selectionStart == selectionEnd
                    }
                }
            }
            return@setOnKeyListener false
        }
        getView()!!.findViewById<LinearLayout>(R.id.rl_open).setOnClickListener {
            shou()
            //判断是否显示了图片类型的dialog
            if ((activity as AddFindAct).behavior.getPeekHeight() != 0) {
                setViewHeight(1)
            }
            // The dialog is opened with the current `is_open` so it can show the current choice;
            // its click handler receives this fragment.
            DynamicOpenDialog(activity as Context, InitListener9TipsDialogClick(this)).run {
                show()
                setViewVisi(is_open)
            }
        }
        getView()!!.findViewById<ImageView>(R.id.iv_choose_image).setOnClickListener {
            shou()
            // HarmonyOS is checked first and uses the storage permission group whatever the SDK
            // level. Otherwise Android 13 (TIRAMISU) and above needs the media-specific group, and
            // lower levels the storage group. With permission granted the picker sheet is shown
            // expanded; without it the explanation dialog is shown and the request made.
            if ((activity as  ProActNoShou).isHarmonyOs()){
                if (isHasPermissions(permissionsGroups1)) {
                    (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                        View.VISIBLE
                    (activity as AddFindAct).behavior.state =
                        BottomSheetBehavior.STATE_EXPANDED
                } else {
                    authTips()
                    hasRequestPermissions(permissionsGroups1)
                }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (isHasPermissions(permissionsGroups2)) {
                        (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                            View.VISIBLE
                        (activity as AddFindAct).behavior.state =
                            BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        authTips()
                        hasRequestPermissions(permissionsGroups2)
                    }
                } else {
                    if (isHasPermissions(permissionsGroups1)) {
                        (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                            View.VISIBLE
                        (activity as AddFindAct).behavior.state =
                            BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        authTips()
                        hasRequestPermissions(permissionsGroups1)
                    }
                }

            }

        }
    }
    /**
     * Hides the soft keyboard through the host, using the body field as the reference view.
     */
    fun shou(){
        (activity as ProActNoShou).onHideSoftInput(getView()!!.findViewById<EditText>(R.id.et_content))
    }

    /**
     * Queries topics whose name matches `keywords`, always page 1 with up to 100 results; an empty
     * keyword is sent as an empty tagName. On code 200 the adapter's list is replaced. A non-empty
     * result shows the list and hides the image, topic and visibility buttons, and an empty one
     * does the reverse. Errors and other codes change nothing.
     */
    fun showTalk(keywords:String){
        var params = HttpParams()
        params.put("pageNum", 1)
        params.put("pageSize", 100)
        params.put("tagName", keywords)
        (activity as ProActNoShou).onGetRequestAction(HttpUrls.TALK_LIST_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        // "data" holds JSON as a string, so it is parsed a second time before
                        // "records" is read.
                        val data = JSONObject(resObj.getString("data")).getJSONArray("records")
                        talkList = ArrayList<TopicBean>()
                        val size = data.length()
                        if (size > 0) {
                            for (i in 0 until size) {
                                var topic = TopicBean()
                                // Stored names come from "tagName" without a '#'; the item click
                                // adds the '#' when inserting.
                                topic.setTopic(data.getJSONObject(i).getString("tagName"))
                                topic.useNum = data.getJSONObject(i).getString("useNum")
                                talkList!!.add(topic)
                            }
                        }
                        madapter!!.clear()
                        madapter!!.addNewData(talkList!!)
                        Log.e("eeee", "showTalk: ${talkList!!.size}")
                        val list_size = talkList!!.size
                        if (list_size > 0) {
                            getView()!!.findViewById<RecyclerView>(R.id.recyclerTop)
                                .smoothScrollToPosition(0);
                            getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility =
                                View.VISIBLE
                            getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility =
                                View.GONE
                            getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility =
                                View.GONE
                            getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility =
                                View.GONE
                        } else {
                            getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility =
                                View.GONE
                            getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility =
                                View.VISIBLE
                            getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility =
                                View.VISIBLE
                            getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility =
                                View.VISIBLE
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
     * Recolours the body. It first makes the whole field black, then removes every span that a
     * copy of the Editable carries, which includes the black span just added. It then puts a
     * colour span on each occurrence of each topic string in `content`. `content` must be the
     * field's current text, because the offsets found in it are applied to the live Editable.
     */
    private fun refreshEditTextUI(content: String) {
        val getText = getText()
        getView()!!.findViewById<EditText>(R.id.et_content).setTextColor(Color.parseColor("#000000"))
        val editTextColor = ForegroundColorSpan(Color.parseColor("#000000"))
        getText.setSpan(
            editTextColor, 0,
            getText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val editTable = SpannableStringBuilder(getText)
        val spans = editTable.getSpans(0, editTable.length, Any::class.java)
        for(span in spans){
            getText.removeSpan(span)
        }
        if (mTopicList != null) {
            if (mTopicList!!.size > 0) {
                val cun = mTopicList!!.size - 1
                if (cun >= 0) {
                    for(j in 0..cun){
                        val str = mTopicList!!.get(j).topic
                        val strLength = str!!.length
                        var bstart = 0
                        var index_start = 0
                        // Scans forward from `bstart`, stepping past each hit by the topic length.
                        // For "#a x #a " and topic "#a", hits at 0 and 5 give spans [0,2) and
                        // [5,7). A topic listed twice just colours the same ranges again.
                        while (bstart <= content.length) {
                            index_start = content.indexOf(str, bstart)
                            if (index_start == -1) {
                                break
                            }
                            val changeTopicColor = ForegroundColorSpan(
                                Color.parseColor("#446286")
                            )
                            getText.setSpan(
                                changeTopicColor, index_start,
                                index_start + strLength, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            bstart = index_start + strLength
                        }

                    }
                }

            }
        }
    }

    var madapter: HuatiAdapter?=null
    var nowTop = ""

    /**
     * Switches between two layouts. Type 0 shrinks the content area to half the screen height,
     * shows the media sheet and sets its peek height once layout has run. Any other value restores
     * full height, hides the sheet, normalises the media list and sets the peek height to 0.
     * Callers treat a non-zero peek height as "sheet is open".
     */
    fun setViewHeight(type: Int) {

        val params = getView()!!.findViewById<RelativeLayout>(R.id.rl_dynamic_all).getLayoutParams()
        if (type == 0) {
            params.height = Apps.pingmuHeight / 2
            getView()!!.findViewById<RelativeLayout>(R.id.rl_dynamic_all).setLayoutParams(params)
            (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                View.VISIBLE
            // Posted so that `getHeight()` reflects the new layout. For example, with a screen
            // height of 2400, a content height of 1200 and a status bar of 80, the peek height is
            // 2400 - 1200 - 160 = 1040.
            getView()!!.findViewById<RelativeLayout>(R.id.rl_dynamic_all).post {
                (activity as AddFindAct).behavior.setPeekHeight(
                    Apps.pingmuHeight - getView()!!.findViewById<RelativeLayout>(R.id.rl_dynamic_all).getHeight() - getStatusBarHeight() * 2
                )
            }
        } else {
            params.height = LinearLayout.LayoutParams.MATCH_PARENT
            getView()!!.findViewById<RelativeLayout>(R.id.rl_dynamic_all).setLayoutParams(params)

            (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                View.GONE

            // Placeholders are stripped and one "" is appended, unless there are 9 items or the
            // last item is a video.
            val images = java.util.ArrayList<String>()
            for (i in 0 until mAdapterImg!!.data.size) {
                if (mAdapterImg!!.data[i] != "") images.add(mAdapterImg!!.data[i])
            }
            // For example ["a.jpg", ""] becomes ["a.jpg", ""] again, nine images get no tile, and
            // ["v.mp4"] gets none either.
            if (images.size < 9 && (images.isEmpty() || !images[images.size - 1].contains(".mp4"))) images.add("")
            mAdapterImg!!.setData(images)

            (activity as AddFindAct).behavior.setPeekHeight(0)
        }
    }


    /**
     * The screen starts with the media sheet open at the half-height layout.
     */
    override fun initData() {
        setViewHeight(0)

    }

    /**
     * Returns the field's live Editable, so inserts and spans made through it change what is shown
     * at once.
     */
    fun getText(): Editable {
        return getView()!!.findViewById<EditText>(R.id.et_content).getEditableText()
    }

    /**
     * Topics found by the last `afterTextChanged`, each with its match offsets in the body; the
     * Delete key handling relies on those offsets.
     */
    var mTopicList = ArrayList<TopicBean>() //话题
    /**
     * Matches '#', then one or more CJK ideographs, Latin letters or digits (the `\d{0,100}` part
     * may match nothing), then exactly one terminator: a word character, whitespace or one of the
     * listed punctuation marks. So "#tea," matches in full, a trailing "#tea" matches with 'a' as
     * its terminator, and a lone "#a" does not match.
     */
    private val inputReg = "#([\u4e00-\u9fa5a-zA-Z0-9]+\\d{0,100})[\\w\\s，,.。!！？?]"
    var dynamicDes = ""
    var title = ""
    var dynamicImgs = ""
    var videoPath = ""
    /**
     * Holds "imageW" and "imageH" of the first image when images are posted, and is sent as a
     * string in `upInfoAction`.
     */
    var dynamicVodParam = JSONObject()
    /**
     * Sent as `dynamicVisibility` and handed to `DynamicOpenDialog` to show the current choice.
     */
    var is_open = 0
    var talkList = ArrayList<TopicBean>()

    /**
     * Submits the post as JSON with the collected fields; `goodsOrderItemId` is added only when
     * the host's `getId()` is not 0. On code 200 it toasts and sets result 9999. It then
     * broadcasts the new id and content on three list-refresh actions, opens `HostActivity` at
     * position 1 and closes the host's activities. Other codes re-enable the send button.
     */
    fun upInfoAction() {
        val params: MutableMap<String, Any> = HashMap()
        params["dynamicDes"] = dynamicDes
        params["dynamicImgs"] = dynamicImgs
        params["dynamicVod"] = videoPath
        params["dynamicVisibility"] = is_open
        params["dynamicVodParam"] = dynamicVodParam.toString()
        params["title"] = title
        if ((activity as AddFindAct).getId() != 0) {
            params["goodsOrderItemId"] = (activity as AddFindAct).getId()
        }

        (activity as  ProActNoShou).onPostRequest2JsonAction(HttpUrls.ADD_DYNAMIC_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        showToast("发布成功")
                        activity!!.setResult(9999)
                        val intent = Intent("refreshDynamicListView")
                        // The new post's id is read as an Int from "data"; `optInt` gives 0 when
                        // it is missing.
                        intent.putExtra("id", resObj!!.optInt("data"))
                        intent.putExtra("type", 0)
                        intent.putExtra("dynamicDes", dynamicDes)
                        intent.putExtra("title", title)
                        intent.putExtra("dynamicImgs", dynamicImgs)
                        intent.putExtra("video", videoPath)
                        activity!!.sendBroadcast(intent)
                        val intent1 = Intent("refreshCollectionDynamicListView")
                        intent1.putExtra("id", resObj.optInt("data"))
                        intent1.putExtra("type", 0)
                        intent1.putExtra("dynamicDes", dynamicDes)
                        intent1.putExtra("dynamicImgs", dynamicImgs)
                        intent1.putExtra("title", title)

                        intent1.putExtra("video", videoPath)
                        activity!!.sendBroadcast(intent1)
                        val intent2 = Intent("refreshFollowDynamicListView")
                        intent2.putExtra("id", resObj.optInt("data"))
                        intent2.putExtra("type", 0)
                        intent2.putExtra("dynamicImgs", dynamicImgs)
                        intent2.putExtra("video", videoPath)
                        intent2.putExtra("title", title)
                        intent2.putExtra("dynamicDes", dynamicDes)
                        intent2.putExtra("dynamicImgs", dynamicImgs)
                        activity!!.sendBroadcast(intent2)
                        // `Apps.findPosition` is set before `HostActivity` starts, so it is
                        // already in place when that activity runs.
                        Apps.findPosition = 2
                        val intetHost = Intent(activity as Context, HostActivity::class.java)
                        intetHost.putExtra("position", 1);
                        startActivity(intetHost)
                        (activity as ProActNoShou).closeAllactivity()
                    } else {
                        (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(
                            true
                        )
                    }
                }

                // Only toasts; the loading dialog and the button are handled in `onRequestFinish`.
                override fun onRequestError(resObj: JSONObject?) {
                    showToast("发布失败，请重试")
                }

                override fun onRequestFinish() {
                    // Runs after every reply, including 201/500, which ProActNoShou only toasts.
                    // The image upload's loading dialog cannot be cancelled, so it is closed too.
                    hideLoadings()
                    (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
                }
            })

    }

    /**
     * Ordered local paths of the chosen media, with "" as the "add" tile kept last while fewer
     * than nine items are held. A single ".mp4" entry marks a video post and gets no tile.
     */
    var mAdapterImg: ChoosePhotoAdapter? = null
    /**
     * Sets up both lists. The vertical topic list replaces the tag being typed with the chosen
     * topic. The horizontal media list opens the trim screen for a video, the picker for the add
     * tile, a preview for an image, or a delete confirmation.
     */
    fun initAdapter() {
        //话题adapter
        val inear = LinearLayoutManager(activity as Context);
        getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).layoutManager =
            inear
        madapter = HuatiAdapter(getView()!!.findViewById<RecyclerView>(R.id.recyclerTop))
        getView()!!.findViewById<RecyclerView>(R.id.recyclerTop)
            .setAdapter(madapter!!);
        madapter!!.setOnItemChildClickListener { adapter, view, position ->
            // 点击条目子控件的事件
            val data = madapter!!.data[position] as TopicBean
            when (view.getId()) {
                R.id.ll_talk -> {
                    // For "hi #te|x" (cursor at 6) and topic "tea": `charIndex` is 3 and "hi #te"
                    // becomes "hi #tea ". The text reads "hi #tea x", and the cursor goes to 3 + 3
                    // + 2 = 8, just after the inserted space.
                    val selectionStart =
                        getView()!!.findViewById<EditText>(R.id.et_content).getSelectionStart()
                    // 记录#的position
                    val cont_sub =
                        getView()!!.findViewById<EditText>(R.id.et_content).getText().toString()
                            .substring(0, selectionStart)
                    val charIndex = cont_sub!!.lastIndexOf("#");
                    val textAfterCursor = getView()!!.findViewById<EditText>(R.id.et_content)
                        .getText().toString()
                        .substring(
                            selectionStart,
                            getView()!!.findViewById<EditText>(R.id.et_content).getText().length
                        )!!

                    val temp = StringBuilder(cont_sub)
                    Log.e("eeee", "charIndex: ${charIndex}")
                    Log.e("eeee", "selectionStart: ${selectionStart}")
                    //替换 字符
                    if (charIndex >= 0) {
                        temp!!.replace(charIndex, selectionStart, "#" + data.topic + " ")
                        getView()!!.findViewById<EditText>(R.id.et_content)
                            .setText(temp.toString() + textAfterCursor)
                        getView()!!.findViewById<EditText>(R.id.et_content)
                            .setSelection(charIndex + data.topic!!.length + 2)
                        // `setText` drops the old spans, so the colours are rebuilt for the new
                        // text.
                        refreshEditTextUI(
                            getView()!!.findViewById<EditText>(R.id.et_content).text.toString()
                        )
                    }
                    getView()!!.findViewById<RecyclerView>(R.id.recyclerTop).visibility = View.GONE
                    getView()!!.findViewById<ImageView>(R.id.iv_choose_image).visibility = View.VISIBLE
                    getView()!!.findViewById<ImageView>(R.id.iv_huati).visibility = View.VISIBLE
                    getView()!!.findViewById<LinearLayout>(R.id.rl_open).visibility = View.VISIBLE

                }
                else -> {
                }
            }
        }

        // Media thumbnails scroll horizontally; the orientation is given in the constructor and
        // set again below.
        val linearLayoutManager =
            LinearLayoutManager(
                activity as Context,
                LinearLayoutManager.HORIZONTAL,
                false
            );
        getView()!!.findViewById<RecyclerView>(R.id.recyclerImage).layoutManager =
            linearLayoutManager

        mAdapterImg =
            ChoosePhotoAdapter(getView()!!.findViewById<RecyclerView>(R.id.recyclerImage))
        linearLayoutManager.orientation =
            LinearLayoutManager.HORIZONTAL
        getView()!!.findViewById<RecyclerView>(R.id.recyclerImage)
            .setAdapter(mAdapterImg!!);
        mAdapterImg!!.setOnItemChildClickListener { adapter, view, position ->
            // 点击条目子控件的事件
            val data = mAdapterImg!!.data[position]
            // The keyboard is hidden first so that the sheet, dialog or preview is not covered.
            shou()
            when (view.getId()) {
                R.id.ll_talk -> {
                    // Reopens trimming with `isPost` false, so the result only replaces the video
                    // and does not touch the send button.
                    if (data.endsWith(".mp4")) {
                        val player = MediaPlayer()
                        player.setDataSource(mAdapterImg!!.data[0])
                        player.prepare()
                        isPost = false
                        startVideoTrim(Photo(data.split("/")[data.split("/").size -1],
                            Uri.parse(data), data, 0,0,0,0,0, player.duration.toLong()
                            ,
                            "video/mp4"))
                        player.release()
                    } else if (data == "") {
                        if ((activity as  ProActNoShou).isHarmonyOs()){
                            if (isHasPermissions(permissionsGroups1)) {
                                (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                                    View.VISIBLE
                                (activity as AddFindAct).behavior.state =
                                    BottomSheetBehavior.STATE_EXPANDED

                            } else {
                                authTips()
                                hasRequestPermissions(permissionsGroups1)
                            }
                        }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (isHasPermissions(permissionsGroups2)) {
                                    (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                                        View.VISIBLE
                                    (activity as AddFindAct).behavior.state =
                                        BottomSheetBehavior.STATE_EXPANDED

                                } else {
                                    authTips()
                                    hasRequestPermissions(permissionsGroups2)
                                }
                            } else {

                                if (isHasPermissions(permissionsGroups1)) {
                                    (activity as AddFindAct).findViewById<RelativeLayout>(R.id.ll_bottom_sheet).visibility =
                                        View.VISIBLE
                                    (activity as AddFindAct).behavior.state =
                                        BottomSheetBehavior.STATE_EXPANDED

                                } else {
                                    authTips()
                                    hasRequestPermissions(permissionsGroups1)
                                }
                            }
                        }

                    } else {
                        // Only real paths are previewed. With one image the single-photo preview
                        // is used; with more, the tapped adapter position is the start index,
                        // which lines up because the "" tile is last.
                        val imags = java.util.ArrayList<String>()
                        for (i in 0 until (mAdapterImg!!.data.size)) {
                            if (mAdapterImg!!.data[i] != "")
                                imags.add(mAdapterImg!!.data[i])
                        }
                        val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(getContexts())
                        if (imags.size == 1) {
                            builder.previewPhoto(imags.get(0))  // 预览图片
                        } else if (imags.size > 1) {
                            builder.previewPhotos(imags) // 预览图片集合
                                .currentPosition(position) // 当前预览图片的位置
                        }

                        startActivity(builder.build())
                    }
                }
                R.id.iv_delete -> {
                    // The dialog's click handler receives this fragment, the tapped position and
                    // its path, and handles the confirmation.
                    TipsDialog(getContexts(), InitAdapterTipsDialogClick(this, position, data)).run {
                        show()
                        setTipsTitle("")
                        setTips("确认要删除吗？")
                        setConfirmText("确定", Color.parseColor("#d12820"))
                        setCancelText("取消", Color.parseColor("#000000"))
                    }

                }
                else -> {
                }
            }
        }
    }

    /**
     * Images uploaded so far in the current `postImage` run; its size is compared with the
     * adapter's count to decide when every upload is done.
     */
    var imgList1 = java.util.ArrayList<Photo>()
    /**
     * Appends picked paths. The add tile is removed, the new paths are added, and a new tile is
     * added when there are fewer than nine items and the last one is not a video. For example
     * ["a.jpg", ""] plus ["b.jpg"] gives ["a.jpg", "b.jpg", ""]. When the list is exactly one
     * video, its metadata and cover upload start.
     */
    fun setImage(list: ArrayList<String>) {
        mAdapterImg!!.data.remove("")
        mAdapterImg!!.notifyDataSetChanged()
        mAdapterImg!!.addMoreData(list)
        if (mAdapterImg!!.data.size < 9) {
            if (!mAdapterImg!!.data[mAdapterImg!!.data.size - 1].contains(".mp4")) {
                val lists = arrayListOf<String>()
                lists.add("")
                mAdapterImg!!.addMoreData(lists)
            }

        }
        if (mAdapterImg!!.data.size == 1 && mAdapterImg!!.data[mAdapterImg!!.data.size - 1].contains(
                ".mp4"
            )
        ) {
            getVideoWidth(mAdapterImg!!.data[mAdapterImg!!.data.size - 1])
        }
    }

    var duration = 0
    var videoWidth = 0
    var videoHeight = 0
    /**
     * First frame of the chosen video, set on a worker thread in `getVideoWidth` and written out
     * as the cover in `setVideoFirst`.
     */
    var bitmipFirst: Bitmap? = null
    /**
     * Reads the video's size and duration off the main thread. The outer thread grabs a frame with
     * `MediaMetadataRetriever` and takes its width and height. A nested thread prepares a
     * `MediaPlayer` for the duration in milliseconds. The results go back as message 1 to `h`,
     * which runs `setVideoFirst`.
     */
    fun getVideoWidth(url: String) {
        showLoadings("", false, true)
        // Created without a Looper argument, so it handles messages on the thread that calls
        // `getVideoWidth`; that thread must have a Looper.
        val h = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    val data = msg.data
                    videoWidth = data.getInt("width")
                    videoHeight = data.getInt("height")
                    duration = data.getInt("duration")
                    setVideoFirst()
                }
            }
        }
        val uri: Uri = Uri.fromFile(File(url))
        Thread {
            try {
                val ret = MediaMetadataRetriever()
                ret.setDataSource(activity!!, uri)
                bitmipFirst = ret.frameAtTime
                val width = bitmipFirst!!.getWidth()
                val height = bitmipFirst!!.getHeight()
                ret.release()
                Thread {
                    try {
                        val player = MediaPlayer()
                        player.setDataSource(activity!!, uri)
                        player.prepare()
                        val bundle: Bundle = Bundle()
                        bundle.putInt("width", width)
                        bundle.putInt("height", height)
                        bundle.putInt("duration", player.duration)
                        player.release()
                        val message: Message = Message()
                        message.what = 1
                        message.setData(bundle)
                        h.sendMessage(message)
                    } catch (x: Exception) {
                    }
                }.start()
            } catch (e: Exception) {
                Log.e("eeee", "getVideoWidth: " + e)
            }

        }.start()
    }

    /**
     * Saves the first frame as a PNG and uploads it with `SetVideoFirstCallback`, which receives
     * the local path and this fragment; when saving gave "" nothing is uploaded.
     */
    fun setVideoFirst() {
        //视频封面
        val videoPathFirst = saveBitmapToSdCard(bitmipFirst!!)
        Log.e("eeee", "setVideoFirst: "+videoPathFirst )
        if (videoPathFirst != "") {
            onRequestUploadFileAction(
                HttpUrls.UPLOAD_FILE_URL,
                videoPathFirst,
                SetVideoFirstCallback(videoPathFirst,this)
            )
        }

    }

    /**
     * Removes the first match of `item` and the add tile, then adds a tile back while under nine
     * items. For example ["a", "b", ""] minus "a" gives ["b", ""].
     */
    fun removeImage(item: String) {
        mAdapterImg!!.data.remove(item)
        mAdapterImg!!.data.remove("")
        //添加一个默认图
        if (mAdapterImg!!.data.size < 9) {
            val lists = arrayListOf<String>()
            lists.add("")
            mAdapterImg!!.addMoreData(lists)
        }
        mAdapterImg!!.notifyDataSetChanged()
    }

    /**
     * Shows the explanation dialog for camera and storage access before the system permission
     * request; it is stored through `setAuthtipsDialog` so that `getAuthtipsDialog()` can reach
     * it.
     */
    fun authTips() {
        setAuthtipsDialog(
            AuthTipsDialog(activity!!, AuthTipsClick())
        )
        getAuthtipsDialog()!!.show()
        getAuthtipsDialog()!!.setTips(
            "当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。"
        )
    }

    /**
     * Camera plus legacy storage access, used on HarmonyOS and below Android 13.
     */
    private val permissionsGroups1 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Camera, microphone and the Android 13 media permissions for images, audio and video.
     */
    private val permissionsGroups2 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VIDEO
    )

    /**
     * The `Photo` is passed as the "path" extra; 1212 is the request code for this screen.
     */
    private fun startVideoTrim(photo: Photo) {
        var intent = Intent(activity as Context, VideoCutActivity::class.java);
        intent.putExtra("path", photo);
        startActivityForResult(intent, 1212);
    }

    /**
     * Matches on result code 1212 and reads "savePath". The first media item is replaced with the
     * trimmed file and metadata is read again. When trimming came from sending, the button is
     * enabled again, so the user must tap send once more.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== 1212){
            var path_vidoe = data!!.getStringExtra("savePath");
            if (isPost){
                (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
            }
            mAdapterImg!!.data.removeAt(0);
            mAdapterImg!!.data.add(0,path_vidoe!!);
            mAdapterImg!!.notifyDataSetChanged();
            getVideoWidth(path_vidoe);

        }
    }

    /**
     * Uploads the first image. On code 200 it records the server URL, reads the local image's
     * width and height into `dynamicVodParam`, and appends the URL to `dynamicImgs`. Only then
     * does it start the uploads for the other images, handled by `PostImageSuccessCallback`.
     */
    private fun postImage(imgUrl: java.util.ArrayList<String>) {
        imgList1 = java.util.ArrayList<Photo>()
        showLoadings("", false, false)
        dynamicImgs = ""
        if (imgUrl.size > 0) {
            (activity as ProActNoShou).onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL,
                imgUrl[0], object : IRequestCallback {
                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                        if (resObj!!.optInt("code") == 200) {
                            val photo = Photo("",null,
                                resObj.optJSONArray("data")!!.getString(0), 0,0,0,0,0, 0
                                ,
                                ""
                            )
                            imgList1.add(photo)

                            var options: BitmapFactory.Options = BitmapFactory.Options();

                            // Only the image bounds are decoded, so no pixel memory is allocated
                            // for reading the size.
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(imgUrl[0], options);

                            var imageHeight = options.outHeight;

                            var imageWidth = options.outWidth;
                            dynamicVodParam = JSONObject()
                            dynamicVodParam.put("imageW", imageWidth)
                            dynamicVodParam.put("imageH", imageHeight)
                            if (dynamicImgs == "") {
                                dynamicImgs = resObj.optJSONArray("data")!!.getString(0)
                            } else {
                                dynamicImgs =
                                    "$dynamicImgs,${resObj.optJSONArray("data")!!.getString(0)}"
                            }
                            // The expected count leaves out the trailing "" tile. With three
                            // images and a tile the size is 4, so three uploads are needed. With
                            // one image and a tile, 1 == 1 and the post is submitted at once.
                            if (mAdapterImg!!.data[mAdapterImg!!.data.size - 1] == "") {
                                if (imgList1.size == mAdapterImg!!.data.size - 1) {
                                    upInfoAction()
                                }

                            } else {
                                if (imgList1.size == mAdapterImg!!.data.size) {
                                    upInfoAction()
                                }
                            }
                            // Each later upload gets the full path list and its own index; the
                            // callback receives this fragment to finish the count.
                            for (index in 1 until imgUrl.size) {
                                onRequestUploadFileAction(
                                    HttpUrls.UPLOAD_FILE_URL,
                                    imgUrl[index],
                                    PostImageSuccessCallback(this@AddDynamicFragment, imgUrl, index)
                                )
                            }

                        }
                    }

                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestFinish() {
                        // A failed first upload (only toasted by ProActNoShou) would otherwise
                        // leave the uncancellable loading dialog and a disabled send button.
                        if (imgList1.isEmpty()) {
                            hideLoadings()
                            (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
                        }
                    }
                })
        }

    }

    /**
     * Temporary folder for compressed videos, under the album path plus "movie", created when
     * missing.
     */
    private fun getTempMovieDir(): File {
        val tempMovieDir: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH, "movie")
        tempMovieDir.mkdirs()
        return tempMovieDir
    }
    /**
     * Progress dialog for compression; it is read from the worker thread and from `mHandler`.
     */
    var tipsDialog:  ProgressVideoDialog ?= null
     //压缩视频
    private fun compressVideo(videoPath: String) {
        //显示进度条
        tipsDialog =  ProgressVideoDialog(
            activity!!, CompressVideoClick()
        )
        // The dialog cannot be cancelled by touch or back, and progress is counted from 0 to 100.
        tipsDialog!!.show()
        tipsDialog!!.setCanceledOnTouchOutside(false)
        tipsDialog!!.setCancelable(false)
        tipsDialog!!.setMaxProgress(100)
        val tempMovieDir: File = getTempMovieDir()
        var outVodFile =
            File(tempMovieDir, "video_" + System.currentTimeMillis() + ".mp4")
        // The name is taken from the current millisecond time and retried until no file of that
        // name exists.
        while (outVodFile.exists()) {
            outVodFile = File(tempMovieDir, "video_" + System.currentTimeMillis() + ".mp4")
        }
        val outPath = outVodFile.getPath()
        Thread(object : Runnable {
            override fun run() {
                try {
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(videoPath)
                    // Reads the source bitrate and compresses to one sixth of it; for example
                    // 12000000 bps gives 2000000 bps.
                    val bitrate =
                        Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!)
                    retriever.release()
                    VideoProcessor.processor(activity!!).input(Uri.parse(videoPath)).output(outPath)
                        .bitrate(bitrate / 6)
                        .progressListener(object : VideoProcessor.ProgressListener {
                            override fun onProgress(progress: Float) {
                                // The library reports progress as a fraction, so 0.42 is shown as
                                // 42.
                                tipsDialog!!.setProgress((progress * 100).toInt())
                            }
                        })
                        .process()

                } catch (e: Exception) {
                    e.printStackTrace()
                    mHandler.post {
                        tipsDialog!!.dismiss()
                        (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
                        showToast("视频处理失败")
                    }
                    return
                }
                // This is sent after the try, and only when processing did not throw.
                val message = mHandler.obtainMessage()
                message.what = 1
                message.obj = outPath
                mHandler.sendMessage(message)
                // A source inside the app's cache folder is deleted once the compressed copy has
                // been handed on.
                if (videoPath.contains("com.velvaro.yunshanwu/cache")) {
                    //删除原视频在cache目录下
                    SimpleUtils.deleteFile(videoPath)
                }
            }
        }).start()

    }

    /**
     * Page code sent as-is with the browse-begin request.
     */
    var pageNo = "0410"
    /**
     * Opens a browse session and, on code 200, stores the returned id in `pageID`; other replies
     * leave it empty, so the next resume tries again.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        (activity as  ProActNoShou).onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params,
            object : IRequestCallback {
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
    var pageID = ""

    /**
     * `pageID` is cleared before the request is sent, so a second stop sends nothing even if the
     * first request has not finished.
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            (activity as  ProActNoShou).onGetRequestAction(HttpUrls.BROWSE_END_URL, params,
                StopPageNumCallback())
        }
    }

    private fun loadInfo() {

    }


    /**
     * Receives the finished compression as message 1 carrying the output path. It closes the
     * progress dialog and starts `postVideo` one second later through the host's handler.
     * Returning false leaves the message unmarked as handled.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            val path = msg.obj as String

            tipsDialog!!.dismiss()
            //路径 压缩完发送
            (activity as BaseActivityNoShou).handler!!.postDelayed(Runnable {
                postVideo(path)
            }, 1000)

        }
        false
    })

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_dynamic
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Uploads the compressed video. On code 200 it stores the server path, deletes the temporary
     * file when it came from the movie folder, and submits the post. The `uploaded` flag keeps
     * `onRequestFinish` from re-enabling sending while `upInfoAction` is still running.
     */
    private fun postVideo(path: String) {
        showLoadings("")
        var uploaded = false
        (activity as  ProActNoShou).onRequestUploadVideoAction(HttpUrls.UPLOAD_VIDEO_URL,
            path,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        uploaded = true
                        // The server path is stored as returned and sent as `dynamicVod` by
                        // `upInfoAction`.
                        videoPath = resObj.getJSONArray("data").getString(0)
                        Apps.imgIP + videoPath
                        if (path.contains("movie/video_")) {
                            //删除原视频在movie目录下
                            SimpleUtils.deleteFile(path)
                        }
                        upInfoAction()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    Log.e("eeee", "onRequestSuccess: ${resObj}")

                }

                override fun onRequestFinish() {
                    Log.e("eeee", "onRequestFinish: ")
                    // Upload failures reach only this callback; let the user send again.
                    if (!uploaded) {
                        hideLoadings()
                        (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
                    }
                }
            })
    }

    /**
     * Writes the bitmap as a PNG into the document cache folder and returns its path. It returns
     * "" when a file of that name already exists, when external storage is not mounted, or when
     * writing throws an IOException.
     */
    fun saveBitmapToSdCard(mybitmap: Bitmap): String {
        var path_p = ""

        val path =
            FileUtil.getDocumentCacheDir(activity!!).getAbsolutePath()

        if (!File(path).exists()) File(path).mkdirs()
        // The file is named by the timestamp inside the cache directory.
        val filename = path + File.separator + System.currentTimeMillis() + ".PNG"
        val file = File(filename)
        if (!file.exists()) {
            try {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val out = FileOutputStream(file)
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    mybitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                    out.close()
                    path_p = file.getPath()
                }
            } catch (e: IOException) {
                Log.e("eeee", "saveBitmapToSdCard: " + e)
                e.printStackTrace()
            }
        }
        return  path_p
    }

}

/*
 * Lets a user write a new answer to one question, or edit their saved one, and posts it to the
 * server. An answer is either rich text with inline images or plain text with one video. initView
 * reads the question from the "json" extra, and getComment then pre-fills any saved answer; a
 * nonzero commentId afterwards makes a successful post count as an edit. Images go picker →
 * onActivityResult → postImage → RichEditor. Videos go EasyPhotos → VideoCutActivity or
 * compressVideo → mHandler → postVideo, which fills summaryVod and the size and duration fields.
 * tv_send builds summary, summaryImgs, summaryVod and content and passes them to
 * loadUserInfoAction, which broadcasts refreshes and finishes on success.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.bumptech.glide.Glide
import com.devil.library.media.utils.FileUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.hw.videoprocessor.VideoProcessor
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.GlideEngine
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.ProgressVideoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.dialog.TipsSuccessDialog
import com.velvaro.yunshanwu.utils.dialog.VideoDialog
import com.velvaro.yunshanwu.video.VideoCutActivity
import com.yyp.editor.RichEditor
import com.yyp.editor.config.MaterialsMenuType
import com.yyp.editor.widget.EditorOpMenuView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * The activity is its own PhotoDialog listener, so click() below gets the camera or album choice.
 * It also relies on inherited members not declared here, such as the request helpers,
 * showLoadings/hideLoadings, hasRequestPermissions, authtipsDialog and handler.
 */
class WriteAnswerAct : ProAct(), PhotoDialog.OnClick{

    override fun getLayoutId(): Int {
        return R.layout.act_write_answer
    }

    override fun initData() {


    }

    /**
     * Stays 0 unless getComment finds a saved answer, and then holds that answer's userQaId. After
     * a 200 reply, loadUserInfoAction treats nonzero as an edit: it sends type-2 broadcasts and
     * finishes at once.
     */
    var commentId=0
    override fun initView() {
        // tv_send starts enabled. Only the send handler disables it while a post is in flight.
        findViewById<TextView>(R.id.tv_send).setBackgroundResource(R.drawable.btn_release)
        findViewById<TextView>(R.id.tv_send).setEnabled(true)
        // Both the extras and the "json" string are force-unwrapped, and the JSON needs title,
        // createDt and id, or getString/getInt throw and the screen cannot open.
        val json= intent.extras!!.getString("json")!!
        val jsonObject=JSONObject(json)

        findViewById<TextView>(R.id.tv_title).setText(jsonObject.getString("title"))
        findViewById<TextView>(R.id.tv_time).setText("提问于"+jsonObject.getString("createDt"))

        // id must be set before getComment, which sends it as the request parameter. It is also
        // sent as userQaId when posting and as the id extra of the broadcasts.
        id=jsonObject.getInt("id")
        getComment()


        findViewById<RichEditor>(R.id.mEditor).setPlaceholder("请输入回答（图文、文本或图片）")
        findViewById<RichEditor>(R.id.mEditor).setEditorFontSize(14)
        findViewById<RichEditor>(R.id.mEditor).setPadding(10, 10, 10, 10)
        findViewById<RichEditor>(R.id.mEditor).setBackgroundColor(resources.getColor(R.color._ffffff))

        findViewById<RichEditor>(R.id.mEditor).setOnEditorFocusListener { isFocus ->

        }

        // Spaces are removed before tags are stripped, so summary holds no ASCII spaces: "<p>Hi
        // you</p>" becomes "<p>Hiyou</p>", then "Hiyou", and the counter shows 5/2000.
        findViewById<RichEditor>(R.id.mEditor).setOnTextChangeListener { text ->
            this.summary=getReplaceStr(text.replace(" ",""))
            // The counter leaves out "&nbsp;" entities and outer whitespace, so a body holding
            // only non-breaking spaces shows 0/2000.
            findViewById<TextView>(R.id.tv_number).setText(this.summary.replace("&nbsp;","").trim().length.toString()+"/2000")
        }

        findViewById<EditorOpMenuView>(R.id.mEditorOpMenuView).setRichEditor(findViewById<RichEditor>(R.id.mEditor))
        // Only the image item is handled. When the permissions are already held, the camera/album
        // dialog opens directly; otherwise it runs the same request path as iv_video.
        findViewById<EditorOpMenuView>(R.id.mEditorOpMenuView).setOnMaterialsItemClickListener { item ->
            //点击了插入图片
            if (item.id == MaterialsMenuType.MATERIALS_IMAGE) {
                // isHarmonyOs() devices and Android below API 33 need permissionsGroups1 with the
                // storage permissions. API 33 and up needs permissionsGroups2 with the media
                // permissions. authTips() shows its explanation before the request, and onGranted
                // or onDenied closes it.
                if(isHarmonyOs()){//是鸿蒙系统
                    if (isHasPermissions(permissionsGroups1)) {
                        //权限申请成功
                        showPhotoDialog()
                    } else {
                        authTips()
                        //权限申请
                        hasRequestPermissions(permissionsGroups1)
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= 33) {
                        //在安卓13需要申请相册权限
                        if (isHasPermissions(permissionsGroups2)) {

                            showPhotoDialog()
                        } else {
                            authTips()
                            //权限申请
                            hasRequestPermissions(permissionsGroups2)
                        }
                    } else {
                        if (isHasPermissions(permissionsGroups1)) {

                            showPhotoDialog()
                        } else {
                            authTips()
                            //权限申请
                            hasRequestPermissions(permissionsGroups1)
                        }
                    }
                }
            }
        }

    }


    override fun initListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // type 0 sends the RichEditor HTML. Type 1 sends the et_content text plus the uploaded
            // video. type is set by the tabs or by getComment.
            if(type==0){//图文回复
                // This checks the stored summary, which may still contain "&nbsp;" entities that
                // the on-screen counter leaves out.
                if(this.summary.length>2000){
                    showToast("最多可输入2000个字")
                    return@setOnClickListener
                }
                // summaryVod is cleared for a rich-text answer. A video uploaded earlier in the
                // other mode is then not sent, and the block below skips dynamicVodParam.
                summaryVod=""
                content=findViewById<RichEditor>(R.id.mEditor).getHtml()?.toString()?:""
                summaryImgs=""
                // summaryImgs keeps at most the first three image src values, with the Apps.imgIP
                // prefix removed, joined by commas. Five images at imgIP+"x/a.jpg" through
                // "x/e.jpg" give "x/a.jpg,x/b.jpg,x/c.jpg". getImgStr parses content again on each
                // call in these loops.
                if(getImgStr(content).size>3){
                    for(i in 0..2){
                        summaryImgs=if(summaryImgs==""){
                            getImgStr(content).get(i).replace(Apps.imgIP,"")
                        }else{
                            summaryImgs+","+ getImgStr(content).get(i).replace(Apps.imgIP,"")
                        }
                    }
                }else{
                    for(i in 0 until getImgStr(content).size){
                        summaryImgs=if(summaryImgs==""){
                            getImgStr(content).get(i).replace(Apps.imgIP,"")
                        }else{
                            summaryImgs+","+ getImgStr(content).get(i).replace(Apps.imgIP,"")
                        }
                    }
                }

                // A rich-text answer is rejected only when it has no image and no text besides
                // "&nbsp;" and whitespace.
                if(summaryImgs=="" && summary.replace("&nbsp;","").trim()==""){
                    showToast("回答内容不能为空")
                    return@setOnClickListener
                }
            }else{//视频回复
                // content and summary both start as the plain text. content then gets a video
                // block whose class="videoParents" marker lets getComment detect a video answer
                // and split this text back out.
                content=findViewById<EditText>(R.id.et_content).text.toString()
                summary=findViewById<EditText>(R.id.et_content).text.toString()
                summaryImgs=""
                // A video answer needs an uploaded video; its text may be empty.
                if(summaryVod==""){
                    showToast("请上传视频")
                    return@setOnClickListener
                }
                content=content+"<div class=\"videoParents\" data-w-e-type=\"video\" data-w-e-is-void>\n<video poster=\"\" controls=\"true\" width=\"400px\" height=\"180px\"><source src=${Apps.imgIP+summaryVod} type=\"video/mp4\"/></video>\n</div>"

            }

            // videoTotalTime is sent in whole seconds, with the remainder cut off: 25400 ms
            // becomes 25. getComment multiplies it back by 1000 when loading an edit.
            if(summaryVod!=""){
                dynamicVodParam.put("videoW",videoWidth)
                dynamicVodParam.put("videoH",videoHeight)
                dynamicVodParam.put("videoTotalTime",duration/1000)
            }

            // The button stays disabled while the request runs so a second tap cannot post the
            // answer twice. Every reply that did not post the answer turns it back on.
            findViewById<TextView>(R.id.tv_send).setEnabled(false)
            loadUserInfoAction()
        }

        // Switching modes changes only type and the visible panel. The text, HTML and summaryVod
        // entered in the other mode stay. type also decides which picker onGranted opens.
        findViewById<TextView>(R.id.tv_img_answer).setOnClickListener {
            type=0
            refreshView()
        }

        findViewById<TextView>(R.id.tv_video_answer).setOnClickListener {
            type=1
            refreshView()
        }

        // When a video is already uploaded, a tap opens the preview instead of the picker. The
        // preview's edit button clears summaryVod, so the next tap reaches the permission check
        // and the album.
        findViewById<ImageView>(R.id.iv_video).setOnClickListener {
            if(summaryVod!=""){//编辑
                startVideo()
            }else{
                if(isHarmonyOs()){//是鸿蒙系统
                    if (isHasPermissions(permissionsGroups1)) {
                        //权限申请成功
                        showImgsOrVideosAction()
                    } else {
                        authTips()
                        //权限申请
                        hasRequestPermissions(permissionsGroups1)
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= 33) {
                        //在安卓13需要申请相册权限
                        if (isHasPermissions(permissionsGroups2)) {
                            showImgsOrVideosAction()
                        } else {
                            authTips()
                            //权限申请
                            hasRequestPermissions(permissionsGroups2)
                        }
                    } else {
                        if (isHasPermissions(permissionsGroups1)) {
                            showImgsOrVideosAction()
                        } else {
                            authTips()
                            //权限申请
                            hasRequestPermissions(permissionsGroups1)
                        }
                    }
                }
            }

        }

        // iv_play is shown only after summaryVod is set, by postVideo or getComment.
        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            startVideo()
        }

    }
    /**
     * Builds a new explanation dialog on each call and stores it in authtipsDialog. In this class
     * every hasRequestPermissions call comes right after authTips(), which onGranted and onDenied
     * rely on when they dismiss it with !!.
     */
    fun authTips(){
        authtipsDialog= AuthTipsDialog(this,object : AuthTipsDialog.OnClick{
            override fun click(view: View?) {

            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }
    /**
     * Plays Apps.imgIP + summaryVod. Choosing tv_edit drops the uploaded video: summaryVod becomes
     * "", the placeholder image returns and iv_play hides. tv_send then rejects a video answer
     * until another video is uploaded.
     */
    fun startVideo(){
        var dialog=VideoDialog(this,object : VideoDialog.OnClick{
            override fun click(view: View) {
                if(view.id==R.id.tv_edit){//更改
                    summaryVod=""
                    findViewById<ImageView>(R.id.iv_video).setImageResource(R.drawable.answer_video)
                    findViewById<ImageView>(R.id.iv_play).visibility=View.GONE
                }
            }

        })
        dialog.show()
        dialog.setVideo(Apps.imgIP+summaryVod)
    }

    /**
     * Resets both tabs to grey text on a transparent background and hides both panels. It then
     * highlights the tab for type and shows its panel: ll_img_answer for 0, the scroll view for
     * any other value.
     */
    fun refreshView(){
        findViewById<TextView>(R.id.tv_img_answer).setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tv_img_answer).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(R.id.tv_video_answer).setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tv_video_answer).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<LinearLayout>(R.id.ll_img_answer).visibility=View.GONE
        findViewById<NestedScrollView>(R.id.scroll).visibility=View.GONE

        if(type==0){
            findViewById<LinearLayout>(R.id.ll_img_answer).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_img_answer).setTextColor(Color.parseColor("#ffffffff"))
            findViewById<TextView>(R.id.tv_img_answer).setBackgroundResource(R.drawable.base_circle_d2ad78_fill)
        }else{
            findViewById<NestedScrollView>(R.id.scroll).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_video_answer).setTextColor(Color.parseColor("#ffffffff"))
            findViewById<TextView>(R.id.tv_video_answer).setBackgroundResource(R.drawable.base_circle_d2ad78_fill)

        }
    }


    /**
     * Opens an EasyPhotos album limited to videos. The picked file's length is read synchronously
     * with MediaPlayer. 31000 ms or more goes to VideoCutActivity for trimming with chooseType 1;
     * anything shorter goes straight to compressVideo with chooseType 0. So 30999 ms is compressed
     * as is, while 31000 ms is trimmed first.
     */
    private  fun showImgsOrVideosAction(){
        EasyPhotos.createAlbum(this,false,false, GlideEngine.getInstance())
            .setFileProviderAuthority("com.velvaro.yunshanwu.fileprovider")
            .onlyVideo()
            .complexSelector(true, 1, 0)
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                    // Only the first entry is used, and an entry whose type does not start with
                    // "video/" is ignored.
                    if(photos.size>0){
                        //回调的是个list, 但是list的长度只有一个
                        val photo=photos.get(0)
                        val type = photo.type  //video/mp4

                        if(type.startsWith("video/")){//视频上传
                            val savePath = BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/saveFile/" + System.currentTimeMillis() + ".mp4"
                            val mMediaPlayer = MediaPlayer()
                            mMediaPlayer.setDataSource(photo.path)
                            mMediaPlayer.prepare()
                            val pickedDuration = mMediaPlayer.duration
                            mMediaPlayer.release()
                            if(pickedDuration >= 31000){//视频超过30秒时先截取
                                chooseType=1
                                startVideoTrim(photo, savePath)
                            }else{
                                chooseType=0
                                compressVideo(photo.path)
                            }
                        }
                    }

                }

                override fun onCancel() {

                }
            })
    }


    /**
     * Strips tags. Each pass takes the text from the first '<' to the first '>' and removes every
     * copy of that exact text, once for each '<' counted. For "<b>x</b><b>y</b>", num is 4: pass 1
     * removes both "<b>", pass 2 removes both "</b>", leaving "xy", and the last two passes find
     * no '<'. With no '<', countStr returns -1 and no pass runs.
     */
    private fun getReplaceStr(content: String): String {
        val num: Int = countStr(content, '<')
        var str = content
        for (i in 0 until num) {
            val txt = str
            var startIndex = txt.indexOf("<")
            var endIndex = txt.indexOf(">")
            if (startIndex != -1 && endIndex != -1) {
                endIndex = endIndex + 1
                val subString = str.substring(startIndex, endIndex)
                str = str.replace(subString, "")
            }
        }
        return str
    }
    /**
     * Counts the occurrences of key but returns -1 instead of 0 when there are none: "a<b<" with
     * '<' gives 2, "ab" gives -1.
     */
    fun countStr(str: String, key: Char): Int {
        var count = 0
        val len = str.length
        var i = 0
        while (i < len) {
            if (str[i] == key) {
                count++
            }
            i++
        }
        return if (count == 0) {
            -1
        } else count
    }


    /**
     * Video size in pixels. postVideo's metadata thread fills it, or getComment from a saved
     * summaryVodParam. It is sent as videoW/videoH.
     */
    var videoWidth=0
    var videoHeight=0
    /**
     * Video length in milliseconds; tv_send divides it by 1000 for videoTotalTime.
     */
    var duration=0
    /**
     * Answer mode: 0 is rich text with images, 1 is text plus video.
     */
    var type=0

    /**
     * 获取html文件中的图片，保存到数组中
     * @param htmlStr html源文件
     */
    fun getImgStr(htmlStr: String): List<String> {
        val imgStr: MutableList<String> = ArrayList()
        var pic: String
        // 获取到htmlStr中所有的<img...>
        val pattern: Pattern = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE)
        val matcher: Matcher = pattern.matcher(htmlStr)
        while (matcher.find()) {
            pic = matcher.group()
            // 获取到[img...]中的src的值
            val srcMatcher: Matcher = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(pic)
            while (srcMatcher.find()) {
                pic = srcMatcher.group(1)
                imgStr.add(pic)
            }
        }
        return imgStr
    }

    /**
     * Server path of the uploaded video, without the Apps.imgIP prefix. "" means no video, and the
     * send code and every broadcast check that value.
     */
    var summaryVod=""
    /**
     * For rich text, plain text with tags and spaces stripped; for a video answer, the et_content
     * text. It may still contain "&nbsp;" entities.
     */
    var summary=""
    /**
     * Comma-joined relative paths of up to three images from the HTML; tv_send sets it to "" for a
     * video answer.
     */
    var summaryImgs=""
    /**
     * Full answer body sent to the server: the editor HTML, or the text plus the video block.
     * getComment replaces it with the saved body.
     */
    var content=""

    /**
     * Only tv_send fills it, and only when a video is present. Values from an earlier video stay
     * in it, but they are not sent once summaryVod is "".
     */
    var dynamicVodParam= JSONObject()//视频其他参数

    /**
     * Local path of the image to upload. postImage copies it before its request because
     * onActivityResult rewrites it for each picked image.
     */
    var imgUrl=""


    /**
     * Posts the answer with userQaId = id. On code 200 it sets posted, so onRequestFinish leaves
     * tv_send disabled, and then branches on commentId. An edit broadcasts list, detail and
     * history refreshes with type 2 and finishes. A new answer shows a success dialog, which sends
     * the broadcasts with type 1.
     */
    private fun loadUserInfoAction() {
        val map = HashMap<String, Any?>()
        map["userQaId"]=id
        // The summary is sent without "&nbsp;" and cut to 300 characters. The full text still goes
        // in content.
        if(summary.replace("&nbsp;","").length>300){
            var s=summary.replace("&nbsp;","")
            s=s.substring(0,300)
            map["summary"]=s
        }else{
            map["summary"]=summary.replace("&nbsp;","")
        }

        map["summaryImgs"]=summaryImgs
        map["summaryVod"]=summaryVod
        // Every '>' in content becomes '/>' only in this request; "<br>", for example, is sent as
        // "<br/>". The broadcasts below carry content unchanged.
        map["content"]=content.replace(">","/>")
        if(summaryVod==""){
            map["summaryVodParam"]=""
        }else{
            map["summaryVodParam"]=dynamicVodParam.toString()
        }


        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var posted = false
        onPostRequest2JsonAction(HttpUrls.QUESTION_ANSWER_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code")==200) {
                    posted = true
                    // data holds the answer id, which each list, detail and history broadcast
                    // carries as answerId.
                    val answerId=resObj.optInt("data")
                    if(commentId!=0){//修改

                        // The list and history receivers get id, summary, video and summaryImgs.
                        // The detail receiver gets the full content instead and no id.
                        val intent = Intent("refreshTiwenListView")
                        intent.putExtra("id",id)
                        intent.putExtra("type",2)
                        intent.putExtra("summary",summary)
                        intent.putExtra("video",summaryVod)
                        intent.putExtra("summaryImgs",summaryImgs)
                        if(summaryVod==""){
                            intent.putExtra("summaryVodParam","")
                        }else{
                            intent.putExtra("summaryVodParam",dynamicVodParam.toString())
                        }
                        intent.putExtra("answerId",answerId)
                        sendBroadcast(intent)

                        val intent1 = Intent("refreshTiwenDetailView")
                        intent1.putExtra("type",2)
                        intent1.putExtra("content",content)
                        intent1.putExtra("video",summaryVod)
                        if(summaryVod==""){
                            intent1.putExtra("summaryVodParam","")
                        }else{
                            intent1.putExtra("summaryVodParam",dynamicVodParam.toString())
                        }
                        intent1.putExtra("answerId",answerId)
                        sendBroadcast(intent1)



                        //刷新历史列表
                        val historyIntent = Intent("refreshTiwenHistoryView")
                        historyIntent.putExtra("id",id)
                        historyIntent.putExtra("type",2)
                        historyIntent.putExtra("summary",summary)
                        historyIntent.putExtra("video",summaryVod)
                        historyIntent.putExtra("summaryImgs",summaryImgs)
                        if(summaryVod==""){
                            historyIntent.putExtra("summaryVodParam","")
                        }else{
                            historyIntent.putExtra("summaryVodParam",dynamicVodParam.toString())
                        }
                        historyIntent.putExtra("answerId",answerId)
                        sendBroadcast(historyIntent)




                        showToastUser("修改成功")
                        finish()
                    }else{
                        // For a new answer, the broadcasts and finish() run only when the user
                        // taps tv_set_confirm in the success dialog.
                        var dialog= TipsSuccessDialog(getContexts(),object :TipsSuccessDialog.OnClick{
                            override fun click(view: View?) {
                                if(view!!.id==R.id.tv_set_confirm){//知道了


                                    // Unlike the edit path, a new answer also sends
                                    // refreshTiwenUser. If the dialog closes without this tap,
                                    // none of these broadcasts run and the screen stays open with
                                    // tv_send disabled.
                                    val intent = Intent("refreshTiwenListView")
                                    intent.putExtra("id",id)
                                    intent.putExtra("type",1)
                                    intent.putExtra("summary",summary)
                                    intent.putExtra("video",summaryVod)
                                    intent.putExtra("summaryImgs",summaryImgs)
                                    if(summaryVod==""){
                                        intent.putExtra("summaryVodParam","")
                                    }else{
                                        intent.putExtra("summaryVodParam",dynamicVodParam.toString())
                                    }
                                    intent.putExtra("answerId",answerId)
                                    sendBroadcast(intent)

                                    //刷新历史列表
                                    val historyIntent = Intent("refreshTiwenHistoryView")
                                    historyIntent.putExtra("id",id)
                                    historyIntent.putExtra("type",1)
                                    historyIntent.putExtra("summary",summary)
                                    historyIntent.putExtra("video",summaryVod)
                                    historyIntent.putExtra("summaryImgs",summaryImgs)
                                    if(summaryVod==""){
                                        historyIntent.putExtra("summaryVodParam","")
                                    }else{
                                        historyIntent.putExtra("summaryVodParam",dynamicVodParam.toString())
                                    }
                                    historyIntent.putExtra("answerId",answerId)
                                    sendBroadcast(historyIntent)


                                    val intent1 = Intent("refreshTiwenDetailView")
                                    intent1.putExtra("type",1)
                                    intent1.putExtra("video",summaryVod)
                                    intent1.putExtra("content",content)
                                    if(summaryVod==""){
                                        intent1.putExtra("summaryVodParam","")
                                    }else{
                                        intent1.putExtra("summaryVodParam",dynamicVodParam.toString())
                                    }
                                    intent1.putExtra("answerId",answerId)
                                    sendBroadcast(intent1)

                                    val intentUser = Intent("refreshTiwenUser")
                                    intentUser.putExtra("id",id)
                                    intentUser.putExtra("video",summaryVod)
                                    if(summaryVod==""){
                                        intentUser.putExtra("summaryVodParam","")
                                    }else{
                                       intentUser.putExtra("summaryVodParam",dynamicVodParam.toString())
                                    }
                                    intentUser.putExtra("type",1)
                                    sendBroadcast(intentUser)
                                    finish()
                                }
                            }
                        })
                        dialog.show()
                        dialog.setConfirm("知道了")
                        dialog.setTitle("发布成功")
                        dialog.setTips("您可在问题详情中，点击您回答的文章右上角的编辑按钮即可编辑已发布的回答。")
                    }

                }else{
                    // A reply with any code other than 200 makes tv_send usable again so the user
                    // can retry.
                    findViewById<TextView>(R.id.tv_send).setEnabled(true)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!posted) {
                    findViewById<TextView>(R.id.tv_send).setEnabled(true)
                }
            }
        })
    }


    var id=0

    /**
     * Treats timestamp as seconds: 90 becomes Date(90000). The result is formatted with the given
     * pattern under Locale.US, in the device's default time zone.
     */
    fun longTimeToString(timestamp: Long,format: String): String {
        val sdf = SimpleDateFormat(format, Locale.US)
        // 时间戳单位为秒, 需要 * 1000 转为毫秒
        return sdf.format(Date(timestamp * 1000))
    }


    /**
     * Loads this user's saved answer for question id. Android's JSONObject.getString returns
     * "null" for a JSON null. That value means no answer yet, so commentId stays 0 and refreshView
     * is not called.
     */
    private fun getComment(){
        val params = HttpParams()
        params.put("id",id)
        onGetRequestAction(HttpUrls.ANSWER_DETAIL_URL,params,object: IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {//200表示成功
                    val obj=resObj.optJSONObject("data")!!
                    if(obj.getString("content")!="null"){
                        content= obj.getString("content")
                        commentId=obj.getInt("userQaId")
                        // A video answer is recognised by the same marker tv_send appends. Only
                        // the text before the marker goes back into et_content, and content keeps
                        // just that text until the next send rebuilds it.
                        if(content.contains("<div class=\"videoParents\"")){//视频回复
                            type=1
                            content=content.split("<div class=\"videoParents\"")[0]
                            findViewById<EditText>(R.id.et_content).setText(content)

                            summaryVod= obj.getString("summaryVod")
                            findViewById<ImageView>(R.id.iv_play).visibility=View.VISIBLE
                            Glide.with(this@WriteAnswerAct).load(Apps.imgIP+summaryVod).into(findViewById<ImageView>(R.id.iv_video))

                            var summaryVodParam=obj.getString("summaryVodParam")
                            if(summaryVodParam!="" && summaryVodParam!="null"){
                                val jsonObject=JSONObject(summaryVodParam)
                                videoWidth=jsonObject.getInt("videoW")
                                videoHeight=jsonObject.getInt("videoH")
                                // videoTotalTime is stored in seconds, so 25 becomes 25000 ms
                                // here. A blank or "null" param leaves the size and duration
                                // fields at their current values.
                                duration=jsonObject.getInt("videoTotalTime")*1000
                            }

                        }else{//图文回复
                            // For rich text, summary and summaryImgs are restored from the server
                            // and the saved HTML goes back into the editor.
                            type=0
                            summary= obj.getString("summary")
                            summaryImgs= obj.getString("summaryImgs")
                            findViewById<RichEditor>(R.id.mEditor).setHtml(content)
                        }
                        refreshView()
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
     * 上传图片
     */
    private fun postImage(){
        // Uploads one local image, taking imgUrl at call time. On code 200 the editor is focused
        // and the first returned path, prefixed with Apps.imgIP, is inserted. Camera shots
        // (chooseType 1) are then deleted locally. On any other outcome nothing is inserted.
        val uploadPath=imgUrl
        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL,uploadPath,object :IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code")==200) {
                    findViewById<RichEditor>(R.id.mEditor).focusEditor()
                    val url=resObj.optJSONArray("data")!!.optString(0)

                    findViewById<RichEditor>(R.id.mEditor).insertImage(Apps.imgIP+url, "图片")

                    if(chooseType==1){//拍照生成的文件
                        SimpleUtils.deleteFile(uploadPath)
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
     * Passes the Photo as the "path" extra; the result comes back through onActivityResult.
     */
    private fun startVideoTrim(photo: Photo, savePath: String) {
        // onActivityResult matches this result by resultCode 1212, not by this request code. The
        // trimmed file goes straight to postVideo, without compressVideo.
        var intent = Intent(this, VideoCutActivity::class.java);
        intent.putExtra("path", photo);
        startActivityForResult(intent, 1212);
    }

    private fun getTempMovieDir(): File {
        // mkdirs has no effect when the folder already exists, so every call returns the same
        // "movie" folder.
        val movie: File = File(FileUtils.createRootPath(this), "movie")
        movie.mkdirs()
        return movie
    }

    var tipsDialog:ProgressVideoDialog? = null
    /**
     * Re-encodes the picked video on a worker thread at one sixth of its reported bitrate, so
     * 6000000 bps becomes 1000000. A progress dialog the user cannot cancel shows 0–100. On
     * success mHandler receives the output path and uploads it. On any exception the partial
     * output is deleted and the dialogs close with a toast.
     */
    private fun compressVideo(videoPath: String) {
        showLoadings("")
        tipsDialog=ProgressVideoDialog(this,object : ProgressVideoDialog.OnClick{
            override fun click(view: View?) {

            }

        })
        tipsDialog!!.show()
        tipsDialog!!.setCanceledOnTouchOutside(false)
        tipsDialog!!.setCancelable(false)
        tipsDialog!!.setMaxProgress(100)

        val movie: File =getTempMovieDir()
        // Makes a new timestamped name until no file has it, so an earlier output is never
        // overwritten.
        var out: File = File(movie, "video_" + System.currentTimeMillis() + ".mp4")
        while (out.exists()) {
            out = File(movie, "video_" + System.currentTimeMillis() + ".mp4")
        }
        val finalOut: String = out.getPath()
        Thread(Runnable {
            try {
                val mediaMetadataRetriever =  MediaMetadataRetriever();//创建MediaMetadataRetriever对象
                mediaMetadataRetriever.setDataSource(videoPath)

                //获取原始视频的码率
                val bitRate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                mediaMetadataRetriever.release()
                // parseInt throws if the retriever reports no bitrate. The catch below then stops
                // without posting finalOut to mHandler.
                val bitRateInt= Integer.parseInt(bitRate)


                val uri: Uri = Uri.parse(videoPath)
                VideoProcessor.processor(this)
                    .input(uri)
                    .output(finalOut)
                    .bitrate(bitRateInt/6)
                    .progressListener { progress ->
                        Log.e("eeee", "compressVideo: "+progress)
                        // The listener's value is scaled by 100 to match setMaxProgress(100): 0.42
                        // shows as 42.
                        tipsDialog!!.setProgress((progress*100).toInt())
                    }
                    .process()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("eeee", "compressVideo: "+e.message)
                File(finalOut).delete()
                runOnUiThread {
                    tipsDialog!!.dismiss()
                    hideLoadings()
                    showToast("视频压缩失败")
                }
                return@Runnable
            }
            // This message is sent only when compression succeeded, and it carries finalOut.
            val message: Message = mHandler.obtainMessage()
            message.what = 1
            message.obj = finalOut
            if(chooseType==1){//截取生成的文件
                SimpleUtils.deleteFile(videoPath)
            }
            mHandler.sendMessage(message)
        }).start()
    }


    /**
     * Each picker sets it before its file is handled. postImage and postVideo delete the uploaded
     * local file when it is 1.
     */
    var chooseType=0 //0表示直接选择，1表示拍照或截取视频
    //视频压缩完成后上传
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            // mHandler is created with the activity, so its callback runs on the main thread.
            // After a 1 s delay on the inherited handler, it closes the progress dialog and
            // uploads the compressed file.
            val url = msg.obj as String
            handler!!.postDelayed(Runnable {
                tipsDialog!!.dismiss()
                postVideo(url)
            }, 1000)
        }
        false
    })

    /**
     * Uploads a local video. On code 200 it stores the returned path in summaryVod and shows the
     * video. Width and height then come from a frame decoded from the remote copy, and duration
     * from a MediaPlayer on a nested thread. All three reach the Handler created in this callback
     * together. Failures there are swallowed, so the fields keep their earlier values (0 on a
     * fresh screen), and tv_send sends those.
     */
    private fun postVideo(path:String){
        showLoadings("")
        onRequestUploadVideoAction(HttpUrls.UPLOAD_VIDEO_URL,path,object: IRequestCallback{

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code")==200) {
                    hideLoadings()
                    findViewById<ImageView>(R.id.iv_play).visibility=View.VISIBLE
                    summaryVod=resObj.getJSONArray("data").getString(0)
                    Glide.with(this@WriteAnswerAct).load(Apps.imgIP+summaryVod).into(findViewById<ImageView>(R.id.iv_video))
                    val url=Apps.imgIP+summaryVod
                    val handler: Handler = object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (msg.what == 1) {
                                val bundle: Bundle = msg.data
                                videoWidth=bundle.getInt("width")
                                videoHeight=bundle.getInt("height")
                                duration=bundle.getInt("duration")
                            }
                        }
                    }


                    Thread {
                        try {
                            val retriever = MediaMetadataRetriever() //create MediaMetadataRetriever
                            retriever.setDataSource(url, HashMap<String, String>())
                            val bitmap: Bitmap= retriever.getFrameAtTime()!!
                            val width = bitmap.width
                            val height = bitmap.height
                            retriever.release()
                            Thread {
                                try {
                                    //获取视频时长
                                    val semp = MediaPlayer()
                                    semp.setDataSource(url)
                                    semp.prepare()
                                    val duration: Int = semp.getDuration()
                                    semp.release()
                                    val bundle = Bundle()
                                    bundle.putInt("width", width)
                                    bundle.putInt("height", height)
                                    bundle.putInt("duration", duration)
                                    val m: Message = Message()
                                    m.what = 1
                                    m.data = bundle
                                    handler.sendMessage(m)
                                } catch (e: java.lang.Exception) {
                                }
                            }.start()
                        } catch (ex: Exception) {
                        }
                    }.start()

                    // Deleted only after a successful upload, and only for a trimmed file
                    // (chooseType 1).
                    if(chooseType==1){//截取生成的文件
                        SimpleUtils.deleteFile(path)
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
     * Each photo picked or taken under RC_CHOOSE_PHOTO gets its own postImage call. The trimmed
     * video comes back when VideoCutActivity returns result code 1212 with its path in "savePath".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val arrList = BGAPhotoPickerActivity.getSelectedPhotos(data)

            if(arrList!=null){
                var i =0
                while (i<arrList.size){
                    imgUrl= arrList[i]
                    postImage()
                    i++
                }
            }

        }else if (resultCode == 1212){//视频编辑完成返回
            //获取视频路径
            val path= data!!.getStringExtra("savePath")
            postVideo(path!!)

        }
    }


    /**
     * showPhotoDialog creates it once and reuses it. click() dismisses it before starting a
     * picker.
     */
    var mPhotoDialog: PhotoDialog? = null
    private val RC_CHOOSE_PHOTO = 1
    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()

    }


    private val permissionsGroups1: Array<String> = arrayOf(//鸿蒙及安卓13以下
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )



    private val permissionsGroups2: Array<String> = arrayOf(//安卓13
        "android.permission.CAMERA",
        "android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_MEDIA_VIDEO"
    )


    //权限回调成功时调用
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        // Once permissions are granted, type picks the next step: the camera/album dialog for rich
        // text, the video album otherwise. The authTips dialog is then closed.
        if(type==0){
            showPhotoDialog()
        }else{
            showImgsOrVideosAction()
        }
        authtipsDialog!!.dismiss()
    }


    //权限回调失败时调用
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        // Offers a shortcut to the app's settings page through PermissionPageManagement, and
        // cancel just closes the dialog. The authTips dialog is closed in either case.
        var dialog=TipsDialog(getContexts(),object :TipsDialog.OnClick{
            override fun click(view: View?) {
                if(view!!.id==R.id.tv_confirm){//去设置
                    //授权权限
                    PermissionPageManagement.goToSetting(this@WriteAnswerAct)
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        dialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        dialog.setCancelText("取消", Color.parseColor("#131313"))
        authtipsDialog!!.dismiss()
    }


    override fun click(view: View?) {
        // The camera choice sets chooseType 1, so postImage deletes each uploaded shot, and gives
        // the picker a camera folder and takePhotoAction(true). The album choice sets chooseType 0
        // and keeps the picked files. Both allow up to 9 images and report to onActivityResult
        // under RC_CHOOSE_PHOTO.
        if (view!!.id == R.id.text_camera) {
            chooseType=1
            mPhotoDialog!!.dismiss()
            val takePhotoDir =  File(BaseSDPath.BASE_ALBUM_IMG_PATH)

            val intent: Intent = TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(9)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .takePhotoAction(true)
                .build()
            startActivityForResult(intent, RC_CHOOSE_PHOTO)

        } else if (view.id == R.id.text_photo) {
            chooseType=0
            mPhotoDialog!!.dismiss()
            val intent: Intent = BGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(null)
                    .maxChooseCount(9)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .build()
            startActivityForResult(intent, RC_CHOOSE_PHOTO)

        }
    }

}

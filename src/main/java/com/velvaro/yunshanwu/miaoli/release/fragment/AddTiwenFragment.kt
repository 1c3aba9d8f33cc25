/*
 * Builds a question post from a title, an optional body and either up to nine images or one video,
 * then submits it to the server. Images are uploaded as soon as they are picked or shot, and their
 * server paths live in the nine-photo grid, which is what the submit reads. A video stays local
 * until send: addSend compresses it on a worker thread, mHandler passes the result to postVideo
 * after a one-second delay, and postVideo uploads it, probes its size and length from the server
 * copy and only then calls loadUserInfoAction. The send button on the host AddFindAct is disabled
 * for this whole chain and enabled again on its failure paths. Separately, onResume and onStop
 * open and close a browse record while the host's current index is 1.
 */
package com.velvaro.yunshanwu.miaoli.release.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.devil.library.media.enumtype.DVCameraType
import com.devil.library.media.enumtype.DVMediaType
import com.devil.library.media.utils.FileUtils
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.play.JzvdStd
import com.huantansheng.easyphotos.utils.media.DurationUtils
import com.hw.videoprocessor.VideoProcessor
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.pro.BaseActivityNoShou
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProActNoShou
import com.velvaro.yunshanwu.pro.ProFragmentNoShou
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.utils.GlideEngine
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.bga.DynimicBGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.ProgressVideoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.dialog.VideoDialog
import com.velvaro.yunshanwu.video.DVCameraConfig
import com.velvaro.yunshanwu.video.MediaSelectorManager
import com.velvaro.yunshanwu.video.VideoCutActivity

import kotlinx.android.synthetic.main.ui_tiwen.*

import org.json.JSONArray
import org.json.JSONObject

import java.io.File

/**
 * Acts as the grid's delegate and as the photo dialog's click handler, so taps on either view come
 * straight back to methods of this fragment.
 */
class AddTiwenFragment : ProFragmentNoShou(), DynimicBGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {
    /**
     * 0 when media came from the album as is, 1 when it came from the camera or from a trim. When
     * it is 1, postImage, compressVideo and postVideo delete the local file after it has been
     * used.
     */
    var chooseType: Int = 0

    /**
     * Filled from the uploaded video by the probe in postVideo. duration is in milliseconds, as
     * MediaPlayer reports it.
     */
    var videoWidth = 0
    var videoHeight = 0
    var duration = 0
    /**
     * Set to 1 whenever a video is chosen and to 0 whenever an image is chosen.
     */
    var is_video: Int = 0

    var mPhotoDialog: PhotoDialog? = null

    /**
     * Progress dialog for compression. It is closed by mHandler after success, or by the failure
     * branch in compressVideo.
     */
    var tipsDialog: ProgressVideoDialog? = null
    /**
     * Dialog opened from the video thumbnail. onActivityResult closes it when a trim returns.
     */
    var tipsDialogVideo: VideoDialog? = null

    /**
     * Submit payload. qaImgs is the comma-joined list of server image paths, and qaVodParam gets
     * videoW, videoH and videoTotalTime once the video has been probed.
     */
    var content: String = ""
    var qaImgs: String = ""
    var qaVodParam: JSONObject = JSONObject()
    var des: String =""

    /**
     * Used on HarmonyOS and on SDK levels below 33.
     */
    private val permissionsGroups1: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Used on SDK 33 and above, where the media read permissions take the place of the storage
     * permissions.
     */
    private val permissionsGroups2: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO
    )

    override fun getLayoutId(): Int {
        return R.layout.ui_tiwen
    }

    /**
     * Server path returned by the video upload. While it is empty, loadUserInfoAction sends an
     * empty qaVodParam.
     */
    var videoPath: String = ""
    /**
     * Uploaded images in the order their uploads succeeded. postImage pushes this list into the
     * grid after each success, and showVideo clears it.
     */
    var imgList1: ArrayList<Photo> = arrayListOf()
    /**
     * Local path of the chosen or trimmed video. When it is non-empty, addSend goes through
     * compression and upload instead of submitting straight away.
     */
    var videoPathYuan: String = ""
    override fun initView() {
    }

    /**
     * Entry point for sending. It reads the two text fields, joins the grid's server paths, checks
     * the title and then picks the image-only or the video path.
     */
    fun addSend(){
        des = getView()!!.findViewById<EditText>(R.id.et_title).text.toString()
        content = getView()!!.findViewById<EditText>(R.id.et_content).text.toString()
        qaImgs = ""
        // Joins the paths in grid order, so after a drag reorder the new order is the one sent.
        // For example, paths a.jpg and b.jpg give "a.jpg,b.jpg", and an empty grid leaves "".
        for (i in 0..<snpl_photos.data.size) {
            qaImgs = if (qaImgs == "") {
                snpl_photos.data.get(i).path
            } else {
                qaImgs + "," + snpl_photos.data.get(i).path
            }
        }
        // This check returns before the send button is disabled, so the button stays usable after
        // an empty title.
        if (des == "") {
            showToast("标题不能为空")
            return
        }
        (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).isEnabled = false
        // With a video the submit happens later, from inside postVideo's probe handler, after
        // compression and upload have finished.
        if (videoPathYuan != "") {
            compressVideo(videoPathYuan)
        }else{
            loadUserInfoAction()
        }
    }

    override fun initListener() {
        // Tapping the thumbnail opens VideoDialog, which offers delete and edit.
        getView()!!.findViewById<JzvdStd>(R.id.videoPlayer).thumbImageView.setOnClickListener {
            tipsDialogVideo = VideoDialog(activity, object : VideoDialog.OnClick{
                override fun click(view: View) {
                    if (view.id == R.id.del) {
                        // Clearing both paths means a later send carries no video. The grid is
                        // shown again so images can be added.
                        videoPath = ""
                        videoPathYuan = ""
                        getView()!!.findViewById<RelativeLayout>(R.id.video_layout).setVisibility(View.GONE)
                        snpl_photos.setVisibility(View.VISIBLE)
                    }else if(view.id == R.id.tv_edit){
                        // Reads the duration synchronously from the local file because the trim
                        // screen is given a Photo that carries it. The name is the last path
                        // segment, for example "/x/clip.mp4" gives "clip.mp4".
                        val mediaPlayer = MediaPlayer()
                        mediaPlayer.setDataSource(videoPathYuan)
                        mediaPlayer.prepare()
                        startVideoTrim(Photo(videoPathYuan.split("/").last(), Uri.parse(videoPathYuan), videoPathYuan, 0L, 0, 0, 0, 0L, mediaPlayer.duration.toLong(),"video/mp4"))
                        mediaPlayer.release()
                    }
                }
            })
            tipsDialogVideo!!.show()
            tipsDialogVideo!!.setVideo(videoPathYuan)
        }

        getView()!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity!!.finish()
        }

        getView()!!.findViewById<EditText>(R.id.et_title).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Live counter shown as length over 50. For example, 12 characters display
                // "12/50".
                getView()!!.findViewById<TextView>(R.id.tv_number).setText(getView()!!.findViewById<EditText>(R.id.et_title).text.length.toString() +"/50")
            }
        })
        getView()!!.findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Same counter for the body, shown against 500.
                getView()!!.findViewById<TextView>(R.id.tv_number1).setText(getView()!!.findViewById<EditText>(R.id.et_content).text.length.toString() +"/500")
            }
        })
    }

    override fun initData() {
        initBGASortableNinePhotoLayout()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * pageNo is sent as is when a browse record is opened. pageID holds the id the server returns,
     * and an empty value means no record is open.
     */
    var pageNo = "0411"
    var pageID = ""
    override fun onResume() {
        super.onResume()
        // Only acts while the host's current index is 1. The empty check keeps a second record
        // from being opened while one is still open.
        if ((activity as AddFindAct).mCurrentIndex == 1) {
            if (pageID == "") startPageNum()
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the record opened in onResume under the same index condition.
        if ((activity as AddFindAct).mCurrentIndex == 1) {
            stopPageNum()
        }
    }

    private fun initBGASortableNinePhotoLayout() {

        // The grid caps at nine items, shows a plus tile and can be edited and reordered. Its
        // callbacks come back to this fragment.
        snpl_photos.setMaxItemCount(9)
        snpl_photos.setEditable(true)
        snpl_photos.setPlusEnable(true)
        snpl_photos.setSortable(true)
        snpl_photos.setDelegate(this)
    }
    /**
     * Posts the question to QUESTION_ADD_URL with the fields gathered by addSend and, when
     * present, the uploaded video.
     */
    fun loadUserInfoAction() {
        val params: MutableMap<String, String> = HashMap()
        params["des"] = des
        params["content"] = content
        params["qaImgs"] = qaImgs
        params["qaVod"] = videoPath
        // The video metadata is sent only when an upload produced a server path, and as a JSON
        // string such as {"videoW":1920,"videoH":1080,"videoTotalTime":15}.
        if (videoPath == "") {
            params["qaVodParam"] = ""
        }else{
            params["qaVodParam"] = qaVodParam.toString()
        }
        (activity as ProActNoShou).onPostRequest2JsonAction(
            HttpUrls.QUESTION_ADD_URL,
            params,
            object : IRequestCallback {
                override fun onRequestFinish() {
                    // Also covers 201/500 replies, which ProActNoShou only toasts.
                    enableSend()
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestSuccess(msg: kotlin.String?, resObj: JSONObject?) {
                    // On 200, data is the new question's id. The fragment broadcasts it with type
                    // 3 and the title, stores list positions in Apps, opens HostActivity at
                    // position 1 and closes every activity in the stack. Any other code enables
                    // send again.
                    if (resObj!!.optInt("code") == 200) {
                        var id: Int = resObj.optInt("data")
                        showToast("提交成功")
                        var intent: Intent = Intent("refreshTiwenListView")
                        intent.putExtra("id", id)
                        intent.putExtra("type", 3)
                        intent.putExtra("title", des)
                        activity!!.sendBroadcast(intent)
                        Apps.setFindPosition(3)
                        Apps.setTiwenPosition(2)
                        var intent2: Intent =
                            Intent(activity, HostActivity::class.java)
                        intent2.putExtra("position", 1)
                        startActivity(intent2)
                        (activity as ProActNoShou).closeAllactivity()
                    } else {
                        (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).setEnabled(true)
                    }
                }
            })
    }

    /**
     * Shows the permission explanation next to the system request. onGranted or onDenied dismisses
     * it, so it must be created before either of them runs.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(activity!!, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: java.util.ArrayList<Photo>?
    ) {
        // Picks the permission set: HarmonyOS uses group 1 whatever the SDK level, others use
        // group 2 from SDK 33 and group 1 below it. When the permissions are already held the
        // picker opens directly. Otherwise the explanation is shown and the request result arrives
        // in onGranted or onDenied.
        if ((activity as ProActNoShou).isHarmonyOs()) {
            if ((
                    isHasPermissions(permissionsGroups1))
            ) {
                showPhotoDialog()
            } else {
                authTips()
                hasRequestPermissions(permissionsGroups1) }
        } else {
            if (Build.VERSION.SDK_INT >= 33) {
                if (isHasPermissions(permissionsGroups2)) {
                    showPhotoDialog()
                } else {
                    authTips()
                    hasRequestPermissions(
                        permissionsGroups2
                    )
                }
            } else {
                if (isHasPermissions(permissionsGroups1)) {
                    showPhotoDialog()
                } else {
                    authTips()
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        }
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: java.util.ArrayList<Photo>?
    ) {
        // Removes the item from the grid only, which is the list addSend reads.
        snpl_photos.removeItem(position)
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: java.util.ArrayList<Photo>?
    ) {
        // Previews the server copies by prefixing each path with Apps.imgIP. One item uses
        // single-photo preview, and several open at the tapped position. With no items neither
        // branch runs and the builder is built as it is.
        val photoPickerPreviewBuilder: SaveBGAPhotoPreviewActivity.IntentBuilder =
            SaveBGAPhotoPreviewActivity.IntentBuilder(contexts)
        if (snpl_photos.getItemCount() == 1) {
            photoPickerPreviewBuilder.previewPhoto(Apps.imgIP + snpl_photos.getData().get(0).path)
        } else if (snpl_photos.getItemCount() > 1) {
            val photos: java.util.ArrayList<String> = java.util.ArrayList()
            for (photo in snpl_photos.getData()) {
                photos.add(Apps.imgIP + photo.path)
            }
            photoPickerPreviewBuilder.previewPhotos(photos)
                .currentPosition(position)
        }
        activity!!.startActivity(photoPickerPreviewBuilder.build())
    }

    /**
     * Nothing is needed here, because addSend reads the grid's current order at send time.
     */
    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: java.util.ArrayList<Photo>?
    ) {
    }

    private fun showPhotoDialog() {
        // The dialog is created once and reused. setTextPhoto is called after show.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(contexts, this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
        mPhotoDialog!!.setTextPhoto(1)
    }

    /**
     * Shows the picker that was asked for and closes the explanation that authTips opened.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
        authtipsDialog!!.dismiss()
    }

    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        // Offers a jump to the system settings when the confirm button is pressed. In every case
        // the explanation dialog is closed.
        val tipsDialog: TipsDialog = TipsDialog(contexts, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(activity!!)
                }
            }
        })
        tipsDialog.show()
        tipsDialog.setTipsTitle("温馨提示")
        tipsDialog.setTips("请在设置-应用-示例应用-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        tipsDialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        tipsDialog.setCancelText("取消", Color.parseColor("#131313"))
        authtipsDialog!!.dismiss()
    }

    override fun click(view: View?) {
        // Routes the dialog's camera and album buttons to the two capture paths.
        if (view!!.id == R.id.text_camera) {
            this.chooseCapture()
        } else if (view.id == R.id.text_photo) {
            this.choosePhoto()
        }
    }
    fun choosePhoto() {
        // Album files are the user's own, so chooseType 0 keeps them after upload.
        chooseType = 0
        if (mPhotoDialog != null) {
            mPhotoDialog!!.dismiss()
        }
        showImgsOrVideosAction()
    }

    fun chooseCapture() {
        // Camera output is temporary, so chooseType 1 makes the later upload or compression step
        // delete it.
        chooseType = 1
        if (mPhotoDialog != null) {
            mPhotoDialog!!.dismiss()
        }
        // When photos are already in the grid the camera is limited to PHOTO, so a video cannot be
        // mixed in. With an empty grid, ALL allows a clip of up to 30 seconds.
        if (snpl_photos.data.size > 0) {
            val build: DVCameraConfig = MediaSelectorManager.getDefaultCameraConfigBuilder()
                .cameraType(DVCameraType.NORMAL)
                .needCrop(false)
                .cropSize(1, 1, 200, 200)
                .maxDuration(30)
                .flashLightEnable(true)
                .mediaType(DVMediaType.PHOTO)
                .build()
            MediaSelectorManager.openCameraWithConfig(activity!!, build) { data ->
                for (s in data) {
                    // The file extension alone decides the kind of media. An "mp4" result replaces
                    // everything with the video view, and any other result is uploaded as a
                    // single-item list.
                    if(s.endsWith("mp4")){
                        is_video = 1
                        videoPathYuan = s
                        showVideo()
                    }else{
                        is_video = 0
                        snpl_photos.setVisibility(View.VISIBLE)
                        getView()!!.findViewById<RelativeLayout>(R.id.video_layout).setVisibility(View.GONE)
                        val list: ArrayList<Photo> = arrayListOf()
                        // Only the path matters to postImage, so the other Photo fields are left
                        // empty.
                        list.add(Photo("", null, s, 0L, 0, 0, 0, 0L, 0L,""))
                        postImage(list)
                    }
                }
            }
        }else{
            val build: DVCameraConfig = MediaSelectorManager.getDefaultCameraConfigBuilder()
                .cameraType(DVCameraType.NORMAL)
                .needCrop(false)
                .cropSize(1, 1, 200, 200)
                .maxDuration(30)
                .flashLightEnable(true)
                .mediaType(DVMediaType.ALL)
                .build()
            MediaSelectorManager.openCameraWithConfig(activity!!, build) { data ->
                for (s in data) {
                    Log.e("eeee", "图片或者视频的地址: " + s )
                    if(s.endsWith("mp4")){
                        is_video = 1
                        videoPathYuan = s
                        showVideo()
                    }else{
                        is_video = 0
                        snpl_photos.setVisibility(View.VISIBLE)
                        getView()!!.findViewById<RelativeLayout>(R.id.video_layout).setVisibility(View.GONE)
                        is_video = 0
                        val list: ArrayList<Photo> = arrayListOf()
                        list.add(Photo("", null, s, 0L, 0, 0, 0, 0L, 0L,""))
                        postImage(list)
                    }
                }
            }
        }
    }

    private fun showImgsOrVideosAction() {
        // The album starts with the grid's current items preselected. Only the first result is
        // checked for a video type: a video then takes over, and otherwise every returned photo is
        // uploaded.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
            .setFileProviderAuthority("com.velvaro.yunshanwu.fileprovider")
            .setSelectedPhotos(snpl_photos.data)
            .complexSelector(true, 1, 9)
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                    if (photos.size > 0) {
                        val photo: Photo = photos[0]
                        if(photo.type.startsWith("video/")){
                            is_video = 1
                            Log.e("eeee", "onResult: "+ Gson().toJson(photo))
                            val mediaPlayer = MediaPlayer()
                            mediaPlayer.setDataSource(photo.path)
                            mediaPlayer.prepare()
                            val videoDuration = mediaPlayer.duration
                            mediaPlayer.release()
                            // The 31000 ms limit matches the camera's 30-second cap with a margin.
                            // For example, a 45 s clip reports 45000, which goes to trimming with
                            // chooseType 1 so the trimmed output is deleted later, while a 20 s
                            // clip is shown directly.
                            if (videoDuration < 31000) {
                                chooseType = 0
                                videoPathYuan = photo.path
                                showVideo()
                            }else{
                                chooseType = 1
                                startVideoTrim(photo)

                            }
                        }else{
                            snpl_photos.setVisibility(View.VISIBLE)
                            getView()!!.findViewById<RelativeLayout>(R.id.video_layout).setVisibility(View.GONE)
                            is_video = 0
                            postImage(photos)
                        }
                    }
                }

                override fun onCancel() {
                }
            })

    }

    fun startVideoTrim(photo: Photo) {
        // Passes the whole Photo, including the duration, to VideoCutActivity. The outcome comes
        // back to onActivityResult as 1212.
        val intent: Intent = Intent(activity!!, VideoCutActivity::class.java)
        intent.putExtra("path", photo)
        startActivityForResult(intent, 1212)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches on the result code 1212 and reads savePath. The trimmed file replaces any
        // earlier video, and the video dialog is closed if the trim was started from it.
        if (resultCode == 1212) {
            val path = data!!.getStringExtra("savePath")
            Log.e("eeee", "onActivityResult: $path")
            videoPathYuan = path!!
            showVideo()
            if (tipsDialogVideo != null) {
                tipsDialogVideo!!.dismiss()
            }

        }
    }

    /**
     * Starts one upload per item at the same time, behind a single loading indicator. Each success
     * appends the server path to imgList1 and resets the grid from it, so items appear in the
     * order their uploads finish, not in the order they were picked.
     */
    private fun postImage(imgUrl: ArrayList<Photo>) {
        showLoadings("")
        for (i in 0..<imgUrl.size) {
            (activity as ProActNoShou).onRequestUploadFileAction(
                HttpUrls.UPLOAD_FILE_URL, imgUrl.get(i).path,
                object : IRequestCallback {
                    override fun onRequestFinish() {
                        // Upload failures reach only this callback (ProActNoShou has toasted them).
                        hideLoadings()
                    }

                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                        if (resObj!!.optInt("code") == 200) {
                            val array = resObj.optJSONArray("data")
                            // Only the first entry of the data array is used as the stored image
                            // path.
                            val img: String = array!!.getString(0)
                            val add = Photo("", null, img, 0L, 0, 0, 0, 0L, 0L,"")
                            imgList1.add(add)
                            hideLoadings()
                            snpl_photos.setData(imgList1)
                            // Deletes the local camera file once its server copy exists.
                            if (chooseType == 1) {
                                SimpleUtils.deleteFile(imgUrl[i].path)
                            }
                        }
                    }
                })
        }

    }

    /**
     * Turns the host's send button back on. It is shared by the submit and the failure paths of
     * compression, upload and probing.
     */
    private fun enableSend() {
        (activity as AddFindAct).findViewById<TextView>(R.id.tv_send).isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * Receives what=1 from the compression thread, carrying the output path. It waits 1000 ms on
     * the host activity's handler, then closes the progress dialog and starts the upload.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            1 -> {
                val url = msg.obj as String
                Log.e("eeee", "handleMessage: 压缩完成---->$url")
                (activity as BaseActivityNoShou).handler!!.postDelayed(Runnable {
                    tipsDialog!!.dismiss()
                    postVideo(url)
                }, 1000)
            }
        }
        false
    })
    /**
     * Temporary output folder for compressed videos, created if it is not there yet.
     */
    private fun getTempMovieDir(): File {
        val movieDir =
            File(FileUtils.createRootPath(activity!!), "movie")
        movieDir.mkdirs()
        return movieDir
    }

    private fun compressVideo(path: String) {
        showLoadings("")
        tipsDialog = ProgressVideoDialog(activity!!, object : ProgressVideoDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        tipsDialog!!.show()
        tipsDialog!!.setCanceledOnTouchOutside(false)
        tipsDialog!!.setCancelable(false)
        tipsDialog!!.setMaxProgress(100)
        val movieDir = getTempMovieDir()
        // Timestamp file names are retried until one does not exist, so an earlier output is never
        // overwritten.
        var filename = "video_" + System.currentTimeMillis() + ".mp4"
        var videoFile = File(movieDir, filename)
        while (videoFile.exists()) {
            filename = "video_" + System.currentTimeMillis() + ".mp4"
            videoFile = File(movieDir, filename)
        }
        val savePath = videoFile.path
        // Runs off the main thread. A missing bitrate makes parseInt throw, which leads into the
        // failure branch.
        val r: Runnable = Runnable {
            try {
                val retr = MediaMetadataRetriever()
                retr.setDataSource(path)
                // In bits per second.
                val bitrateStr =
                    retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                retr.release()
                val bitrate = Integer.parseInt(bitrateStr!!)
                // Re-encodes at one sixth of the source bitrate, for example 12,000,000 bit/s
                // becomes 2,000,000. Progress comes in from 0 to 1 and is scaled to the dialog's
                // maximum of 100.
                VideoProcessor.processor(activity!!)
                    .input(Uri.parse(path))
                    .output(savePath)
                    .bitrate(bitrate / 6)
                    .progressListener { progress ->
                        Log.e("eeee", "compressVideo: $progress")
                        tipsDialog!!.setProgress((progress * 100).toInt())
                    }
                    .process()
            } catch (e: Exception) {
                // On failure the dialog is closed and the send button enabled again; nothing is
                // uploaded and the source is kept.
                e.printStackTrace()
                Log.e("eeee", "compressVideo: " + e.message)
                mHandler.post {
                    tipsDialog!!.dismiss()
                    hideLoadings()
                    showToast("视频压缩失败")
                    enableSend()
                }
                return@Runnable
            }
            val msg = mHandler.obtainMessage()
            msg.what = 1
            msg.obj = savePath
            // The camera or trimmed source is deleted before the success message is sent. The
            // compressed copy remains.
            if (chooseType == 1) {
                SimpleUtils.deleteFile(path)
            }
            mHandler.sendMessage(msg)
        }
        Thread(r).start()

    }


    /**
     * Shows the local video with a Glide thumbnail. It also discards every uploaded image, both in
     * imgList1 and in the grid, because a post carries either images or a video.
     */
    fun showVideo(){
        getView()!!.findViewById<JzvdStd>(R.id.videoPlayer).setUp(videoPathYuan, "")
        getView()!!.findViewById<JzvdStd>(R.id.videoPlayer).thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        val requestBuilder3: RequestBuilder<Drawable> =
            Glide.with(getView()!!.findViewById<JzvdStd>(R.id.videoPlayer).getContext())
                .load(videoPathYuan)
        requestBuilder3.into(getView()!!.findViewById<JzvdStd>(R.id.videoPlayer).thumbImageView)
        imgList1.clear()
        snpl_photos.data = java.util.ArrayList()
        snpl_photos.removeAllViews()
        getView()!!.findViewById<RelativeLayout>(R.id.video_layout).setVisibility(View.VISIBLE)
        snpl_photos.setVisibility(View.GONE)

    }

    /**
     * Uploads the compressed file. On a 200 reply, uploaded stops onRequestFinish from enabling
     * send, because the chain continues to the probe and the submit.
     */
    private fun postVideo(path: String) {
        showLoadings("")
        var uploaded = false
        (activity as ProActNoShou).onRequestUploadVideoAction(
            HttpUrls.UPLOAD_VIDEO_URL,
            path,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: kotlin.String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        uploaded = true
                        hideLoadings()
                        snpl_photos.data = java.util.ArrayList()
                        snpl_photos.removeAllViews()
                        getView()!!.findViewById<RelativeLayout>(R.id.video_layout).setVisibility(View.VISIBLE)
                        snpl_photos.setVisibility(View.GONE)

                        val data: JSONArray = resObj.getJSONArray("data")
                        videoPath = data.getString(0)
                        val mUrl = Apps.imgIP + videoPath
                        // Receives the probe results on this handler. It sizes the preview, fills
                        // qaVodParam with the duration in seconds (for example 15400 ms gives 15)
                        // and submits.
                        val handler: Handler = object : Handler() {
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                when (msg.what) {
                                    1 -> {
                                        val bundle = msg.data
                                        videoWidth = bundle.getInt("width")
                                        videoHeight = bundle.getInt("height")
                                        duration = bundle.getInt("duration")
                                        val width: Int
                                        val height: Int
                                        // Landscape fits the screen width minus qb_px_80, and
                                        // portrait fits the height to qb_px_640. For example, with
                                        // a 1080 px screen and an 80 px dimension, 1920x1080 gives
                                        // 1000x562. With 640 px, 720x1280 gives 360x640.
                                        if (videoWidth > videoHeight) {
                                            width =
                                                Apps.getPingmuWidth() - activity!!.getResources()!!
                                                    .getDimension(R.dimen.qb_px_80).toInt()
                                            height = width * videoHeight / videoWidth
                                        } else {
                                            height =
                                                activity!!.getResources()!!
                                                    .getDimension(R.dimen.qb_px_640).toInt()
                                            width = height * videoWidth / videoHeight
                                        }
                                        getView()!!.findViewById<TextView>(R.id.tv_video_time)
                                            .setText(DurationUtils.format(duration))
                                        val layoutParams: ViewGroup.LayoutParams =
                                            getView()!!.findViewById<RelativeLayout>(R.id.video_layout)
                                                .getLayoutParams()
                                        layoutParams.width = width
                                        layoutParams.height = height
                                        getView()!!.findViewById<RelativeLayout>(R.id.video_layout)
                                            .setLayoutParams(layoutParams)
                                        getView()!!.findViewById<RelativeLayout>(R.id.video_layout)
                                            .setVisibility(View.VISIBLE)
                                        qaVodParam.put("videoW", videoWidth)
                                        qaVodParam.put("videoH", videoHeight)
                                        qaVodParam.put("videoTotalTime", duration / 1000)
                                        loadUserInfoAction()
                                    }
                                }
                            }
                        }
                        // Probes the server copy, not the local file. The first frame supplies the
                        // width and height, and the nested thread then supplies the duration.
                        Thread {
                            try {
                                val mmr: MediaMetadataRetriever = MediaMetadataRetriever()
                                mmr.setDataSource(mUrl, java.util.HashMap<kotlin.String?, kotlin.String?>())
                                val bitmap: Bitmap = mmr.getFrameAtTime()!!
                                val width = bitmap.width
                                val height = bitmap.height
                                mmr.release()
                                // Duration needs a second remote prepare(). If either step throws,
                                // no submit follows and the send button is enabled again.
                                Thread {
                                    try {
                                        val mediaPlayer = MediaPlayer()
                                        mediaPlayer.setDataSource(mUrl)
                                        mediaPlayer.prepare()
                                        val duration = mediaPlayer.duration
                                        mediaPlayer.release()

                                        val bundle = Bundle()
                                        bundle.putInt("width", width)
                                        bundle.putInt("height", height)
                                        bundle.putInt("duration", duration)
                                        val message = Message()
                                        message.what = 1
                                        message.setData(bundle)
                                        handler.sendMessage(message)
                                    } catch (ignored: java.lang.Exception) {
                                        handler.post { showToast("视频读取失败"); enableSend() }
                                    }
                                }.start()
                            } catch (ignored: java.lang.Exception) {
                                handler.post { showToast("视频读取失败"); enableSend() }
                            }
                        }.start()
                        // Deletes the compressed upload when it came from the camera or a trim.
                        if (chooseType == 1) {
                            SimpleUtils.deleteFile(path)
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                    // Upload failures reach only this callback; a finished upload goes on to submit.
                    if (!uploaded) {
                        hideLoadings()
                        enableSend()
                    }
                }
            })
    }

    /**
     * Opens a browse record with pageNo and a fixed source name. The id from a 200 reply is kept
     * so stopPageNum can close the record.
     */
    private fun startPageNum() {
        val params: HttpParams = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        (activity as ProActNoShou).onGetRequestAction(
            HttpUrls.BROWSE_BEGIN_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: kotlin.String?, resObj: JSONObject?) {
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
    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // Clears the id before the request, so the next onResume can open a new record
            // whatever this reply turns out to be.
            pageID = ""
            (activity as ProActNoShou).onGetRequestAction(
                HttpUrls.BROWSE_END_URL,
                params,
                object : IRequestCallback {
                    override fun onRequestSuccess(msg: kotlin.String?, resObj: JSONObject?) {
                    }

                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestFinish() {
                    }
                })
        }
    }
}

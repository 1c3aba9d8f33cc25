/*
 * Lets the user post a review for one purchased item. The screen shows the goods details passed in
 * the launching intent, a star rating, a text box with a character counter and a sortable grid of
 * up to nine photos. Adding a photo first passes a permission check, then a camera-or-album dialog
 * opens a picker whose result comes back in onActivityResult. Each chosen file is uploaded right
 * away, and only the server path it returns is kept in the grid. Publishing reads the text, rating
 * and grid paths, posts them together and closes the screen when the server answers with code 200.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.bga.DynimicBGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import java.io.File
import kotlinx.android.synthetic.main.act_goods_order_comment.*
import org.json.JSONObject

/**
 * Acts as the grid's delegate for add, delete, tap and reorder events, and as the click handler
 * for the camera/album dialog, so both the permission flow and the picker flow come back into this
 * class.
 */
class GoodsOrderCommentAct : ProAct(), DynimicBGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick  {


    /**
     * Set to 1 when the picker is opened for the camera and 0 for the album; postImage reads it to
     * decide whether the local file is deleted after upload.
     */
    public var chooseType = 0
    var id=0
    var  mPhotoDialog:PhotoDialog?=null
    var content = ""
    /**
     * Comma-joined server paths of the grid photos, rebuilt from scratch on every publish tap.
     */
    var physicalImgs = ""
    /**
     * Star count sent as grade; it starts at 5 but is overwritten from the rating bar on publish.
     */
    var grade=5
    /**
     * One request code shared by the camera and album pickers, so onActivityResult handles both
     * results the same way.
     */
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Camera plus storage permissions, checked on HarmonyOS and on API levels below 33.
     */
    private val permissionsGroups1 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    /**
     * Camera, audio and per-type media permissions, checked only on API 33 and above, where the
     * READ_MEDIA_* permissions exist.
     */
    private val permissionsGroups2 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VIDEO,

        )
    /**
     * 相册图片的集合
     */
    var imgList1 = ArrayList<Photo>()

    override fun getLayoutId() = R.layout.act_goods_order_comment


    override fun initData() {

    }
    override fun initView() {
        setTitle("发表评价")
        initBGASortableNinePhotoLayout()
        val bundle = intent.extras
        // The non-null assertion means the screen must be started with extras holding id, icon,
        // goodsName, spec and price, or it throws here. The id is later sent as itemId in the
        // review request.
        id = bundle!!.getInt("id")
        ImageUtil.getInstance()
            .loadImage(this, iv_icon, bundle.getString("icon"));
        tv_title.text=bundle.getString("goodsName")
        tv_spec.text=bundle.getString("spec")
        // The price arrives as a string and is shown after a currency sign, e.g. "12.50" becomes
        // "￥12.50".
        tv_price.text="￥"+bundle.getString("price")
    }


    /*************************选择照片区域*******************************/

    /**
     * 初始化选择照片操作
     */
    private fun initBGASortableNinePhotoLayout() {
        // Nine matches the album picker limit in click, which asks for 9 minus the photos already
        // in the grid.
        findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).setMaxItemCount(9)
        //是否可编辑
        findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).setEditable(true)
        //最后显示添加照片按钮
        findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).setPlusEnable(true)

        findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).setSortable(true)

        findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).setDelegate(this)


    }

    override fun initListener() {

        iv_refresh_view.setOnClickListener {
        }
        findViewById<SimpleRatingBar>(R.id.ratingbar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            //获取值
            Log.e("toby","initListener: $rating")
            // Keeps at least one star: if the user drags the bar to zero, it is reset to 1, so the
            // submitted grade is never 0.
            if (findViewById<SimpleRatingBar>(R.id.ratingbar).rating==0F){
                findViewById<SimpleRatingBar>(R.id.ratingbar).rating=1F
            }
        }
        findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            content = findViewById<NoEmojiEditText>(R.id.et_content).text.toString()
            if (content == "") {
                showToast("请填写评价内容")
                return@setOnClickListener
            }
            // toInt drops any fraction, so a rating of 3.5 is sent as 3.
            grade=findViewById<SimpleRatingBar>(R.id.ratingbar).rating.toInt()
            physicalImgs = ""
            if (findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).getData().size > 0) {
                // Joins paths with commas and no trailing comma, e.g. a.jpg and b.jpg give
                // "a.jpg,b.jpg"; an empty grid leaves the string empty.
                findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).getData().forEachIndexed { index, photo ->
                    if (physicalImgs == "") {
                        physicalImgs = photo.path
                    } else {
                        physicalImgs = physicalImgs + "," + photo.path
                    }
                }
            }


            loadSure()
        }
        findViewById<NoEmojiEditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Shows the current length over 200, e.g. 12 characters display as "12/200"; this
                // only updates the counter text.
                findViewById<TextView>(R.id.tv_tips).setText(findViewById<NoEmojiEditText>(R.id.et_content).text.toString().length.toString()+"/200")
            }
        })
    }
    /**
     * Sends the item id, text, joined photo paths and grade as one JSON body. Only a response code
     * of 200 shows the success toast and closes the screen; any other code, or a request error,
     * does nothing here.
     */
    private fun  loadSure(){
        val params = HashMap<String, Any>()
        params["itemId"] = id
        params["content"] = content
        params["physicalImgs"] = physicalImgs
        params["grade"] = grade
        onPostRequest2JsonAction(
            HttpUrls.GOODS_ORED_COMMENT_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        showToastImg(  "已评论")
                        finish()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }

            })
    }


    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<Photo>?
    ) {
        // HarmonyOS is checked before the SDK level, so it uses the first permission group
        // whatever its API level. When permissions are missing, the explanation dialog is shown
        // while the system request runs, and the answer arrives in onGranted or onDenied.
        if (isHarmonyOs()) {
            if (isHasPermissions(permissionsGroups1)) {
                showPhotoDialog()
            } else {
                authTips()
                hasRequestPermissions(permissionsGroups1)
            }
        } else if (Build.VERSION.SDK_INT >= 33) {
            if (isHasPermissions(permissionsGroups2)) {
                showPhotoDialog()
            } else {
                authTips()
                hasRequestPermissions(permissionsGroups2)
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
    /**
     * Only the grid is updated here, at the position reported by the grid's own callback.
     */
    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: ArrayList<Photo>?
    ) {
        findViewById<DynimicBGASortableNinePhotoLayout>(com.velvaro.yunshanwu.R.id.snpl_photos1).removeItem(
            position
        )
    }
    /**
     * Opens the preview screen with full image URLs, built by putting Apps.imgIP in front of each
     * stored server path. A single photo is previewed alone; with several, the whole list is
     * passed and the preview starts at the tapped position.
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: ArrayList<Photo>?
    ) {
        val photoPickerPreviewBuilder= SaveBGAPhotoPreviewActivity.IntentBuilder( getContexts())
        if (findViewById<DynimicBGASortableNinePhotoLayout>(com.velvaro.yunshanwu.R.id.snpl_photos1).itemCount==1){
            photoPickerPreviewBuilder.previewPhoto(Apps.imgIP+findViewById<DynimicBGASortableNinePhotoLayout>(com.velvaro.yunshanwu.R.id.snpl_photos1).getData().get(0).path)
        }else if (findViewById<DynimicBGASortableNinePhotoLayout>(com.velvaro.yunshanwu.R.id.snpl_photos1).itemCount>1){
            val imgs= ArrayList<String?>()
            findViewById<DynimicBGASortableNinePhotoLayout>(com.velvaro.yunshanwu.R.id.snpl_photos1).getData()
                .forEachIndexed { index, photo ->
                    imgs.add( Apps.imgIP+photo.path)
                }
            photoPickerPreviewBuilder.previewPhotos( imgs).currentPosition(position)
        }
        mContext.startActivity(photoPickerPreviewBuilder.build())
    }


    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<Photo>?
    ) {}
    /**
     * Builds a new explanation dialog on each call and stores it in authtipsDialog, which
     * onGranted and onDenied dismiss once the system answers; its button callback is empty.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }

        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    /**
     * Creates the choice dialog once and reuses it; setTextPhoto is called after show on every
     * open.
     */
    private fun showPhotoDialog() {//图片
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
        mPhotoDialog!!.setTextPhoto(1)
    }

    /**
     * Permission granted: opens the camera/album choice and closes the explanation dialog that
     * authTips opened.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        showPhotoDialog()
        authtipsDialog!!.dismiss()
    }

    /**
     * Permission denied: shows a dialog whose confirm button opens this app's settings page, then
     * closes the explanation dialog.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        val dialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    PermissionPageManagement.goToSetting(this@GoodsOrderCommentAct)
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

    /**
     * The camera branch allows one shot, saved under BaseSDPath.BASE_ALBUM_IMG_PATH. The album
     * branch lets the user pick only as many photos as the grid has room for, e.g. up to 5 more
     * when 4 are shown. Both branches set chooseType before launching, so postImage knows the
     * source.
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {//拍照

            chooseType = 1
            mPhotoDialog!!.dismiss()
            val takePhotoDir =
                File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(takePhotoDir)
                    .maxChooseCount(1)
                    .selectedPhotos(null)
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(), RC_CHOOSE_PHOTO
            )

        } else if (view!!.id == R.id.text_photo) {//相册
            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContexts())
                    .cameraFileDir(null)
                    .maxChooseCount(9-findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).getData().size) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    // 从相机或者相册选择图片之后返回
    // 获取选择返回后的图片路径集合, 拿到之后进行上传
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns a result other than RESULT_OK is ignored, so the grid stays as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                val imgUrl: ArrayList<String>
                imgUrl = BGAPhotoPickerActivity.getSelectedPhotos(data)
                postImage(imgUrl)
            }
        }
    }

    /**
     * Uploads each selected local file with its own request. On a 200 response, the first entry of
     * the returned data array is taken as the server path and wrapped in a Photo. That Photo is
     * appended to imgList1, and the whole list is set as the grid's data. Uploads without a 200
     * response add nothing.
     */
    private fun postImage(imgUrl: ArrayList<String>) {
        // Read once before the loop, so the callbacks use the source chosen for this batch even if
        // chooseType changes later.
        val fromCamera = chooseType == 1
        for (i in imgUrl.indices) {
            onRequestUploadFileAction(
                HttpUrls.UPLOAD_FILE_URL,
                imgUrl[i],
                object : IRequestCallback {
                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                        if (resObj!!.optInt("code") == 200) {
                            val resData = resObj.optJSONArray("data")

                            val photo = Photo(
                                "",
                                null,
                                resData!!.getString(0),
                                0,
                                0,
                                0,
                                0,
                                0,
                                0,
                                ""
                            )
                            imgList1.add(photo)
                            findViewById<DynimicBGASortableNinePhotoLayout>(R.id.snpl_photos1).data =
                                imgList1
                            // Camera shots are deleted locally only after their upload succeeds;
                            // album picks are left in place.
                            if (fromCamera){
                                SimpleUtils.deleteFile(imgUrl[i])
                            }

                        }
                    }
                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestFinish() {
                    }
                })
        }
    }


}

/*
 * Shows a bottom-anchored grid of feedback images built from a comma-separated string of image
 * paths. setInfo turns each path into a JSONObject row and fills the adapter created in initView,
 * so it has to be called after the views are built. Tapping an image opens
 * SaveBGAPhotoPreviewActivity over all images, with Apps.imgIP prefixed to each path, starting at
 * the tapped one. tv_cancel closes the dialog.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity

import java.io.File

import kotlinx.android.synthetic.main.dialog_prayer_feedback.*

import org.json.JSONException
import org.json.JSONObject

class PrayerFeedbackDialog : ProDialog {

    private var onClick: OnClick? = null

    constructor(context: Context, click: PrayerFeedbackDialog.OnClick?) : super(context) {
        this.onClick = click
    }

    constructor(context: Context) : super(context)

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_prayer_feedback
    }

    override fun initWindow() {// 获得当前窗体
        val window = window
        // 获得窗体参数
        val layoutParams = window!!.attributes
        // The width comes from Apps.pingmuWidth, while the height wraps the grid of images.
        layoutParams.width = Apps.pingmuWidth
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
        // The adapter must exist before setInfo runs, because setInfo dereferences mAdapter with
        // !!.
        initAdapter()
        setOnClickListener(R.id.tv_cancel)

    }

    var mAdapter: PrayerImageAdapter? = null
    fun initAdapter() {
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        mAdapter = PrayerImageAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            when (view.id) {
                R.id.image -> {
                    //大图显示
                    val photos = ArrayList<String>()
                    // Builds full addresses by prefixing Apps.imgIP to every stored path, not just
                    // the tapped one, so the preview can page through all of them.
                    for (i in mAdapter!!.data.indices) {
                        photos.add(Apps.imgIP+mAdapter!!.data.get(i).getString("logoImg"))
                    }
                    // Hands the preview the directory it may save images into.
                    val saveImgDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                    val intentBuilder = SaveBGAPhotoPreviewActivity.IntentBuilder(context).saveImgDir(saveImgDir)
                    // One image uses the single-photo preview; more than one opens the list at the
                    // tapped position. A tap always means at least one row exists.
                    if (1 == photos.size) {
                        intentBuilder.previewPhoto(photos[0])
                    } else if (photos.size > 1) {
                        intentBuilder.previewPhotos(photos).currentPosition(position)
                    }
                    // The activity is launched with the dialog's context.
                    context.startActivity(intentBuilder.build())
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun setInfo(prayerFeedbackImgs: String) {
        val imgs = ArrayList<JSONObject>()
        if (prayerFeedbackImgs.contains(",")){
            val split = prayerFeedbackImgs.split(",")
            for (i:String in split){
                val jsonObject = JSONObject()
                jsonObject.put("logoImg", i)
                jsonObject.put("type", 1)
                imgs.add(jsonObject)
            }
        }else{
            val jsonObject = JSONObject()
            jsonObject.put("logoImg", prayerFeedbackImgs)
            jsonObject.put("type", 1)
            imgs.add(jsonObject)
        }
        mAdapter!!.setData(imgs)
    }

    override fun initData() {

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View)
    }
}

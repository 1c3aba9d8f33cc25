/*
 * Loads one work order's details by the id in the launching intent and fills the header, the form
 * rows and a feedback list. It also lets the user attach one proof image to the last feedback row
 * and submit it. initView sets up the list and pull-to-refresh and then calls loadInfoAction,
 * whose success path runs setInfo; setInfo rebuilds the adapter rows and sets the submit button's
 * role. A tap on a row image goes through addImage, which either previews images or, after a
 * permission check, opens the photo dialog. The picker result goes to postImage, which uploads it,
 * stores the server path in feedbackImgs and writes it onto the last row. The submit button then
 * sends that path through upInfoAction and reloads the details.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.WorkFeedAdapter
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_work_order_detail.*
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 工作订单详情
 */
class WorkDetailAct : ProAct(), PhotoDialog.OnClick {

    override fun getLayoutId(): Int = R.layout.act_work_order_detail

    /**
     * Created in initRecyclerView, which initView runs before the first request; the callbacks and
     * listeners below use it with !!, so that order must hold.
     */
    var mAdapter: WorkFeedAdapter? = null

    /**
     * Index of the row whose image was last tapped; addImage uses it to choose the starting page
     * of the preview.
     */
    var position = 0
    /**
     * Read from the extras on every access, with 0 as the default when the key is absent; the !!
     * throws if the activity was started without extras.
     */
    val id: Int
        get() = this.intent.extras!!.getInt("id", 0)

    /**
     * Taken from the latest detail response; upInfoAction checks it to decide whether to broadcast
     * a refresh.
     */
    var orderStatus = 0
    var mPhotoDialog: PhotoDialog? = null//图片选择弹窗
    /**
     * Set when a picker is launched; postImage deletes the local file only for camera shots (value
     * 1).
     */
    var chooseType = 0 //0:相册 1：拍照
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Filled by setInfo and passed to TempleDetailAct when the temple name is tapped.
     */
    var templeId = 0
    /**
     * Copied from the last adapter row just before submitting, so it carries whatever the row
     * holds at that moment.
     */
    var remark = ""

    /**
     * Replaced with a new list on each setInfo and then handed to the adapter as its data.
     */
    var list: ArrayList<JSONObject> = ArrayList()
    /**
     * The order's feedbackStatus as a string; "1" and "2" allow picking an image on the last row,
     * and "2" also shows the feedback-cycle section.
     */
    var isFeedback = "0"
    /**
     * Server path returned by the last successful upload; the submit branch refuses to send while
     * it is empty.
     */
    var feedbackImgs = ""  //反馈图

    override fun initView() {
        setTitle("订单详情")
        // On Android 13 (TIRAMISU) and later, unless isHarmonyOs() is true, the storage
        // permissions are replaced by CAMERA plus READ_MEDIA_IMAGES.
        if (!isHarmonyOs() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsGroups1 = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
            )
        }
        setLineVisible(View.GONE)
        // The list and the refresh layout must exist before loadInfoAction, because its callbacks
        // touch both.
        initRecyclerView()
        initRefreshLayout()
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfoAction() }
        tv_temple_name.setOnClickListener {
            val bundle = Bundle().apply {
                putInt("id", templeId)//寺庙id
                putInt("type", 0)
            }
            onIntent(TempleDetailAct::class.java, bundle)
        }

        // The button's text decides its role. "提交" sends the uploaded image. Any other text clears
        // the last row's time and icon and sets its status to 0, so the user can pick a new image,
        // and then hides the button until the next upload shows it again.
        textSubmit.setOnClickListener {
            val i = mAdapter!!.data.size - 1
            if (textSubmit.text == "提交") {
                if (feedbackImgs == "") {
                    showToast("请先上传操作凭证")
                    return@setOnClickListener
                }
                // The remark is read from the row data rather than from a view.
                remark = (mAdapter!!.data[i] as JSONObject).getString("remark")
                upInfoAction()
            } else {
                (mAdapter!!.data[i] as JSONObject).put("time", "")//最后一行的时间
                (mAdapter!!.data[i] as JSONObject).put("icon", "")//最后一行的图标
                (mAdapter!!.data[i] as JSONObject).put("status", 0) //最后一行是否可以输入状态
                mAdapter!!.notifyDataSetChanged()
                textSubmit.visibility = View.GONE
            }
        }


    }


    private fun initRefreshLayout() {
        // Only pull-to-refresh is used; each pull reloads the whole order.
        refreshLayout.setEnableLoadMore(false) //是否启用上拉加载功能
        refreshLayout.setEnableRefresh(true) //是否启用下拉刷新功能
        refreshLayout.setOnRefreshListener {
            loadInfoAction()
        }
    }


    override fun initData() {

    }


    //拍照及读取相册所需权限
    private var permissionsGroups1 = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )


    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter = WorkFeedAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        //设置图片点击监听
        mAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            val item = mAdapter!!.data[i] as JSONObject
            // Only taps on imageView3 are handled; other child views are ignored.
            when (view.id) {
                R.id.imageView3 -> {
                    position = i
                    // On the last row, picking or previewing works only while isFeedback is "1" or
                    // "2"; an empty icon opens the picker. Earlier rows only preview, and only
                    // when they already have an icon.
                    if (i == mAdapter!!.data.size - 1) {
                        if (isFeedback == "2" || isFeedback == "1") {
                            if (item.getString("icon") == "") {
                                addImage("") //空值是操作凭证
                            } else {
                                addImage(item.getString("icon"))
                            }
                        }
                    } else {
                        if (item.getString("icon") != "") {
                            addImage(item.getString("icon"))
                        }
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. An empty value starts the permission check
     * and photo dialog; any other value opens a preview of every row that has an image.
     */
    fun addImage(feedbackImgs: String) {
        if (feedbackImgs == "") {
            if (isHasPermissions(permissionsGroups1)) {
                showPhotoDialog()
            } else {
                authTips()
                hasRequestPermissions(permissionsGroups1)
            }
        } else {
            val imgUrls = ArrayList<String>()
            val l = mAdapter!!.data.size - 1
            var current = 0
            for (i in 0..l) {
                // Rows whose icon is empty or the literal text "null" are skipped. With icons "a",
                // "", "b" and position 2, imgUrls becomes imgIP+"a", imgIP+"b" and current becomes
                // 1.
                if (mAdapter!!.data[i].getString("icon") != "" && (mAdapter!!.data[i].getString("icon") != "null")) {
                    // current is taken before the add, so it equals the index the tapped image
                    // receives.
                    if (i == position) current = imgUrls.size
                    imgUrls.add(Apps.imgIP + mAdapter!!.data[i].getString("icon"))
                }
            }
            val intents = SaveBGAPhotoPreviewActivity.IntentBuilder(this).saveImgDir(null)
            // A single image uses previewPhoto; several use previewPhotos and start at the tapped
            // image.
            if (imgUrls.size == 1) {
                intents.previewPhoto(imgUrls[0])
            } else if (imgUrls.size > 1) {
                intents.previewPhotos(imgUrls).currentPosition(current)
            }
            this.startActivity(intents.build())
        }

    }

    /**
     * 权限提示
     */
    fun authTips() {
        // The dialog's click callback does nothing. It only explains the request, and addImage
        // calls hasRequestPermissions right after showing it.
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {

            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证以及上传操作凭证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    /**
     * 填充订单详情
     */
    fun setInfo(data: JSONObject) {
        // setInfo runs on every refresh, so these views are first reset to hidden and then
        // re-shown by the branches below.
        ll_opinion.visibility = View.GONE

        textSubmit.visibility = View.GONE
        ll_upDateTime.visibility = View.GONE

        orderStatus = data.getInt("orderStatus")
        val orderStatusLabel = data.getString("orderStatusLabel")
        tv_temple_name.text = data.getString("templeName")
        templeId = data.getInt("templeId")
        ImageUtil.getInstance().loadImage(this, iv_goods, data.getString("logoImg"))//商品图片
        tv_goods_name.text = data.getString("ritualName") //商品名称
        tv_pray.text = data.getString("tributeName")
        tv_goods_price.text = "￥" + data.getString("unitPrice")  //价格
        tv_total_money.text = "￥" + data.getString("amount")  //总价
        tv_goods_num.text = "x" + data.getString("qty") //商品数量
        tv_order_num.text = data.getString("orderNum")
        tv_create_time.text = data.getString("createDt")  //创建时间

        tv_hope.text = data.getString("pray") //订单祈愿

        // The wish row shows only when isPray is not "0" and the wish text is non-empty.
        if (data.getString("isPray") == "0") {
            ll_fayuan.visibility = View.GONE
        } else {
            ll_fayuan.visibility = View.VISIBLE
            if (data.getString("pray") == "") {
                ll_fayuan.visibility = View.GONE
            }
        }

        isFeedback = data.getString("feedbackStatus") //反馈状态
        val array = data.getJSONArray("ritualOrderFormList")

        // The form section is hidden only when there is no wish text and no form items.
        if (data.getString("pray") == "" && array.length() == 0) {
            ll_form.visibility = View.GONE

        } else {
            ll_form.visibility = View.VISIBLE
        }
        //填充表单
        list = ArrayList()
        setForm(array)
        tv_status.text = orderStatusLabel
        // Order status 0 shows only the tips icon. Status 1 is shown as awaiting feedback with the
        // pay time. Status 2 is shown as finished; for it, the update time, submit button and
        // opinion area appear unless isFeedback is "0".
        if (orderStatus == 0) {
            image_status.setImageResource(R.drawable.order_tips)
        } else if (orderStatus == 1) {
            tv_status.text = "待反馈"
            tv_status.setTextColor(Color.parseColor("#AC4B3B"))
            image_status.setImageResource(R.drawable.work_todo)
            tv_content.text = "请尽快为信众上传凭证，感恩师父！"

            ll_payTime.visibility = View.VISIBLE
            tv_pay_time.text = data.getString("payDt") //支付时间

        } else if (orderStatus == 2) {
            image_status.setImageResource(R.drawable.success_green)
            tv_content.text = "感谢善信对本寺的信赖，恭祝再结良缘！"
            tv_status.setTextColor(Color.parseColor("#6ACF74"))
            ll_payTime.visibility = View.VISIBLE

            tv_pay_time.text = data.getString("payDt") //支付时间
            tv_tips.text = "操作凭证"
            if (isFeedback == "0") {
                ll_upDateTime.visibility = View.GONE
            } else {
                ll_upDateTime.visibility = View.VISIBLE
                tv_update_time.text = data.getString("feedbackDt") //反馈时间
                textSubmit.visibility = View.VISIBLE
                ll_opinion.visibility = View.VISIBLE
            }

        }

        // Feedback rows are built only for statuses 1 and 2; for any other status the adapter
        // keeps whatever data it already had.
        if (orderStatus == 1 || orderStatus == 2) {
            if (isFeedback == "1") {
                ll_opinion.visibility = View.VISIBLE
                textSubmit.visibility = View.VISIBLE
                tv_tips.text = "操作凭证"
            } else if (isFeedback == "2") {
                ll_opinion.visibility = View.VISIBLE
                textSubmit.visibility = View.VISIBLE
                tv_tips.text = "操作凭证"
            }
            val feedbackList = data.getJSONArray("feedbackList")

            val size = feedbackList.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val bean = JSONObject()
                    val feedback = feedbackList.getJSONObject(i)
                    bean.put("time", feedback.getString("feedbackDt")) //反馈时间
                    bean.put("icon", feedback.getString("feedbackImgs")) //反馈图片
                    bean.put("remark", feedback.getString("remark")) //反馈备注内容
                    bean.put("userName", feedback.getString("feedbackName")) //反馈人名称
                    bean.put("status", 1) //判断是否可以输入，1不可输入，0可以输入
                    // Only the last feedback can stay editable, and only while it has no image
                    // yet.
                    if (i == (feedbackList.length() - 1)) {
                        if (feedback.getString("feedbackImgs") == "") {
                            bean.put("status", 0) //判断是否可以输入，1不可输入，0可以输入
                        }
                    }
                    list!!.add(bean)
                }

            }
            mAdapter!!.data = list

            // The button state is set from the last row. With no image, the button is hidden but
            // styled as a filled "提交", ready for postImage to show it. With an image, it becomes
            // "重新上传"; the outlined style is applied only when the row's time equals today's date,
            // formatted from seconds as yyyy-MM-dd.
            if (isFeedback == "2" || isFeedback == "1") {
                if (mAdapter!!.data.size > 0) {
                    if (mAdapter!!.data[mAdapter!!.data.size - 1].getString("icon") == "") {
                        textSubmit.visibility = View.GONE
                        textSubmit.setTextColor(Color.parseColor("#ffffff"))
                        textSubmit.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                        textSubmit.text = "提交"
                    } else {
                        if ((mAdapter!!.data[mAdapter!!.data.size - 1].getString("time") == TimeUtils.longTimeToString(
                                        System.currentTimeMillis() / 1000,
                                        "yyyy-MM-dd"
                                ))
                        ) {
                            textSubmit.visibility = View.VISIBLE
                            textSubmit.setTextColor(Color.parseColor("#d12820"))
                            textSubmit.setBackgroundResource(R.drawable.base_circle_frame_d12820)
                            textSubmit.text = "重新上传"

                        } else {
                            textSubmit.text = "重新上传"
                            textSubmit.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // With no feedback rows there is nothing to edit, so the opinion area is
                    // hidden.
                    ll_opinion.visibility = View.GONE
                }
            }

        }
        // A "null" string from the server is mapped to empty. When there is no first feedback
        // date, the cycle section is hidden; otherwise the duration reads "first 至 end" and a
        // cycle of "7" shows as "7天".
        if (isFeedback == "2") {
            ll_tribute.visibility = View.VISIBLE
            val circle = data.getString("feedbackCycle") //反馈周期
            //反馈结束时间
            val end = if (data.getString("feedbackEndDt") == "null") "" else data.getString("feedbackEndDt")
            //首次反馈时间
            val ls = if (data.getString("feedbackDt") == "null") "" else data.getString("feedbackDt")
            if (ls == "") {
                tv_duration.text = ""
                ll_tribute.visibility = View.GONE
            } else {
                tv_duration.text = "$ls 至 $end" //反馈周期
            }

            tv_first.text = ls
            tv_interval.text = "$circle" + "天"

        } else {
            ll_tribute.visibility = View.GONE
        }
    }

    /**
     * 填充表单
     */
    private fun setForm(data: JSONArray) {

        // Cleared first so a refresh does not append a second copy of the form rows.
        linearAddView.removeAllViews()
        for (i in 0 until data.length()) {
            var itemName = data.getJSONObject(i).getString("itemName")
            val itemValue = data.getJSONObject(i).getString("itemValue")
            val view = LayoutInflater.from(this).inflate(
                    R.layout.item_detail_form, null
            )
            // Adds an ASCII colon only when neither the ASCII nor the full-width colon is present,
            // so "姓名" becomes "姓名:".
            if (!itemName.contains(":") && !itemName.contains("：")) {
                itemName = "$itemName:"
            }
            view.findViewById<TextView>(R.id.formName).text = itemName
            view.findViewById<TextView>(R.id.formUserName).text = itemValue

            linearAddView.addView(view)
        }
    }

    /**
     * 获取详情
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", id)
        // GET request with the order id. Only code 200 updates the screen, and the data field is a
        // JSON string that is parsed a second time.
        onGetRequestAction(HttpUrls.ORDER_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Called here as well as in onRequestFinish, so the spinner stops on every
                // outcome.
                refreshLayout.finishRefresh()

                if (code == 200) {
                    setInfo(JSONObject(resObj.getString("data")))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            // ProAct reports network errors and codes 201/500 only through onRequestFinish.
            override fun onRequestFinish() {
                refreshLayout.finishRefresh()
            }

        })
    }

    /**
     * Posts feedbackImgs, id and remark as a JSON body; on code 200 it reloads the details, which
     * resets the button and rows from the server.
     */
    private fun upInfoAction() {
        val bean = HashMap<String, Any>()
        bean["feedbackImgs"] = feedbackImgs
        bean["id"] = id
        bean["remark"] = remark
        onPostRequest2JsonAction(HttpUrls.WORK_SUBMIT_URL, bean, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                refreshLayout.finishRefresh()
                if (code == 200) {
                    // The "refreshOrderShanyuan" broadcast with type 1 is sent only for status-1
                    // orders, so that receivers listening for it refresh their order lists.
                    if (orderStatus == 1) {
                        val intent = Intent("refreshOrderShanyuan")
                        intent.putExtra("type", 1)//通知刷新订单
                        sendBroadcast(intent)
                    }
                    showToast("上传完成")
                    loadInfoAction()
                } else {
                    showToast("提交失败")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * 显示选择图片对话框
     */
    private fun showPhotoDialog() {
        // Created once and reused; later calls only show it again.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContexts(), this)

            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    //动态申请权限之成功回调
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        // Shows the dialog whenever this callback runs, whatever the value of all.
        showPhotoDialog()
    }

    //动态申请权限之失败回调
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        // On denial, a tip dialog offers to open the app's settings page; the cancel button takes
        // no action.
        val dialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                when (view!!.id) {
                    R.id.tv_confirm -> PermissionPageManagement.goToSetting(this@WorkDetailAct)
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        dialog.setConfirmText("去设置", Color.parseColor("#2679C5"))
        dialog.setCancelText("取消", Color.parseColor("#131313"))
    }


    /**
     * 0:相册 1：拍照
     */
    override fun click(view: View?) {
        // Both choices allow one photo. The camera path uses TakeBGAPhotoPickerActivity and stores
        // shots under BASE_ALBUM_IMG_PATH. The album path uses BGAPhotoPickerActivity with no
        // camera directory.
        if (view!!.id == R.id.text_camera) {//拍照
            chooseType = 1
            mPhotoDialog!!.dismiss()
            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                    TakeBGAPhotoPickerActivity.IntentBuilder(
                            getContexts()
                    )
                            .cameraFileDir(file).maxChooseCount(1).selectedPhotos(null)
                            .pauseOnScroll(false).takePhotoAction(true).build(), RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {//相册

            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                    BGAPhotoPickerActivity.IntentBuilder(
                            getContexts()
                    )
                            .cameraFileDir(null).maxChooseCount(1).selectedPhotos(null)
                            .pauseOnScroll(false).build(), RC_CHOOSE_PHOTO
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected path is uploaded, which matches the single-photo limit set in
        // click.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val imgUrl = BGAPhotoPickerActivity.getSelectedPhotos(data)
            imgUrl?.let { postImage(it[0]) }
        }
    }

    /**
     * Shows a loader, uploads the file and, on code 200, takes the first entry of the returned
     * data array as feedbackImgs. That path and today's date are written onto the last row, camera
     * shots are deleted locally, and the button becomes a filled "提交". The loader is also hidden
     * in onRequestFinish, so it closes on failure too.
     */
    private fun postImage(imgUrl: String) {
        showLoadings("")
        onRequestUploadFileAction(HttpUrls.UPLOAD_FILE_URL, imgUrl, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val array = resObj.optJSONArray("data")
                    feedbackImgs = array!!.optString(0)
                    var i = mAdapter!!.data.size - 1
                    (mAdapter!!.data[i] as JSONObject).put("time", TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd"))
                    (mAdapter!!.data[i] as JSONObject).put("icon", feedbackImgs)
                    mAdapter!!.notifyDataSetChanged()
                    // Only camera shots are removed; album images belong to the user and are left
                    // in place.
                    if (chooseType == 1) {
                        SimpleUtils.deleteFile(imgUrl)//删除本地照片
                    }
                    textSubmit.visibility = View.VISIBLE
                    textSubmit.setTextColor(Color.parseColor("#ffffff"))
                    textSubmit.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                    textSubmit.text = "提交"

                    hideLoadings()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            // Upload failures (network error or any code but 200) reach only onRequestFinish.
            override fun onRequestFinish() {
                hideLoadings()
            }

        })
    }

}

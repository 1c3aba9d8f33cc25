/*
 * Shows one procurement order, chosen by the intent's "id" extra, and lets the user act on it
 * according to its status. loadInfo fetches the detail on every resume, on pull-to-refresh and on
 * the refresh icon, and setInfo turns the returned JSON into the layout. Status 2 offers receipt
 * confirmation. Status 3 offers a form with a master name and up to nine voucher photos. Status 4
 * shows the saved voucher photos read-only. Picked or taken photos are uploaded in postImage, and
 * each returned server path is appended to imgList1, which then becomes the data of snpl_photos1;
 * submit and confirm post to the server and reload the detail when the code is 200.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.ProcureGoodsAdapter
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.pro.TakeBGAPhotoPickerActivity
import com.velvaro.yunshanwu.utils.PermissionPageManagement
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.bga.DynimicBGASortableNinePhotoLayout
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.PhotoDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.io.File

import kotlinx.android.synthetic.main.act_procure_detail.*

import org.json.JSONObject

/**
 * Implements the nine-photo layout delegate and the PhotoDialog click callback, so this activity
 * handles both taps in the editable photo grid and the camera-or-album choice.
 */
class ProcureOrderDetailAct : ProAct() , DynimicBGASortableNinePhotoLayout.Delegate,PhotoDialog.OnClick {

    /**
     * Created in initRecyclerView from initView and dereferenced with !! in setInfo, so initView
     * must run before any detail response is handled.
     */
    var mAdapter: ProcureGoodsAdapter? = null

    var mPhotoDialog //相机弹窗
            : PhotoDialog? = null
    /**
     * Status read by setInfo. Only 2, 3 and 4 change the screen; any other value leaves the bottom
     * bar and voucher section hidden.
     */
    var productOrderStatus = 0
    var openMaster = ""//加持师傅
    /**
     * Filled by setInfo and copied by tv_copy; before the first successful load the copy puts an
     * empty string on the clipboard.
     */
    var logisticsNum = ""//物流单号
    /**
     * Used on every device except HarmonyOs devices running API 33 or higher.
     */
    private val permissionsGroups1 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * The READ_MEDIA_* permissions only exist from API 33, which is why this group is used only
     * behind the TIRAMISU check.
     */
    private val permissionsGroups2 = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VIDEO
    )
    //相机
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Comma-joined photo paths, rebuilt from snpl_photos1 on every submit and sent as "openImgs"
     * by loadOpen.
     */
    var openImgs = ""//照片
    /**
     * Accumulates one Photo per successful upload and is assigned as the whole data of
     * snpl_photos1 after each one.
     */
    var imgList1: ArrayList<Photo> = ArrayList()
    /**
     * 1 after choosing the camera, 0 after choosing the album; read later inside the upload
     * callbacks to decide whether the local file is deleted.
     */
    var chooseType = 0

    override fun getLayoutId(): Int {
        return R.layout.act_procure_detail
    }

    override fun initView() {
        setTitle("采购订单")
        initRefreshLayout()
        initRecyclerView()
    }

    /**
     * Runs each time status 3 is shown; the limit of 9 matches the 9 - size count passed to the
     * album picker.
     */
    private fun initBGASortableNinePhotoLayout() {
        snpl_photos1.setMaxItemCount(9)
        snpl_photos1.setEditable(true)
        snpl_photos1.setPlusEnable(true)
        snpl_photos1.setSortable(true)
        snpl_photos1.setDelegate(this)
    }

    override fun initData() {

    }
    /**
     * Reloading here also refreshes the screen after returning from the picker, the preview or the
     * settings page.
     */
    override fun onResume() {
        super.onResume()
        loadInfo()
    }
    override fun initListener() {

        // The manual refresh icon repeats the same request as pull-to-refresh.
        iv_refresh_view.setOnClickListener(View.OnClickListener {
            loadInfo()
        })
        tv_copy.setOnClickListener(View.OnClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager //获取剪贴板管理器
            val mClipData =
                ClipData.newPlainText("text", logisticsNum) // 创建普通字符型ClipData
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            showToast("复制成功")

        })
        tv_sure.setOnClickListener(View.OnClickListener {
            // The button label doubles as the mode: setInfo sets "提交" for status 3 and another
            // label for status 2, so changing either label in setInfo must be matched here.
            if (tv_sure.text.toString() == "提交"){
                openMaster = et_openMaster.text.toString()
                openImgs = ""
                // Joins paths in grid order, for example paths a.jpg and b.jpg give "a.jpg,b.jpg";
                // an empty grid leaves openImgs empty.
                for (i in snpl_photos1.data.indices) {
                    if (openImgs == "") {
                        openImgs = snpl_photos1.data.get(i).path
                    } else {
                        openImgs += "," + snpl_photos1.data.get(i).path
                    }
                }
                // The master name is checked before the photos, so with both missing only the name
                // message is shown.
                if (openMaster.equals("")) {
                    showToast("请填写加持师傅")
                    return@OnClickListener
                }
                if (openImgs.equals("")) {
                    showToast("请上传加持凭证")
                    return@OnClickListener
                }

                loadOpen()
            }else{
                // Any label other than "提交" leads to the receipt confirmation dialog.
                val dialog1 = TipsDialog(contexts, object : TipsDialog.OnClick {
                    override fun click(view: View?) {

                        // Only a click on the view with id tv_confirm calls loadSure. Any
                        // other click in the dialog does nothing.
                        if (view!!.id == R.id.tv_confirm) {
                            loadSure()
                        }


                    }
                })
                dialog1.show()
                dialog1.setTipsTitle("")
                dialog1.setTips("确认收到货了吗？")
                // The texts and colours are set after show(), so the dialog is already on screen
                // when they are applied.
                dialog1.setConfirmText("确定",Color.parseColor("#D12820"))
                dialog1.setCancelText("取消",Color.parseColor("#000000"))

            }

        })
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener{ refreshLayout1->
            loadInfo()
        }
        refreshLayout.setOnLoadMoreListener{ refreshLayout1->

        }
    }
    /**
     * Read from the intent on each access; a missing extra gives 0, which is then sent as the
     * order id.
     */
    val id: Int
        get() = intent.getIntExtra("id", 0)

    /**
     * Posts the id, joined paths and master name as JSON. Only a code of 200 reloads the detail,
     * and any other code shows nothing here.
     */
    private fun loadOpen() {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["openImgs"] = openImgs//	加持凭证
        map["openMaster"] = openMaster//加持师傅
        // Every callback only ends the refresh spinner, apart from the reload on success.
        onPostRequest2JsonAction(
            HttpUrls.PROCURE_OPEN_URL,
            map,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        loadInfo()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    refreshLayout.finishRefresh()
                }

                override fun onRequestFinish() {
                    refreshLayout.finishRefresh()
                }
            })

    }
    //确认收货
    private fun loadSure() {
        val map = HashMap<String, Any>()
        map["id"] = id
        onPostRequest2JsonAction(
            HttpUrls.PROCURE_SURE_URL,
            map,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        loadInfo()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    refreshLayout.finishRefresh()
                }

                override fun onRequestFinish() {
                    refreshLayout.finishRefresh()
                }
            })

    }

    /**
     * Fetches the order detail. finishRefresh is called in the success, error and finish
     * callbacks, so the spinner stops whatever the outcome.
     */
    private fun loadInfo() {
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.PROCURE_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                if (resObj!!.optInt("code") == 200) {
                    // "data" is read as a string and parsed again into a JSONObject; a missing key
                    // makes getString throw a JSONException.
                    val info = JSONObject(resObj.getString("data"))
                    setInfo(info)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
            }

            override fun onRequestFinish() {
                refreshLayout.finishRefresh()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun setInfo(data: JSONObject) {
        // Both sections are hidden first, so a status change on reload cannot leave the previous
        // status's controls visible.
        ll_bottom.visibility = View.GONE
        ll_open.visibility = View.GONE
        // getInt throws if the key is missing, which stops the rest of setInfo.
        productOrderStatus = data.getInt("productOrderStatus")
        if (productOrderStatus==2){
            rl_delivery_time.visibility = View.GONE
            ll_bottom.visibility = View.VISIBLE
            iv_status.setImageResource(R.drawable.procure_icon1)
            tv_status.setText("待收货")
            tv_status.setTextColor(Color.parseColor("#d12820"))
            tv_status_tips.setText("供应商已发货，请注意查收~")
            tv_sure.setText("确认收货")
        }else if (productOrderStatus==3){
            rl_delivery_time.visibility = View.VISIBLE
            ll_bottom.visibility = View.VISIBLE
            iv_status.setImageResource(R.drawable.procure_icon2)
            tv_status.setText("待加持")
            tv_status.setTextColor(Color.parseColor("#F29423"))
            tv_status_tips.setText("已确认收货，等待加持~")
            tv_sure.setText("提交")
            ll_open.visibility=View.VISIBLE
            tv_openMaster.visibility=View.GONE
            et_openMaster.visibility=View.VISIBLE
            tv_open_title.setText("上传加持凭证：")
            tv_open_tips.visibility=View.VISIBLE
            snpl_photos2.visibility=View.GONE
            snpl_photos1.visibility=View.VISIBLE
            // The editable grid is set up here, so its delegate is only attached once status 3 has
            // been shown.
            initBGASortableNinePhotoLayout()

        }else if (productOrderStatus==4){
            rl_delivery_time.visibility = View.VISIBLE
            iv_status.setImageResource(R.drawable.procure_icon3)
            tv_status.setText("已完成")
            tv_status.setTextColor(Color.parseColor("#029B00"))
            tv_status_tips.setText("采购订单已完成~")
            ll_bottom.visibility = View.GONE
            ll_open.visibility=View.VISIBLE
            tv_openMaster.visibility=View.VISIBLE
            et_openMaster.visibility=View.GONE
            tv_open_title.setText("加持凭证：")
            tv_open_tips.visibility=View.GONE
            snpl_photos2.visibility=View.VISIBLE
            snpl_photos1.visibility=View.GONE

            // This local openImgs shadows the field, so showing stored vouchers never changes what
            // a submit would send.
            val openImgs = data.getString("openImgs")
            val openImgList: MutableList<String> = ArrayList()
            // For example "x.jpg,y.jpg" becomes two entries, each prefixed with Apps.imgIP.
            if (openImgs.contains(",")) {
                val img = openImgs.split(",").toTypedArray()
                for (i in img.indices) {
                    openImgList.add(Apps.imgIP + img[i])
                }
            } else {
                openImgList.add(Apps.imgIP + openImgs)
            }
            snpl_photos2.setData(openImgList as ArrayList<String>)
            //大图浏览
            snpl_photos2.setDelegate(onItemClick(mContext,openImgList))
        }
        // These fields are read for every status, so each key must be in the response or getString
        // throws.
        tv_delivery_time.setText(data.getString("logisticsReceiveDt"))//	到货时间
        tv_openMaster.setText(data.getString("openMaster"))//	加持师傅

        // Maps each item to a JSONObject with icon, title and num for ProcureGoodsAdapter.
        val itemList = data.getJSONArray("itemList")
        val arrayList = ArrayList<JSONObject>()
        val size = itemList.length()
        if (size>0){
            for (i in 0 until size){
                val jsonObject = JSONObject()
                var icon = itemList.getJSONObject(i).getString("productImgs")
                // Only the first image is kept as the icon, for example "p1.jpg,p2.jpg" gives
                // "p1.jpg".
                if (icon.contains(",")){
                    jsonObject.put("icon", icon.split(",")[0])
                }else{
                    jsonObject.put("icon", icon)
                }
                jsonObject.put("title", itemList.getJSONObject(i).getString("productName"))
                jsonObject.put("num", itemList.getJSONObject(i).getString("num"))
                arrayList.add(jsonObject)
            }
        }
        // An empty itemList still reaches here, so the adapter gets an empty list and earlier rows
        // are replaced.
        mAdapter!!.setData(arrayList)


        tv_company.setText(data.getString("supplierName"))//	供应商
        tv_temple_name.setText(data.getString("templeName"))//	寺院名称
        tv_temple_address.setText(data.getString("shippingAddress"))//	收货地址
        tv_ship_name.setText(data.getString("shippingName"))//	收货人
        tv_ship_mobile.setText(data.getString("shippingMobile"))//	联系电话
        tv_remark.setText(data.getString("remark"))//	备注
        // Keeps only the text before the first space, for example a value with date and time parts
        // shows just the date part.
        tv_send_time.setText(data.getString("logisticsHandleDt").split(" ")[0])//	发货时间
        tv_logistics_company.setText(data.getString("logisticsName"))//	物流公司
        logisticsNum = data.getString("logisticsNum")
        tv_logistics_number.setText(logisticsNum)//	物流单号
        val logisticsImgs = data.getString("logisticsImgs")
        val logisticsImgList: MutableList<String> = ArrayList()
        // Unlike the voucher list, an empty value adds nothing, which makes the grid hidden below.
        if (logisticsImgs.contains(",")) {
            val img = logisticsImgs.split(",").toTypedArray()
            for (i in img.indices) {
                logisticsImgList.add(Apps.imgIP + img[i])
            }
        } else if (logisticsImgs.isNotEmpty()) {
            logisticsImgList.add(Apps.imgIP + logisticsImgs)
        }
        if (logisticsImgList.size>0){
            snpl_photos.visibility=View.VISIBLE
            snpl_photos.setData(logisticsImgList as ArrayList<String>)
            //大图浏览
            snpl_photos.setDelegate(onItemClick(mContext,logisticsImgList))
        }else{
            snpl_photos.visibility=View.GONE
        }

    }
    /**
     * Must run before setInfo, which uses mAdapter with !!.
     */
    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(contexts))
        mAdapter = ProcureGoodsAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
    }
    //********************** 图片添加 **********************
    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<Photo>?
    ) {
        // HarmonyOs on API 33 or higher checks the media permission group; every other case checks
        // the storage group.
        if( isHarmonyOs()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (isHasPermissions(permissionsGroups2)) {
                    //已授权
                    //打开相册
                    showPhotoDialog()
                } else {
                    // The explanation dialog is shown before the system request, and onGranted or
                    // onDenied dismiss it.
                    authTips()
                    //申请授权
                    hasRequestPermissions(permissionsGroups2)
                }
            }else{
                if (isHasPermissions(permissionsGroups1)) {
                    //已授权
                    //打开相册
                    showPhotoDialog()
                } else {
                    authTips()
                    //申请授权
                    hasRequestPermissions(permissionsGroups1)
                }
            }
        }else{
            if (isHasPermissions(permissionsGroups1)) {
                //已授权
                //打开相册
                showPhotoDialog()
            } else {
                authTips()
                //申请授权
                hasRequestPermissions(permissionsGroups1)
            }
        }

    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: ArrayList<Photo>?
    ) {
        // Removes the photo at the tapped position from the grid only.
        snpl_photos1.removeItem(position)
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: Photo?,
        models: ArrayList<Photo>?
    ) {
        // Preview paths are built by prefixing Apps.imgIP to each stored path.
        val builder: SaveBGAPhotoPreviewActivity.IntentBuilder =
            SaveBGAPhotoPreviewActivity.IntentBuilder(contexts)
        // One photo is previewed alone; with more, for example three photos and position 2, all
        // three are passed and the third is shown first.
        if (snpl_photos1.itemCount == 1) {
            builder.previewPhoto(Apps.imgIP + snpl_photos1.data[0].path)
        }else if (snpl_photos1.itemCount > 1) {
            val imgList = ArrayList<String>()
            for (bean in snpl_photos1.data){
                imgList.add(Apps.imgIP + bean.path)
            }
            builder.previewPhotos(imgList)
                .currentPosition(position) // 当前预览图片的位置
        }

        mContext.startActivity(builder.build())
    }

    /**
     * Left empty; submit reads snpl_photos1.data in whatever order that data holds when the button
     * is pressed.
     */
    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: DynimicBGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<Photo>?
    ) {
    }



    /**
     * Assigns authtipsDialog, which onGranted and onDenied dismiss with !!, so those callbacks
     * rely on this having run first.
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
     * The dialog is created once and reused; setTextPhoto(1) is applied again on every show.
     */
    private fun showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(contexts, this)
            mPhotoDialog?.setCanceledOnTouchOutside(true) // 外部点击取消
        }
        mPhotoDialog?.show()
        mPhotoDialog?.setTextPhoto(1)
    }

    /**
     * 完全授权
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        //打开相册
        showPhotoDialog()
        // Dismisses the explanation dialog shown by authTips before the request.
        authtipsDialog!!.dismiss()
    }

    /**
     * 部分授权
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        // Offers a button that opens the app's permission settings; cancelling just closes the
        // dialog.
        val dialog2 = TipsDialog(contexts, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.getId() == R.id.tv_confirm) {
                    //跳到权限管理中
                    PermissionPageManagement.goToSetting(this@ProcureOrderDetailAct)
                }

            }
        })
        dialog2.show()
        dialog2.setTipsTitle("温馨提示")
        dialog2.setTips("请在设置-应用-云善务-权限管理中开启相机和存储权限，否则可能会影响功能体验")
        dialog2.setConfirmText("去设置", Color.parseColor("#2679C5"))
        dialog2.setCancelText("取消", Color.parseColor("#131313"))
        // Dismissed here too, so denial always removes the explanation dialog.
        authtipsDialog!!.dismiss()
    }

    /**
     * 选择相片或者拍照
     *
     * @param view
     */
    override fun click(view: View) {
        // Camera branch: one photo at most, saved into the BaseSDPath album directory.
        if (view.id == R.id.text_camera) { // 拍照
            chooseType = 1 //1是拍照
            mPhotoDialog!!.dismiss()

            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                TakeBGAPhotoPickerActivity.IntentBuilder(contexts)
                    .cameraFileDir(takePhotoDir)
                    .maxChooseCount(1)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .takePhotoAction(true)
                    .build(), RC_CHOOSE_PHOTO
            )

        } else if (view.id == R.id.text_photo) { //相片
            // Album branch: no camera directory, and the count left is 9 minus the photos already
            // in the grid, for example 3 photos allow 6 more.
            chooseType = 0
            mPhotoDialog!!.dismiss()
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(contexts)
                    .cameraFileDir(null)
                    .maxChooseCount(9 - snpl_photos1.data.size)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .build(), RC_CHOOSE_PHOTO
            )

        }
    }

    /**
     * 拍照后,图片解析
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers return another result code and are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                // Both branches return their paths through
                // BGAPhotoPickerActivity.getSelectedPhotos, so one handler covers camera and
                // album.
                val imgUrl = BGAPhotoPickerActivity.getSelectedPhotos(data)
                postImage(imgUrl!!)
            }
        }
    }

    /**
     * Starts one upload per local path in a loop; each success appends to the grid when its
     * callback runs, so the grid order follows the callbacks.
     */
    private fun postImage(imgUrl: ArrayList<String>) {
        for (i in imgUrl.indices) {
            onRequestUploadFileAction(
                HttpUrls.UPLOAD_FILE_URL,
                imgUrl[i],
                object : IRequestCallback {
                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                        if (resObj!!.optInt("code") == 200) {
                            val imgArr = resObj.optJSONArray("data")
                            // Only the first element of the response's data array is used as the
                            // server path.
                            val image = imgArr.getString(0)//返回图片链接
                            // Only the path field of the Photo is filled, which is what submit and
                            // preview read.
                            val photo = Photo("",null,image,0,0,0,0,0,0,"")
                            imgList1.add(photo)
                            // The whole list is set again each time, so the grid always mirrors
                            // imgList1 after an upload.
                            snpl_photos1.data = imgList1
                            //如果是拍照的
                            if (chooseType == 1) {
                                // A camera file is deleted only after its upload succeeds; album
                                // files are never deleted.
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

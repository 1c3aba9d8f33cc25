/*
 * Runs a two-tab posting screen whose pages are an AddDynamicFragment and an AddTiwenFragment,
 * with a bottom-sheet grid of device photos and videos for the first tab. refresh switches tabs
 * and checks storage or media permissions; once they are granted, setPhoto queries the album model
 * and getImagePhoto turns one album into JSON rows for PhotoAdapter, with row 0 as a camera entry.
 * Grid taps and camera captures follow the same rules: a single video, or up to nine images, never
 * mixed, each badged with its place in pick order. Picks are stored as adapter row numbers in
 * choosePosition and handed to the first tab's fragment as file paths. The bottom sheet's expanded
 * and collapsed states switch each row's "type" flag and whether the sheet can be dragged.
 */
package com.velvaro.yunshanwu.miaoli.release

import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.baseadapter.BGAGridDivider

import com.devil.library.media.enumtype.DVCameraType
import com.devil.library.media.enumtype.DVMediaType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.huantansheng.easyphotos.models.album.AlbumModel
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.setting.Setting
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.release.adapter.PhotoAdapter
import com.velvaro.yunshanwu.miaoli.release.fragment.AddDynamicFragment
import com.velvaro.yunshanwu.miaoli.release.fragment.AddTiwenFragment
import com.velvaro.yunshanwu.pro.ProActNoShou
import com.velvaro.yunshanwu.pro.ProFragmentNoShou
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.popupwindow.PhotoChooseWindow
import com.velvaro.yunshanwu.video.MediaSelectorManager

import kotlinx.android.synthetic.main.act_add_find.*

import org.json.JSONObject

import java.util.ArrayList

class AddFindAct : ProActNoShou() {
    private var mFragmentManager: FragmentManager? = null
    /**
     * Set in initView and used by the callbacks registered in initListener, so initView must run
     * before initListener or the lateinit access throws.
     */
    lateinit var behavior: BottomSheetBehavior<*>
    private var mStatusPopup: PhotoChooseWindow? = null
    var mAdapter: PhotoAdapter? = null
    /**
     * Adapter row numbers of the current picks, in pick order; a row's "chooseIndex" badge is its
     * place here plus one, and 0 means the row is unpicked.
     */
    var choosePosition = ArrayList<Int>()
    /**
     * True while the single pick is a video; every further pick is then refused until that video
     * is dropped or a rebuild leaves no picks.
     */
    var isChooseVideo: Boolean = false
    /**
     * Requested when isHarmonyOs() is true or the API level is below 33.
     */
    private val permissionsGroups1 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    /**
     * Holds only the path added by the latest tap or capture, because each pick starts a fresh
     * list before it is handed to the fragment.
     */
    var chooseImg: ArrayList<String> = arrayListOf()
    /**
     * Requested from API level 33 on, where the READ_MEDIA_* permissions replace the storage
     * permissions.
     */
    private val permissionsGroups2 = arrayOf(
        "android.permission.CAMERA",
        "android.permission.RECORD_AUDIO",
        "android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_MEDIA_AUDIO",
        "android.permission.READ_MEDIA_VIDEO",
    )
    /**
     * Indexed by tab: 0 is the AddDynamicFragment and 1 the AddTiwenFragment; showFragment and the
     * casts elsewhere depend on that order.
     */
    private val mFragments: ArrayList<ProFragmentNoShou> = ArrayList()
    /**
     * A bare placeholder until the first showFragment hides it and replaces it with a tab page.
     */
    private var mCurrentFragment: Fragment = Fragment()
    var mCurrentIndex = 0
    /**
     * Stays -1 until the first setCurrentItemIndex and afterwards equals mCurrentIndex; tv_send
     * uses it to choose which fragment sends.
     */
    var checkPosition = -1
    /**
     * Shared album model; setPhoto fills it, and getImagePhoto reads one album from it.
     */
    var albumModel = AlbumModel.getInstance()
    /**
     * Rows built by getImagePhoto, where "icon" is the file path; row 0 has an empty icon and
     * stands for the camera.
     */
    var photoList = arrayListOf<JSONObject>()
    /**
     * One entry per album holding its name, cover path and item count; setPhoto fills it and the
     * album popup displays it.
     */
    var itemList = arrayListOf<JSONObject>()
    /**
     * Starting tab, read from the launching intent.
     */
    var position: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.act_add_find
    }

    override fun initData() {
    }

    override fun initView() {
        val bundle = intent.extras
        // Extras are required here; a launch without extras throws at this line.
        position = bundle!!.getInt("position")
        // The adapter must exist before initAddFragment runs, because its call to refresh can
        // reach getImagePhoto, which reads mAdapter.
        initAdapter()
        initAddFragment()
        val bottomSheet = ll_bottom_sheet
        behavior = BottomSheetBehavior.from(bottomSheet)
        // A nonzero "id" extra opens the photo sheet fully expanded, with the top bar fully opaque
        // at its larger height.
        if (getId() != 0) {
            val lp = rl_top_photo.layoutParams
            rl_top_photo.background.alpha = 255
            lp.height = resources.getDimension(R.dimen.qb_px_196).toInt()
            rl_top_photo.layoutParams = lp
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Sets up a four-column grid and handles taps on each row's ll_talk child: the camera row
     * opens capture, and any other row toggles its pick.
     */
    fun initAdapter() {
        // 设置照片选择器
        val layoutManager =
            GridLayoutManager(this, 4)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            BGAGridDivider.newInstanceWithSpacePx(
                4
            )
        )

        //设置RecyclerView的适配器
        mAdapter = PhotoAdapter(recyclerView)
        recyclerView.adapter = mAdapter

        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val addPhotoJSON = mAdapter!!.data[position] as JSONObject
            // 只响应条目中指定子控件的点击
            if (view.id == R.id.ll_talk) {
                when (addPhotoJSON.getString("icon")) {
                    "" -> {//相册第一项是打开相机
                        chooseCapture()
                    }
                    else -> {//选中或取消选中照片
                        chooseImg = arrayListOf()
                        // A zero badge means the row is unpicked, so this branch adds a pick; the
                        // else branch drops one.
                        if (addPhotoJSON.getInt("chooseIndex") == 0) {
                            //选择逻辑
                            if (isChooseVideo) {
                                // While a video is picked, every pick stops here; the toast only
                                // shows whether the tapped row is an image or a second video.
                                if (choosePosition.size > 0) {
                                    if (!addPhotoJSON.getString("icon").endsWith(".mp4")) {
                                        showToast("需选择同种类型的文件")
                                        return@setOnItemChildClickListener
                                    } else {
                                        showToast("最多只能选择一个视频")
                                    }
                                }
                                return@setOnItemChildClickListener
                            } else {
                                // With images already picked, a video is refused; an empty pick
                                // list accepts either kind, and the choice then sets isChooseVideo
                                // below.
                                if (choosePosition.size > 0) {
                                    if (addPhotoJSON.getString("icon").endsWith(".mp4")) {
                                        showToast("需选择同种类型的文件")
                                        return@setOnItemChildClickListener
                                    }
                                }
                                //最多只能发布9张图片
                                if (choosePosition.size == 9) {
                                    showToast(
                                        "最多只能选择9张"
                                    )
                                    return@setOnItemChildClickListener
                                }
                            }
                            // The fragment receives only this one new path.
                            chooseImg.add(addPhotoJSON.getString("icon"))
                            choosePosition.add(position)
                            // The badge is the pick count after adding, so picking rows 3, 7 and 5
                            // in turn gives them badges 1, 2 and 3.
                            mAdapter!!.data[position].put("chooseIndex", choosePosition.size)
                            mAdapter!!.notifyItemChanged(position, "notify")
                            when (mCurrentIndex) {
                                0 -> {
                                    (mCurrentFragment as AddDynamicFragment).setImage(chooseImg)
                                }
                            }
                            isChooseVideo = addPhotoJSON.getString("icon").endsWith(".mp4")
                        } else {
                            // With an Int argument on a list of Int, this removes the row number
                            // as a value, not the entry at that index.
                            choosePosition.remove(position)
                            when (mCurrentIndex) {
                                0 -> {
                                    (mCurrentFragment as AddDynamicFragment).removeImage(addPhotoJSON.getString("icon"))
                                }
                            }
                            mAdapter!!.data[position].put("chooseIndex", 0)
                            // Renumbers the remaining badges in pick order: dropping row 7 from
                            // picks [3, 7, 5] leaves row 3 with badge 1 and row 5 with badge 2.
                            // Since several rows can change, the whole grid is refreshed.
                            for (index in choosePosition.indices) {
                                mAdapter!!.data[choosePosition[index]].put("chooseIndex", index + 1)
                            }
                            mAdapter!!.notifyDataSetChanged()
                            // Any drop clears the video flag, since a picked video is always the
                            // only pick.
                            isChooseVideo = false
                        }
                        tv_choose_num.text =
                            "已选（" + choosePosition.size + "）"
                        // The bottom bar with the count is shown only while something is picked.
                        if (choosePosition.size > 0) rl_photo_bottom.visibility =
                            View.VISIBLE else rl_photo_bottom.visibility = View.GONE

                    }
                }
            }
        }

    }

    override fun initListener() {
        iv_close.setOnClickListener {
            this.finish()
        }
        // Opening the first tab resets the first fragment's view height, but only when that
        // fragment is already the current page.
        rl_dynamic.setOnClickListener {
            ll_bottom_sheet.visibility = View.VISIBLE
            when (mCurrentIndex) {
                0 -> {
                    (mCurrentFragment as AddDynamicFragment).setViewHeight(0)
                }
            }
            refresh(0)
        }
        rl_tiwen.setOnClickListener {
            ll_bottom_sheet.visibility = View.GONE
            refresh(1)
        }
        // On full expansion every row gets "type" 1 and the sheet is locked against dragging, so
        // the buttons below collapse it; on collapse the rows return to "type" 0 and dragging is
        // enabled again.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    for (index in 0 until photoList.size) {
                        photoList[index].put("type", 1)
                    }
                    mAdapter!!.notifyDataSetChanged()
                    if (choosePosition.size > 0) {
                        rl_photo_bottom.visibility = View.VISIBLE
                    } else {
                        rl_photo_bottom.visibility = View.GONE
                    }
                    behavior.isDraggable = false
                } else if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    for (index in 0 until photoList.size) {
                        photoList[index].put("type", 0)
                    }
                    rl_photo_bottom.visibility = View.GONE
                    mAdapter!!.notifyDataSetChanged()
                    behavior.isDraggable = true
                }
            }

            // Shrinks the top bar as the sheet moves: while the sheet's top is at most 510 px, the
            // height is the qb_px_176 dimension minus half that top. With a 352 px dimension and a
            // top of 400 px, the bar is 152 px tall; further down it is hidden.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                recyclerView.setBackgroundColor(Color.parseColor("#000000"))
                val lp = rl_top_photo.layoutParams
                if (bottomSheet.top <= 510) {
                    lp.height =
                        (resources.getDimension(R.dimen.qb_px_176) - (bottomSheet.top / 2)).toInt()
                } else {
                    lp.height = 0
                }
                rl_top_photo.layoutParams = lp
            }
        })

        iv_back_photo.setOnClickListener {
            // A zero peek height, set by onDenied, means a collapsed sheet would show nothing, so
            // the sheet is hidden outright.
            if (behavior.peekHeight == 0) {
                ll_bottom_sheet.visibility = View.GONE
            }
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        tv_next.setOnClickListener {
            // With no picks, Next closes the screen.
            if (choosePosition.size == 0) {
                finish()
            }
            if (behavior.peekHeight == 0) {
                ll_bottom_sheet.visibility = View.GONE
            }
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        tv_photo_title.setOnClickListener {
            initStatusPop()
        }
        // Sends through the shown tab's fragment; checkPosition matches the page held in
        // mCurrentFragment, so each cast holds.
        tv_send.setOnClickListener {
            when (checkPosition) {
                0 -> {
                    (mCurrentFragment as AddDynamicFragment).addSend()
                }
                1 -> {
                    (mCurrentFragment as AddTiwenFragment).addSend()
                }
            }
        }
    }

    /**
     * Resets both tab headers and then styles the chosen one; tab 0 also shows the photo sheet and
     * either loads the album or asks for permissions.
     */
    fun refresh(position: Int) {
        ll_bottom_sheet.visibility = View.GONE
        tv_dynamic.typeface = Typeface.DEFAULT
        tv_dynamic.setTextColor(Color.parseColor("#666666"))
        view_dynamic.visibility = View.GONE

        tv_tiwen.typeface = Typeface.DEFAULT
        tv_tiwen.setTextColor(Color.parseColor("#666666"))
        view_tiwen.visibility = View.GONE
        when (position) {
            0 -> {
                ll_bottom_sheet.visibility = View.VISIBLE
                tv_dynamic.typeface = Typeface.DEFAULT_BOLD
                tv_dynamic.setTextColor(Color.parseColor("#000000"))
                view_dynamic.visibility = View.VISIBLE
                // The storage set is used on HarmonyOS and below API 33, and the media set from
                // API 33 on. On refusal the tip dialog is created first, because onGranted and
                // onDenied both dismiss authtipsDialog.
                if (isHarmonyOs()) {
                    if (isHasPermissions(permissionsGroups1)) {
                        setPhoto()
                    } else {
                        authTips()
                        hasRequestPermissions(permissionsGroups1)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (isHasPermissions(permissionsGroups2)) {
                            setPhoto()
                        } else {
                            authTips()
                            hasRequestPermissions(permissionsGroups2)
                        }
                    } else {
                        if (isHasPermissions(permissionsGroups1)) {
                            setPhoto()
                        } else {
                            authTips()
                            hasRequestPermissions(permissionsGroups1)
                        }
                    }
                }
            }
            else -> {
                tv_tiwen.typeface = Typeface.DEFAULT_BOLD
                tv_tiwen.setTextColor(Color.parseColor("#000000"))
                view_tiwen.visibility = View.VISIBLE
            }
        }
        // The page being left reports its end before mCurrentIndex moves on, because each
        // fragment's onStop only reports while mCurrentIndex is still its own index.
        val lastFragment = mCurrentFragment
        if (position == 0) {
            if (lastFragment is AddTiwenFragment) {
                lastFragment.onStop()
            }
        } else {
            if (lastFragment is AddDynamicFragment) {
                lastFragment.onStop()
            }
        }
        setCurrentItemIndex(position)
    }

    /**
     * Loads the album and closes the dialog opened by authTips, so authTips must have run before
     * this callback.
     */
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        setPhoto()
        authtipsDialog!!.dismiss()
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // Without access the sheet gets zero peek height, so collapsing it hides the grid
        // entirely.
        behavior.peekHeight = 0
        authtipsDialog!!.dismiss()
    }

    /**
     * Stores the dialog in authtipsDialog, where the permission callbacks later dismiss it; its
     * click handler does nothing.
     */
    fun authTips() {
        authtipsDialog =
            AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
                override fun click(view: View?) {

                }
            })

        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在设置头像，发布动态，发布解惑，回答解惑、居士认证、实名认证时访问拍照和存储以及访问设备的照片、媒体内容。不授权上述权限，不影响APP其他功能使用。")
    }

    /**
     * 初始化所有Fragment
     */
    private fun initAddFragment() {
        // Index 0 must be the first tab and index 1 the second; refresh then shows the starting
        // tab.
        mFragments.add(AddDynamicFragment())
        mFragments.add(AddTiwenFragment())
        refresh(position)
    }


    /**
     * 切换界面
     */
    fun setCurrentItemIndex(index: Int) {
        // checkPosition is set only after the page is shown, and tv_send reads it to choose the
        // fragment.
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }


    /**
     * A first visit adds the page with its index as the tag; later visits show the hidden page and
     * call its onResume directly, since hide and show do not run the lifecycle again.
     */
    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction = mFragmentManager!!.beginTransaction()
        val to = mFragments[mCurrentIndex]
        if (!to.isAdded) {
            transaction
                .hide(mCurrentFragment)
                .add(R.id.frameLayout, to, mCurrentIndex.toString() + "")
        } else {
            transaction.hide(mCurrentFragment)
                .show(to)
            when (mCurrentIndex) {
                0 -> {
                    (to as AddDynamicFragment).onResume()
                }
                1 -> {
                    (to as AddTiwenFragment).onResume()
                }
            }
        }
        // The page becomes current before the commit, so the next switch hides it;
        // commitAllowingStateLoss lets the switch go through even after state is saved, but the
        // switch may then be lost on restore.
        mCurrentFragment = to
        transaction.commitAllowingStateLoss()
    }

    /**
     * Reads the "id" extra, which is 0 when absent; the extras themselves must be present.
     */
    fun getId(): Int {
        val bundle = intent.extras
        return bundle!!.getInt("id", 0)
    }

    /**
     * Sets the shared EasyPhotos Setting values and then queries the albums; the callback moves
     * onto the UI thread before it touches any view.
     */
    fun setPhoto() {
        Setting.complexSelector = true
        Setting.complexSingleType = true
        Setting.complexVideoCount = 1
        Setting.complexPictureCount = 9
        Setting.count = 10
        Setting.showVideo = true
        photoList = arrayListOf()
        albumModel.query(this, AlbumModel.CallBack {
            this.runOnUiThread {

                // The first album is shown by default, and its name becomes the title whenever at
                // least one album exists.
                getImagePhoto(0)
                itemList = arrayListOf()
                for (index in 0 until albumModel.albumItems.size) {
                    val o = JSONObject()
                    o.put("name", albumModel.albumItems[index].name)
                    o.put("coverImagePath", albumModel.albumItems[index].coverImagePath)
                    o.put("size", albumModel.albumItems[index].photos.size)
                    itemList.add(o)
                }
                if (itemList.size > 0) {
                    tv_photo_title.text = itemList[0].getString("name")
                }
            }
        }
        )
    }

    /**
     * Rebuilds the grid for the album at index position: the camera row first, then one row per
     * item with its path and duration.
     */
    fun getImagePhoto(position: Int) {
        // Picks are kept by path: a pick found in the rebuilt rows keeps its order and badge, and
        // one that is not there is released from the post, so the grid and the post still agree.
        val chosen = choosePosition.map { mAdapter!!.data[it].getString("icon") }
        // Old row numbers no longer match once the rows are rebuilt, so they are cleared and
        // refilled from the saved paths.
        choosePosition.clear()
        photoList = arrayListOf()
        val photoBean0 = JSONObject()
        photoBean0.put("icon", "")
        photoBean0.put("duration", 0)
        photoBean0.put("type", 0)
        photoBean0.put("status", 0)
        photoBean0.put("chooseIndex", 0)
        photoList.add(photoBean0)
        // With no albums, only the camera row remains.
        if (albumModel.albumItems.size > 0) {
            for (index in 0 until albumModel.getCurrAlbumItemPhotos(position).size) {
                val photoBean = JSONObject()
                photoBean.put(
                    "icon",
                    (albumModel.getCurrAlbumItemPhotos(position)[index] as Photo).path
                )
                photoBean.put(
                    "duration",
                    (albumModel.getCurrAlbumItemPhotos(position)[index] as Photo).duration
                )
                photoBean.put("type", 0)
                photoBean.put("status", 0)
                photoBean.put("chooseIndex", 0)
                photoList.add(photoBean)
            }
        }
        for (icon in chosen) {
            val row = photoList.indexOfFirst { it.getString("icon") == icon }
            // Row 0 is the camera row and -1 means not found, so only a positive index restores a
            // pick. For example, picks made in turn at old rows 9 and 4, found again at rows 2 and
            // 6, get badges 1 and 2.
            if (row > 0) {
                choosePosition.add(row)
                photoList[row].put("chooseIndex", choosePosition.size)
            } else if (mCurrentIndex == 0) {
                (mCurrentFragment as AddDynamicFragment).removeImage(icon)
            }
        }
        // The bottom bar is only hidden here; with picks left, it keeps its current visibility.
        if (choosePosition.isEmpty()) {
            isChooseVideo = false
            rl_photo_bottom.visibility = View.GONE
        }
        tv_choose_num.text = "已选（" + choosePosition.size + "）"
        mAdapter!!.setData(photoList)
    }

    /**
     * 初始化筛选的popup
     */
    private fun initStatusPop() {
        // The popup is built once and reused; its confirm callback switches the grid to the chosen
        // album and updates the title.
        if (mStatusPopup == null) {
            mStatusPopup = PhotoChooseWindow(this)
            //回调
            mStatusPopup!!.setSelectItemListener(object : PhotoChooseWindow.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    getImagePhoto(dataObj.getInt("position"))
                    tv_photo_title.text = itemList[dataObj.getInt("position")].getString("name")
                }

                override fun onDismissListener() {
                }

            })
        }
        mStatusPopup!!.show(tv_photo_title, recyclerView)
        // The album list is passed again on every opening, so albums loaded after the first
        // opening still appear.
        mStatusPopup!!.setInfo(itemList)
    }

    fun chooseCapture() {
        // Opens the camera for both photos and videos, with no cropping.
        val config = MediaSelectorManager.getDefaultCameraConfigBuilder()
            .cameraType(DVCameraType.NORMAL)
            .needCrop(false)
            .cropSize(1, 1, 200, 200)
            .maxDuration(30)
            .flashLightEnable(true)
            .mediaType(DVMediaType.ALL)
            .build()
        MediaSelectorManager.openCameraWithConfig(
            this,
            config
        ) { mediaFilePathList -> //选中数据的回调

            chooseImg = arrayListOf()
            Log.e("eeee", "chooseCapture: " + mediaFilePathList[0]!!)
            var duration = 0
            // Only .mp4 captures get a duration, read by preparing a MediaPlayer on the file; the
            // value is in milliseconds, and the player is released right after.
            if (mediaFilePathList[0]!!.endsWith(".mp4")) {
                val mp = MediaPlayer()
                mp.setDataSource(mediaFilePathList[0]!!);
                mp.prepare();
                duration = mp.duration
                mp.release()
            }
            val o = JSONObject()
            o.put(
                "icon",
                mediaFilePathList[0]!!
            )
            o.put("duration", duration)
            o.put("type", 0)
            o.put("status", 0)
            o.put("chooseIndex", 0)
            // The capture is inserted at row 1, just after the camera row, so every picked row
            // number moves up by one to keep pointing at the same item.
            for (index in choosePosition.indices) {
                choosePosition[index] = choosePosition[index] + 1
            }
            mAdapter!!.data.add(1, o)
            mAdapter!!.notifyDataSetChanged()
            // The same type and count rules as a grid tap apply; a refused capture stays in the
            // grid unpicked.
            if (isChooseVideo) {
                if (choosePosition.size > 0) {
                    if (!mediaFilePathList[0]!!.endsWith(".mp4")) {
                        showToast("需选择同种类型的文件")
                        return@openCameraWithConfig
                    } else {
                        showToast("最多只能选择一个视频")
                    }
                }
                return@openCameraWithConfig
            } else {
                if (choosePosition.size > 0) {
                    if (mediaFilePathList[0]!!.endsWith(".mp4")) {
                        showToast("需选择同种类型的文件")
                        return@openCameraWithConfig
                    }
                }
                //最多只能发布9张图片
                if (choosePosition.size == 9) {
                    showToast(
                        "最多只能选择9张"
                    )
                    return@openCameraWithConfig
                }
            }
            chooseImg.add(mediaFilePathList[0]!!)
            // The accepted capture sits at row 1 and is badged with the new pick count.
            choosePosition.add(1)
            mAdapter!!.data[1].put("chooseIndex", choosePosition.size)
            mAdapter!!.notifyItemChanged(0, "notify")
            when (mCurrentIndex) {
                0 -> {
                    (mCurrentFragment as AddDynamicFragment).setImage(chooseImg)
                }
            }
            isChooseVideo = mediaFilePathList[0]!!.endsWith(".mp4")
            tv_choose_num.text =
                "已选（" + choosePosition.size + "）"
            if (choosePosition.size > 0) rl_photo_bottom.visibility =
                View.VISIBLE else rl_photo_bottom.visibility = View.GONE
        }
    }

}

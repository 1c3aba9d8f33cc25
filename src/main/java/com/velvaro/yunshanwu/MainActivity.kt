/*
 * Runs a screen with four bottom tabs, where a one-row RecyclerView of JSONObject tab models
 * decides which of four page fragments is shown in contentLayout. Each model carries its tabId,
 * title, two icon ids and an "isSelect" flag. Every tab change goes through setCurrentItemIndex,
 * which rewrites those flags, redraws the row and swaps the visible fragment. Fragments are tagged
 * with their tab index so initAddFragment can reuse them after recreation. A separate playback bar
 * fragment is added over base_container, and a server call supplies update and ad data.
 */
package com.velvaro.yunshanwu

import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.lzy.okgo.model.HttpParams
import com.valtavia.wxl.updatemodule.utils.UpdateAppUtil
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.ui.main.MainFragment
import com.velvaro.yunshanwu.ui.practice.PracticeFragment
import com.velvaro.yunshanwu.ui.practice.QuickControlsFragment
import com.velvaro.yunshanwu.ui.temple.TempleFragment
import com.velvaro.yunshanwu.ui.user.UserFragment

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONObject

class MainActivity : ProAct() {

    /**
     * Created in initRecyclerView; setCurrentItemIndex and setMainIcon read its data, so both need
     * it initialised and filled with the four models.
     */
    private lateinit var mTabAdapter: TabAdapter

    private val mTabTitleArray =
        arrayListOf("首页", "寻寺", "修行", "我的")
    private val mTabResArray = arrayListOf(
        R.drawable.main_black, R.drawable.temple_black,
        R.drawable.practice_black,
        R.drawable.user_black )
    private val mTabResArrayCheck =
        arrayListOf(R.drawable.main_orange,
            R.drawable.temple_orange, R.drawable.practice_orange,
            R.drawable.user_orange)
    /**
     * Same as mTabResArrayCheck except index 0; setMainIcon swaps tab 0's checked icon between the
     * two lists.
     */
    private val mTabResArrayCheck1 =
        arrayListOf(R.drawable.main_top,
            R.drawable.temple_orange, R.drawable.practice_orange,
            R.drawable.user_orange)

    private val CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW"

    private val mFragments = ArrayList<ProFragment>()

    /**
     * Index of the shown tab, also saved into the state bundle under CURRENT_FRAGMENT.
     */
    private var mCurrentIndex = 1
    /**
     * Starts as an empty Fragment so the first hide in showFragment has a non-null target.
     */
    private var mCurrentFragment: Fragment? = Fragment()
    private var mFragmentManager: FragmentManager? = null
    private var fragment: QuickControlsFragment? = null
    var content = ""
    var file =""
    var version_name = ""
    var androidUpdWay = 0
    var cosUrl = ""
    var position =0
    /**
     * Index passed to the previous setCurrentItemIndex call, or -1 before any call.
     */
    var checkPosition =-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored index replaces the default 1, and falls back to the current value when the
        // key is absent.
        if (savedInstanceState != null) {
            setCurrentItemIndex(savedInstanceState.getInt(CURRENT_FRAGMENT, mCurrentIndex))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(CURRENT_FRAGMENT, mCurrentIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // 在这里存储 mCurrentIndex
        outState.putInt(CURRENT_FRAGMENT, mCurrentIndex)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun initView() {
        hideToolbar()
        setBackExit(true)

        initAddFragment()
        initRecyclerView()
    }
    fun showBottom(flag: Boolean, data:Music, position: Int){
        showQuickControl(flag, data, position)
    }

    /**
     * The first show creates and adds the bar; later shows reuse it and refresh its card, and a
     * hide before creation does nothing.
     */
    fun showQuickControl(show: Boolean, data:Music, position: Int) {
            val transaction = supportFragmentManager.beginTransaction()
            if(show){
                if (fragment == null) {
                    fragment = QuickControlsFragment().newInstance(data, position)
                    transaction.add(R.id.base_container, fragment!!)
                        .commitAllowingStateLoss()
                } else {
                    transaction.show(fragment!!).commitAllowingStateLoss()
                    fragment!!.updateNowPlayingCard(data, position)
                }
                }else{
                fragment?.let {
                    transaction.hide(it)
                        .commitAllowingStateLoss()
            }
        }
    }

    override fun initData() {
         // Starting tab comes from the launching intent and defaults to 0.
         position= intent.getIntExtra("position",0)
        val list = ArrayList<JSONObject>()
        // Builds one model per title, so tabId equals the list index used by mFragments and the
        // adapter.
        mTabTitleArray.forEachIndexed { index, _ ->
            val jsonObject = JSONObject()
            jsonObject.put("tabId", index)
            jsonObject.put("tabTitle", mTabTitleArray[index])
            jsonObject.put("tabResId", mTabResArray[index])
            jsonObject.put("tabResIdCheck", mTabResArrayCheck[index])
            jsonObject.put("isSelect", false)
            list.add(jsonObject)
        }
        mTabAdapter.data = list

        //选中传入的 position
        setCurrentItemIndex(position)

        loadUpdate()
    }

    private fun initAddFragment() {
        // Tags "0" to "3" are the ones showFragment assigns, so an existing fragment is reused
        // instead of duplicated; list order must match the tab order.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? MainFragment ?: MainFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? TempleFragment ?: TempleFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? PracticeFragment ?: PracticeFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("3") as? UserFragment ?: UserFragment())
    }

    private fun initRecyclerView() {
        // Span count equals the tab count, so all four tabs sit in one row.
        rvTab.layoutManager = GridLayoutManager(mContext, mTabTitleArray.size)
        mTabAdapter = TabAdapter(rvTab)
        rvTab.adapter = mTabAdapter
        rvTab.itemAnimator = DefaultItemAnimator()

        mTabAdapter.setOnItemChildClickListener { parent, childView, position ->
            when (childView.id) {
                R.id.itemLayout -> {
                    // Tapping any tab except the first while audio is playing brings back the
                    // playback bar with the current track.
                    if(AudioPlayer.get().isPlaying && position != 0){
                        showBottom(true,AudioPlayer.get().playMusic!!, AudioPlayer.get().playPosition)
                    }
                    setCurrentItemIndex(position)
                }
            }
        }
    }

    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        mTabAdapter.data.forEach {
            if (it.optInt("tabId") == index) {
                it.put("isSelect", true)
            } else {
                it.put("isSelect", false)
            }
        }
        // Runs only when tab 0 is tapped again while it shows the alternate icon, for example
        // checkPosition 0, index 0 and main_top set. At this point mCurrentFragment is still tab
        // 0's fragment, which is why the cast holds. The page refreshes its top and the icon
        // reverts to main_orange.
        if(mTabAdapter.data[0].getInt("tabResIdCheck") == mTabResArrayCheck1[0]&&checkPosition==0&&index==0){
           ( mCurrentFragment as MainFragment).refreshTop()
            setMainIcon(0)
        }
        mTabAdapter.notifyDataSetChanged()
        showFragment()
        // Updated last so the check above compares against the previous selection.
        checkPosition = index
    }
    fun setMainIcon(y:Int){
        // A value of 0 or less restores tab 0's normal checked icon, and a positive value switches
        // it to the alternate; only index 0 is ever changed, and only when it holds the opposite
        // icon.
        if(y<=0){
            for (i in 0..mTabAdapter.data.size - 1) {
                 if(i==0&&mTabAdapter.data[i].getInt("tabResIdCheck")==mTabResArrayCheck1[i]){
                mTabAdapter.data[i].put("tabResIdCheck", mTabResArrayCheck[i])
                mTabAdapter.notifyItemChanged(i)
              }
        }
        }else{
            for (i in 0..mTabAdapter.data.size - 1) {
                if(i==0&&mTabAdapter.data[i].getInt("tabResIdCheck")==mTabResArrayCheck[i]){
                    mTabAdapter.data[i].put("tabResIdCheck", mTabResArrayCheck1[i])
                    mTabAdapter.notifyItemChanged(i)
                }
            }
        }
    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction = mFragmentManager!!.beginTransaction()
        // When the index is unchanged, the same fragment is hidden and shown in one transaction,
        // so it stays visible.
        val fragment = mFragments[mCurrentIndex]
        if (!fragment.isAdded) {
            // The tag is the tab index, which initAddFragment looks up after recreation.
            transaction.hide(mCurrentFragment!!).add(R.id.contentLayout, fragment, mCurrentIndex.toString())
        } else {
           transaction.hide(mCurrentFragment!!).show(fragment)
        }
        mCurrentFragment = fragment
        transaction.commitAllowingStateLoss()
    }
    private fun restoreFragment() {
        val transaction = mFragmentManager!!.beginTransaction()
        // Shows only the fragment at mCurrentIndex and hides the other three.
        for(i in 0..mFragments.size - 1){
            if(i==mCurrentIndex ){
                transaction.show(mFragments[i])
            }else{
                transaction.hide(mFragments[i])
            }
        }
        transaction.commitAllowingStateLoss()
        mCurrentFragment = mFragments[mCurrentIndex]
    }
    private fun loadUpdate() {
        onGetRequestAction(HttpUrls.UPDATE_URL, HttpParams(), object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A missing "data" object, androidUpdWay or androidVersion makes these calls
                // throw, which ends the handler before the ad step.
                val data = resObj!!.getJSONObject("data")
                content = data.optString("androidContent")
                cosUrl = data.optString("cosUrl")
                // The cosUrl value is stored app-wide as the image base and also prefixed to the
                // download path.
                Apps.imgIP = cosUrl
                Apps.kfMobile = data.optString("mobileCustomer")
                file = cosUrl + data.optString("androidUrl")
                version_name = data.optString("androidName")
                androidUpdWay = data.getInt("androidUpdWay")
                val androidVersion = data.getInt("androidVersion")
                // The update dialog appears only when the server's version number is higher than
                // the installed version code.
                if (androidVersion > UpdateAppUtil.getVisionCode(this@MainActivity.mContext)) {
                    UpdateAppUtil.showUpDate(this@MainActivity,file, version_name, content, androidUpdWay)
                }
                // A JSON null for suspendAd reads back as the string "null", so this skips the ad
                // in that case.
                if(data.getString("suspendAd")!="null"){
                    val suspendAd = data.getJSONObject("suspendAd")
                    (mCurrentFragment as? MainFragment)?.showMarker(suspendAd.getString("adImgs"), suspendAd.getInt("linkWay"), suspendAd.getString("linkUrl"), suspendAd.getInt("linkType"),suspendAd.getInt("linkId"))
                }
            }

            override fun onRequestFinish() {

            }

        })

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    override fun initListener() {

    }

    /**
     * Draws each JSONObject tab model and reports taps on itemLayout to the activity's child click
     * listener.
     */
    class TabAdapter internal constructor(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_tab) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
            helper.setText(R.id.text_tab, model.optString("tabTitle"))
            val image = helper.getImageView(R.id.img_tab)
            val text = helper.getTextView(R.id.text_tab)
            // A selected tab gets its checked icon and gold text; all others get the plain icon
            // and dark grey text.
            if (model.optBoolean("isSelect", false)) {
                image.setImageResource(model.optInt("tabResIdCheck"))
                text.setTextColor(Color.parseColor("#D2AD78"))
            } else {
                image.setImageResource(model.optInt("tabResId"))
                text.setTextColor(Color.parseColor("#333333"))
            }
        }
    }
}

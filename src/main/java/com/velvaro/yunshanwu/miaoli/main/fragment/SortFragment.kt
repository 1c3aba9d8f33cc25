/*
 * Shows a category grid, an optional intro image, a scrolling marketing strip, a row of ads and
 * one child GoodsFragment that holds the goods list, all inside a pull-to-refresh layout. Its data
 * arrives as JSON text, either through the arguments bundle read by initView or through the
 * updateData overloads. Both paths fill the shared list of entries and then run initAdapter and
 * initAddFragment. The refresh and load-more listeners cast mCurrentFragment to GoodsFragment, so
 * they depend on initAddFragment having shown one first. Every navigation casts parentFragment to
 * HomeFragment and its activity to HostActivity, then calls setPageNo first.
 */
package com.velvaro.yunshanwu.miaoli.main.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yhy.gvp.widget.GridViewPager
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.miaoli.main.HomeFragment
import com.velvaro.yunshanwu.miaoli.main.act.GoodsListAct
import com.velvaro.yunshanwu.miaoli.main.act.SortAct
import com.velvaro.yunshanwu.miaoli.main.adapter.GiantAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.MainShortAdapter
import com.velvaro.yunshanwu.miaoli.newyear.act.MarketingListAct
import com.velvaro.yunshanwu.miaoli.newyear.adapter.AutoMarketMainAdapter
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.FindFragment
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct
import com.velvaro.yunshanwu.weight.AutoPollUserRecyclerView

import org.json.JSONArray
import org.json.JSONObject

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class SortFragment : ProFragment(), DataInterface {
    /**
     * Set only when initAdapter finds a non-empty list and the grid view; it stays null otherwise.
     */
    var indexTypeAdapter: MainShortAdapter? = null
    /**
     * Switches the layout: 0 enables the intro image, marketing strip, page indicator and ad row,
     * and any other id gets the shorter entry cap.
     */
    var sortId = 0
    /**
     * JSON array text parsed again each time it is used, in initAdapter for ads and in showMarket
     * for marketing items. No parsed copy is kept.
     */
    var diamondAdList = ""
    var marketingNewcGoodsList = ""
    var carouseAdlList = ""
    /**
     * Index into mFragments. The list only ever holds one fragment, so only 0 is valid.
     */
    private var mCurrentIndex = 0
    private val mFragments = ArrayList<ProFragment>()
    private var mFragmentManager: FragmentManager? = null
    /**
     * Placeholder until showFragment first runs; after that it is the GoodsFragment on display and
     * is what the refresh listeners cast.
     */
    private var mCurrentFragment: Fragment = Fragment()
     /**
      * Grid entries with keys id, title and logoImg, where id 0 marks the trailing placeholder.
      * Click handlers read it by adapter position, so it must stay in step with the adapter.
      */
     var list: ArrayList<JSONObject> = ArrayList<JSONObject>()
    /**
     * Stays -1 until setCurrentItemIndex has run once.
     */
    var checkPosition = -1
     var goodsIntroAd = ""

    /**
     * Builds and returns a new fragment; the instance it is called on is left unchanged. The
     * bundle keys must match the ones initView reads, and the bundle survives fragment recreation,
     * unlike plain fields.
     */
    fun newInstance(
        data: String,
        sortId: Int,
        carouseAdlList: String,
        goodsIntroAd: String,
        marketingNewcGoodsList: String,
        diamondAdList: String
    ): SortFragment {
        val bundle = Bundle()
        bundle.putString("data", data)
        bundle.putInt("sortId", sortId)
        bundle.putString("goodsIntroAd", goodsIntroAd)
        bundle.putString("carouseAdlList", carouseAdlList)
        bundle.putString("marketingNewcGoodsList", marketingNewcGoodsList)
        bundle.putString("diamondAdList", diamondAdList)
        val fragment = SortFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sort1
    }

    override fun initData() {

    }

    /**
     * Nothing here; all setup happens in initView.
     */
    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Looks views up through view, so it requires the fragment's view to already exist. Refresh
     * listeners are attached before the list and child fragment are built, and the list is reset
     * before parsing.
     */
    override fun initView() {
        initRefreshLayout()
        list = ArrayList<JSONObject>()
        // Fails if the fragment was created without arguments, as happens when newInstance is not
        // used.
        val arg = arguments!!
        val data = arg.getString("data")
        sortId=arg.getInt("sortId")
        carouseAdlList=arg.getString("carouseAdlList")!!
        marketingNewcGoodsList=arg.getString("marketingNewcGoodsList")!!
        diamondAdList=arg.getString("diamondAdList")!!
        // The data text is parsed even when sortId is 0 and the result goes unused, so it must
        // still be valid JSON array text.
        val jsonArray = JSONArray(data)
        // With sortId 0 the list stays empty here, so initAdapter takes the ad-row branch. Only
        // refreshType fills the grid for id 0.
        if (sortId != 0) {
            val x = jsonArray.length()
            if (x > 0 ) {
                for (i in 0 until x) {
                    val jsonObject = JSONObject()
                    jsonObject.put("id",jsonArray.getJSONObject(i).getInt("value"))
                    jsonObject.put("title", jsonArray.getJSONObject(i).getString("label"))
                    jsonObject.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
                    list.add(jsonObject)
                    // Caps the grid at 10 items. For example, 15 categories give entries 0 to 8
                    // plus the placeholder, and exactly 9 categories also get the placeholder.
                    // With 8 or fewer, no placeholder is added.
                    if (i >= 8) {
                        // id 为 0 的占位项，点击进入全部分类
                        val moreObject = JSONObject()
                        moreObject.put("id", 0)
                        moreObject.put("title", "")
                        moreObject.put("logoImg", "")
                        list.add(moreObject)
                        break
                    }
                }
            }
        }
        // Hidden by default; showMarket may show it again when it finds marketing items.
        view?.findViewById<RelativeLayout>(R.id.rl_market)!!.visibility=View.GONE

        // The value is also stored in the goodsIntroAd field, which refreshType reads.
        val goodsIntroAds = arg.getString("goodsIntroAd")
        goodsIntroAd = goodsIntroAds ?: goodsIntroAd
        // The literal text "null" hides the intro image. Any other value with sortId 0 must be a
        // JSON object with the link fields, or the constructor throws.
        if (goodsIntroAds == "null") {
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.visibility = View.GONE
        } else if (sortId == 0) {
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.visibility = View.VISIBLE
            val jsonObject = JSONObject(goodsIntroAds!!)
            val respImg = ImgResp()
            respImg.linkWay = jsonObject.getString("linkWay")
            respImg.linkUrl = jsonObject.getString("linkUrl")
            respImg.type=jsonObject.getString("linkType")
            respImg.img_id=jsonObject.getString("linkId")
            respImg.name=jsonObject.getString("name")
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.setOnClickListener {
                // Link way "1" opens the web screen with the stored URL and a fixed title. Every
                // other link way goes through onIntentBanner with the fields copied above.
                if (jsonObject.getString("linkWay") == "1") {
                    val b = Bundle()
                    b.putString("url", respImg.linkUrl)
                    b.putString("name", "示例溯源简介")
                    ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                    onIntent(ThreeWebAct::class.java, b)
                } else {
                    ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                    onIntentBanner(respImg)
                }
            }
            // Here the strip is only set up on the id-0 path when an intro image exists.
            showMarket()
        } else {
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.visibility = View.GONE
        }
        initAdapter()
        initAddFragment()

    }

    /**
     * Parses the marketing text on each call, so the text must be a JSON array. The view is shown
     * only when the array has items, and auto-scrolling starts only then. Each call replaces the
     * layout manager and, when items exist, the adapter.
     */
    fun showMarket() {
        val marketingNewcGoodsList = JSONArray(marketingNewcGoodsList)
        if(marketingNewcGoodsList.length()>0){
            view?.findViewById<RelativeLayout>(R.id.rl_market)!!.visibility=View.VISIBLE
        }else{
            view?.findViewById<RelativeLayout>(R.id.rl_market)!!.visibility=View.GONE
        }
        view?.findViewById<AutoPollUserRecyclerView>(R.id.recyclerMarket)!!
            .layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL,false)
        view?.findViewById<AutoPollUserRecyclerView>(R.id.recyclerMarket)!!.setHasFixedSize(true)
        view?.findViewById<AutoPollUserRecyclerView>(R.id.recyclerMarket)!!
            .itemAnimator = DefaultItemAnimator()
        // Copies only id, itemImg, openName and stocksNum; a missing key in any item throws before
        // the adapter is set.
        val recordMessages: ArrayList<JSONObject> = ArrayList()
        for (t in 0 until marketingNewcGoodsList.length()) {
            val data = JSONObject()
            data.put("id",marketingNewcGoodsList.getJSONObject(t).getInt("id"))
            data.put("itemImg",marketingNewcGoodsList.getJSONObject(t).getString("itemImg"))
            data.put("openName",marketingNewcGoodsList.getJSONObject(t).getString("openName"))
            data.put("stocksNum",marketingNewcGoodsList.getJSONObject(t).getInt("stocksNum"))
            recordMessages.add(data)
        }
        if (recordMessages.size > 0) {
            val adapter = AutoMarketMainAdapter(activity!!, recordMessages)
            view?.findViewById<AutoPollUserRecyclerView>(R.id.recyclerMarket)!!.adapter = adapter
            view?.findViewById<AutoPollUserRecyclerView>(R.id.recyclerMarket)!!.start()
            // The tapped position is ignored; every item opens the same marketing list, as tapping
            // the whole strip does in initListener.
            adapter.setOnItemClickListener { position ->
                ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                onIntent(MarketingListAct::class.java)
            }
        }
    }

    override fun initListener() {
        view?.findViewById<RelativeLayout>(R.id.rl_market)!!.setOnClickListener{
            ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
            onIntent(MarketingListAct::class.java)
        }
    }

    /**
     * 初始化刷新控件
     */
    private fun initRefreshLayout() {
        // Load-more and refresh are both forwarded to the current child fragment, which receives
        // the layout so it can end the animation itself.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnRefreshListener { refreshLayout ->
                (mCurrentFragment as GoodsFragment).refreshTop(
                    view?.findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    )!!
                )
                (parentFragment as HomeFragment).loadDataAction(1)
            }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnLoadMoreListener { refreshLayout ->
                (mCurrentFragment as GoodsFragment).loadMore(
                    view?.findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    )!!
                )
            }
    }

    /**
     * Every call builds a new GoodsFragment from the current sortId and carouseAdlList. The
     * previous child is hidden by showFragment, not removed.
     */
    private fun initAddFragment() {
        mFragments.clear()
        mFragments.add(GoodsFragment().newInstance(sortId, carouseAdlList))
        setCurrentItemIndex(0)
    }

    /**
     * 设置当前需要显示的Fragment的下标
     * [index] 设置fragment的index值
     */
    fun setCurrentItemIndex(index: Int) {
        // The index must be valid for mFragments, and since only one fragment exists that means 0.
        // checkPosition is recorded only after the transaction has been issued.
        mCurrentIndex = index
        showFragment()
        checkPosition = mCurrentIndex
    }

    /**
     * 显示当前下标对应的Fragment
     */
    private fun showFragment() {
        //找到FragmentManager
        if (mFragmentManager == null) {
            // Uses the child manager, so the goods fragment lives inside this fragment and goes
            // away with it.
            mFragmentManager = childFragmentManager
        }

        //把FragmentManager转为开启事务的对象
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        val proFragment = mFragments[mCurrentIndex]


        // A new fragment is added under a tag made from its index, and one added before is just
        // shown. In both cases the one on display is hidden first.
        if (!proFragment.isAdded) {
            fragmentTransaction.hide(mCurrentFragment)
                .add(R.id.frame_layout, proFragment, "" + mCurrentIndex)
        } else {
            fragmentTransaction
                .hide(mCurrentFragment)
                .show(proFragment)
        }
        mCurrentFragment = proFragment
        // The commit is allowed after state has been saved, at the cost of losing this change if
        // the state is later restored.
        fragmentTransaction.commitAllowingStateLoss()
    }



    /**
     * 初始化适配器并且绑定数据
     */
    private fun initAdapter() {
        // A non-empty list fills the category grid, and an empty one shows the ad row instead, but
        // only for sortId 0.
        val size = list.size
        if (size > 0) {
            if (view?.findViewById<View>(R.id.grid_viewpager) != null) {
                val layoutParams =
                    view!!.findViewById<GridViewPager>(R.id.grid_viewpager).layoutParams

                // Up to 5 entries get the shorter grid height and anything larger gets the taller
                // one. For example, 10 entries use the taller size.
                if (list.size <= 5) {
                    layoutParams.height = resources.getDimension(R.dimen.qb_px_188).toInt()
                } else {
                    layoutParams.height = resources.getDimension(R.dimen.qb_px_336).toInt()
                }
                view?.findViewById<GridViewPager>(R.id.grid_viewpager)!!.layoutParams = layoutParams
                indexTypeAdapter =
                    MainShortAdapter(activity as Context, R.layout.item_main_sort, list)
                view?.findViewById<GridViewPager>(R.id.grid_viewpager)!!
                    .setGVPAdapter(indexTypeAdapter)

                indexTypeAdapter!!.setOnItemClickListener { view, position, item ->
                    if (list[position].getInt("id") ==0) {
                        val bundle = Bundle()
                        bundle.putInt("id", 0)
                        ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                        onIntent(SortAct::class.java, bundle)
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("id",list[position].getInt("id"))
                        bundle.putString("keywords", "")
                        ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                        onIntent(GoodsListAct::class.java, bundle)

                    }
                }



                // Page dots appear only for sortId 0 with more than 10 entries. That happens after
                // refreshType, which allows up to 20.
                if (sortId == 0) {
                    if (list.size <= 10) {
                        view?.findViewById<MagicIndicator>(R.id.indicator_container)!!.visibility =
                            View.GONE
                    } else {
                        val commonNavigator = CommonNavigator(requireActivity())
                        commonNavigator.adapter = object : CommonNavigatorAdapter() {
                            override fun getCount(): Int {
                                val size = list.size
                                // Pages are the ceiling of size over 10. For example, 20 entries
                                // give 2 pages, and 11 entries give 1 plus a remainder page, 2 in
                                // total.
                                var count = size / 10
                                count = if (size % 10 > 0) {
                                    count + 1
                                } else {
                                    count
                                }
                                return if (list.size == 0) 0 else count
                            }

                            // Each page title is an image that swaps between two drawables when
                            // selected or deselected. There is no moving indicator, as
                            // getIndicator returns null.
                            override fun getTitleView(mContext: Context, index: Int): IPagerTitleView? {
                                val commonPagerTitleView = CommonPagerTitleView(context)
                                val view = View.inflate(
                                    context, R.layout.single_image_layout, null
                                )
                                val image = view.findViewById<View>(R.id.iv_image) as ImageView
                                commonPagerTitleView.setContentView(view)

                                //设置内容样式
                                commonPagerTitleView.setOnPagerTitleChangeListener(object :
                                    CommonPagerTitleView.OnPagerTitleChangeListener {
                                    override fun onSelected(index: Int, totalCount: Int) {
                                        image.setImageResource(R.drawable.main_select)
                                    }

                                    override fun onDeselected(index: Int, totalCount: Int) {
                                        image.setImageResource(R.drawable.main_select_not)
                                    }

                                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                                    }

                                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                                    }
                                })
                                return commonPagerTitleView
                            }

                            override fun getIndicator(context: Context): IPagerIndicator? {
                                return null
                            }
                        }
                        if (view?.findViewById<MagicIndicator>(R.id.indicator_container) != null) {
                            view?.findViewById<MagicIndicator>(R.id.indicator_container)!!
                                .navigator = commonNavigator
                            // Ties the indicator to the grid's page changes by looking the grid up
                            // as a ViewPager.
                            ViewPagerHelper.bind(
                                view?.findViewById<MagicIndicator>(R.id.indicator_container),
                                view?.findViewById<ViewPager>(R.id.grid_viewpager)
                            )
                        }
                        view?.findViewById<MagicIndicator>(R.id.indicator_container)!!.visibility =
                            View.VISIBLE
                    }
                } else {
                    view?.findViewById<MagicIndicator>(R.id.indicator_container)!!.visibility =
                        View.GONE
                }
            }
            view?.findViewById<LinearLayout>(R.id.ll_sort)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_sort)!!.visibility = View.GONE

            // With another sortId and no entries, the whole section stays hidden and nothing else
            // is set up.
            if (sortId == 0) {
                val respList: MutableList<ImgResp> = ArrayList<ImgResp>()
                // The diamond ad text must be a JSON array whose items carry every link field plus
                // adImgs. A missing key throws.
                val data = JSONArray(diamondAdList)
                val x = data.length()
                if (x > 0) {
                    for (i in 0 until x) {
                        val respImg = ImgResp()
                        respImg.linkWay = data.getJSONObject(i).getString("linkWay")
                        respImg.linkUrl = data.getJSONObject(i).getString("linkUrl")
                        respImg.type = data.getJSONObject(i).getString("linkType")
                        respImg.img_id = data.getJSONObject(i).getString("linkId")
                        respImg.imgurl=data.getJSONObject(i).getString("adImgs")
                        respImg.name=data.getJSONObject(i).getString("name")
                        respList.add(respImg)
                    }
                }
                view?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(getContexts(), RecyclerView.HORIZONTAL,false)
                val giantAdapter = GiantAdapter(view?.findViewById<RecyclerView>(R.id.recyclerView))
                view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = giantAdapter
                giantAdapter.setData(respList)

                // Only taps on the ll_merchant child view are handled; other child clicks do
                // nothing.
                giantAdapter.setOnItemChildClickListener { group, view, position ->
                    if (view.id == R.id.ll_merchant) {
                        val respImg = giantAdapter.data[position] as ImgResp
                        // Link way "2" with types 8 to 11 stays inside the host. Types 8, 9, 10
                        // and 11 set find positions 2, 3, 4 and 1 before switching to view 1; a Find
                        // tab opened before is turned to that position too.
                        // Every other ad goes through onIntentBanner.
                        if (respImg.linkWay == "2" && (respImg.type == "8" || respImg.type == "9" || respImg.type == "10" || respImg.type=="11")) {
                            if(respImg.type=="8"){
                                Apps.setFindPosition(2)
                            }else if(respImg.type=="9"){
                                Apps.setFindPosition(3)
                            }else if(respImg.type=="10"){
                                Apps.setFindPosition(4)
                            }else if(respImg.type=="11"){
                                Apps.setFindPosition(1)
                            }
                            ((parentFragment as HomeFragment).activity as HostActivity).setChageNum()
                            ((parentFragment as HomeFragment).activity as HostActivity).supportFragmentManager.fragments.filterIsInstance<FindFragment>().firstOrNull()?.changePage()
                            ((parentFragment as HomeFragment).activity as HostActivity).chooseView(1)
                        } else {
                            ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                            onIntentBanner(respImg)
                        }
                    }
                }
            }
        }
    }

    /**
     * 数据刷新
     * [data] 分类数据
     *      [sortId] 分类ID
     */
    override fun updateData(data: String?, sortId: Int) {
            // this.sortId takes the new value before refreshType, so its entry cap and the
            // intro image branch follow the new id, as does initAddFragment afterwards.
            if (this.sortId != sortId){
            // When the id is unchanged, the call returns before parsing, so new data for the same
            // id is ignored.
            val jsonArray = JSONArray(data)
               this.sortId = sortId
            refreshType(jsonArray)
            initAddFragment()
            }
        }

    /**
     * Always applies, with no id comparison. The fields are stored before showMarket and
     * refreshType because both read them. Unlike initView, showMarket runs here whatever the
     * sortId.
     */
    override fun updateData(data: String?, sortId: Int, carouseAdlList: String, goodsIntroAd: String, marketingNewcGoodsList: String, diamondAdList: String) {
            this.sortId = sortId
            this.carouseAdlList = carouseAdlList
            this.goodsIntroAd = goodsIntroAd
            // If data is not a JSON array this throws after sortId, carouseAdlList and
            // goodsIntroAd have already been replaced, while the marketing and ad fields keep
            // their old values.
            val jsonArray = JSONArray(data)
            this.marketingNewcGoodsList=marketingNewcGoodsList
            this.diamondAdList=diamondAdList
            showMarket()
            refreshType(jsonArray)
    }

    /**
     * Rebuilds the entries from JSON objects that carry value, label and logoImg. It then redoes
     * the intro image from the goodsIntroAd field, rebuilds the grid or ad row, and replaces the
     * child goods fragment.
     */
    fun refreshType(jsonArray: JSONArray) {
        list.clear()
        val x = jsonArray.length()
        if (x > 0) {
            for (i in 0 until x) {
                val jsonObject = JSONObject()
                jsonObject.put("id",jsonArray.getJSONObject(i).getInt("value"))
                jsonObject.put("title", jsonArray.getJSONObject(i).getString("label"))
                jsonObject.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
                list.add(jsonObject)
                // The cap depends on the current sortId. With 0, up to 19 entries plus the
                // placeholder, so 20 items; for example, 25 categories give 20 and two indicator
                // pages. Any other id gives 9 plus the placeholder.
                if(sortId==0){
                    if (i >= 18) {
                        val jsonObject = JSONObject()
                        jsonObject.put("id", 0)
                        jsonObject.put("title", "")
                        jsonObject.put("logoImg", "")
                        list.add(jsonObject)
                        break
                    }
                }else{
                    if (i >= 8) {
                        val jsonObject = JSONObject()
                        jsonObject.put("id", 0)
                        jsonObject.put("title", "")
                        jsonObject.put("logoImg", "")
                        list.add(jsonObject)
                        break
                    }
                }
            }

        }

        // Same rule as in initView but read from the field, so a value set by updateData takes
        // effect. This path does not call showMarket.
        if (goodsIntroAd == "null") {
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.visibility = View.GONE

        } else if (sortId == 0) {
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.visibility = View.VISIBLE
            val jsonObject = JSONObject(goodsIntroAd)
            val respImg = ImgResp()
            respImg.linkWay = jsonObject.getString("linkWay")
            respImg.linkUrl = jsonObject.getString("linkUrl")
            respImg.type=jsonObject.getString("linkType")
            respImg.img_id=jsonObject.getString("linkId")
            respImg.name=jsonObject.getString("name")
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.setOnClickListener {
                if (jsonObject.getString("linkWay") == "1") {
                    val b = Bundle()
                    b.putString("url", respImg.linkUrl)
                    b.putString("name", "示例溯源简介")
                    ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                    onIntent(ThreeWebAct::class.java, b)
                } else {
                    ((parentFragment as HomeFragment).activity as HostActivity).setPageNo("0101")
                    onIntentBanner(respImg)
                }
            }
        } else {
            view?.findViewById<ImageView>(R.id.iv_suyuan)!!.visibility = View.GONE
        }
        // Runs after the list is complete, because initAdapter sizes the grid and chooses the
        // indicator from the list size.
        initAdapter()
        initAddFragment()
    }

}

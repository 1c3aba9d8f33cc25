/*
 * Hosts a search screen with two tabs that swap a search-results fragment and a user-search
 * fragment in one container. The starting keywords come from the launching intent and appear in
 * the search box. Tapping the search button stores the edited text in keywords and returns to the
 * first tab. refresh restyles both tab headers, then setCurrentItemIndex records the index, and
 * showFragment adds the chosen fragment on first use or shows it again, hiding the current one.
 * The fragment list is filled in initData, and refresh indexes into it, so it needs that list
 * populated first.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.fragment.SearchFindFragment
import com.velvaro.yunshanwu.ui.find.fragment.SearchUserFragment
import kotlinx.android.synthetic.main.act_find_search.*

class FindSearchListAct : ProAct() {
    override fun initView() {
        // The !! throws if the activity was started without extras; a missing "keywords" entry
        // yields an empty string instead.
        keywords = intent.extras!!.getString("keywords", "")
        et_search.setText(keywords)
    }


    override fun initListener() {
        iv_goods_back.setOnClickListener { finish() }
        rl_all.setOnClickListener { refresh(0) }
        rl_user.setOnClickListener { refresh(1) }

        tv_search.setOnClickListener {
            // The public keywords field is updated before the first tab is reselected.
            keywords = et_search.text.toString()
            refresh(0)
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Strip a lone punctuation or symbol character from the search box
                if (s.toString() == "'" || s.toString() == "’" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*" || s.toString() == "/" || s.toString() == "·" || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%" || s.toString() == "^" || s.toString() == "&" || s.toString() == "(" || s.toString() == ")" || s.toString() == "_" || s.toString() == "=" || s.toString() == "$" || s.toString() == "<" || s.toString() == "》" || s.toString() == "《" || s.toString() == "，" || s.toString() == ">" || s.toString() == "," || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "[" || s.toString() == "]" || s.toString() == "{" || s.toString() == "}" || s.toString() == "。"
                ) {
                    // This fires only when the whole text is exactly one listed character, e.g.
                    // typing "#" into an empty box; replace then clears the box, and the resulting
                    // empty text matches nothing, so setText does not retrigger it endlessly.
                    et_search.setText(et_search.text.toString().replace(s.toString(), ""))
                }

            }
        })
    }

    fun getId(): Int {
        return intent.extras!!.getInt("id")
    }

    var keywords = ""

    private fun initAddFragment() {
        mFragments.add(SearchFindFragment())
        mFragments.add(SearchUserFragment())
        refresh(0)

    }

    private var mCurrentIndex: Int = 0;
    private var mFragmentManager: FragmentManager? = null;
    private val mFragments: MutableList<ProFragment> = mutableListOf()
    private var mCurrentFragment: Fragment = Fragment();
    var checkPosition = -1
    // Both headers are reset before one is highlighted, so only one tab looks selected. Any
    // position other than 0 highlights the second tab, but the raw position is still used as a
    // list index, so only 0 and 1 are valid.
    fun refresh(position: Int) {
        tv_all.typeface = Typeface.DEFAULT
        tv_all.setTextColor(Color.parseColor("#666666"))
        view_all.visibility = View.GONE
        tv_user.typeface = Typeface.DEFAULT
        tv_user.setTextColor(Color.parseColor("#666666"))
        view_user.visibility = View.GONE
        if (position == 0) {
            tv_all.typeface = Typeface.DEFAULT_BOLD
            view_all.visibility = View.VISIBLE
            tv_all.setTextColor(Color.parseColor("#000000"))
        } else {
            tv_user.typeface = Typeface.DEFAULT_BOLD
            tv_user.setTextColor(Color.parseColor("#000000"))
            view_user.visibility = View.VISIBLE
        }


        setCurrentItemIndex(position)
    }

    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        // checkPosition stays -1 until the first selection completes.
        checkPosition = index
    }

    // On the first call, mCurrentFragment is a placeholder that was never added, and it is hidden
    // before the real fragment is added. Each fragment is tagged with its index as text, e.g. "1".
    private fun showFragment() {
        // 开启事务
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
        val index = mCurrentIndex
        val fragment = mFragments.get(index)
        if (!fragment.isAdded()) {
            transaction.hide(mCurrentFragment)
                .add(R.id.container, fragment, "" + index)
        } else {
            transaction
                .hide(mCurrentFragment)
                .show(fragment)
        }
        mCurrentFragment = fragment
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss()

    }


    override fun getLayoutId(): Int {
        return R.layout.act_find_search
    }

    override fun initData() {
        initAddFragment()
    }

}

/*
 * Feeds a view pager one GoodsOrderFragment per tab title, with titles supplied through setData.
 * The page count follows the title list, so no page is built before a non-null list arrives.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvaro.yunshanwu.miaoli.user.fragment.GoodsOrderFragment;

import java.util.List;

public class GoodsOrderTypeAdapter extends FragmentPagerAdapter {

    private List<String> tabsName;

    public GoodsOrderTypeAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setData(List<String> tabsName) {
        // A null list is ignored, and the current tabs stay.
        if (tabsName == null) {
            return;
        }
        this.tabsName = tabsName;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The page index is shifted down by one: tab 0 passes -1, and tab 1 passes 0.
        return GoodsOrderFragment.newInstance(position - 1);
    }

    @Override
    public int getCount() {
        return tabsName != null && tabsName.size() > 0 ? tabsName.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsName.get(position);
    }
}

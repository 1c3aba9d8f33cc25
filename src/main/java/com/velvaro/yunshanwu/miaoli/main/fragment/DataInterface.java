package com.velvaro.yunshanwu.miaoli.main.fragment;

/**
 * The category's children JSON and id, optionally with the home page's ad and marketing lists.
 */
public interface DataInterface {
    void updateData(String data, int sortId,String carouseAdlList,String goodsIntroAd,String marketingNewcGoodsList,String diamondAdList);
    void updateData(String data,int sortId);
}

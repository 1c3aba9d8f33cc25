package com.velvaro.yunshanwu.miaoli.main.fragment;

/**
 * Two overloads: the full item details, or a single data string with an id.
 */
public interface DataInterface {
    void updateData(String title, int id,String img,String endDate,String tvLikeNum,String name);
    void updateData(String data,int id);
}

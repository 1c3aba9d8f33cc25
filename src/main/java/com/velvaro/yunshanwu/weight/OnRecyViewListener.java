package com.velvaro.yunshanwu.weight;

/**
 * 整页滑动列表（RecyViewLayoutManager）的翻页回调
 */
public interface OnRecyViewListener {
    /** 第一页已布局完成 */
    void onInitComplete();

    /** 页面离开屏幕；isNext 为 true 表示向后翻页 */
    void onPageRelease(boolean isNext, int position);

    /** 停在新的一页；isBottom 为 true 表示已是最后一页 */
    void onPageSelected(int position, boolean isBottom);
}

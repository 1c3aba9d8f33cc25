package com.velvaro.yunshanwu.pro

/**
 * Two callbacks for one item, a tap and a long press, both keyed by position.
 */
interface ItemClickListener { //创建点击接口
    fun onItemClick(position: Int) //点击事件
    fun onLongClick(position: Int) //长按事件
}

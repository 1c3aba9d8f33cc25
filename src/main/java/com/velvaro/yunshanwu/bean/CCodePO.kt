/*
 * Middle address level: listed under PCACodePO.city, holding AddressInfoPO entries in area.
 */
package com.velvaro.yunshanwu.bean

data class CCodePO(
    val id: Int,
    val shortname: String,
    val name: String,
    val code: String,
    val mergename: String,
    val area: List<AddressInfoPO>
)

/*
 * Top level of the nested address records; each holds its CCodePO entries in city.
 */
package com.velvaro.yunshanwu.bean

data class PCACodePO(
    val id: Int,
    val shortname: String,
    val name: String,
    val code: String,
    val mergename: String,
    val city: List<CCodePO>
)

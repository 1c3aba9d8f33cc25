/*
 * Value/label node nested in PCACodePO1.children, holding AddressInfoPO1 children.
 */
package com.velvaro.yunshanwu.bean

data class CCodePO1(
    val value: String,
    val label: String,
    val children: List<AddressInfoPO1>
)

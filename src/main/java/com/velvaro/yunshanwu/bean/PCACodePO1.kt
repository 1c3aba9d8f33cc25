/*
 * Top value/label node whose children list holds CCodePO1 nodes.
 */
package com.velvaro.yunshanwu.bean

data class PCACodePO1(
    val value: String,
    val label: String,
    val children: List<CCodePO1>
)

/*
 * Subclassing TypeToken keeps the MutableList<PCACodePO> generic type at runtime so Gson can
 * deserialize lists.
 */
package com.velvaro.yunshanwu.ui.user.ui

import com.google.gson.reflect.TypeToken
import com.velvaro.yunshanwu.bean.PCACodePO

class TempleAddActPcaCodeListType : TypeToken<MutableList<PCACodePO>>() {
}

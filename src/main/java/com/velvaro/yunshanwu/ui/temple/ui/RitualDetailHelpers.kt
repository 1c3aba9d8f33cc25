package com.velvaro.yunshanwu.ui.temple.ui

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.view.View

/**
 * Brings the ritual page back to the front when the QQ share screen has finished (RitualDetailAct.RitualUiListener).
 */
fun goBack(act: Activity) {
    act.startActivity(Intent(act, act.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
}

/**
 * The RitualDetailAct a dialog view belongs to: the dialog's context wraps the activity.
 */
internal fun ritualAct(view: View): RitualDetailAct {
    var context = view.context
    while (context !is RitualDetailAct) {
        context = (context as ContextWrapper).baseContext
    }
    return context
}

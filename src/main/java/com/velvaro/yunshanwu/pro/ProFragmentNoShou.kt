package com.velvaro.yunshanwu.pro

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

/**
 * ProFragment for pages hosted by a ProActNoShou (the publishing screen, which keeps the keyboard
 * open on outside taps). Unlike ProFragment, permission results come back to this fragment.
 */
abstract class ProFragmentNoShou : BaseFragment(), OnPermissionCallback {

    /**
     * The permission explanation shown while the system request is open. Subclasses use both the
     * property and the get/set functions.
     */
    @get:JvmName("authtipsDialogValue")
    @set:JvmName("authtipsDialogValue")
    var authtipsDialog: AuthTipsDialog? = null

    fun getAuthtipsDialog(): AuthTipsDialog? = authtipsDialog

    fun setAuthtipsDialog(authtipsDialog: AuthTipsDialog?) {
        this.authtipsDialog = authtipsDialog
    }

    /**
     * 是否包含权限请求
     */
    fun isHasPermissions(permissions: Array<String>): Boolean {
        val act = context as ProActNoShou
        return act.isHasPermissions(permissions)
    }

    /**
     * 发起权限请求，结果回到本页面的 onGranted / onDenied
     */
    fun hasRequestPermissions(permissions: Array<String>) {
        XXPermissions.with(requireActivity())
            .permission(permissions)
            .request(this)
    }

    fun onRequestUploadFileAction(url: String, filePath: String, callback: IRequestCallback) {
        val act = context as ProActNoShou
        act.onRequestUploadFileAction(url, filePath, callback)
    }

    /**
     * Pages that don't override these only close the explanation dialog.
     */
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        authtipsDialog?.dismiss()
    }

    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        authtipsDialog?.dismiss()
    }
}

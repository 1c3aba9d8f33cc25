/*
 * Base fragment that forwards user data, permission checks, HTTP calls and fragment navigation to
 * its host activity. Each delegating member casts the fragment's context to ProAct, so these
 * members work only while the fragment is attached to such an activity. The fragment also checks
 * whether two apps are installed, by package name. When it is destroyed, it asks the host to
 * cancel requests.
 */
package com.velvaro.yunshanwu.pro

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.hjq.permissions.OnPermissionCallback
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog

abstract class ProFragment : BaseFragment(), OnPermissionCallback {
    /**
     * Holds an auth tips dialog that callers set and read through the accessors below.
     */
    private var authtipsDialog: AuthTipsDialog? = null

    val uid: String
        get() {
            val act = context as ProAct
            // An empty host uid is reported as "0".
            return if (act.userUid.equals("")) {
                "0"
            } else {
                act.userUid
            }
        }

    fun getAuthtipsDialog(): AuthTipsDialog? {
        return authtipsDialog
    }

    fun setAuthtipsDialog(authtipsDialog: AuthTipsDialog?) {
        this.authtipsDialog = authtipsDialog
    }

    /**
     * 判断是否安装微信
     *
     * @return
     */
    val isWeixinAvilible: Boolean
        get() {
            val nf: ApplicationInfo
            return try { //获取指定包名的程序信息
                // The lookup either succeeds, meaning the app is installed, or throws
                // NameNotFoundException, meaning it is not. GET_UNINSTALLED_PACKAGES also matches
                // apps removed with their data kept, and activity!! throws when the fragment is
                // detached.
                nf = activity!!.getPackageManager().getApplicationInfo("com.tencent.mm",
                    PackageManager.GET_UNINSTALLED_PACKAGES)
                true
            } catch (e: PackageManager.NameNotFoundException) { //未安装
                false
            }
        }

    /**
     * 判断是否安装QQ
     *
     * @return
     */
    val isQQAvilible: Boolean
        get() {
            val nf: ApplicationInfo
            return try { //获取指定包名的程序信息
                // Runs the same package lookup for the second app; a missing package maps to
                // false.
                nf = activity!!.getPackageManager().getApplicationInfo("com.tencent.mobileqq",
                    PackageManager.GET_UNINSTALLED_PACKAGES)
                true
            } catch (e: PackageManager.NameNotFoundException) { //未安装
                false
            }
        }

    val token: String
        get() {
            val act = context as ProAct
            return act.token
        }

    fun setNickName(nickName: String) {
        val act = context as ProAct
        act.setNickName(nickName)
    }

    /**
     * 是否包含权限请求
     *
     * @param permissions
     * @return
     */
    fun isHasPermissions(permissions: Array<String>): Boolean {
        val act = context as ProAct
        return act.isHasPermissions(permissions)
    }

    /**
     * 发起权限请求
     *
     * @param permissions
     */
    fun hasRequestPermissions(permissions: Array<String>) {
        val act = context as ProAct
        act.hasRequestPermissions(permissions)
    }

    /**
     * The request methods below only forward their arguments to the host ProAct, which delivers
     * the results to the callback.
     */
    open fun onGetRequestAction(url: String, params: HttpParams, callback: IRequestCallback?) {
        val act = context as ProAct
        act.onGetRequestAction(url, params, callback)
    }

    open fun onPostRequestAction(url: String, params: HttpParams, callback: IRequestCallback?) {
        val act = context as ProAct
        act.onPostRequestAction(url, params, callback)
    }


    open fun onPostRequest2JsonAction(url: String, params: Map<out String?, Any?>, callback: IRequestCallback?) {
        val act = context as ProAct
        act.onPostRequest2JsonAction(url, params, callback)
    }

    open fun onRequestUploadFileAction(url: String, filePath: String, callback: IRequestCallback) {
        val act = context as ProAct
        act.onRequestUploadFileAction(url, filePath, callback)
    }

    open fun onCancelRequest() {
        val act = context as ProAct
        act.onCancelRequest()
    }

    /**
     * 导航二级页面
     *
     * @param layout
     * @param fragment
     */
    fun replaceContainerFragment(layout: Int, fragment: BaseFragment) {
        val act = context as ProAct
        act.replaceContainerFragment(layout, fragment)
    }

    /**
     * The permission callbacks do nothing here; subclasses override them to react.
     */
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

    }

    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and hands cancellation to the host ProAct, so pending
        // requests are handled by the activity's cancel logic.
        onCancelRequest()
    }
}

package com.velvaro.yunshanwu.bean

/**
 * One participant of a volunteer sign-up, sent as JSON.
 */
class UserBean {
    var userName = ""
    var mobile = ""
}

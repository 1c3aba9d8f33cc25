package com.velvaro.yunshanwu.bean

/**
 * One filled-in item of a ritual order form, sent as JSON in ritualOrderFormList. formItemType 2
 * is a phone number; isRequired 1 means it may not stay empty.
 */
class WriteBean {
    var formItemType = 0
    var isRequired = 0
    var itemName = ""
    var placeholder = ""
    var itemValue = ""
}

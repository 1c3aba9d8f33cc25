/*
 * Shared string keys for intent extras, so music-related senders and receivers use identical
 * names.
 */
package com.velvaro.yunshanwu.music;

public interface Extras {

    /** 是否由通知栏操作 */
    String EXTRA_NOTIFICATION = "me.wcy.music.notification";
    /** 音乐信息 */
    String MUSIC = "music";
    String TING_UID = "ting_uid";
    /** 音乐列表类型 */
    String MUSIC_LIST_TYPE = "music_list_type";
}

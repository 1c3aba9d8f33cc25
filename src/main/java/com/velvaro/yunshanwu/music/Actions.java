/*
 * Shared intent action strings for a stop command and volume-change broadcasts.
 */
package com.velvaro.yunshanwu.music;

public interface Actions {

    String ACTION_STOP = "me.wcy.music.ACTION_STOP";

    String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
}

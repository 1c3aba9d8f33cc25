/*
 * Callback contract through which a player reports track changes, start and pause, a progress
 * value and a buffering percentage.
 */
package com.velvaro.yunshanwu.service;

import com.velvaro.yunshanwu.bean.Music;

public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     */
    void onChange(Music music);

    /**
     * 开始播放
     */
    void onPlayerStart();

    /**
     * 暂停播放
     */
    void onPlayerPause();

    /**
     * 发布歌词
     */
    void onPublish(int progress);

    /**
     * 缓冲更新
     */
    void onBufferingUpdate(int percent);

}

package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 短视频列表里的播放器：播放按钮默认隐藏（列表页自动播放），点击画面暂停/继续，暂停时显示播放按钮。
 * Pages that start playback on a tap (e.g. ImageVideoPagerAdapter) show the start button themselves.
 */
public class CustomGsyVideo extends StandardGSYVideoPlayer {

    public CustomGsyVideo(Context context) {
        this(context, null);
    }

    public CustomGsyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        getStartButton().setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button is hidden exactly while the video plays.
                if (getStartButton().getVisibility() == VISIBLE) {
                    getStartButton().performClick();
                } else {
                    onVideoPause();
                }
            }
        });
    }
}

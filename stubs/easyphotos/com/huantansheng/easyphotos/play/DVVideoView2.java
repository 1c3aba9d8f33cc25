// Stand-in for DVVideoView2 (the devil media library's video view, used in com.huantansheng.easyphotos.play): a VideoView reporting to an OnPlayerEventListener.
package com.huantansheng.easyphotos.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.devil.library.video.listener.OnPlayerEventListener;

public class DVVideoView2 extends VideoView {
    public DVVideoView2(Context context) {
        super(context);
    }

    public DVVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerEventListener(final OnPlayerEventListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        listener.onVideoSizeChanged(width, height);
                    }
                });
                listener.onPrepared();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError();
                return true;
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(what, extra);
                return false;
            }
        });
    }

    /** Stops playback and frees the player. */
    public void release() {
        stopPlayback();
    }
}

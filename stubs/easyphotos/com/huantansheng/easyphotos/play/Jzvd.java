// Stand-in for the Jzvd video player bundled with EasyPhotos (com.huantansheng.easyphotos.play): a VideoView with play/pause; only the members this app calls.
package com.huantansheng.easyphotos.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * A video view: setUp(url, title), then startVideo() or a tap on startButton, which also pauses and resumes.
 * One video plays at a time; releaseAllVideos() stops it.
 */
public class Jzvd extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    private static Jzvd current;

    public int state = STATE_NORMAL;
    public FrameLayout surface_container;
    public ImageView startButton;
    public final MediaInterface mediaInterface = new MediaInterface();
    protected VideoView videoView;
    protected String url;

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface_container = new FrameLayout(context);
        addView(surface_container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Playback runs through a plain VideoView here, while the library's Jzvd renders through
        // its own media interface onto a TextureView.
        videoView = new VideoView(context);
        surface_container.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaInterface.player = mp;
                mediaInterface.apply();
                if (state == STATE_PREPARING) {
                    videoView.start();
                    setState(STATE_PLAYING);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_AUTO_COMPLETE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                return true;
            }
        });
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING) {
                    videoView.pause();
                    setState(STATE_PAUSE);
                } else if (state == STATE_PAUSE) {
                    videoView.start();
                    setState(STATE_PLAYING);
                } else if (state != STATE_PREPARING) {
                    startVideo();
                }
            }
        });
    }

    /**
     * This stub's Jzvd drops the title; the library's Jzvd keeps it with the url in a data source.
     * Here only JzvdStd shows it.
     */
    public void setUp(String url, String title) {
        if (current == this) releaseAllVideos();
        this.url = url;
        setState(STATE_NORMAL);
    }

    public void startVideo() {
        if (url == null || url.isEmpty()) return;
        if (current != null && current != this) releaseAllVideos();
        current = this;
        setState(STATE_PREPARING);
        videoView.setVideoPath(url);
    }

    public static void releaseAllVideos() {
        if (current != null) {
            Jzvd v = current;
            current = null;
            v.videoView.stopPlayback();
            v.mediaInterface.player = null;
            v.setState(STATE_NORMAL);
        }
    }

    /** Records the state and shows it: the start button's icon (subclasses may show more). */
    protected void setState(int newState) {
        state = newState;
        startButton.setImageResource(newState == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        startButton.setVisibility(newState == STATE_PREPARING ? INVISIBLE : VISIBLE);
    }

    /** The playing MediaPlayer's volume; a volume set before the video is prepared applies once it is. */
    public static class MediaInterface {
        MediaPlayer player;
        private float left = 1f, right = 1f;

        public void setVolume(float leftVolume, float rightVolume) {
            left = leftVolume;
            right = rightVolume;
            apply();
        }

        void apply() {
            if (player != null) {
                try {
                    player.setVolume(left, right);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }
}

// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): a player view over android.widget.VideoView with a cover (thumb) view and a
// centre play/pause button; only the members this app's CustomGsyVideo needs.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final FrameLayout thumbContainer;
    private final PlayButton startButton;
    private View thumbImageView;
    private String url;
    private boolean looping;
    private int playPosition = -1;
    private boolean started;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * Only a cover and a centre play/pause button are built here, while the library's
     * StandardGSYVideoPlayer also has a title bar, a progress bar, time labels and a fullscreen
     * button.
     */
    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startButton = new PlayButton(context);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        startButton.setOnClickListener(v -> clickStart());
        videoView.setOnPreparedListener(mp -> mp.setLooping(looping));
        videoView.setOnCompletionListener(mp -> {
            if (!looping) showStopped();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            showStopped();
            return true;
        });
        setOnClickListener(v -> {
            if (started) startButton.setVisibility(startButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });
    }

    /**
     * Sets the video; cacheWithPlay (caching while playing) and title (no title bar here) have no effect. Returns true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (started) release();
        this.url = url;
        return true;
    }

    /** The cover shown until playback starts (and after it stops). */
    public View getThumbImageView() {
        return thumbImageView;
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbImageView = view;
        if (view != null) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            thumbContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The caller's list position of this player. */
    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public View getStartButton() {
        return startButton;
    }

    /** Starts playing the set video from the beginning (becoming the manager's current player). */
    public void startPlayLogic() {
        if (url == null) return;
        GSYVideoManager.setCurrent(this);
        videoView.setVideoURI(Uri.parse(url));
        // VideoView starts as soon as it is prepared, so this stub needs no prepared callback; the
        // library instead plays through its own manager and media player, with caching and
        // progress updates.
        videoView.start();
        started = true;
        thumbContainer.setVisibility(GONE);
        startButton.setPlaying(true);
        startButton.setVisibility(GONE);
    }

    private void clickStart() {
        if (!started) {
            startPlayLogic();
        } else if (videoView.isPlaying()) {
            onVideoPause();
        } else {
            videoView.start();
            startButton.setPlaying(true);
            startButton.setVisibility(GONE);
        }
    }

    public void onVideoPause() {
        if (started && videoView.isPlaying()) videoView.pause();
        startButton.setPlaying(false);
        startButton.setVisibility(VISIBLE);
    }

    /** Stops playback and shows the cover again. */
    public void release() {
        videoView.stopPlayback();
        showStopped();
    }

    private void showStopped() {
        started = false;
        thumbContainer.setVisibility(VISIBLE);
        startButton.setPlaying(false);
        startButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (started) GSYVideoManager.releaseAllVideos();
        super.onDetachedFromWindow();
    }

    /** A round button showing a play triangle or pause bars. */
    private static class PlayButton extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean playing;

        PlayButton(Context context) {
            super(context);
        }

        void setPlaying(boolean playing) {
            this.playing = playing;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2;
            paint.setColor(Color.argb(110, 0, 0, 0));
            canvas.drawCircle(w / 2, h / 2, r, paint);
            paint.setColor(Color.WHITE);
            if (playing) {
                canvas.drawRect(w / 2 - r * 0.35f, h / 2 - r * 0.4f, w / 2 - r * 0.1f, h / 2 + r * 0.4f, paint);
                canvas.drawRect(w / 2 + r * 0.1f, h / 2 - r * 0.4f, w / 2 + r * 0.35f, h / 2 + r * 0.4f, paint);
            } else {
                Path p = new Path();
                p.moveTo(w / 2 - r * 0.3f, h / 2 - r * 0.45f);
                p.lineTo(w / 2 + r * 0.45f, h / 2);
                p.lineTo(w / 2 - r * 0.3f, h / 2 + r * 0.45f);
                p.close();
                canvas.drawPath(p, paint);
            }
        }
    }
}

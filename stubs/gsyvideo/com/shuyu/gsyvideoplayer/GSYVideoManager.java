// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): keeps the one player that is playing, so it can be paused or released; only the members this app calls.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;

public class GSYVideoManager {

    private static WeakReference<StandardGSYVideoPlayer> current = new WeakReference<>(null);

    /** Makes player the playing one, releasing the one before it. */
    public static void setCurrent(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer old = current.get();
        if (old != null && old != player) old.release();
        current = new WeakReference<>(player);
    }

    /** Stops and resets the playing video, if any. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = current.get();
        current = new WeakReference<>(null);
        if (player != null) player.release();
    }

    /** Pauses the playing video, if any. */
    public static void onPause() {
        StandardGSYVideoPlayer player = current.get();
        if (player != null) player.onVideoPause();
    }
}

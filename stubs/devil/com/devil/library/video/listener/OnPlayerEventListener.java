// Stand-in for the devil media library (com.devil.library): the constants and helpers this app calls.
package com.devil.library.video.listener;

public interface OnPlayerEventListener {
    void onCompletion();

    void onVideoSizeChanged(int width, int height);

    void onError();

    void onInfo(int what, int extra);

    void onPrepared();
}

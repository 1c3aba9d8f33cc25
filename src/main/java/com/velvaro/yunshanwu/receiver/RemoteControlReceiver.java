/*
 * Turns media-button broadcasts into commands on the shared AudioPlayer instance: next, previous,
 * or play/pause toggling.
 */
package com.velvaro.yunshanwu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.velvaro.yunshanwu.service.AudioPlayer;

/**
 * 监听远程控制事件
 */
public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key releases act, so one press and release triggers one command; a missing key
        // event is ignored.
        if (key == null || key.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (key.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioPlayer.get().next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioPlayer.get().prev();
                break;
            // The headset button and the play, pause and play/pause keys all go through playPause;
            // any other key code is ignored.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioPlayer.get().playPause();
                break;
        }
    }
}

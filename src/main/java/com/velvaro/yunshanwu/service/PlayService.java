package com.velvaro.yunshanwu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by every screen (BaseActivity) so the audio player lives as long as the app is in use;
 * playback itself is AudioPlayer's.
 */
public class PlayService extends Service {

    private final PlayBinder binder = new PlayBinder();

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioPlayer.get().init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

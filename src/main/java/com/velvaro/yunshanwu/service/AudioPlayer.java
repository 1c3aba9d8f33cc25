package com.velvaro.yunshanwu.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.velvaro.yunshanwu.bean.Music;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's one audio player: a play list played through a MediaPlayer. A track is prepared
 * asynchronously and starts when ready; at its end the next one follows, and the list wraps
 * around. Listeners hear of track changes, start, pause, the position every 300 ms while playing,
 * and buffering. Listeners are held weakly, and a screen removes itself when it goes away.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long PUBLISH_INTERVAL = 300;

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Music> musicList = new ArrayList<>();
    private final List<WeakReference<OnPlayerEventListener>> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    /** The current track is prepared, so start, pause, seek and position calls are valid. */
    private boolean prepared;
    private int playPosition;

    private final Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                for (OnPlayerEventListener l : listeners()) {
                    l.onPublish(position);
                }
                handler.postDelayed(this, PUBLISH_INTERVAL);
            }
        }
    };

    private AudioPlayer() {
    }

    public static AudioPlayer get() {
        return INSTANCE;
    }

    /** Creates the MediaPlayer; later calls do nothing. */
    public void init(Context context) {
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        // keeps the CPU awake while a track plays with the screen off
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (state == STATE_PREPARING) {
                    startPlayer();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                next();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (OnPlayerEventListener l : listeners()) {
                    l.onBufferingUpdate(percent);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra);
                stop();
                return true;
            }
        });
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        for (OnPlayerEventListener l : listeners()) {
            if (l == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        for (Iterator<WeakReference<OnPlayerEventListener>> it = listeners.iterator(); it.hasNext(); ) {
            OnPlayerEventListener l = it.next().get();
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    /** Live listeners, copied so a callback may add another. */
    private List<OnPlayerEventListener> listeners() {
        List<OnPlayerEventListener> live = new ArrayList<>();
        for (Iterator<WeakReference<OnPlayerEventListener>> it = listeners.iterator(); it.hasNext(); ) {
            OnPlayerEventListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else {
                live.add(l);
            }
        }
        return live;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    /** Replaces the play list; the player goes on with whatever it was doing. */
    public void setMusicList(List<Music> list) {
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
        if (playPosition >= musicList.size()) {
            playPosition = 0;
        }
    }

    /** Plays the track already in the list with the same songId, else inserts it after the current one. */
    public void addAndPlay(Music music) {
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getSongId() == music.getSongId()) {
                musicList.set(i, music);
                play(i);
                return;
            }
        }
        int position = musicList.isEmpty() ? 0 : playPosition + 1;
        musicList.add(position, music);
        play(position);
    }

    /** Starts the track at position; positions past either end wrap around. */
    public void play(int position) {
        if (musicList.isEmpty() || mediaPlayer == null) {
            return;
        }
        if (position < 0) {
            position = musicList.size() - 1;
        } else if (position >= musicList.size()) {
            position = 0;
        }
        playPosition = position;
        Music music = musicList.get(position);
        handler.removeCallbacks(publishRunnable);
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getPath());
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + music.getPath(), e);
            state = STATE_IDLE;
        }
        for (OnPlayerEventListener l : listeners()) {
            l.onChange(music);
        }
    }

    /** Pauses while playing or preparing, resumes while paused, and otherwise starts the current track. */
    public void playPause() {
        if (isPreparing() || isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            play(playPosition);
        }
    }

    /** Starts or resumes; a track still preparing starts once it is ready. */
    public void startPlayer() {
        if (mediaPlayer == null || musicList.isEmpty()) {
            return;
        }
        if (!prepared) {
            if (state == STATE_IDLE) {
                play(playPosition);
            } else {
                state = STATE_PREPARING;
            }
            return;
        }
        mediaPlayer.start();
        state = STATE_PLAYING;
        handler.removeCallbacks(publishRunnable);
        handler.post(publishRunnable);
        for (OnPlayerEventListener l : listeners()) {
            l.onPlayerStart();
        }
    }

    public void pausePlayer() {
        if (!isPlaying() && !isPreparing()) {
            return;
        }
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        state = STATE_PAUSE;
        handler.removeCallbacks(publishRunnable);
        for (OnPlayerEventListener l : listeners()) {
            l.onPlayerPause();
        }
    }

    private void stop() {
        boolean wasPlaying = isPlaying() || isPreparing();
        handler.removeCallbacks(publishRunnable);
        mediaPlayer.reset();
        prepared = false;
        state = STATE_IDLE;
        if (wasPlaying) {
            for (OnPlayerEventListener l : listeners()) {
                l.onPlayerPause();
            }
        }
    }

    public void next() {
        play(playPosition + 1);
    }

    public void prev() {
        play(playPosition - 1);
    }

    /** Moves to msec within the current track, if it is prepared. */
    public void seekTo(int msec) {
        if (prepared && (isPlaying() || isPausing())) {
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener l : listeners()) {
                l.onPublish(msec);
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The current track, or null with an empty list. */
    public Music getPlayMusic() {
        return musicList.isEmpty() ? null : musicList.get(getPlayPosition());
    }

    public int getPlayPosition() {
        if (playPosition < 0 || playPosition >= musicList.size()) {
            playPosition = 0;
        }
        return playPosition;
    }

    /** Milliseconds into the current track; 0 when nothing is prepared. */
    public long getAudioPosition() {
        return prepared && (isPlaying() || isPausing()) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }
}

/*
 * Wraps a MiniMediaPlayer created in the constructor, registers itself as that player's buffering,
 * completion and prepared listener, and reports PREPARED, COMPLETED or ERROR through the
 * PlayerStateCallBack. playUrl loads and starts playback on a new thread while holding the
 * Player's lock. stop and release also take that lock and null the player, so once either has run,
 * later playUrl calls return without playing. Each failure in creation, playback or the prepared
 * callback releases the player and reports ERROR.
 */
package com.calrorex.mini.libs.behaviors;

import android.util.Log;

import com.calrorex.master.Master;
import com.calrorex.mini.voice.MiniMediaPlayer;
import com.calrorex.mini.voice.protos.VoiceProto;

class Player implements MiniMediaPlayer.OnBufferingUpdateListener,
        MiniMediaPlayer.OnCompletionListener, MiniMediaPlayer.OnPreparedListener{

    private static final String TAG = "MusicBehavior";

    public interface PlayerStateCallBack {
        void musicCallBack(int state);
    }
    /**
     * Codes passed to musicCallBack: PREPARED comes from onPrepared, COMPLETED comes after
     * onCompletion has stopped the player, and ERROR comes after a failure has released it.
     */
    static final int PREPARED = 0;
    static final int ERROR = -1;
    static final int COMPLETED = 1;
    private PlayerStateCallBack callBack;
    private MiniMediaPlayer mediaPlayer;

    Player(PlayerStateCallBack callBack) {
        // Must be assigned before initMediaPlayer, whose failure path reports ERROR while the
        // constructor is still running.
        this.callBack = callBack;
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        try {
            mediaPlayer = MiniMediaPlayer.create(Master.get().getGlobalContext(), VoiceProto.Source.BEHAVIOR);
            mediaPlayer.reset();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            // If create itself threw, the field is still null and release does nothing; if reset
            // or listener setup threw, the created player is freed.
            release();
            callBack.musicCallBack(ERROR);
        }
    }

    /**
     * @param url mp3路径或者URL地址，如果是URL，需要网络请求，因此在子线程中进行请求
     */
    void playUrl(final String url) {
        // Setting a URL source and preparing it may need the network, so each call runs on its own
        // new thread instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the lock makes stop and release wait until prepare and start return,
                    // and the null check skips playback once the player has been stopped or
                    // released.
                    synchronized (Player.this) {
                        if (mediaPlayer == null) {
                            return;
                        }
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    release();
                    callBack.musicCallBack(ERROR);
                }
            }
        }).start();
    }

    /**
     * Exceptions from stop or release are ignored so the field is still nulled, which makes a
     * second call a no-op.
     */
    synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onBufferingUpdate(MiniMediaPlayer voicePlayer, int percent) {
        Log.v(TAG, "onBufferingUpdate " + percent + " buffer");
    }

    @Override
    public void onCompletion(MiniMediaPlayer voicePlayer) {
        // The player is released before COMPLETED is reported, so this Player cannot play another
        // track.
        stop();
        callBack.musicCallBack(COMPLETED);
    }

    @Override
    public void onPrepared(MiniMediaPlayer mp) {
        try {
            callBack.musicCallBack(PREPARED);
        } catch (Exception e) {
            // If the callback itself throws, the player is released and ERROR is sent to the same
            // callback.
            e.printStackTrace();
            release();
            callBack.musicCallBack(ERROR);
        }
    }

    /**
     * Frees the player without stopping it, unlike stop, and swallows any exception; it takes the
     * lock itself, so it can be called from the unsynchronized failure paths.
     */
    private void release() {
        try {
            synchronized (this) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
        }
    }
}

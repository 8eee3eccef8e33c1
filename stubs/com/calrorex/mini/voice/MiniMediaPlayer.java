// Replacement of the outside library com.calrorex.mini.voice: only the members the SDK calls.
// Audio files and URLs are played by android.media.MediaPlayer.
package com.calrorex.mini.voice;

import android.media.MediaPlayer;
import android.util.Log;

import com.calrorex.master.context.MasterContext;
import com.calrorex.mini.voice.protos.VoiceProto;

import java.io.IOException;

/**
 * A media player for a given voice source, over android.media.MediaPlayer: same states and
 * calls. The listeners are called with this player; an error is logged and then ends the
 * playback through the completion listener, as android.media.MediaPlayer does when its error
 * listener does not handle the error.
 */
public final class MiniMediaPlayer {

    private static final String TAG = "MiniMediaPlayer";

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MiniMediaPlayer player, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MiniMediaPlayer player);
    }

    public interface OnPreparedListener {
        void onPrepared(MiniMediaPlayer player);
    }

    private final MediaPlayer player;

    private final VoiceProto.Source source;

    private MiniMediaPlayer(VoiceProto.Source source) {
        this.source = source;
        player = new MediaPlayer();
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, MiniMediaPlayer.this.source + " playback error: what=" + what
                        + ", extra=" + extra);
                // Not handled, so the completion listener follows.
                return false;
            }
        });
    }

    /**
     * @param context the robot context the player belongs to
     * @param source  what the audio is for (named in the logs)
     */
    public static MiniMediaPlayer create(MasterContext context, VoiceProto.Source source) {
        return new MiniMediaPlayer(source);
    }

    public void reset() {
        player.reset();
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepare() throws IOException {
        player.prepare();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null
                : new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        listener.onBufferingUpdate(MiniMediaPlayer.this, percent);
                    }
                });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null
                : new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        listener.onCompletion(MiniMediaPlayer.this);
                    }
                });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null
                : new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        listener.onPrepared(MiniMediaPlayer.this);
                    }
                });
    }
}

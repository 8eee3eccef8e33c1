// Replacement of the outside library com.calrorex.mini.voice: only the members the SDK calls.
// TTS goes to the robot's "speech" service through the framework, on the paths SpeechApi uses.
package com.calrorex.mini.voice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.protobuf.StringValue;
import com.calrorex.commons.Priority;
import com.calrorex.master.Master;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

import java.io.File;

/**
 * Plays TTS and local TTS files on the robot's speaker, one voice at a time, by priority.
 * <p>
 * Requests go to the "speech" system service: "/playTTs" (StringValue text) and "/playLocalTTs"
 * (StringValue: the file name as given, or the absolute path of a File) as sticky calls whose
 * completion ends the playback, and "/stopTTs" (no param). The pool remembers the priority of
 * the voice it is playing: a request of lower priority is refused with
 * {@link #ERROR_LOWER_PRIORITY} (play and stop alike); an equal or higher one goes ahead, and
 * the speech service replaces the voice that was playing.
 */
public final class VoicePool {

    private static final String TAG = "VoicePool";

    /**
     * Error code of a request refused because a higher priority voice is playing.
     */
    public static final int ERROR_LOWER_PRIORITY = 409;

    private final ServiceProxy speech;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The voice this pool is playing, or null; guarded by this.
     */
    private Playback current;

    private static final class Playback {
        final Priority priority;

        Playback(Priority priority) {
            this.priority = priority;
        }
    }

    private VoicePool() {
        speech = Master.get().getGlobalContext().createSystemServiceProxy("speech");
    }

    private static final class Holder {
        private static final VoicePool POOL = new VoicePool();
    }

    public static VoicePool get() {
        return Holder.POOL;
    }

    /**
     * Speaks text.
     *
     * @param listener may be null
     */
    public void playTTs(String text, Priority priority, VoiceListener listener) {
        play("/playTTs", text, priority, listener);
    }

    /**
     * Plays a local TTS file.
     *
     * @param listener may be null
     */
    public void playLocalTTs(File file, Priority priority, VoiceListener listener) {
        play("/playLocalTTs", file.getAbsolutePath(), priority, listener);
    }

    /**
     * Plays the system local TTS file of that name (as SpeechApi.playLocalTTs sends it).
     *
     * @param listener may be null
     */
    public void playLocalTTs(String name, Priority priority, VoiceListener listener) {
        play("/playLocalTTs", name, priority, listener);
    }

    /**
     * Stops the voice that is playing, unless it has a higher priority than this request.
     *
     * @param listener may be null; onCompleted when the speech service has stopped
     */
    public void stopTTs(Priority priority, final VoiceListener listener) {
        final Playback stopped;
        synchronized (this) {
            if (refused(priority, listener)) {
                return;
            }
            stopped = current;
        }
        speech.call("/stopTTs", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                // Nothing plays any more, whether or not the service also ends the stopped
                // playback's call.
                if (stopped != null) {
                    finished(stopped);
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (listener != null) {
                    listener.onError(e.getCode(), e.getMessage());
                }
            }
        });
    }

    private void play(String path, String value, Priority priority, final VoiceListener listener) {
        final Playback playback = new Playback(priority);
        synchronized (this) {
            if (refused(priority, listener)) {
                return;
            }
            current = playback;
        }
        speech.callStickily(path, ProtoParam.create(StringValue.newBuilder().setValue(value).build()),
                new StickyResponseCallback() {
                    @Override
                    public void onResponseStickily(Request request, Response response) {
                        // Progress (begin, volume) has no counterpart in VoiceListener.
                    }

                    @Override
                    public void onResponseCompletely(Request request, Response response) {
                        finished(playback);
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        finished(playback);
                        if (listener != null) {
                            listener.onError(e.getCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * True, after telling the listener (on the main thread, never before the request returns),
     * when a voice of higher priority is playing.
     */
    private synchronized boolean refused(Priority priority, final VoiceListener listener) {
        if (current == null || current.priority.compareTo(priority) <= 0) {
            return false;
        }
        final String message = "a voice of priority " + current.priority + " is playing";
        Log.w(TAG, "refused (" + priority + "): " + message);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_LOWER_PRIORITY, message);
                }
            });
        }
        return true;
    }

    private synchronized void finished(Playback playback) {
        if (current == playback) {
            current = null;
        }
    }
}

// Replacement of the outside library com.calrorex.mini.voice: only the members the SDK calls.
package com.calrorex.mini.voice;

/**
 * Outcome of a voice request of {@link VoicePool}: exactly one of the two methods is called,
 * on a framework thread.
 */
public interface VoiceListener {

    /**
     * The voice played to its end (or the stop request was carried out).
     */
    void onCompleted();

    /**
     * The request failed; errorCode and message come from the robot's reply, or are
     * {@link VoicePool#ERROR_LOWER_PRIORITY} when a higher priority voice holds the speaker.
     */
    void onError(int errorCode, String message);
}

package com.calrorex.speech.listener;

/**
 * Callback for a recognition run: begin, volume changes, end, result text, or an error.
 */
public interface RecognizeListener {

    void onBegin();

    void onVolumeChanged(int volume);

    void onEnd();

    void onResult(String result);

    void onError(int errorCode, String error);

}

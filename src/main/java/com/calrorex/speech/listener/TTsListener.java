package com.calrorex.speech.listener;

/**
 * Callback for a TTs run: begin, volume changes, completion, or an error.
 */
public interface TTsListener {

    void onTtsBegin();

    void onTtsVolumeChange(int volume);

    void onTtsCompleted();

    void onError(int errorCode, String error);
}

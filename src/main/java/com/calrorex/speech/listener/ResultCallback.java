package com.calrorex.speech.listener;

/**
 * Callback that reports a boolean outcome, or an error id.
 */
public interface ResultCallback {

    void onResult(boolean result);

    void onError(int errorId);

}

/*
 * One process-wide instance, created on the first get() through the holder-class idiom, keeps the
 * current speech state. setState replaces it and logs the previous and new values.
 */
package com.alderen.speechstate;

import android.util.Log;

/**
 * The shared speech recognition state (see SpeechStateEnum). SpeechBehaviorApi sets it from the
 * speech events; it starts at Init.
 */
public class SpeechStateMachine {

    private static final String TAG = "SpeechStateMachine";

    /**
     * Volatile, so a reader sees the latest state without taking the lock.
     */
    private volatile SpeechStateEnum state = SpeechStateEnum.Init;

    private SpeechStateMachine() {
    }

    public static SpeechStateMachine get() {
        return Holder.instance;
    }

    /**
     * Takes any state as given, without checking the transition, and logs the change.
     */
    public void setState(SpeechStateEnum newState) {
        SpeechStateEnum old;
        // The lock pairs the read of the old value with the write, so the logged "old" is the true
        // previous state even if two threads set at once.
        synchronized (this) {
            old = state;
            state = newState;
        }
        Log.d(TAG, "speech state " + old + " -> " + newState);
    }

    private static class Holder {
        private static final SpeechStateMachine instance = new SpeechStateMachine();
    }
}

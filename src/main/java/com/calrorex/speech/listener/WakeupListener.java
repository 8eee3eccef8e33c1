package com.calrorex.speech.listener;

import com.calrorex.speech.protos.Speech;

/**
 * Callback reporting a wakeup with a Speech.MicType value and an angle, or an error.
 */
public interface WakeupListener {

    void onWakeup(Speech.MicType micType, int angle);

    void onError(int errorCode, String error);
}

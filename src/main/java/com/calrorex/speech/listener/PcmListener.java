/*
 * Callback that receives audio chunks with their Speech frequency and encoding, or a failure code
 * and message.
 */
package com.calrorex.speech.listener;

import com.calrorex.speech.protos.Speech;

public interface PcmListener {

    void onPcmData(Speech.Frequency frequency, Speech.Encoding encoding, byte[] data);

    void onFailure(int errorCode, String errorMessage);
}

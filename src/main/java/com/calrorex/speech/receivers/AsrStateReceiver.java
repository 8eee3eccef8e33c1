/*
 * Turns an incoming event into a typed ASR state callback. onReceive parses the event parameter as
 * an ASRCallbackData message and passes its state and error code to the subclass's onStateChange.
 * A parameter that fails to parse is only logged, and no callback happens.
 */
package com.calrorex.speech.receivers;

import android.support.annotation.Keep;
import android.util.Log;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.speech.protos.Speech;
import com.calrorex.transport.message.Event;

@Keep
public abstract class AsrStateReceiver implements EventReceiver {

    public abstract void onStateChange(Speech.ASRState state, int errCode);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            Speech.ASRCallbackData data = ProtoParam.from(event.getParam(), Speech.ASRCallbackData.class).getProtoMessage();
            onStateChange(data.getState(), data.getErrorCode());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "asr state fail: " + e.getMessage());
        }
    }
}

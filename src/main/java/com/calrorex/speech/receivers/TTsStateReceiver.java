/*
 * onReceive decodes the event parameter as a TTsCallbackData message and passes only its state
 * field to the subclass's onStateChange, so no other field of that message reaches the subclass. A
 * parse failure is logged and produces no callback.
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
public abstract class TTsStateReceiver implements EventReceiver {
    public abstract void onStateChange(Speech.TTsState state);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            onStateChange(ProtoParam.from(event.getParam(), Speech.TTsCallbackData.class).getProtoMessage().getState());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "tts state fail: " + e.getMessage());
        }
    }
}

/*
 * Delivers wake-up events to a subclass: onReceive parses the event parameter into a
 * Speech.WakeupParam and calls onWakeup with it. It parses the same message type as
 * WakeupAngelReceiver, and a parameter that cannot be parsed is logged under the tag "Event" with
 * no callback.
 */
package com.calrorex.speech.receivers;

import android.support.annotation.Keep;
import android.util.Log;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.speech.protos.Speech;
import com.calrorex.transport.message.Event;

/**
 * use this receiver to handle for info of wake-up events
 */
@Keep
public abstract class WakeupReceiver implements EventReceiver {

    public abstract void onWakeup(Speech.WakeupParam wakeupParam);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            onWakeup(ProtoParam.from(event.getParam(), Speech.WakeupParam.class).getProtoMessage());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "" + e.getMessage());
        }
    }
}

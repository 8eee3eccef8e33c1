/*
 * Reports the outcome of a wake-up word change. onReceive reads the event parameter as a protobuf
 * BoolValue and passes its boolean to onSetWakeupWord. When parsing fails, the exception is logged
 * under the tag "Event" and onSetWakeupWord is not called, so the subclass hears nothing about
 * that event.
 */
package com.calrorex.speech.receivers;

import android.util.Log;

import com.google.protobuf.BoolValue;
import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.transport.message.Event;

/**
 * use this receiver to handle for result of settings wake-up word
 */
public abstract class SetWakeupWordReceiver implements EventReceiver {

    public abstract void onSetWakeupWord(boolean success);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            onSetWakeupWord(
                    ProtoParam.from(
                            event.getParam(),
                            BoolValue.class
                    ).getProtoMessage().getValue()
            );
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "set wakeup word fail: " + e.getMessage());
        }
    }
}

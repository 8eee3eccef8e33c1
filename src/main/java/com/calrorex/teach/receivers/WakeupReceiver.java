/*
 * Unlike the parcelable-based receivers, this one decodes the event parameter as a protobuf
 * Speech.WakeupParam through ProtoParam and passes it to onWakeup.
 */
package com.calrorex.teach.receivers;

import android.util.Log;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.teach.protos.Speech;
import com.calrorex.transport.message.Event;

public abstract class WakeupReceiver implements EventReceiver {

    @Override
    public void onReceive(MasterContext masterContext, Event event) {
        try {
            ProtoParam<Speech.WakeupParam> wakeupParam = ProtoParam.from(
                    event.getParam(), Speech.WakeupParam.class);
            onWakeup(wakeupParam.getProtoMessage());
        } catch (ProtoParam.InvalidProtoParamException pe) {
            // Failures go straight to the platform log under the tag "Event". Concatenating with
            // "" turns a null exception message into the text "null".
            Log.w("Event", "" + pe.getMessage());
        }
    }

    protected abstract void onWakeup(Speech.WakeupParam wakeupParam);
}

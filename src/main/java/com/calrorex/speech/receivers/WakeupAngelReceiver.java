/*
 * onReceive parses the event parameter as a Speech.WakeupParam message and passes it whole to the
 * abstract onWakeupAngel that subclasses implement. Parse failures are caught and logged as
 * warnings, and in that case onWakeupAngel is not called.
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
public abstract class WakeupAngelReceiver implements EventReceiver {

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            onWakeupAngel(ProtoParam.from(event.getParam(), Speech.WakeupParam.class).getProtoMessage());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "" + e.getMessage());
        }
    }

    public abstract void onWakeupAngel(Speech.WakeupParam wakeupParam);
}

/*
 * onReceive parses the event parameter into a Speech.InitResult message and passes the whole
 * message, unchanged, to the abstract onResult that a subclass implements. Parse failures are
 * caught and logged as warnings, so the subclass gets no callback for a malformed event.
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
 * use this receiver to handle for InitResult of speech service
 */
@Keep
public abstract class InitResultReceiver implements EventReceiver {

    public abstract void onResult(Speech.InitResult result);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            onResult(ProtoParam.from(event.getParam(), Speech.InitResult.class).getProtoMessage());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "" + e.getMessage());
        }
    }
}

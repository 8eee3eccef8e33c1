/*
 * Turns an incoming event into an ASRState and hands it to a subclass: onReceive parses the event
 * parameter, and only a successful parse reaches onStateChange.
 */
package com.calrorex.teach.receivers;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.speech.parcelable.ASRState;
import com.calrorex.teach.OverSeaSpeechApi;
import com.calrorex.transport.message.Event;

public abstract class AsrStateReceiver implements EventReceiver {

    @Override
    public void onReceive(MasterContext masterContext, Event event) {
        try {
            ParcelableParam<ASRState> asrStateParam = ParcelableParam.from(event.getParam(), ASRState.class);
            onStateChange(asrStateParam.getParcelable());
        } catch (ParcelableParam.InvalidParcelableParamException pe) {
            // A parameter that cannot be read as ASRState is only logged as a warning.
            // onStateChange is not called for that event.
            OverSeaSpeechApi.LOGGER.w(pe, "asr state fail.");
        }
    }

    protected abstract void onStateChange(ASRState result);
}

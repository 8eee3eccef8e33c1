/*
 * Adapts events that carry a TTsState parcelable into onStateChange calls, so subclasses handle
 * only decoded state objects and never raw event parameters.
 */
package com.calrorex.teach.receivers;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.speech.parcelable.TTsState;
import com.calrorex.teach.OverSeaSpeechApi;
import com.calrorex.transport.message.Event;

public abstract class TTsStateReceiver implements EventReceiver {

    @Override
    public void onReceive(MasterContext masterContext, Event event) {
        try {
            ParcelableParam<TTsState> ttsStateParam = ParcelableParam.from(event.getParam(), TTsState.class);
            onStateChange(ttsStateParam.getParcelable());
        } catch (ParcelableParam.InvalidParcelableParamException pe) {
            // When the parameter cannot be read, the warning is logged and the method returns
            // normally, so the exception never propagates to onReceive's caller.
            OverSeaSpeechApi.LOGGER.w(pe, "tts state fail");
        }
    }

    protected abstract void onStateChange(TTsState result);
}

/*
 * Decodes each received event's parameter as an InitResult and passes it to the subclass's
 * onResult. Events whose parameter fails to parse never reach onResult.
 */
package com.calrorex.teach.receivers;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.speech.parcelable.InitResult;
import com.calrorex.teach.OverSeaSpeechApi;
import com.calrorex.transport.message.Event;

public abstract class InitResultReceiver implements EventReceiver {

    @Override
    public void onReceive(
            MasterContext masterContext,
            Event event) {
        try {
            ParcelableParam<InitResult> initResultParam = ParcelableParam.from(event.getParam(), InitResult.class);
            onResult(initResultParam.getParcelable());
        } catch (ParcelableParam.InvalidParcelableParamException pe) {
            // A parse failure is logged as a warning with the exception only and no message, and
            // the event is then dropped.
            OverSeaSpeechApi.LOGGER.w(pe);
        }
    }

    protected abstract void onResult(InitResult result);
}

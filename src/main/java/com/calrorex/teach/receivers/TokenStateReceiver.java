/*
 * Reads a TokenState from each received event's parameter and forwards it to onStateChange, which
 * subclasses implement. The MasterContext argument is not used.
 */
package com.calrorex.teach.receivers;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.speech.parcelable.TokenState;
import com.calrorex.teach.OverSeaSpeechApi;
import com.calrorex.transport.message.Event;

public abstract class TokenStateReceiver implements EventReceiver {

    @Override
    public void onReceive(
            MasterContext masterContext,
            Event event) {
        try {
            ParcelableParam<TokenState> tokenStateParam = ParcelableParam.from(event.getParam(), TokenState.class);
            // Reached only when ParcelableParam.from succeeds. If it throws
            // InvalidParcelableParamException, the catch below logs the exception and the subclass
            // hears nothing.
            onStateChange(tokenStateParam.getParcelable());
        } catch (ParcelableParam.InvalidParcelableParamException pe) {
            OverSeaSpeechApi.LOGGER.w(pe);
        }
    }

    protected abstract void onStateChange(TokenState result);
}

/*
 * Decodes a MicrophoneWakeupAngle from each incoming event and delivers it to the subclass through
 * onWakeup. A parameter that fails to decode is logged as a warning and dropped.
 */
package com.calrorex.teach.receivers;

import android.support.annotation.Keep;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.speech.parcelable.MicrophoneWakeupAngle;
import com.calrorex.teach.OverSeaSpeechApi;
import com.calrorex.transport.message.Event;

@Keep
public abstract class WakeupAngleReceiver implements EventReceiver {

    @Override
    public void onReceive(MasterContext masterContext, Event event) {
        try {
            ParcelableParam<MicrophoneWakeupAngle> wakeupParam = ParcelableParam.from(event.getParam(), MicrophoneWakeupAngle.class);
            onWakeup(wakeupParam.getParcelable());
        } catch (ParcelableParam.InvalidParcelableParamException pe) {
            OverSeaSpeechApi.LOGGER.w(pe, "on wakeup.");
        }
    }

    protected abstract void onWakeup(MicrophoneWakeupAngle wakeupAngle);
}

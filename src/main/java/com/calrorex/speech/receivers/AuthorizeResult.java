/*
 * Unwraps an event whose parameter is a protobuf Int32Value and passes the bare integer to the
 * subclass's onResult. If the parameter cannot be parsed as that type, the warning logs only the
 * exception message and onResult is not called.
 */
package com.calrorex.speech.receivers;

import android.support.annotation.Keep;
import android.util.Log;

import com.google.protobuf.Int32Value;
import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.transport.message.Event;

@Keep
public abstract class AuthorizeResult implements EventReceiver {
    public abstract void onResult(int result);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            onResult(ProtoParam.from(event.getParam(), Int32Value.class).getProtoMessage().getValue());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "" + e.getMessage());
        }
    }
}

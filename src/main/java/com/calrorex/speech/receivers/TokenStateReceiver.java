/*
 * Decodes a token callback event. The parameter is parsed as TokenCallbackData, and its state,
 * error code and error message are passed together to the subclass's onStateChange. If parsing
 * throws InvalidProtoParamException, the exception is logged as a warning and the callback is
 * skipped.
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
public abstract class TokenStateReceiver implements EventReceiver {
    public abstract void onStateChange(Speech.TokenState state, int errCode, String errMsg);

    @Override
    public void onReceive(MasterContext context, Event event) {
        try {
            Speech.TokenCallbackData data = ProtoParam.from(event.getParam(), Speech.TokenCallbackData.class).getProtoMessage();
            onStateChange(data.getState(), data.getErrCode(), data.getErrMsg());
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.w("Event", "tts state fail: " + e.getMessage());
        }
    }
}

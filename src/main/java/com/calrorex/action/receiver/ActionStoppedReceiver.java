/*
 * Turns an action-stopped event into a callback. The event parameter is parsed as a
 * Motion.ActionStoppedCause message, and its numeric cause is mapped onto the Cause enum. The
 * subclass then receives the action string together with that Cause.
 */
package com.calrorex.action.receiver;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.motion.protos.Motion;
import com.calrorex.transport.message.Event;

public abstract class ActionStoppedReceiver implements EventReceiver {

    public static enum Cause {

        FINISHED, ERROR,
        INTERRUPTED_BY_STOP, INTERRUPTED_BY_CONFLICT, INTERRUPTED_BY_BROKEN, INTERRUPTED_BY_PROTECTED

    }

    @Override
    public void onReceive(MasterContext masterContext, Event event) {
        try {
            Motion.ActionStoppedCause cause =
                    ProtoParam.from(event.getParam(), Motion.ActionStoppedCause.class)
                            .getProtoMessage();
            // Code 0 means finished, and 10001 to 10004 map to the four interruption kinds; any
            // other code, negative ones included, is reported as ERROR, so each well-formed event
            // yields exactly one callback.
            switch (cause.getCause()) {
                case 0:
                    onActionStopped(cause.getAction(), Cause.FINISHED);
                    break;
                case 10001:
                    onActionStopped(cause.getAction(), Cause.INTERRUPTED_BY_STOP);
                    break;
                case 10002:
                    onActionStopped(cause.getAction(), Cause.INTERRUPTED_BY_BROKEN);
                    break;
                case 10003:
                    onActionStopped(cause.getAction(), Cause.INTERRUPTED_BY_PROTECTED);
                    break;
                case 10004:
                    onActionStopped(cause.getAction(), Cause.INTERRUPTED_BY_CONFLICT);
                    break;
                default:
                    onActionStopped(cause.getAction(), Cause.ERROR);
                    break;
            }
        } catch (ProtoParam.InvalidProtoParamException e) {
            // A parameter that fails to parse only prints a stack trace, and onActionStopped is
            // not called for that event.
            e.printStackTrace();
        }
    }

    protected abstract void onActionStopped(String action, Cause cause);
}

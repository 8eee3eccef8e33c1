/*
 * Turns the receiver callback into one hook with no arguments, which subclasses implement to react
 * to system error broadcasts.
 */
package com.calrorex.sys.receiver;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.transport.message.Event;

/**
 *
 * 系统异常广播
 *
 */

public abstract class SysErrorReceiver implements EventReceiver {

    @Override
    public void onReceive(MasterContext masterContext, Event event) {
        // The context and event are dropped here.
        onSysError();
    }

    protected abstract void onSysError();
}

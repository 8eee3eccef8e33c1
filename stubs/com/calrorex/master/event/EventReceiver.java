// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.event;

import com.calrorex.master.context.MasterContext;
import com.calrorex.transport.message.Event;

/** Receives the events of the topics it is subscribed to, on the framework thread. */
public interface EventReceiver {

    void onReceive(MasterContext context, Event event);
}

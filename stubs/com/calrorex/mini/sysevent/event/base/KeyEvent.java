// Replacement of the outside library com.calrorex.mini.sysevent: only the members the SDK calls.
package com.calrorex.mini.sysevent.event.base;

import com.calrorex.masterevent.protos.SysMasterEvent;

/**
 * A robot key whose clicks can be subscribed to, with the subscriber's priority: receivers of
 * higher priority hear a click first. It is also what the receiver gets with each click.
 */
public abstract class KeyEvent {

    protected SysMasterEvent.Priority priority = SysMasterEvent.Priority.LOW;

    public SysMasterEvent.Priority getPriority() {
        return priority;
    }
}

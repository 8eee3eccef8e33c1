// Replacement of the outside library com.calrorex.mini.sysevent: only the members the SDK calls.
package com.calrorex.mini.sysevent.event;

import com.calrorex.masterevent.protos.SysMasterEvent;
import com.calrorex.mini.sysevent.event.base.KeyEvent;

/**
 * The robot's power button.
 */
public final class PowerButtonEvent extends KeyEvent {

    private PowerButtonEvent() {
    }

    /**
     * @return a subscription to the power button with priority LOW
     */
    public static PowerButtonEvent newInstance() {
        return new PowerButtonEvent();
    }

    public PowerButtonEvent setPriority(SysMasterEvent.Priority priority) {
        this.priority = priority;
        return this;
    }
}

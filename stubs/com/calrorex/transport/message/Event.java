// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/** An event published on a topic. */
public class Event {

    private final String topic;
    private final Param param;

    Event(String topic, Param param) {
        this.topic = topic;
        this.param = param;
    }

    /** The event's param, never null. */
    public Param getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "Event{topic=" + topic + ", param=" + param.getType() + "}";
    }
}

// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.context;

import com.calrorex.master.competition.CompetitionSession;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.Bus;

/** A context on the bus: proxies to services, event subscriptions, competition sessions. */
public class MasterContext {

    protected MasterContext() {
    }

    public ServiceProxy createSystemServiceProxy(String service) {
        return new ServiceProxy(service) {
        };
    }

    /** A proxy to a service that an app package provides; in-process it reaches the same robot service. */
    public ServiceProxy createServiceProxy(String packageName, String service) {
        return new ServiceProxy(service) {
        };
    }

    /** Subscribes the receiver to the topic; subscribing it again to the same topic changes nothing. */
    public void subscribe(EventReceiver receiver, String topic) {
        Bus.subscribe(this, receiver, topic);
    }

    /** Removes the receiver from every topic it is subscribed to. */
    public void unsubscribe(EventReceiver receiver) {
        Bus.unsubscribe(receiver);
    }

    public CompetitionSession openCompetitionSession() {
        return new CompetitionSession() {
        };
    }
}

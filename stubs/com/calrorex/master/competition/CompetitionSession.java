// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.competition;

import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Competes for service items. While active it holds them against sessions of lower priority;
 * deactivate frees them.
 */
public class CompetitionSession {

    private final List<Competing> competings = new CopyOnWriteArrayList<>();
    private volatile ActivateOption option = new ActivateOption.Builder().build();

    protected CompetitionSession() {
    }

    public CompetitionSession addCompeting(Competing competing) {
        competings.add(competing);
        return this;
    }

    public void setActivateOption(ActivateOption option) {
        this.option = option;
    }

    /**
     * Asynchronous: onSuccess(token) once active, or onFailure while an active session of equal or
     * higher priority holds one of the items.
     */
    public void activate(final ActivateCallback callback) {
        final List<String> items = new ArrayList<>();
        for (Competing competing : competings) {
            for (CompetingItem item : competing.getCompetingItems()) {
                items.add(item.service + '\u0000' + item.item);
            }
        }
        final int priority = option.priority;
        Bus.post(new Runnable() {
            @Override
            public void run() {
                if (Bus.claim(CompetitionSession.this, priority, items)) {
                    if (callback != null) {
                        callback.onSuccess(UUID.randomUUID().toString());
                    }
                } else if (callback != null) {
                    callback.onFailure(new ActivateException(
                            "an active session of equal or higher priority holds one of the items"));
                }
            }
        });
    }

    public void deactivate() {
        Bus.release(this);
    }

    /** A proxy to the same robot service, for the calls made while active. */
    public ServiceProxy createSystemServiceProxy(String service) {
        return new ServiceProxy(service) {
        };
    }
}

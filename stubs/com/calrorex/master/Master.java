// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master;

import android.content.Context;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.interactor.MasterInteractor;
import com.calrorex.transport.message.Bus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Entry to the robot's system bus: one instance per process. */
public class Master {

    private static final Master INSTANCE = new Master();

    private final MasterContext globalContext = new MasterContext() {
    };
    private final ConcurrentMap<String, MasterInteractor> interactors = new ConcurrentHashMap<>();

    private Master() {
    }

    /**
     * Connects the process to the bus; later calls do nothing more. In-process the bus needs no
     * binding through the context: this starts the framework thread that delivers callbacks.
     */
    public static void initialize(Context context) {
        Bus.start();
    }

    /** The one instance. Usable before initialize, which SDK singletons need at class init. */
    public static Master get() {
        return INSTANCE;
    }

    /** The one process-wide context: the same instance on every call. */
    public MasterContext getGlobalContext() {
        return globalContext;
    }

    /** The interactor of that name, created on first use. */
    public MasterInteractor getOrCreateInteractor(String name) {
        MasterInteractor interactor = interactors.get(name);
        if (interactor == null) {
            interactors.putIfAbsent(name, new MasterInteractor() {
            });
            interactor = interactors.get(name);
        }
        return interactor;
    }
}

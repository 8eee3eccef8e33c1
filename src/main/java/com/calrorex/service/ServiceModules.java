/*
 * Keeps a process-wide registry of module creators: initialize() stores the application context
 * and starts Master once, then declare() maps each module class to its creator and
 * getModuleCreator() looks it up. Every call other than initialize() first runs
 * checkInitialization(), so declaring, looking up or asking for appContext() before initialize()
 * throws IllegalStateException.
 */
package com.calrorex.service;

import android.content.Context;

import com.calrorex.master.Master;
import com.calrorex.ulog.FwLoggerFactory2;
import com.calrorex.ulog.Logger;

import java.util.HashMap;

public class ServiceModules {

    private static final Logger LOGGER = FwLoggerFactory2.getLogger("ServiceModules");

    /**
     * Locked on the map itself in declare() and getModuleCreator(); keys are matched by the Class
     * object.
     */
    private static final HashMap<Class<?>, ModuleCreator<?>> sModuleCreators = new HashMap();

    /**
     * Volatile so the unlocked null checks in initialize() and checkInitialization() see a context
     * written by another thread.
     */
    private static volatile Context sAppContext;

    private ServiceModules() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("ServiceModules initialized with null context.");
        }

        // If the context is already set, the call returns silently; the warning below is only
        // logged when another thread finished initializing between this check and taking the lock.
        if (sAppContext == null) {
            synchronized (ServiceModules.class) {
                if (sAppContext != null) {
                    LOGGER.w("ServiceModules has been initialized before.");
                    return;
                }

                sAppContext = context.getApplicationContext();
                Master.initialize(sAppContext);
            }
        }
    }

    public static <M> void declare(Class<M> module, ModuleCreator<M> moduleCreator) {
        checkInitialization();

        synchronized (sModuleCreators) {
            // Each class may be declared once. A second declare() for the same class throws
            // IllegalStateException and keeps the first creator.
            if (sModuleCreators.putIfAbsent(module, moduleCreator) != null) {
                throw new IllegalStateException(
                        "Module " + module.getSimpleName() + " has already been declared."
                );
            }
        }
    }

    private static void checkInitialization() {
        if (sAppContext == null) {
            synchronized (ServiceModules.class) {
                if (sAppContext == null) {
                    throw new IllegalStateException("ServiceModules MUST be initialized first.");
                }
            }
        }
    }

    public static <M> ModuleCreator<M> getModuleCreator(Class<M> module) throws ModuleNotFoundException {
        checkInitialization();

        synchronized (sModuleCreators) {
            ModuleCreator<?> moduleCreator = sModuleCreators.get(module);
            if (moduleCreator == null) {
                throw new ModuleNotFoundException();
            }

            //noinspection unchecked
            return (ModuleCreator<M>) moduleCreator;
        }
    }

    public static Context appContext() {
        checkInitialization();
        return sAppContext;
    }
}

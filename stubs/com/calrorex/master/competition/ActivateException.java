// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.competition;

/** A session could not become active: a session of equal or higher priority holds one of its items. */
public class ActivateException extends Exception {

    ActivateException(String message) {
        super(message);
    }
}

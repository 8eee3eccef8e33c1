// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/** Handle on an asynchronous call: after cancel() no more callbacks arrive for it. */
public interface Cancelable {

    void cancel();
}

// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/** Answer of an asynchronous call: exactly one of the two methods runs, on the framework thread. */
public interface ResponseCallback {

    void onResponse(Request request, Response response);

    void onFailure(Request request, CallException e);
}

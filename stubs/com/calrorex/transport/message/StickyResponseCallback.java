// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/**
 * Answers of a sticky call, on the framework thread: any number of onResponseStickily, then one of
 * onResponseCompletely or onFailure.
 */
public interface StickyResponseCallback {

    void onResponseStickily(Request request, Response response);

    void onResponseCompletely(Request request, Response response);

    void onFailure(Request request, CallException e);
}

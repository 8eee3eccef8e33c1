// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/** The call a callback answers. Opaque to callers. */
public class Request {

    private final String service;
    private final String path;

    Request(String service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public String toString() {
        return "Request{" + service + path + "}";
    }
}

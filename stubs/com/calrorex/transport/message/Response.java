// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/** A reply of the robot. */
public class Response {

    private final Param param;

    Response(Param param) {
        this.param = param;
    }

    /** The reply's param, never null (empty when the robot answered without payload). */
    public Param getParam() {
        return param;
    }
}

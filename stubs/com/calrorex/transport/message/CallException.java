// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/** A failed call: the robot's error code and sub-code, and the param it sent with the failure. */
public class CallException extends Exception {

    private final int code;
    private final int subCode;
    private final Param param;

    CallException(int code, int subCode, Param param, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.param = param;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    /** The param sent with the failure, never null (empty when there was none). */
    public Param getParam() {
        return param;
    }
}

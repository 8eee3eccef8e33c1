// Replacement of the outside IPC framework client library: the param a call without payload carries (not public).
package com.calrorex.transport.message;

final class EmptyParam extends Param {

    static final EmptyParam INSTANCE = new EmptyParam();

    private EmptyParam() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String getType() {
        return "EmptyParam";
    }

    @Override
    protected byte[] marshal() {
        return new byte[0];
    }

    @Override
    protected Param unmarshal(byte[] bytes) {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "EmptyParam";
    }
}

// Replacement of the outside IPC framework client library (com.calrorex.transport.message): only the members the SDK calls.
package com.calrorex.transport.message;

/**
 * A payload that crosses the bus as bytes. The kinds are ProtoParam and ParcelableParam; a call
 * made with no param carries an empty one.
 */
public abstract class Param {

    /** True when the param carries no payload at all (a default-valued message is still a payload). */
    public abstract boolean isEmpty();

    /** The kind of param, e.g. "ProtoParam". */
    public abstract String getType();

    /** Framework internal: the bytes that carry this (non-empty) param across the bus. */
    protected abstract byte[] marshal();

    /** Framework internal: a new param of this kind read back from bytes that marshal() gave. */
    protected abstract Param unmarshal(byte[] bytes);
}

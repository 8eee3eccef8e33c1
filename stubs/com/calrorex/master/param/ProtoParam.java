// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.param;

import com.calrorex.transport.message.Param;
import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

/** A param that carries a protobuf message, packed in an Any. */
public class ProtoParam<T extends Message> extends Param {

    /** The packed message; null for no payload. */
    private final Any any;
    /** The message, once known: the created one, or the one read by from(). */
    private final T message;

    private ProtoParam(Any any, T message) {
        this.any = any;
        this.message = message;
    }

    public static <T extends Message> ProtoParam<T> create(T message) {
        return new ProtoParam<T>(message == null ? null : Any.pack(message), message);
    }

    /** Reads the param as a message of class c; fails for no payload, another kind or another message type. */
    @SuppressWarnings("unchecked")
    public static <T extends Message> ProtoParam<T> from(Param param, Class<T> c)
            throws InvalidProtoParamException {
        if (!(param instanceof ProtoParam) || param.isEmpty()) {
            throw new InvalidProtoParamException("not a ProtoParam with payload: "
                    + (param == null ? "null" : param.getType()));
        }
        ProtoParam<?> p = (ProtoParam<?>) param;
        if (c.isInstance(p.message)) {
            return (ProtoParam<T>) p;
        }
        if (!p.any.is(c)) {
            throw new InvalidProtoParamException("ProtoParam holds " + p.any.getTypeUrl() + ", not " + c.getName());
        }
        try {
            return new ProtoParam<T>(p.any, p.any.unpack(c));
        } catch (InvalidProtocolBufferException e) {
            throw new InvalidProtoParamException("cannot read " + c.getName() + ": " + e.getMessage());
        }
    }

    /** The message; for a param not yet read with from(), the Any that carries it. */
    @SuppressWarnings("unchecked")
    public T getProtoMessage() {
        return message != null ? message : (T) any;
    }

    @Override
    public boolean isEmpty() {
        return any == null;
    }

    @Override
    public String getType() {
        return "ProtoParam";
    }

    @Override
    protected byte[] marshal() {
        return any.toByteArray();
    }

    @Override
    protected Param unmarshal(byte[] bytes) {
        try {
            return new ProtoParam<Message>(Any.parseFrom(bytes), null);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ProtoParam{" + (any == null ? "empty" : any.getTypeUrl()) + "}";
    }

    public static class InvalidProtoParamException extends Exception {

        InvalidProtoParamException(String message) {
            super(message);
        }
    }
}

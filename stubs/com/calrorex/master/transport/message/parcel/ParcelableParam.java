// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.transport.message.Param;

/** A param that carries a Parcelable, marshalled through a Parcel. */
public class ParcelableParam<T extends Parcelable> extends Param {

    /** The value: the created one (kept by reference until sent), or the one read by from(). */
    private final T parcelable;
    /** The marshalled value, for a param that crossed the bus. */
    private final byte[] bytes;

    private ParcelableParam(T parcelable, byte[] bytes) {
        this.parcelable = parcelable;
        this.bytes = bytes;
    }

    public static <T extends Parcelable> ParcelableParam<T> create(T parcelable) {
        return new ParcelableParam<T>(parcelable, null);
    }

    /**
     * Reads the param as a value of class c, with c's class loader; fails for no payload, another
     * kind or another class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> ParcelableParam<T> from(Param param, Class<T> c)
            throws InvalidParcelableParamException {
        if (!(param instanceof ParcelableParam) || param.isEmpty()) {
            throw new InvalidParcelableParamException("not a ParcelableParam with payload: "
                    + (param == null ? "null" : param.getType()));
        }
        ParcelableParam<?> p = (ParcelableParam<?>) param;
        Parcelable value = p.parcelable;
        if (value == null) {
            try {
                value = read(p.bytes, c.getClassLoader());
            } catch (RuntimeException e) {
                throw new InvalidParcelableParamException("cannot read " + c.getName() + ": " + e);
            }
        }
        if (!c.isInstance(value)) {
            throw new InvalidParcelableParamException("ParcelableParam holds "
                    + (value == null ? "null" : value.getClass().getName()) + ", not " + c.getName());
        }
        return value == p.parcelable ? (ParcelableParam<T>) p : new ParcelableParam<T>(c.cast(value), p.bytes);
    }

    private static Parcelable read(byte[] bytes, ClassLoader loader) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(loader != null ? loader : ParcelableParam.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** The value; for a param not yet read with from(), read with this library's class loader. */
    @SuppressWarnings("unchecked")
    public T getParcelable() {
        if (parcelable == null && bytes != null) {
            return (T) read(bytes, null);
        }
        return parcelable;
    }

    @Override
    public boolean isEmpty() {
        return parcelable == null && bytes == null;
    }

    @Override
    public String getType() {
        return "ParcelableParam";
    }

    @Override
    protected byte[] marshal() {
        if (parcelable == null) {
            return bytes;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(parcelable, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    protected Param unmarshal(byte[] bytes) {
        return new ParcelableParam<Parcelable>(null, bytes);
    }

    @Override
    public String toString() {
        return "ParcelableParam{" + (parcelable != null ? parcelable.getClass().getName()
                : bytes != null ? bytes.length + " bytes" : "empty") + "}";
    }

    public static class InvalidParcelableParamException extends Exception {

        InvalidParcelableParamException(String message) {
            super(message);
        }
    }
}

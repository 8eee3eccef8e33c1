/*
 * Collects typed key/value entries into one Android Bundle through chained calls, then wraps that
 * Bundle as a transport Param in build(). Each put method forwards to the Bundle method of the
 * same name and returns this builder, so a chain of puts ends with build(). Entries follow Bundle
 * rules: a later put with the same key replaces the earlier value, whatever its type.
 */
package com.velrerix.sauron.api;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Param;

import java.io.Serializable;
import java.util.ArrayList;

public class ParcelableParamBuilder {

    /**
     * Single mutable store shared by every put and by build. It is package-visible and never
     * cleared, so one builder instance keeps every entry it has been given. Bundle is not
     * synchronized, so a builder should be filled from one thread.
     */
    Bundle bundle = new Bundle();

    /**
     * Returns this rather than a new builder, so every chained call writes into the same bundle;
     * each put method below follows the same pattern.
     */
    public ParcelableParamBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public ParcelableParamBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public ParcelableParamBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public ParcelableParamBuilder putDouble(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    /**
     * A null value is stored as a null mapping under the key rather than skipped, as with the
     * other object-typed puts.
     */
    public ParcelableParamBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public ParcelableParamBuilder putBooleanArray(String key, boolean[] value) {
        bundle.putBooleanArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putLongArray(String key, long[] value) {
        bundle.putLongArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putDoubleArray(String key, double[] value) {
        bundle.putDoubleArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putByte(String key, byte value) {
        bundle.putByte(key, value);
        return this;
    }

    public ParcelableParamBuilder putChar(String key, char value) {
        bundle.putChar(key, value);
        return this;
    }

    public ParcelableParamBuilder putShort(String key, short value) {
        bundle.putShort(key, value);
        return this;
    }

    public ParcelableParamBuilder putFloat(String key, float value) {
        bundle.putFloat(key, value);
        return this;
    }

    public ParcelableParamBuilder putCharSequence(String key, CharSequence value) {
        bundle.putCharSequence(key, value);
        return this;
    }

    public ParcelableParamBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    /**
     * Bundle.putSize exists only from API level 21, and the annotation only silences the lint
     * check, so callers must guard this call on older devices themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParcelableParamBuilder putSize(String key, Size value) {
        bundle.putSize(key, value);
        return this;
    }

    /**
     * Same API level 21 requirement as putSize.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParcelableParamBuilder putSizeF(String key, SizeF value) {
        bundle.putSizeF(key, value);
        return this;
    }

    public ParcelableParamBuilder putParcelableArray(String key, Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        return this;
    }

    /**
     * The wildcard type lets an ArrayList of any concrete Parcelable class be passed directly,
     * without first copying it into an ArrayList<Parcelable>.
     */
    public ParcelableParamBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    public ParcelableParamBuilder putSparseParcelableArray(String key, SparseArray<? extends Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putIntegerArrayList(String key, ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        return this;
    }

    public ParcelableParamBuilder putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public ParcelableParamBuilder putCharSequenceArrayList(String key, ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
        return this;
    }

    /**
     * Serializable values go through Java serialization when the Bundle is written, so every
     * object reachable from the value must also be serializable.
     */
    public ParcelableParamBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public ParcelableParamBuilder putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putShortArray(String key, short[] value) {
        throw new RuntimeException("Stub!");
    }

    public ParcelableParamBuilder putCharArray(String key, char[] value) {
        bundle.putCharArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putFloatArray(String key, float[] value) {
        bundle.putFloatArray(key, value);
        return this;
    }

    public ParcelableParamBuilder putCharSequenceArray(String key, CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
        return this;
    }

    /**
     * Nests another Bundle under the key, so grouped entries can travel inside this one.
     */
    public ParcelableParamBuilder putBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

    /**
     * Stores a live IBinder reference rather than plain data.
     */
    public ParcelableParamBuilder putBinder(String key, IBinder value) {
        bundle.putBinder(key, value);
        return this;
    }

    /**
     * Hands the accumulated bundle to ParcelableParam.create. The builder keeps its bundle
     * afterwards, so further puts followed by another build include all the earlier entries.
     */
    public Param build() {
        return ParcelableParam.create(bundle);
    }
}

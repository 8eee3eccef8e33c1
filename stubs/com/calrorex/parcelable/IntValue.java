// Replacement of the outside library com.calrorex.parcelable: only the members the SDK calls.
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An int carried as a Parcelable (in a ParcelableParam).
 */
public final class IntValue implements Parcelable {

    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public static final Creator<IntValue> CREATOR = new Creator<IntValue>() {
        @Override
        public IntValue createFromParcel(Parcel source) {
            return new IntValue(source.readInt());
        }

        @Override
        public IntValue[] newArray(int size) {
            return new IntValue[size];
        }
    };
}

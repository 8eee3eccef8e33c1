// Replacement of the outside library com.calrorex.parcelable: only the members the SDK calls.
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A boolean carried as a Parcelable (in a ParcelableParam).
 */
public final class BoolValue implements Parcelable {

    private final boolean value;

    public BoolValue(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value ? 1 : 0);
    }

    public static final Creator<BoolValue> CREATOR = new Creator<BoolValue>() {
        @Override
        public BoolValue createFromParcel(Parcel source) {
            return new BoolValue(source.readInt() != 0);
        }

        @Override
        public BoolValue[] newArray(int size) {
            return new BoolValue[size];
        }
    };
}

// Replacement of the outside library com.calrorex.parcelable: only the members the SDK calls.
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A string carried as a Parcelable (in a ParcelableParam).
 */
public final class StringValue implements Parcelable {

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Creator<StringValue> CREATOR = new Creator<StringValue>() {
        @Override
        public StringValue createFromParcel(Parcel source) {
            return new StringValue(source.readString());
        }

        @Override
        public StringValue[] newArray(int size) {
            return new StringValue[size];
        }
    };
}

/*
 * Parcelable wrapper around one integer init result code, written to and read from a Parcel as a
 * single int.
 */
package com.calrorex.speech.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class InitResult implements Parcelable {
    private int resultCode;

    public InitResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int resultCode() {
        return resultCode;
    }

    /**
     * Reads the single int that writeToParcel writes, so the two must change together.
     */
    protected InitResult(Parcel in) {
        resultCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitResult> CREATOR = new Creator<InitResult>() {
        @Override
        public InitResult createFromParcel(Parcel in) {
            return new InitResult(in);
        }

        @Override
        public InitResult[] newArray(int size) {
            return new InitResult[size];
        }
    };

    @Override
    public String toString() {
        return "InitResult{" +
                "resultCode=" + resultCode +
                '}';
    }
}

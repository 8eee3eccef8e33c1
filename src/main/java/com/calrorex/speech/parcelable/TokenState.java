/*
 * Parcelable result pairing an error code with a message; a code of 0 means success.
 */
package com.calrorex.speech.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenState implements Parcelable {

    private int errCode;
    private String errMsg;

    public TokenState(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * Order must match writeToParcel: int code first, then message.
     */
    protected TokenState(Parcel in) {
        errCode = in.readInt();
        errMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
        dest.writeString(errMsg);
    }

    /**
     * Any nonzero code, positive or negative, counts as failure.
     */
    public boolean success() {
        return this.errCode == 0;
    }

    public int errorCode() {
        return errCode;
    }

    public String errorMsg() {
        return errMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TokenState> CREATOR = new Creator<TokenState>() {
        @Override
        public TokenState createFromParcel(Parcel in) {
            return new TokenState(in);
        }

        @Override
        public TokenState[] newArray(int size) {
            return new TokenState[size];
        }
    };

    @Override
    public String toString() {
        return "TokenState{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}

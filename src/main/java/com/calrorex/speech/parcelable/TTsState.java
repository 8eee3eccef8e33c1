/*
 * Parcelable holding a TTs state string; began() and ended() match the exact values "began" and
 * "ended".
 */
package com.calrorex.speech.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class TTsState implements Parcelable {
    private final String state;

    public TTsState(String state) {
        this.state = state;
    }

    /**
     * TTS开始
     */
    public boolean began() {
        // Calling equals on the literal means a null state gives false instead of an exception.
        return "began".equals(state);
    }

    /**
     * TTS播放完毕
     */
    public boolean ended() {
        return "ended".equals(state);
    }

    /**
     * Reads the one string writeToParcel writes; a null state stays null.
     */
    protected TTsState(Parcel in) {
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TTsState> CREATOR = new Creator<TTsState>() {
        @Override
        public TTsState createFromParcel(Parcel in) {
            return new TTsState(in);
        }

        @Override
        public TTsState[] newArray(int size) {
            return new TTsState[size];
        }
    };

    @Override
    public String toString() {
        return "TTsState{" +
                "state='" + state + '\'' +
                '}';
    }
}

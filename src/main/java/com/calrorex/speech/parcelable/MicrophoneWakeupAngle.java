/*
 * Immutable Parcelable holding one wakeup angle integer, which goes through a Parcel as a single
 * int.
 */
package com.calrorex.speech.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class MicrophoneWakeupAngle implements Parcelable {
    private final int angle;

    public int angle() {
        return angle;
    }

    public MicrophoneWakeupAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Mirrors writeToParcel: one int and nothing else, so both must change together.
     */
    protected MicrophoneWakeupAngle(Parcel in) {
        angle = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(angle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MicrophoneWakeupAngle> CREATOR = new Creator<MicrophoneWakeupAngle>() {
        @Override
        public MicrophoneWakeupAngle createFromParcel(Parcel in) {
            return new MicrophoneWakeupAngle(in);
        }

        @Override
        public MicrophoneWakeupAngle[] newArray(int size) {
            return new MicrophoneWakeupAngle[size];
        }
    };

    @Override
    public String toString() {
        return "MicrophoneWakeupAngle{" +
                "angle=" + angle +
                '}';
    }
}

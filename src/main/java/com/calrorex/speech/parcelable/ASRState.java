/*
 * Parcelable status of a recognition run: a state string plus an error code, with predicates that
 * test one or the other. The state matches the exact strings "began", "ended", "recognizing" and
 * "recognized", and an errorCode of 0 means no failure. The negative code constants are checked
 * one by one or in small groups by the error predicates. writeToParcel and the Parcel constructor
 * both use the order state, then errorCode.
 */
package com.calrorex.speech.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ASRState implements Parcelable {
    private final String state;
    private int errorCode;

    public static final int CODE_FORBIDDEN = -10;
    public static final int CODE_INTERNAL_ERROR = -11;
    public static final int CODE_NOT_IMPLEMENTED = -12;

    public static final int CODE_INTERRUPTED = -20;
    public static final int CODE_OCCUPIED = -21;

    public static final int CODE_NETWORK_DISCONNECTED = -50;
    public static final int CODE_TIMEOUT = -51;
    public static final int CODE_REMOTE_SERVER_ERROR = -52;

    public static final int CODE_NO_RESULT = -59;
    public static final int CODE_NO_SPEAKING = -60;
    public static final int CODE_UNAUTHENTICATED = -61;
    public static final int CODE_PERMISSION_DENIED = -62;
    public static final int CODE_DEADLINE_EXCEEDED = -63;
    public static final int CODE_NLP_UNAUTHENTICATED = -64;

    /**
     * Without a code the state counts as success, since fail() tests only errorCode != 0.
     */
    public ASRState(String msg) {
        state = msg;
        errorCode = 0;
    }

    public ASRState(String msg, int errorCode) {
        state = msg;
        this.errorCode = errorCode;
    }

    public boolean recordingBegan() {
        return "began".equals(state);
    }

    public boolean recordingEnded() {
        return "ended".equals(state);
    }

    /**
     * Any nonzero code counts as a failure, including values not among the constants.
     */
    public boolean fail() {
        return errorCode != 0;
    }

    public boolean recognizing() {
        return "recognizing".equals(state);
    }

    public boolean recognized() {
        return "recognized".equals(state);
    }

    public int errorCode() {
        return errorCode;
    }

    public boolean remoteServerError() {
        return errorCode == CODE_REMOTE_SERVER_ERROR;
    }

    /**
     * Both -51 and -63 count as timeouts.
     */
    public boolean timeoutError() {
        return errorCode == CODE_TIMEOUT || errorCode == CODE_DEADLINE_EXCEEDED;
    }

    public boolean noResultError() {
        return errorCode == CODE_NO_RESULT;
    }

    public boolean noSpeakingError() {
        return errorCode == CODE_NO_SPEAKING;
    }

    public boolean unauthenticatedError() {
        return errorCode == CODE_UNAUTHENTICATED;
    }

    public boolean nlpUnauthenticatedError() {
        return errorCode == CODE_NLP_UNAUTHENTICATED;
    }

    /**
     * Three codes count as forbidden: -10, -21 and -62.
     */
    public boolean forbiddenError() {
        return errorCode == CODE_FORBIDDEN | errorCode == CODE_OCCUPIED || errorCode == CODE_PERMISSION_DENIED;
    }

    public boolean internalError() {
        return errorCode == CODE_INTERNAL_ERROR;
    }

    public boolean noImplementedError() {
        return errorCode == CODE_NOT_IMPLEMENTED;
    }

    public boolean interruptedError() {
        return errorCode == CODE_INTERRUPTED;
    }

    public boolean networkDisconnectedError() {
        return errorCode == CODE_NETWORK_DISCONNECTED;
    }

    /**
     * Reads in the order writeToParcel writes, string then int; changing only one side mixes up
     * the fields.
     */
    protected ASRState(Parcel in) {
        state = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ASRState> CREATOR = new Creator<ASRState>() {
        @Override
        public ASRState createFromParcel(Parcel in) {
            return new ASRState(in);
        }

        @Override
        public ASRState[] newArray(int size) {
            return new ASRState[size];
        }
    };

    @Override
    public String toString() {
        return "ASRState{" +
                "state='" + state + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}

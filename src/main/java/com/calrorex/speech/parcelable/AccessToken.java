/*
 * Immutable pair of strings, an authorization code and its code verifier, that can cross process
 * boundaries as a Parcelable. writeToParcel writes the code and then the verifier. The Parcel
 * constructor reads them back in that same order, and CREATOR is the entry point Android calls to
 * rebuild the object from a Parcel. Either string may be null, since Parcel's writeString and
 * readString carry null through.
 */
package com.calrorex.speech.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Authorization code and its PKCE code verifier, handed to the microphone array service so it can
 * fetch the speech service's access token.
 */
public class AccessToken implements Parcelable {

    private final String code;
    private final String codeVerifier;

    public AccessToken(String code, String codeVerifier) {
        this.code = code;
        this.codeVerifier = codeVerifier;
    }

    /**
     * Read order must match writeToParcel: the code first, then the verifier.
     */
    protected AccessToken(Parcel in) {
        code = in.readString();
        codeVerifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(codeVerifier);
    }

    public String getCode() {
        return code;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this through reflection by its exact name, so it must stay a public static
     * final field called CREATOR.
     */
    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };

    @Override
    public String toString() {
        return "AccessToken{" +
                "code='" + code + '\'' +
                ", codeVerifier='" + codeVerifier + '\'' +
                '}';
    }
}

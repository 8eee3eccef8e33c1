/*
 * Immutable value for one face, flattened into a Parcel and rebuilt through CREATOR so it can
 * cross process boundaries in a Bundle. The Parcel constructor and writeToParcel must handle the
 * four fields in the same order and with the same types, or values land in the wrong fields.
 */
package com.velrerix.sauron.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face as the face service and the face provider report it, carried in Bundles as a
 * Parcelable list under ParamKeys.COMMON_LIST ("list"). The fields are the ones ParamKeys names:
 * the face's id, the registered name, the user id it belongs to, and the gender.
 */
public class FaceInfo implements Parcelable {

    /**
     * All fields are final and set once, so an instance never changes after construction or
     * unparcelling.
     */
    private final String id;
    private final String name;
    private final String userId;
    private final int gender;

    public FaceInfo(String id, String name, String userId, int gender) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.gender = gender;
    }

    /**
     * Read order must match writeToParcel: id, name, userId, gender.
     */
    protected FaceInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        userId = in.readString();
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeInt(gender);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcel finds this field by reflection under the exact public static name CREATOR, so
     * renaming it breaks unparcelling.
     */
    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            // The slots of the new array start as null.
            return new FaceInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FaceInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", gender=" + gender +
                '}';
    }
}

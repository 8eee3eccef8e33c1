// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.component;

import android.os.Parcel;
import android.os.Parcelable;

/** A component (skill or service) of the robot, by name. */
public class ComponentBaseInfo implements Parcelable {

    private final String name;

    public ComponentBaseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<ComponentBaseInfo> CREATOR = new Creator<ComponentBaseInfo>() {
        @Override
        public ComponentBaseInfo createFromParcel(Parcel source) {
            return new ComponentBaseInfo(source.readString());
        }

        @Override
        public ComponentBaseInfo[] newArray(int size) {
            return new ComponentBaseInfo[size];
        }
    };
}

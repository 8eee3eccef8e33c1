// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.skill;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.calrorex.master.component.ComponentBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What stands against a skill that could not start (the param of a 403/100 failure): the running
 * skills, and the service and skill states (component, state name such as "lowPower").
 */
public class SkillOpponent implements Parcelable {

    private final List<ComponentBaseInfo> skillList;
    private final List<Pair<ComponentBaseInfo, String>> serviceStateList;
    private final List<Pair<ComponentBaseInfo, String>> skillStateList;

    public SkillOpponent(List<ComponentBaseInfo> skillList,
                         List<Pair<ComponentBaseInfo, String>> serviceStateList,
                         List<Pair<ComponentBaseInfo, String>> skillStateList) {
        this.skillList = skillList;
        this.serviceStateList = serviceStateList;
        this.skillStateList = skillStateList;
    }

    public List<ComponentBaseInfo> getSkillList() {
        return skillList;
    }

    public List<Pair<ComponentBaseInfo, String>> getServiceStateList() {
        return serviceStateList;
    }

    public List<Pair<ComponentBaseInfo, String>> getSkillStateList() {
        return skillStateList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(skillList);
        writePairs(dest, serviceStateList, flags);
        writePairs(dest, skillStateList, flags);
    }

    private static void writePairs(Parcel dest, List<Pair<ComponentBaseInfo, String>> pairs, int flags) {
        dest.writeInt(pairs.size());
        for (Pair<ComponentBaseInfo, String> pair : pairs) {
            pair.first.writeToParcel(dest, flags);
            dest.writeString(pair.second);
        }
    }

    private static List<Pair<ComponentBaseInfo, String>> readPairs(Parcel source) {
        int size = source.readInt();
        List<Pair<ComponentBaseInfo, String>> pairs = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ComponentBaseInfo component = ComponentBaseInfo.CREATOR.createFromParcel(source);
            pairs.add(new Pair<>(component, source.readString()));
        }
        return pairs;
    }

    public static final Creator<SkillOpponent> CREATOR = new Creator<SkillOpponent>() {
        @Override
        public SkillOpponent createFromParcel(Parcel source) {
            List<ComponentBaseInfo> skills = source.createTypedArrayList(ComponentBaseInfo.CREATOR);
            List<Pair<ComponentBaseInfo, String>> services = readPairs(source);
            return new SkillOpponent(skills, services, readPairs(source));
        }

        @Override
        public SkillOpponent[] newArray(int size) {
            return new SkillOpponent[size];
        }
    };
}

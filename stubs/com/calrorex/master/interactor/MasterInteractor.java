// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.interactor;

import com.calrorex.master.skill.SkillsProxy;

/** A named client of the robot's skill manager. */
public class MasterInteractor {

    protected MasterInteractor() {
    }

    public SkillsProxy createSkillsProxy() {
        return new SkillsProxy() {
        };
    }
}

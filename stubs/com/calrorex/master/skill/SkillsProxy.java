// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.skill;

import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.standin.Robot;
import com.calrorex.transport.message.Bus;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.ResponseCallback;

/** Calls to the robot's skill routes (paths with no service name). Asynchronous, like ServiceProxy's. */
public class SkillsProxy {

    private volatile CallConfiguration configuration;

    protected SkillsProxy() {
    }

    public void setConfiguration(CallConfiguration configuration) {
        this.configuration = configuration;
    }

    public Cancelable call(String path, ResponseCallback callback) {
        return call(path, null, callback);
    }

    public Cancelable call(String path, Param param, ResponseCallback callback) {
        CallConfiguration config = configuration;
        return Bus.callAsync(Robot.SKILLS, path, param, config == null ? 0 : config.getTimeout(), callback);
    }
}

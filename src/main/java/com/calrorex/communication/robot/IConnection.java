/*
 * One operation: push a protobuf parameter over a channel and report the result through a
 * callback.
 */
package com.calrorex.communication.robot;

import com.calrorex.communication.robot.callback.ResultCallback;
import com.calrorex.master.param.ProtoParam;

public interface IConnection {
    void push(ProtoParam msg, ResultCallback callback);
}

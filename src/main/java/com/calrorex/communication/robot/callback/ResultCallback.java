/*
 * Reports an operation's outcome: either success, or failure with a numeric code and a
 * description.
 */
package com.calrorex.communication.robot.callback;

public interface ResultCallback {

    void onSuccess();

    void onFail(int code, String desc);
}

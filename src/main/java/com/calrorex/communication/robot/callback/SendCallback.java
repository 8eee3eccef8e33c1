/*
 * Reports whether a send completed; a failure carries a NetException holding its code, message and
 * detail.
 */
package com.calrorex.communication.robot.callback;

import android.support.annotation.NonNull;

import com.calrorex.communication.robot.exception.NetException;

public interface SendCallback {
    void onSuccess();

    /**
     * 发送失败的回调
     *
     * @param netException 失败的消息和错误码
     */
    void onFail(@NonNull NetException netException);
}

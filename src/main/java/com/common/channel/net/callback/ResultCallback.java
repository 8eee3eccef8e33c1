/*
 * Reports an outcome: success, or failure with an integer code and a message.
 */
package com.common.channel.net.callback;

/**
 * ResultCallback
 */
public interface ResultCallback {

    void onSuccess();

    void onFail(int code, String msg);
}

package com.common.channel.net.callback;

import android.support.annotation.NonNull;

import com.common.channel.net.exception.NetException;

/**
 * 网络连接回调
 **/
public interface ConnectionCallback {

    /**
     * 网络连接成功
     */
    void onSuccess();

    /**
     * 网络连接失败
     *
     * @param exception
     */
    void onFail(@NonNull NetException exception);
}

/*
 * Reports how a send ended; on failure it passes a NetException marked non-null.
 */
package com.common.channel.net.callback;

import android.support.annotation.NonNull;

import com.common.channel.net.exception.NetException;

/**
 * NET传输回调
 */
public interface SendCallback {

    void onSuccess();

    void onFail(@NonNull NetException e);
}

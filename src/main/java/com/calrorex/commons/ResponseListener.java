package com.calrorex.commons;

import android.support.annotation.NonNull;

/**
 * 消息回文处理
 */
public interface ResponseListener<T> {

    /**
     * 请求发送成功时的回调
     */
    void onResponseSuccess(T data);

    /**
     * 发送请求失败的回调
     *
     * @param errCode 错误码
     * @param reason  失败原因
     */
    void onFailure(int errCode, @NonNull String reason);

}

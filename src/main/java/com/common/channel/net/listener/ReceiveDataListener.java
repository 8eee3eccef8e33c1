package com.common.channel.net.listener;

/**
 ***********************************************
 * <p/>
 * 接收数据通道监听
 **********************************************
 */

public interface ReceiveDataListener {

    /**
     * 收到数据
     *
     * @param rawData
     */
    void onDataAvailable(byte[] rawData);

    /**
     * 停止接收数据
     */
    void onStopReceiveData();

    /**
     * 接收数据时遇到了错误
     *
     * @param e
     */
    void onReceiveDataException(Exception e);

}

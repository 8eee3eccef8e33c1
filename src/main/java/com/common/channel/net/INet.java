package com.common.channel.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.common.channel.net.callback.ConnectionCallback;
import com.common.channel.net.callback.SendCallback;
import com.common.channel.net.listener.ConnectionStateListener;
import com.common.channel.net.listener.ReceiveDataListener;

/**
 ***********************************************
 * <p/>
 * 本地网络通信抽象接口
 **********************************************
 */

public interface INet<C extends Config, P extends Parameter> {

    /**
     * Connect with the given parameter
     *
     * @param parameter
     * @param callback
     */
    void connect(@NonNull P parameter, @Nullable ConnectionCallback callback);

    /**
     * return connect parameter used by connect method
     *
     * @return
     */
    P getParameter();

    /**
     * send data
     *
     * @param data
     * @param callback
     */
    void send(@Nullable byte[] data, @Nullable SendCallback callback);

    /**
     * receive data from
     *
     * @param l
     */
    void setReceiveListener(@Nullable ReceiveDataListener l);

    /**
     * Counterpart of setReceiveListener. Pass the same listener instance that was set.
     */
    void removeReceiveListener(@Nullable ReceiveDataListener l);

    /**
     * register net state
     *
     * @param l
     */
    void registerConnectionStateListener(@Nullable ConnectionStateListener l);

    /**
     * Counterpart of registerConnectionStateListener, despite the differing name.
     */
    void unregisterNetStateListener(@Nullable ConnectionStateListener l);

    ConnectionState getConnectionState();

    /**
     * 网络连接状态
     */
    boolean isAvailable();

    /**
     * 断开
     */
    void disconnect(@Nullable ConnectionCallback callback);

    /**
     * release
     */
    void release();

    /**
     * Takes the config object that getConfig later returns. C and P tie each implementation to its
     * own config and parameter types.
     */
    void init(@NonNull C connectionAssist);

    C getConfig();

    /**
     * Values returned by getConnectionState and passed to ConnectionStateListener. A new value
     * affects every switch over this enum.
     */
    enum ConnectionState {

        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED,

    }
}

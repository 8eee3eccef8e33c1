/*
 * Receives the new INet.ConnectionState (disconnected, connecting or connected) each time a
 * connection's state changes.
 */
package com.common.channel.net.listener;

import com.common.channel.net.INet;

/**
 ***********************************************
 * <p/>
 * 网络连接状态
 **********************************************
 */

public interface ConnectionStateListener {

    void onStateChanged(INet.ConnectionState state);
}

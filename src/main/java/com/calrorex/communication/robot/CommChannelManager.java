/*
 * Static entry point for the communication layer. init must run before any other method, because
 * the getters and start methods read the fields it sets: the communication service proxy, the
 * global master context and the application context. The two hubs are lazily built singletons
 * created from those stored values on first access. The start methods launch two services of
 * another package by explicit component.
 */
package com.calrorex.communication.robot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calrorex.master.Master;
import com.calrorex.master.context.MasterContext;
import com.calrorex.master.service.ServiceProxy;

public class CommChannelManager {

    private static final String TAG = CommChannelManager.class.getSimpleName();

    private static ServiceProxy mNetworkService;

    private static MasterContext mMasterContext;

    private static Context mContext;

    public static void init(Context context) {
        Master.initialize(context);
        mNetworkService = Master.get().getGlobalContext().createSystemServiceProxy("communication");
        mMasterContext = Master.get().getGlobalContext();
        mContext = context.getApplicationContext();
    }

    private CommChannelManager() {
    }

    private static class ImHolder {
        /**
         * Holder class: the hub is created on the first getImChannel call and captures whatever
         * context init stored then; a later init does not replace it.
         */
        private static ImChannelHub IM_HUB_INSTANCE = new ImChannelHub(mMasterContext);
    }

    private static class SocketHolder {
        private static SocketChannelHub SOCKET_HUB_INSTANCE = new SocketChannelHub(mNetworkService);
    }

    public static ImChannelHub getImChannel() {
        return ImHolder.IM_HUB_INSTANCE;
    }

    public static SocketChannelHub getSocketChannel() {
        return SocketHolder.SOCKET_HUB_INSTANCE;
    }

    public static void startCommService() {
        startSocketService();
        startImService();
    }

    public static void startSocketService() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.calrorex.service.communicate", "com.calrorex.commservice.socket.SocketService");
        intent.setComponent(cn);
        // The application context is used, so starting the service does not depend on the lifetime
        // of the Context passed to init.
        mContext.startService(intent);
    }

    public static void startImService() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.calrorex.service.communicate", "com.calrorex.commservice.im.ImService");
        intent.setComponent(cn);
        mContext.startService(intent);
    }
}

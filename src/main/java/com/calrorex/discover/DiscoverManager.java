/*
 * Starts the discovery service in another package through an explicit component intent. It can
 * also pass a protobuf message, packed into Any and sent as bytes. init must run first, because
 * both start methods use the static context it stores.
 */
package com.calrorex.discover;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.protobuf.Any;
import com.google.protobuf.Message;

/*
* DiscoverService 广播发现管理类，提供启动Service的方法
* */
public class DiscoverManager {

    private static Context mContext;

    public static void init(Context context){
        // Keeps the application context so the static field does not hold on to the caller's
        // Activity or Service.
        DiscoverManager.mContext = context.getApplicationContext();
    }

    private DiscoverManager(){}

    /**
     * 启动广播发现Service
     * @param robotInfoMsg 继承于Message的泛型
     */
    public static <T extends Message> void startDiscoverService(T robotInfoMsg){
        // Any records the message's type URL, so the service can unpack it without knowing the
        // concrete type in advance.
        Any any = Any.pack(robotInfoMsg);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.calrorex.service.communicate","com.calrorex.discover.service.DiscoverService");
        intent.setComponent(componentName);
        byte[] robotInfoArray = any.toByteArray();
        intent.putExtra("RobotInfo",robotInfoArray);
        mContext.startService(intent);
    }

    /**
     * Starts the same service without a RobotInfo extra.
     */
    public static void startDiscoverService(){
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.calrorex.service.communicate","com.calrorex.discover.service.DiscoverService");
        intent.setComponent(componentName);
        mContext.startService(intent);
    }
}

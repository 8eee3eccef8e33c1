/*
 * Lists the socket connections the communication service currently reports, turning each reported
 * address and port into a SocketConnection that can push messages to that endpoint.
 */
package com.calrorex.communication.robot;

import android.util.Log;

import com.calrorex.lib.robot.proto.ProtoClass;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Response;

import java.util.ArrayList;

public class SocketChannelHub {

    private static final String TAG = "SocketChannelHub";

    /**
     * Static and set by the constructor, so getSocketConnections works only after an instance has
     * been built, as CommChannelManager does on the first getSocketChannel.
     */
    private static ServiceProxy mNetworkService;

    public SocketChannelHub(ServiceProxy service) {
        mNetworkService = service;
    }

    public static ArrayList<SocketConnection> getSocketConnections() {
        ArrayList<SocketConnection> socketConnectionArrayList = new ArrayList<SocketConnection>();

        try {
            // Blocking call; a failed call and an unparsable reply both return null, while a reply
            // with no connections returns an empty list.
            Response response = mNetworkService.call("/calrorex/socket/connections/get");
            try {
                ProtoClass.ProtoSocketConnections lanConnections = ProtoParam.from(response.getParam(),
                        ProtoClass.ProtoSocketConnections.class).getProtoMessage();
                for (ProtoClass.ProtoSocketConnection connection : lanConnections.getConnectionList()) {
                    // Each new SocketConnection creates its own service proxy.
                    SocketConnection socketConnection = new SocketConnection(connection.getAddress(), connection.getPort());
                    socketConnectionArrayList.add(socketConnection);
                }
                return socketConnectionArrayList;
            } catch (ProtoParam.InvalidProtoParamException e) {
                Log.e(TAG, "Invalid Proto Param", e);
                return null;
            }

        } catch (CallException e) {
            Log.e(TAG, "getSocketConnections fail!", e);
            return null;
        }

    }
}

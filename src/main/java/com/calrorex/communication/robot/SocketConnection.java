/*
 * Pushes a protobuf message to one remote socket endpoint through the communication service. The
 * message is packed into an Any together with the endpoint address and port and sent
 * asynchronously. The reply is reported to a ResultCallback, with the call's code and message on
 * failure.
 */
package com.calrorex.communication.robot;

import android.util.Log;

import com.google.protobuf.Any;
import com.calrorex.communication.robot.callback.ResultCallback;
import com.calrorex.lib.robot.proto.ProtoClass;
import com.calrorex.master.Master;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

public class SocketConnection implements IConnection {

    private static final String TAG = "SocketConnection";

    private String mAddress;
    private int mPort;

    /**
     * Static, so every constructor call replaces the proxy used by all instances.
     */
    private static ServiceProxy mNetworkService;

    public SocketConnection(String hostName, int port) {
        mNetworkService = Master.get().getGlobalContext().createSystemServiceProxy("communication");
        mAddress = hostName;
        mPort = port;
    }

    /**
     * Only replaces the shared proxy; address and port keep their defaults, null and 0.
     */
    public SocketConnection(ServiceProxy service) {
        mNetworkService = service;
    }

    @Override
    public void push(ProtoParam msg, final ResultCallback callback) {
        // The caller's message is wrapped as it is, and Any keeps its type URL so the receiver can
        // unpack it.
        Any any = Any.pack(msg.getProtoMessage());

        ProtoClass.ProtoSocketPushMsgParam param = ProtoClass.ProtoSocketPushMsgParam.newBuilder()
                .setConnection(ProtoClass.ProtoSocketConnection.newBuilder()
                        .setAddress(mAddress).setPort(mPort).build())
                .setParam(any).build();

        // Returns at once; the callback runs when the service replies.
        mNetworkService.call("/calrorex/socket/msg/push", ProtoParam.create(param),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        Log.d(TAG, "push success");
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        Log.i(TAG, "push fail!", e);
                        callback.onFail(e.getCode(), e.getMessage());
                    }
                });
    }

}

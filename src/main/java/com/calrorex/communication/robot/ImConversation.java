/*
 * Sends IM messages to one peer through the communication service. The public entry points build a
 * message addressed to the peer and pass it to sendMessage. sendMessage accepts only ProtoParam
 * data, wraps the payload in an Any inside an IM envelope tagged with the message type, and makes
 * an asynchronous send call whose result goes to the caller's callback. push adapts the
 * SendCallback outcome to the ResultCallback used by other connections.
 */
package com.calrorex.communication.robot;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.protobuf.Any;
import com.calrorex.communication.robot.callback.ResultCallback;
import com.calrorex.communication.robot.callback.SendCallback;
import com.calrorex.communication.robot.exception.NetException;
import com.calrorex.communication.robot.message.ImFileMessage;
import com.calrorex.communication.robot.message.ImMessage;
import com.calrorex.communication.robot.message.ImMessageType;
import com.calrorex.lib.robot.proto.ProtoClass;
import com.calrorex.master.Master;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

public class ImConversation implements IConnection {
    private static final String TAG = "ImConversation";

    private String mPeer;

    /**
     * Static, so every construction replaces the proxy shared by all conversations.
     */
    private static ServiceProxy mNetworkService;

    public ImConversation(String peer) {
        mPeer = peer;
        mNetworkService = Master.get().getGlobalContext().createSystemServiceProxy("communication");
    }

    /**
     * Package-private, so outside this package messages go out only through sendFile and push.
     */
    void sendMessage(final ImMessage message, final SendCallback callback) {
        // Data of any other type fails at once through the callback with an invalid-parameter
        // code, and no service call is made.
        if ("ProtoParam".equals(message.getData().getType())){
            ProtoParam param = (ProtoParam)message.getData();
            Any data = Any.pack(param.getProtoMessage());
            ProtoClass.ProtoImMessage.Builder protoImMessageBuilder = ProtoClass.ProtoImMessage.newBuilder()
                    .setTo(message.getTo())
                    .setData(data);
            switch(message.getType()){
                case Text:
                    protoImMessageBuilder.setType(ProtoClass.ProtoImMessage.ImMessageType.TEXT);
                    break;
                case Image:
                    protoImMessageBuilder.setType(ProtoClass.ProtoImMessage.ImMessageType.IMAGE);
                    break;
                case File:
                    protoImMessageBuilder.setType(ProtoClass.ProtoImMessage.ImMessageType.FILE);
                    break;
                case Push:
                    protoImMessageBuilder.setType(ProtoClass.ProtoImMessage.ImMessageType.PUSH);
                    break;
            }
            ProtoParam imMessageParam = ProtoParam.create(protoImMessageBuilder.build());
            // Asynchronous: the callback runs later, when the proxy replies, with success carrying
            // no payload and failure carrying the call's error code.
            mNetworkService.call("/calrorex/im/message/send", imMessageParam,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(Request request, Response response) {
                            Log.i(TAG, "push success");
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(Request request, CallException e) {
                            Log.i(TAG, "push fail!", e);
                            // The failure text is the same for every message type; only the code
                            // comes from the call.
                            callback.onFail(new NetException(e.getCode(), "Send file fail!"));
                        }
                    });
        }
        else {
            callback.onFail(new NetException(NetException.GlobalCode.ERROR_INVALID_PARAM, "Invalid IM Message data"));
        }
    }

    public void sendFile(String path, String fileName, final SendCallback callback) {
        ImFileMessage imFileMessage = new ImFileMessage();
        // Only the path and file name are sent, packed as a file-message parameter that becomes
        // the IM data.
        ProtoClass.ProtoImFileMessageParam param = ProtoClass.ProtoImFileMessageParam.newBuilder()
                .setFileName(fileName).setPath(path).build();
        imFileMessage.setData(ProtoParam.create(param));
        imFileMessage.setTo(mPeer);
        sendMessage(imFileMessage, callback);
    }

    @Override
    public void push(ProtoParam msg, final ResultCallback callback) {
        // The caller's message becomes the payload and is sent with the Push type.
        ImMessage im = new ImMessage();
        im.setData(msg);
        im.setType(ImMessageType.Push);
        im.setTo(mPeer);
        sendMessage(im, new SendCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Push message success.");
                callback.onSuccess();
            }

            @Override
            public void onFail(@NonNull NetException exception) {
                Log.e(TAG, "Push message fail!", exception);
                // Failure is translated into the code-and-message form that ResultCallback
                // expects.
                callback.onFail(exception.getCode(), exception.getMessage());
            }
        });
    }

}

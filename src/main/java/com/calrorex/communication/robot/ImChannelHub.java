/*
 * Fans incoming instant messages out to registered listeners. Every add subscribes one shared
 * event receiver to the receive-message event on the master context, and removing the last
 * listener unsubscribes it. The receiver parses each event as an IM message, converts text and
 * file payloads into message objects, and hands each listener a one-element list.
 */
package com.calrorex.communication.robot;

import android.util.Log;

import com.calrorex.communication.robot.listenner.ImMessageListenner;
import com.calrorex.communication.robot.message.ImFileMessage;
import com.calrorex.communication.robot.message.ImMessage;
import com.calrorex.communication.robot.message.ImTextMessage;
import com.calrorex.lib.robot.proto.ProtoClass;
import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.transport.message.Event;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImChannelHub {

    private static final String TAG = "ImChannelHub";

    private MasterContext mMasterContext;

    public ImChannelHub(MasterContext masterContext) {
        mMasterContext = masterContext;
    }

    // Copy on write: a listener added or removed while a message is delivered breaks no delivery.
    private CopyOnWriteArrayList<ImMessageListenner> listenners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized with remove, so the list change and the subscription change happen together
     * with respect to a concurrent add or remove.
     */
    public synchronized void addImMessageListenner(ImMessageListenner listenner) {
        listenners.add(listenner);
        mMasterContext.subscribe(mImMessageReceiver, "COMM.ACTION.RECEIVE.MSG");
    }

    public synchronized void removeImMessageListenner(ImMessageListenner listenner) {
        listenners.remove(listenner);
        // Unsubscribing only when the list is empty keeps events flowing while any listener
        // remains; a listener added twice must be removed twice.
        if (listenners.isEmpty()) {
            mMasterContext.unsubscribe(mImMessageReceiver);
        }
    }

    private EventReceiver mImMessageReceiver = new EventReceiver() {
        @Override
        public void onReceive(MasterContext masterContext, Event event) {
            Log.i(TAG, "Receive a event:" + event);

            try {
                ProtoClass.ProtoImMessage pMsg = ProtoParam.from(event.getParam(), ProtoClass.ProtoImMessage.class)
                        .getProtoMessage();
                // Only TEXT and FILE are delivered; other types, such as image or push, are logged
                // and dropped.
                switch (pMsg.getType()) {
                    case TEXT:
                        ProtoClass.ProtoText text = pMsg.getData().unpack(ProtoClass.ProtoText.class);
                        ImTextMessage msg = new ImTextMessage();
                        msg.setText(text.getText());
                        msg.setFrom(pMsg.getFrom());
                        for (ImMessageListenner l : listenners) {
                            // Each listener gets its own list holding the same message object, so
                            // a listener changing its list does not affect the others, though all
                            // of them share the message.
                            ArrayList<ImMessage> messages = new ArrayList<>();
                            messages.add(msg);
                            l.onNewMessages(messages);
                        }
                        break;
                    case FILE:
                        ProtoClass.ProtoImFileMessageParam param =
                                pMsg.getData().unpack(ProtoClass.ProtoImFileMessageParam.class);
                        ImFileMessage fileMsg = new ImFileMessage();
                        fileMsg.setFileName(param.getFileName());
                        fileMsg.setPath(param.getPath());
                        fileMsg.setFrom(pMsg.getFrom());
                        for (ImMessageListenner l : listenners) {
                            ArrayList<ImMessage> messages = new ArrayList<>();
                            messages.add(fileMsg);
                            l.onNewMessages(messages);
                        }
                        break;
                    default:
                        Log.e(TAG, "Unsupport IM message type!");
                }
            } catch (Exception e) {
                Log.e(TAG, "Invalid file receive event!", e);
            }
        }
    };

    /**
     * Returns a new conversation on each call; nothing is cached per peer.
     */
    public ImConversation getConversation(String peer) {
        return new ImConversation(peer);
    }
}

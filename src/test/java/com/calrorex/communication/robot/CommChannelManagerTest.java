/*
 * Exercises CommChannelManager's IM and socket channels against handlers for the "communication"
 * service and against events published on the COMM.ACTION.RECEIVE.MSG topic. serve records every
 * request into received and then responds or fails. The caller-side callbacks write "ok" or "fail
 * code message" into outcomes, and both queues are polled with a five-second timeout so
 * asynchronous delivery is awaited. Incoming IM traffic is made by publishing ProtoImMessage
 * values whose data is packed in an Any, and outgoing requests are unpacked from the recorded
 * Param to check their addressing and payload. setUp clears the registrations and initializes the
 * manager again before each test.
 */
package com.calrorex.communication.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.calrorex.communication.robot.callback.ResultCallback;
import com.calrorex.communication.robot.callback.SendCallback;
import com.calrorex.communication.robot.exception.NetException;
import com.calrorex.communication.robot.listenner.ImMessageListenner;
import com.calrorex.communication.robot.message.ImFileMessage;
import com.calrorex.communication.robot.message.ImMessage;
import com.calrorex.communication.robot.message.ImMessageType;
import com.calrorex.communication.robot.message.ImTextMessage;
import com.calrorex.lib.robot.proto.ProtoClass;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Param;
import com.google.protobuf.Any;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommChannelManagerTest {

    /**
     * The topic the IM hub listens on; publish sends every simulated incoming message here.
     */
    private static final String TOPIC = "COMM.ACTION.RECEIVE.MSG";

    /** Requests the robot got on the "communication" service. */
    private final BlockingQueue<Param> received = new LinkedBlockingQueue<>();
    /** Outcomes the caller got: "ok" or "fail code message". */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
        CommChannelManager.init(RuntimeEnvironment.getApplication());
    }

    /** Serves path, recording each request, and answers with a success or fails with failCode. */
    private void serve(String path, final int failCode, final Param reply) {
        Robot.serve("communication", path, (request, r) -> {
            received.add(request);
            if (failCode == 0) {
                r.respond(reply);
            } else {
                r.fail(failCode, 0, null);
            }
        });
    }

    /**
     * ResultCallback and SendCallback write into the same outcomes queue, so each test reads an
     * outcome right after the call that produced it.
     */
    private final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("ok");
        }

        @Override
        public void onFail(int code, String desc) {
            outcomes.add("fail " + code + " " + desc);
        }
    };

    private final SendCallback sendCallback = new SendCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("ok");
        }

        @Override
        public void onFail(NetException e) {
            // Code and message go into one string so a test can compare both at once, for example
            // "fail 503 Send file fail!".
            outcomes.add("fail " + e.getCode() + " " + e.getMessage());
        }
    };

    /**
     * Takes the oldest recorded request, waiting up to five seconds, and decodes it as message
     * type c.
     */
    private <T extends com.google.protobuf.Message> T nextRequest(Class<T> c) throws Exception {
        Param p = received.poll(5, TimeUnit.SECONDS);
        return ProtoParam.from(p, c).getProtoMessage();
    }

    private String nextOutcome() throws InterruptedException {
        return outcomes.poll(5, TimeUnit.SECONDS);
    }

    private static void publish(ProtoClass.ProtoImMessage.ImMessageType type, String from,
                                com.google.protobuf.Message data) {
        Robot.publish(TOPIC, ProtoParam.create(ProtoClass.ProtoImMessage.newBuilder()
                .setType(type).setFrom(from).setData(Any.pack(data)).build()));
    }

    private static void publishText(String from, String text) {
        publish(ProtoClass.ProtoImMessage.ImMessageType.TEXT, from,
                ProtoClass.ProtoText.newBuilder().setText(text).build());
    }

    /**
     * Returns the text of the next message; a file message throws ClassCastException, and a
     * timeout yields null, which throws on the dereference.
     */
    private static String textOf(BlockingQueue<ImMessage> queue) throws InterruptedException {
        return ((ImTextMessage) queue.poll(5, TimeUnit.SECONDS)).getText();
    }

    @Test
    public void startCommServiceStartsSocketThenImServiceOfTheCommunicationApp() {
        // ShadowApplication records started services in order, so getNextStartedService reads them
        // back one by one.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        CommChannelManager.startCommService();
        // SocketService must start before ImService, both in the same package, and nothing else is
        // started.
        assertEquals(new ComponentName("com.calrorex.service.communicate",
                "com.calrorex.commservice.socket.SocketService"), app.getNextStartedService().getComponent());
        assertEquals(new ComponentName("com.calrorex.service.communicate",
                "com.calrorex.commservice.im.ImService"), app.getNextStartedService().getComponent());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void imListenersGetTextAndFileMessagesUntilRemoved() throws Exception {
        final BlockingQueue<ImMessage> first = new LinkedBlockingQueue<>();
        final BlockingQueue<ImMessage> second = new LinkedBlockingQueue<>();
        // Each delivery hands the listener a collection, which addAll copies into that listener's
        // queue.
        ImMessageListenner l1 = first::addAll;
        ImMessageListenner l2 = second::addAll;
        ImChannelHub hub = CommChannelManager.getImChannel();
        hub.addImMessageListenner(l1);
        hub.addImMessageListenner(l2);

        // A single published text reaches both registered listeners.
        publishText("alice", "hello");
        ImTextMessage text = (ImTextMessage) first.poll(5, TimeUnit.SECONDS);
        assertEquals("hello", text.getText());
        assertEquals("alice", text.getFrom());
        assertEquals(ImMessageType.Text, text.getType());
        assertEquals("hello", textOf(second));

        File file = File.createTempFile("imsg", ".bin");
        // Seven bytes are written because the published param carries only name and path, so the
        // expected size of 7 can only come from the file on disk.
        Files.write(file.toPath(), new byte[7]);
        publish(ProtoClass.ProtoImMessage.ImMessageType.FILE, "bob",
                ProtoClass.ProtoImFileMessageParam.newBuilder()
                        .setFileName("photo.jpg").setPath(file.getPath()).build());
        ImFileMessage fileMsg = (ImFileMessage) first.poll(5, TimeUnit.SECONDS);
        assertEquals("photo.jpg", fileMsg.getFileName());
        assertEquals(file.getPath(), fileMsg.getPath());
        assertEquals(7, fileMsg.getFileSize());
        assertEquals("bob", fileMsg.getFrom());
        assertEquals(ImMessageType.File, fileMsg.getType());
        // Drains second's copy of the file message so its next poll sees the "after" text.
        second.poll(5, TimeUnit.SECONDS);

        // An unsupported type and a payload of the wrong kind are dropped; later messages still arrive.
        publish(ProtoClass.ProtoImMessage.ImMessageType.IMAGE, "carol",
                ProtoClass.ProtoText.newBuilder().setText("img").build());
        Robot.publish(TOPIC, ProtoParam.create(StringValue.of("garbage")));
        hub.removeImMessageListenner(l1);
        publishText("dave", "after");
        assertEquals("after", textOf(second));
        // first stays empty because l1 was removed before "after" was published.
        assertTrue(first.isEmpty());

        // Removing the last listener unsubscribes: an event then reaches no one, while re-adding works.
        hub.removeImMessageListenner(l2);
        // Published while no listener is registered, so it is lost: after l1 is added back, the
        // first message it sees is "found".
        publishText("eve", "lost");
        hub.addImMessageListenner(l1);
        publishText("eve", "found");
        assertEquals("found", textOf(first));
        assertTrue(second.isEmpty());
        // Leaves the hub without listeners.
        hub.removeImMessageListenner(l1);
    }

    @Test
    public void conversationSendsFileAndPushesMessageToPeer() throws Exception {
        serve("/calrorex/im/message/send", 0, null);
        ImConversation conversation = CommChannelManager.getImChannel().getConversation("peer-1");

        // sendFile sends a ProtoImMessage addressed to the conversation id, of type FILE, with
        // name and path packed as a ProtoImFileMessageParam.
        conversation.sendFile("/sdcard/a.txt", "a.txt", sendCallback);
        ProtoClass.ProtoImMessage sent = nextRequest(ProtoClass.ProtoImMessage.class);
        assertEquals("peer-1", sent.getTo());
        assertEquals(ProtoClass.ProtoImMessage.ImMessageType.FILE, sent.getType());
        ProtoClass.ProtoImFileMessageParam file = sent.getData().unpack(ProtoClass.ProtoImFileMessageParam.class);
        assertEquals("a.txt", file.getFileName());
        assertEquals("/sdcard/a.txt", file.getPath());
        assertEquals("ok", nextOutcome());

        // push sends type PUSH and packs the given message as the data unchanged.
        CommChannelManager.getImChannel().getConversation("peer-2")
                .push(ProtoParam.create(StringValue.of("wave")), resultCallback);
        sent = nextRequest(ProtoClass.ProtoImMessage.class);
        assertEquals("peer-2", sent.getTo());
        assertEquals(ProtoClass.ProtoImMessage.ImMessageType.PUSH, sent.getType());
        assertEquals("wave", sent.getData().unpack(StringValue.class).getValue());
        assertEquals("ok", nextOutcome());
    }

    @Test
    public void conversationFailuresReachTheCaller() throws Exception {
        // Every send on this path fails with code 503.
        serve("/calrorex/im/message/send", 503, null);
        ImConversation conversation = CommChannelManager.getImChannel().getConversation("peer");
        conversation.sendFile("/sdcard/b.txt", "b.txt", sendCallback);
        // sendFile and push both report the service's code with the same message text.
        assertEquals("fail 503 Send file fail!", nextOutcome());
        conversation.push(ProtoParam.create(StringValue.of("x")), resultCallback);
        assertEquals("fail 503 Send file fail!", nextOutcome());

        // Data that is not a ProtoParam fails at once with -61 and is not sent.
        ImMessage message = new ImMessage();
        message.setType(ImMessageType.Text);
        message.setData(ParcelableParam.create(new com.calrorex.parcelable.StringValue("x")));
        conversation.sendMessage(message, sendCallback);
        // poll without a timeout proves the failure is already queued when sendMessage returns.
        assertEquals("fail -61 Invalid IM Message data", outcomes.poll());
        // Only the two earlier sends reached the service; the invalid message was never sent.
        assertEquals(2, received.size());
    }

    @Test
    public void fileMessageGetToFileCopiesTheFile() throws Exception {
        File src = File.createTempFile("imsg", ".src");
        Files.write(src.toPath(), "data".getBytes("UTF-8"));
        ImFileMessage message = new ImFileMessage();
        message.setPath(src.getPath());
        // Saved twice: the file stays where the message points.
        for (String suffix : new String[]{".1", ".2"}) {
            File dst = new File(src.getPath() + suffix);
            message.getToFile(dst.getPath(), resultCallback);
            assertEquals("ok", nextOutcome());
            assertEquals("data", new String(Files.readAllBytes(dst.toPath()), "UTF-8"));
            dst.delete();
        }
        // Once the source is deleted, getToFile reports -1 with "getToFile fail".
        assertTrue(src.delete());
        message.getToFile(src.getPath() + ".3", resultCallback);
        assertEquals("fail -1 getToFile fail", nextOutcome());
    }

    @Test
    public void socketConnectionsAreListedAndPushedTo() throws Exception {
        // The reply lists two connections in order, on ports 8001 and 8002.
        serve("/calrorex/socket/connections/get", 0, ProtoParam.create(ProtoClass.ProtoSocketConnections.newBuilder()
                .addConnection(ProtoClass.ProtoSocketConnection.newBuilder().setAddress("10.0.0.2").setPort(8001))
                .addConnection(ProtoClass.ProtoSocketConnection.newBuilder().setAddress("10.0.0.3").setPort(8002))
                .build()));
        serve("/calrorex/socket/msg/push", 0, null);

        List<SocketConnection> connections = CommChannelManager.getSocketChannel().getSocketConnections();
        // Drops the recorded connections/get request so that nextRequest sees only the pushes.
        received.clear();
        assertEquals(2, connections.size());
        String[] addresses = {"10.0.0.2", "10.0.0.3"};
        for (int i = 0; i < 2; i++) {
            connections.get(i).push(ProtoParam.create(StringValue.of("m" + i)), resultCallback);
            // Each push request carries its connection's address and port, plus the payload packed
            // in an Any.
            ProtoClass.ProtoSocketPushMsgParam push = nextRequest(ProtoClass.ProtoSocketPushMsgParam.class);
            assertEquals(addresses[i], push.getConnection().getAddress());
            assertEquals(8001 + i, push.getConnection().getPort());
            assertEquals("m" + i, push.getParam().unpack(StringValue.class).getValue());
            assertEquals("ok", nextOutcome());
        }
    }

    @Test
    public void socketFailuresReachTheCaller() throws Exception {
        // No connections; a reply of another type; an unserved path.
        serve("/calrorex/socket/connections/get", 0,
                ProtoParam.create(ProtoClass.ProtoSocketConnections.getDefaultInstance()));
        SocketChannelHub hub = CommChannelManager.getSocketChannel();
        assertEquals(new ArrayList<SocketConnection>(), hub.getSocketConnections());
        // A reply of the wrong type gives null, and so does a path with no handler after the
        // reset.
        serve("/calrorex/socket/connections/get", 0, ProtoParam.create(StringValue.of("?")));
        assertNull(hub.getSocketConnections());
        Robot.reset();
        assertNull(hub.getSocketConnections());

        serve("/calrorex/socket/msg/push", 500, null);
        // A SocketConnection built directly, not taken from a listing, can still push; only the
        // "fail 500" prefix of the outcome is checked.
        new SocketConnection("10.0.0.9", 9).push(ProtoParam.create(StringValue.of("m")), resultCallback);
        String outcome = nextOutcome();
        assertTrue(outcome, outcome.startsWith("fail 500"));
    }
}

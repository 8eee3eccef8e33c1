/*
 * Tests SysApi against handlers registered on the Robot "sys" service. setUp resets Robot,
 * initializes the SDK and serves each path from the volatile fields sid, firmware and started, so
 * synchronous and listener-based calls read and write one shared state. Listener results and
 * markers from handlers and receivers go into the results queue, and next takes them in arrival
 * order. Some tests override system properties to show cached values are returned without asking
 * the service, or re-serve a path or reset Robot to produce failures.
 */
package com.calrorex.sys;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.sys.receiver.SysErrorReceiver;
import com.calrorex.transport.message.Param;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SysApiTest {

    /** The robot's "sys" service state. */
    private volatile String sid = "SN-1";
    private volatile String firmware = "1.0.0";
    private volatile boolean started;
    /**
     * Holds listener data ("ok" when the data is null), "fail <code>" on failure, and the
     * "shutdown" and "error" markers.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private static Param str(String value) {
        return ProtoParam.create(StringValue.newBuilder().setValue(value).build());
    }

    /**
     * Returns null when the param is not a StringValue; handlers use it to read the request.
     */
    private static String str(Param param) {
        try {
            return ProtoParam.from(param, StringValue.class).getProtoMessage().getValue();
        } catch (ProtoParam.InvalidProtoParamException e) {
            return null;
        }
    }

    /**
     * The caller picks T; where it cannot be inferred, a type witness such as
     * this.<String>listener() is given.
     */
    private <T> ResponseListener<T> listener() {
        return new ResponseListener<T>() {
            @Override
            public void onResponseSuccess(T data) {
                results.add(data == null ? "ok" : data);
            }

            @Override
            public void onFailure(int errCode, String reason) {
                results.add("fail " + errCode);
            }
        };
    }

    private Object next() throws InterruptedException {
        // Gives null after five seconds, so the following assertion then fails on the missing
        // result.
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        // Answers with the current sid each time, so earlier writes are visible.
        Robot.serve("sys", "/readRobotSid", (request, reply) -> reply.respond(str(sid)));
        Robot.serve("sys", "/writeRobotSid", (request, reply) -> {
            sid = str(request);
            reply.respond(null);
        });
        Robot.serve("sys", "/readCtrlVersion", (request, reply) -> {
            try {
                // No selector (the async form) or 0: the control board; 1: its app.
                boolean app = !request.isEmpty()
                        && ProtoParam.from(request, Int32Value.class).getProtoMessage().getValue() == 1;
                reply.respond(str(app ? "app-3.4" : "ctrl-2.1"));
            } catch (ProtoParam.InvalidProtoParamException e) {
                // A request that is not an Int32Value is refused with code 400.
                reply.fail(400, 0, null);
            }
        });
        Robot.serve("sys", "/readFirmwareVersion", (request, reply) -> reply.respond(str(firmware)));
        Robot.serve("sys", "/setFirmwareVersion", (request, reply) -> {
            // A refusal is a reply with a payload.
            if (str(request).isEmpty()) {
                reply.respond(str("version missing"));
            } else {
                firmware = str(request);
                reply.respond(null);
            }
        });
        Robot.serve("sys", "/startup", (request, reply) -> {
            started = true;
            reply.respond(null);
        });
        Robot.serve("sys", "/shutdown", (request, reply) -> {
            started = false;
            results.add("shutdown");
            reply.respond(null);
        });
        // Wraps the started flag in a BoolValue reply.
        Robot.serve("sys", "/isStarted", (request, reply) ->
                reply.respond(ProtoParam.create(BoolValue.newBuilder().setValue(started).build())));
    }

    @Test
    public void readsAndWritesTheRobotSerial() throws Exception {
        SysApi.get().readRobotSid(this.<String>listener());
        assertEquals("SN-1", next());
        SysApi.get().writeRobotSid("SN-2", listener());
        assertEquals("ok", next());
        // A synchronous read after a listener-based write returns the new serial, as both go
        // through the same handler state.
        assertEquals("SN-2", SysApi.get().readRobotSid());
        assertTrue(SysApi.get().writeRobotSid("SN-3"));
        assertEquals("SN-3", SysApi.get().readRobotSid());
    }

    @Test
    public void theCachedSerialWinsAndAFailedReadIsReported() throws Exception {
        ShadowSystemProperties.override("robot.mini.sid", "SN-CACHED");
        // With the property set, the synchronous read returns the cached serial.
        assertEquals("SN-CACHED", SysApi.get().readRobotSid());
        // Serving the path again makes later calls reach this handler.
        Robot.serve("sys", "/readRobotSid", (request, reply) -> reply.fail(503, 0, null));
        SysApi.get().readRobotSid(this.<String>listener());
        // The listener form still asks the service despite the cached serial, so the 503 reaches
        // the caller.
        assertEquals("fail 503", next());
        Robot.serve("sys", "/readRobotSid", (request, reply) -> reply.respond(null));
        SysApi.get().readRobotSid(this.<String>listener());
        // A reply without a payload is reported as failure 500.
        assertEquals("fail 500", next());
    }

    @Test
    public void readsTheControlBoardAppAndFirmwareVersions() throws Exception {
        SysApi.get().readCtrlVersion(this.<String>listener());
        assertEquals("ctrl-2.1", next());
        assertEquals("ctrl-2.1", SysApi.get().readCtrlVersion());
        // readAppVersion sends the selector 1, which the handler answers with the app version.
        assertEquals("app-3.4", SysApi.get().readAppVersion());
        SysApi.get().readFirmwareVersion(this.<String>listener());
        assertEquals("1.0.0", next());
        assertEquals("1.0.0", SysApi.get().readFirmwareVersion());

        // Cached versions are taken without asking; a failed call gives "".
        ShadowSystemProperties.override("subsystem.mini.version", "app-cached");
        ShadowSystemProperties.override("firmware.mini.version", "fw-cached");
        assertEquals("app-cached", SysApi.get().readAppVersion());
        assertEquals("fw-cached", SysApi.get().readFirmwareVersion());
        // After the reset no handler serves the path, so the call fails and yields "".
        Robot.reset();
        assertEquals("", SysApi.get().readCtrlVersion());
    }

    @Test
    public void setsTheFirmwareVersion() throws Exception {
        SysApi.get().setFirmwareVersion("2.0.0", listener());
        // A reply without a payload is an acceptance, delivered to the listener as true.
        assertEquals(true, next());
        assertTrue(SysApi.get().setFirmwareVersion("2.0.1"));
        assertEquals("2.0.1", SysApi.get().readFirmwareVersion());
        SysApi.get().setFirmwareVersion("", listener());
        // The refusal reply carries a payload, which the listener receives as false.
        assertEquals(false, next());
        assertFalse(SysApi.get().setFirmwareVersion(""));
        // Neither refused call changed the stored version.
        assertEquals("2.0.1", firmware);
    }

    @Test
    public void startsUpAndShutsDownTheControlBoard() throws Exception {
        assertFalse(SysApi.get().isStarted());
        SysApi.get().startup(listener());
        assertEquals("ok", next());
        assertTrue(SysApi.get().isStarted());
        // Shutdown has no listener; the handler's "shutdown" marker lets the test wait for it
        // before checking isStarted.
        SysApi.get().shutdown();
        assertEquals("shutdown", next());
        assertFalse(SysApi.get().isStarted());
        // The MCU power property, when set, answers without the service.
        ShadowSystemProperties.override("mcu.mini.power", "1");
        // "1" makes isStarted true although the handler's flag is false.
        assertTrue(SysApi.get().isStarted());
    }

    @Test
    public void subsystemErrorsReachTheSubscribedReceiverOnly() throws Exception {
        SysErrorReceiver receiver = new SysErrorReceiver() {
            @Override
            protected void onSysError() {
                results.add("error");
            }
        };
        // Subscribing null must not throw or disturb the later subscription.
        SysApi.get().subscribeSubsystemErrorEvent(null);
        SysApi.get().subscribeSubsystemErrorEvent(receiver);
        Robot.publish("/sysError", null);
        assertEquals("error", next());
        SysApi.get().unsubscribeSubsystemErrorEvent(receiver);
        Robot.publish("/sysError", null);
        // No event arrives within 300 ms once the receiver is unsubscribed.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
    }
}

/*
 * Tests the upgrade API by having the Robot decode each request into the protobuf type it expects,
 * record its short text form, and answer with a given message or an empty reply. The results of
 * listener calls land in one queue and the recorded requests in another, so a test can check both
 * what was sent and what the caller got back. Each call comes in two forms: one that reports
 * through a ResponseListener and one that returns its result directly, and the tests show where
 * their answers differ. setUp resets the Robot, initialises the SDK and only then fetches the
 * UpgradeApi.
 */
package com.calrorex.upgrade;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.motion.protos.Sys;
import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UpgradeApiTest {

    /**
     * Listener outcomes, in arrival order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Text form of each decoded request, in arrival order.
     */
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    private UpgradeApi api;

    /**
     * A null success payload is stored as "ok" because LinkedBlockingQueue rejects null elements;
     * a failure keeps only its code, as in "fail 404".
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

    /**
     * Returns null after 5 seconds instead of failing, so a missing result shows up as a failed
     * equality check.
     */
    private Object next() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }

    private String sent() throws InterruptedException {
        return sent.poll(5, TimeUnit.SECONDS);
    }

    /** The robot reads a T from path's request and answers with answer (null: an empty reply). */
    private void serve(String path, final Class<? extends Message> type, final Message answer) {
        Robot.serve("upgrade", path, (request, reply) -> {
            try {
                // shortDebugString leaves out fields that hold their default value, so a request
                // with mode 0 prints as just "file_size: 100".
                sent.add(TextFormat.shortDebugString(ProtoParam.from(request, type).getProtoMessage()));
                reply.respond(answer == null ? null : ProtoParam.create(answer));
            } catch (ProtoParam.InvalidProtoParamException e) {
                // A request that cannot be decoded as the expected type is answered with a 400
                // failure.
                reply.fail(400, 0, null);
            }
        });
    }

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        api = UpgradeApi.get();
    }

    @Test
    public void upgradesTheControlBoard() throws Exception {
        // The end call sends its checksum bytes wrapped in a BytesValue.
        serve("/beginCtrlUpgrade", Sys.BeginCtrlUpgradeReq.class, null);
        serve("/writeCtrlUpgradeData", Sys.UpgradePage.class, null);
        serve("/endCtrlUpgrade", BytesValue.class, null);
        // beginCtrlUpgrade(1, 4) must send mode 1 and file size 4, and an empty reply counts as
        // success.
        api.beginCtrlUpgrade(1, 4, listener());
        assertEquals("mode: 1 file_size: 4", sent());
        assertEquals("ok", next());
        api.writeCtrlUpgradeData(1, "AB".getBytes(), listener());
        assertEquals("page_num: 1 page_data: \"AB\"", sent());
        assertEquals("ok", next());
        // The direct form returns true on an empty reply and puts nothing in results.
        assertTrue(api.writeCtrlUpgradeData(2, "CD".getBytes()));
        assertEquals("page_num: 2 page_data: \"CD\"", sent());
        api.endCtrlUpgrade("md5".getBytes(), listener());
        assertEquals("value: \"md5\"", sent());
        assertEquals("ok", next());
        // With mode 0 the mode field is left out of the text form, as noted at the request
        // recorder.
        assertTrue(api.beginCtrlUpgrade(0, 100));
        assertEquals("file_size: 100", sent());
        assertTrue(api.endCtrlUpgrade("md5".getBytes()));
    }

    @Test
    public void aReplyWithPayloadFailsOnlyTheSyncCallsAndAFailedCallFailsBoth() throws Exception {
        // Here the end path answers with a payload instead of an empty reply.
        serve("/endCtrlUpgrade", BytesValue.class, BytesValue.newBuilder().setValue(ByteString.copyFromUtf8("bad")).build());
        // The direct form treats a reply with a payload as failure, while the listener form below
        // still reports "ok".
        assertFalse(api.endCtrlUpgrade("x".getBytes()));
        api.endCtrlUpgrade("x".getBytes(), listener());
        assertEquals("ok", next());
        // No begin handler is served in this test, so the call fails: false from the direct form
        // and code 404 through the listener.
        assertFalse(api.beginCtrlUpgrade(0, 100));
        api.beginCtrlUpgrade(0, 100, listener());
        assertEquals("fail 404", next());
    }

    @Test
    public void upgradesMotorsAndGetsTheMotorsThatTookEachPage() throws Exception {
        serve("/beginMotorUpgrade", Sys.BeginMotorUpgradeReq.class, null);
        // The write path answers with the IDs of the motors that took the page, 3 and 4.
        serve("/writeMotorUpgradeData", Sys.MotorUpgradePageReq.class,
                Sys.IntList.newBuilder().addIntList(3).addIntList(4).build());
        api.beginMotorUpgrade(Arrays.asList(3, 4), 256, listener());
        // Each entry of a repeated field prints on its own, so the list [3, 4] appears as "ids: 3
        // ids: 4".
        assertEquals("ids: 3 ids: 4 file_size: 256", sent());
        assertEquals("ok", next());
        assertTrue(api.beginMotorUpgrade(Collections.singletonList(5), 128));
        assertEquals("ids: 5 file_size: 128", sent());

        // is_last false is the default and is left out of the text, while the page is printed as a
        // nested message.
        api.writeMotorUpgradeData(3, false, 1, "AB".getBytes(), this.<List<Integer>>listener());
        assertEquals("id: 3 page { page_num: 1 page_data: \"AB\" }", sent());
        assertEquals(Arrays.asList(3, 4), next());
        // The direct form returns the motor list itself instead of a boolean.
        assertEquals(Arrays.asList(3, 4), api.writeMotorUpgradeData(4, true, 2, "C".getBytes()));
        assertEquals("id: 4 is_last: true page { page_num: 2 page_data: \"C\" }", sent());

        // A reply without the list of motors is a failure (500 / null).
        serve("/writeMotorUpgradeData", Sys.MotorUpgradePageReq.class, null);
        api.writeMotorUpgradeData(3, true, 2, "C".getBytes(), this.<List<Integer>>listener());
        assertEquals("fail 500", next());
        // Without the list, the direct form returns null where the listener form reported fail
        // 500.
        assertNull(api.writeMotorUpgradeData(4, true, 2, "C".getBytes()));
    }
}

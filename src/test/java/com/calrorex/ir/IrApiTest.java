/*
 * Tests IrApi's blocking calls against handlers for the "ir" service, set up again before each
 * test. Registering a path a second time replaces its handler, which lets one test walk through
 * success, error and malformed replies in turn. Power state is read back from the ir.mini.power
 * system property, which the power handlers set.
 */
package com.calrorex.ir;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IrApiTest {

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void adjustSendsTheStateAndSucceedsOnAnEmptyReply() {
        final List<Integer> states = new ArrayList<>();
        Robot.serve("ir", "/adjustIr", (request, reply) -> {
            try {
                int state = ProtoParam.from(request, Int32Value.class).getProtoMessage().getValue();
                states.add(state);
                // A reply with a payload is not a success.
                reply.respond(state == 1 ? null : ProtoParam.create(StringValue.newBuilder().setValue("busy").build()));
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(500, 0, null);
            }
        });
        assertTrue(IrApi.get().adjust(1));
        // A reply with a payload makes adjust return false, so success needs an empty reply.
        assertFalse(IrApi.get().adjust(0));
        assertEquals(Arrays.asList(1, 0), states);
        Robot.serve("ir", "/adjustIr", (request, reply) -> reply.fail(500, 0, null));
        // A service failure also makes adjust return false.
        assertFalse(IrApi.get().adjust(1));
    }

    @Test
    public void distanceIsTheRobotsValueOrANegativeErrorValue() {
        Robot.serve("ir", "/IrDetectDistance", (request, reply) ->
                reply.respond(ProtoParam.create(Int32Value.newBuilder().setValue(37).build())));
        assertEquals(37, IrApi.get().distance());
        Robot.serve("ir", "/IrDetectDistance", (request, reply) -> reply.fail(500, -7, null));
        // A failure carrying a nonzero error code, here -7, is returned as the distance.
        assertEquals(-7, IrApi.get().distance());
        Robot.serve("ir", "/IrDetectDistance", (request, reply) -> reply.fail(500, 0, null));
        // A failure with error code 0 gives -5.
        assertEquals(-5, IrApi.get().distance());
        Robot.serve("ir", "/IrDetectDistance", (request, reply) ->
                reply.respond(ProtoParam.create(StringValue.newBuilder().setValue("37").build())));
        // A reply of the wrong type gives -4, even though its text is "37".
        assertEquals(-4, IrApi.get().distance());
    }

    @Test
    public void powersTheSensorOnAndOffAndReadsItsPowerProperty() {
        final List<String> calls = new ArrayList<>();
        Robot.serve("ir", "/powerOn", (request, reply) -> {
            calls.add("on");
            ShadowSystemProperties.override("ir.mini.power", "1");
            reply.respond(null);
        });
        Robot.serve("ir", "/powerOff", (request, reply) -> {
            calls.add("off");
            ShadowSystemProperties.override("ir.mini.power", "0");
            reply.respond(null);
        });
        // With no property set, isPowerOn reports false.
        assertFalse(IrApi.get().isPowerOn());
        assertTrue(IrApi.get().powerOn());
        assertTrue(IrApi.get().isPowerOn());
        assertTrue(IrApi.get().powerOff());
        assertFalse(IrApi.get().isPowerOn());
        assertEquals(Arrays.asList("on", "off"), calls);
        Robot.reset();
        // With no handler registered, powerOn returns false.
        assertFalse(IrApi.get().powerOn());
    }
}

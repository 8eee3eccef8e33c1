package com.calrorex.lib.mouthledapi;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.led.protos.LedWrapper;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MouthLedApiTest {

    private final BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    /**
     * One listener serves all calls, and results is a plain FIFO, so an outcome left unpolled
     * would be read by the next check.
     */
    private final ResponseListener<Void> listener = new ResponseListener<Void>() {
        @Override
        public void onResponseSuccess(Void data) {
            results.add("ok");
        }

        @Override
        public void onFailure(int errCode, String reason) {
            results.add("fail " + errCode);
        }
    };

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        Robot.serve("led", "/setOn", (request, reply) -> {
            try {
                // Only the first entry of the Leds message is recorded; a body that does not parse
                // as Leds is answered with 500, which the listener turns into "fail 500" and the
                // "ok" check then rejects.
                sent.add(ProtoParam.from(request, LedWrapper.Leds.class).getProtoMessage().getLeds(0));
                reply.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(500, 0, null);
            }
        });
    }

    /** The mouth LED (id 2) lit with color, after the listener heard of success. */
    private Map<String, String> lit(int color) throws InterruptedException {
        // Either poll returns null after 5 seconds without an item, which fails this assertion or
        // the cast-and-read of led below.
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        LedWrapper.Led led = (LedWrapper.Led) sent.poll(5, TimeUnit.SECONDS);
        assertEquals(2, led.getLId());
        assertEquals(color, led.getColor());
        return led.getEffectMap();
    }

    /**
     * Reads its arguments as key, value pairs: effect("duration", "3000") gives {duration=3000},
     * and no arguments give the empty map that turnOn sends.
     */
    private static Map<String, String> effect(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void turnsTheMouthLedOnWhiteAndOff() throws Exception {
        // Served only in this test and recording the id list, so a list of just 2 shows that
        // turnOff names the mouth LED alone.
        Robot.serve("led", "/setOff", (request, reply) -> {
            try {
                sent.add(ProtoParam.from(request, LedWrapper.LedIds.class).getProtoMessage().getIdsList());
                reply.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(500, 0, null);
            }
        });
        MouthLedApi.get().turnOn(Priority.NORMAL, listener);
        assertEquals(effect(), lit(0x00FFFFFF));
        MouthLedApi.get().turnOff(Priority.NORMAL, listener);
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(2), sent.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void sendsTheColorAndTimingsOfEachModel() throws Exception {
        MouthLedApi.get().startNormalModel(0xFF00FF00, 3000, Priority.HIGH, listener);
        assertEquals(effect("duration", "3000"), lit(0xFF00FF00));
        MouthLedApi.get().startBreathModel(0xFFFF0000, 500, 8000, Priority.HIGH, listener);
        assertEquals(effect("breathduration", "500", "duration", "8000"), lit(0xFFFF0000));
        MouthLedApi.get().startBreathModel(0xFF0000FF, 10000, Priority.HIGH, listener);
        // The overload without a breath time sends 2000 as breathduration next to the given total
        // duration.
        assertEquals(effect("breathduration", "2000", "duration", "10000"), lit(0xFF0000FF));
        // The four timings fill blindToLight, lightDuration, lightToBlind and gap in that order,
        // and 5000 becomes duration.
        MouthLedApi.get().startBreathModel(0xFF123456, 100, 200, 300, 400, 5000, Priority.LOW, listener);
        assertEquals(effect("blindToLight", "100", "lightDuration", "200", "lightToBlind", "300",
                "gap", "400", "duration", "5000"), lit(0xFF123456));
    }
}

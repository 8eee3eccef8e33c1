/*
 * Tests BackLightApi against handlers for the "BackLight" service that keep power and brightness
 * in fields, as a device would. setUp clears every registration, initializes the SDK with the
 * Robolectric application and installs the handlers again before each test. setBrightness is
 * observed through the sent queue with a timeout. The last test shows that the backlight.mini.*
 * system properties take precedence over the service when they are set.
 */
package com.calrorex.backlight;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackLightApiTest {

    /** The robot's backlight: power and brightness, kept as the service would. */
    private volatile boolean on;
    /**
     * Brightness that /getBrightness reports until a /setBrightness changes it.
     */
    private volatile int brightness = 8;
    /**
     * Brightness values the handler decoded, in order; polling with a timeout waits for the
     * request to arrive.
     */
    private final BlockingQueue<Object> sent = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        Robot.serve("BackLight", "/powerOn", (request, reply) -> {
            on = true;
            reply.respond(null);
        });
        Robot.serve("BackLight", "/powerOff", (request, reply) -> {
            on = false;
            reply.respond(null);
        });
        Robot.serve("BackLight", "/isPowerOn", (request, reply) ->
                reply.respond(ProtoParam.create(BoolValue.newBuilder().setValue(on).build())));
        Robot.serve("BackLight", "/setBrightness", (request, reply) -> {
            try {
                // A request that is not an Int32Value makes the handler fail with 500.
                brightness = ProtoParam.from(request, Int32Value.class).getProtoMessage().getValue();
                sent.add(brightness);
                reply.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(500, 0, null);
            }
        });
        Robot.serve("BackLight", "/getBrightness", (request, reply) ->
                reply.respond(ProtoParam.create(Int32Value.newBuilder().setValue(brightness).build())));
    }

    @Test
    public void powersTheBacklightOnAndOff() {
        BackLightApi.get().powerOn();
        assertTrue(BackLightApi.get().isPowerOn());
        BackLightApi.get().powerOff();
        assertFalse(BackLightApi.get().isPowerOn());
    }

    @Test
    public void setsAndGetsTheBrightness() throws Exception {
        BackLightApi.get().setBrightness(16);
        // Both 16 and 0 are accepted and read back unchanged.
        assertEquals(16, sent.poll(5, TimeUnit.SECONDS));
        assertEquals(16, BackLightApi.get().getBrightness());
        BackLightApi.get().setBrightness(0);
        assertEquals(0, sent.poll(5, TimeUnit.SECONDS));
        assertEquals(0, BackLightApi.get().getBrightness());
        try {
            // 17 is refused with IllegalArgumentException, while 0 and 16 pass.
            BackLightApi.get().setBrightness(17);
            fail("out of range");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theCachedPropertiesWinOverTheService() {
        ShadowSystemProperties.override("backlight.mini.brightness", "5");
        ShadowSystemProperties.override("backlight.mini.power", "1");
        // A property value of 5 wins over the service's brightness of 8.
        assertEquals(5, BackLightApi.get().getBrightness());
        assertTrue(BackLightApi.get().isPowerOn());
        ShadowSystemProperties.override("backlight.mini.power", "0");
        on = true;
        // A power property of "0" reports off even though the service field says on.
        assertFalse(BackLightApi.get().isPowerOn());
        // With the handlers removed and the power property empty, isPowerOn falls back to false.
        Robot.reset();
        ShadowSystemProperties.override("backlight.mini.power", "");
        assertFalse(BackLightApi.get().isPowerOn());
        // Neither the property nor the service gives a brightness.
        ShadowSystemProperties.override("backlight.mini.brightness", "");
        // -1 results when neither the property nor the service gives a value.
        assertEquals(-1, BackLightApi.get().getBrightness());
    }
}

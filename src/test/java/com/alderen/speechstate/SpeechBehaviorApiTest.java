package com.alderen.speechstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calrorex.led.protos.LedWrapper;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeechBehaviorApiTest {

    /** The mouth's white, as the mouth LED is lit. */
    private static final int MOUTH_WHITE = 0x00FFFFFF;

    private final BlockingQueue<LedWrapper.Led> lit = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
        // Decodes the request as Leds and takes only the first; a payload that does not decode is
        // answered with a 500 failure.
        Robot.serve("led", "/setOn", (request, reply) -> {
            try {
                LedWrapper.Led led = ProtoParam.from(request, LedWrapper.Leds.class).getProtoMessage().getLeds(0);
                // The reply goes out before the LED is queued, so by the time the test sees the
                // LED the caller's request has been answered.
                reply.respond(null);
                lit.add(led);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(500, 0, null);
            }
        });
    }

    private LedWrapper.Led nextLit() throws InterruptedException {
        // Waits up to 3 s; a null means no switch arrived and fails the assertion below.
        LedWrapper.Led led = lit.poll(3, TimeUnit.SECONDS);
        assertNotNull("the mouth LED was not switched", led);
        // Every switch must target LED id 2 in white.
        assertEquals(2, led.getLId());
        assertEquals(MOUTH_WHITE, led.getColor());
        return led;
    }

    @Test
    public void ttsMakesTheMouthBreatheAndThenLightPlainly() throws Exception {
        SpeechBehaviorApi.notifyTTSStart();
        LedWrapper.Led breathing = nextLit();
        // Breathing shows as effect entries given as strings: 600 for breathduration and 60000 for
        // duration.
        assertEquals("600", breathing.getEffectMap().get("breathduration"));
        assertEquals("60000", breathing.getEffectMap().get("duration"));

        SpeechBehaviorApi.notifyTTSEnd();
        // Plain lighting carries no effect entries at all.
        assertTrue(nextLit().getEffectMap().isEmpty());
    }

    /** One recognition cycle walks the states and returns to Init; the machine logs each change. */
    @Test
    public void speechEventsWalkTheStateMachine() {
        // Clears earlier output, so only this test's transitions are counted.
        ShadowLog.clear();
        SpeechBehaviorApi.notifyWakeup();
        SpeechBehaviorApi.notifyReceiveSpeakStart();
        SpeechBehaviorApi.notifyReceiveSpeakEnd();
        SpeechBehaviorApi.notifyReceiveNlpResult();
        // TTS events leave the state alone.
        SpeechBehaviorApi.notifyTTSEnd();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechStateMachine");
        // Four changes for five calls, since the TTS end adds none.
        assertEquals(4, logs.size());
        // Only the target state is checked, as this test does not pin the starting state.
        assertTrue(logs.get(0).msg.endsWith(" -> HasWakeup"));
        assertEquals("speech state HasWakeup -> Recording", logs.get(1).msg);
        assertEquals("speech state Recording -> WaitAsrResult", logs.get(2).msg);
        assertEquals("speech state WaitAsrResult -> Init", logs.get(3).msg);
    }
}

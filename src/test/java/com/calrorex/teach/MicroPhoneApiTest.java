/*
 * Tests microphone-array calls, through SpeechApi's o-prefixed methods and through MicroPhoneApi,
 * against handlers on "microphone_array_service". The serve helper records the path reached, plus
 * any IntValue sent, in got before replying. This lets each test check first that the request
 * arrived and then what the caller got. The listener adds "success" or the integer error code to
 * the same queue. setUp resets Robot so each test starts without handlers. Wakeup-angle events are
 * published to a receiver until it unsubscribes.
 */
package com.calrorex.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.IntValue;
import com.calrorex.speech.SpeechApi;
import com.calrorex.speech.parcelable.MicrophoneWakeupAngle;
import com.calrorex.teach.receivers.WakeupAngleReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MicroPhoneApiTest {

    private static final String MIC = "microphone_array_service";

    /**
     * Mixes path strings, "success", integer error codes and wakeup angles, taken in arrival order
     * by next.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

    private final ResponseListener<Void> listener = new ResponseListener<Void>() {
        @Override
        public void onResponseSuccess(Void data) {
            got.add("success");
        }

        @Override
        public void onFailure(int errCode, @NonNull String reason) {
            got.add(errCode);
        }
    };

    /** Serves the path: tells the test it was reached (with the IntValue sent, if any) and answers reply. */
    private void serve(final String path, final ParcelableParam<?> reply) {
        Robot.serve(MIC, path, (request, r) -> {
            try {
                // A request carrying an IntValue is recorded as "path value"; any other request
                // throws and only the path is recorded.
                got.add(path + " " + ParcelableParam.from(request, IntValue.class).getParcelable().get());
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                got.add(path);
            }
            // The reply goes out after the record, so the path always precedes the listener's
            // "success" in the queue.
            r.respond(reply);
        });
    }

    private Object next() throws InterruptedException {
        // Fails the test if nothing arrives within three seconds.
        Object o = got.poll(3, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", o);
        return o;
    }

    @Before
    public void setUp() {
        Robot.reset();
    }

    @Test
    public void microphoneArrayIsDriven() throws Exception {
        serve("/microphone-array/setLockAngle", null);
        // The angle travels as an IntValue, hence the expected "setLockAngle 135".
        SpeechApi.get().oSetLockAngle(135);
        assertEquals("/microphone-array/setLockAngle 135", next());

        serve("/microphone-array/enable", null);
        SpeechApi.get().oEnable(listener);
        assertEquals("/microphone-array/enable", next());
        assertEquals("success", next());

        serve("/microphone-array/isEnable", ParcelableParam.create(new BoolValue(true)));
        assertTrue(SpeechApi.get().oIsEnable());
        // The recorded path is read after isEnable has returned.
        assertEquals("/microphone-array/isEnable", next());

        serve("/microphone-array/startRecording", null);
        SpeechApi.get().oStartRecording();
        assertEquals("/microphone-array/startRecording", next());
        serve("/microphone-array/stopRecording", null);
        SpeechApi.get().oStopRecording();
        assertEquals("/microphone-array/stopRecording", next());

        serve("/microphone-array/disable", null);
        SpeechApi.get().oDisable(listener);
        assertEquals("/microphone-array/disable", next());
        assertEquals("success", next());
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        Robot.serve(MIC, "/microphone-array/enable", (request, reply) -> reply.fail(409, 0, null));
        // The handler's code 409 reaches the listener unchanged.
        MicroPhoneApi.get().enable(listener);
        assertEquals(409, next());
        // Without a listener a failure is only logged; an unserved path is code 404.
        MicroPhoneApi.get().disable(null);
        MicroPhoneApi.get().disable(listener);
        // Only the second disable has a listener, so only one 404 is queued.
        assertEquals(404, next());

        // isEnable reads false for "off", for a failed call and for a reply without a value.
        Robot.serve(MIC, "/microphone-array/isEnable",
                (request, reply) -> reply.respond(ParcelableParam.create(new BoolValue(false))));
        assertFalse(MicroPhoneApi.get().isEnable());
        Robot.serve(MIC, "/microphone-array/isEnable", (request, reply) -> reply.respond(null));
        // A reply without a payload also reads false.
        assertFalse(MicroPhoneApi.get().isEnable());
        Robot.serve(MIC, "/microphone-array/isEnable", (request, reply) -> reply.fail(500, 0, null));
        assertFalse(MicroPhoneApi.get().isEnable());
    }

    @Test
    public void wakeupAngleEventsUntilUnsubscribed() throws Exception {
        WakeupAngleReceiver receiver = new WakeupAngleReceiver() {
            @Override
            protected void onWakeup(MicrophoneWakeupAngle object) {
                // The angle is boxed into the queue and compared with an int below.
                got.add(object.angle());
            }
        };
        SpeechApi.get().oSubscribeEvent(receiver);
        Robot.publish("/microphone-array/wakeupAngle", ParcelableParam.create(new MicrophoneWakeupAngle(270)));
        assertEquals(270, next());
        // A payload of another type is dropped.
        Robot.publish("/microphone-array/wakeupAngle", ParcelableParam.create(new IntValue(5)));
        Robot.publish("/microphone-array/wakeupAngle", ParcelableParam.create(new MicrophoneWakeupAngle(15)));
        // Getting 15 next shows the IntValue event was dropped.
        assertEquals(15, next());

        // Subscribed through SpeechApi and unsubscribed through MicroPhoneApi, both acting on the
        // same receiver.
        MicroPhoneApi.get().unsubscribeEvent(receiver);
        Robot.publish("/microphone-array/wakeupAngle", ParcelableParam.create(new MicrophoneWakeupAngle(90)));
        // No event arrives within 200 ms after unsubscribing.
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
    }
}

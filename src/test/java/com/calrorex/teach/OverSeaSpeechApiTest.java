/*
 * Tests how the speech API's receivers and calls travel through the Robot: events published on
 * speech topics must reach the receiver subscribed for their payload type, and calls to the
 * microphone-array and speech services must map their replies to plain values. Receivers and
 * served handlers push into one shared queue, and each test then takes entries off it in the order
 * they must arrive. Robot.reset runs before every test, so each test registers its own handlers
 * with Robot.serve before making calls.
 */
package com.calrorex.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.speech.SpeechApi;
import com.calrorex.speech.parcelable.ASRState;
import com.calrorex.speech.parcelable.AccessToken;
import com.calrorex.speech.parcelable.InitResult;
import com.calrorex.speech.parcelable.TTsState;
import com.calrorex.speech.parcelable.TokenState;
import com.calrorex.speech.protos.Speech;
import com.calrorex.teach.receivers.AsrStateReceiver;
import com.calrorex.teach.receivers.InitResultReceiver;
import com.calrorex.teach.receivers.TTsStateReceiver;
import com.calrorex.teach.receivers.TokenStateReceiver;
import com.calrorex.teach.receivers.WakeupReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OverSeaSpeechApiTest {

    /**
     * Service name under which the init-result and access-token handlers are registered.
     */
    private static final String MIC = "microphone_array_service";

    /**
     * Gathers receiver results and handler marks from whatever thread delivers them; a blocking
     * queue lets the test wait for asynchronous delivery.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
    }

    /**
     * Waits up to 3 seconds, so an event that never comes fails with a clear message instead of a
     * null cast further on.
     */
    private Object next() throws InterruptedException {
        Object o = got.poll(3, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", o);
        return o;
    }

    @Test
    public void eventsReachTheirReceiversDecoded() throws Exception {
        SpeechApi api = SpeechApi.get();
        // Each receiver type gets only the events on its own topic, decoded into its own payload
        // type, so the four subscriptions below do not see each other's events.
        api.oSubscribeEvent(new WakeupReceiver() {
            @Override
            protected void onWakeup(com.calrorex.teach.protos.Speech.WakeupParam object) {
                got.add(object);
            }
        });
        api.oSubscribeEvent(new TTsStateReceiver() {
            @Override
            protected void onStateChange(TTsState result) {
                got.add(result);
            }
        });
        api.oSubscribeEvent(new AsrStateReceiver() {
            @Override
            protected void onStateChange(ASRState result) {
                got.add(result);
            }
        });
        api.oSubscribeEvent(new TokenStateReceiver() {
            @Override
            protected void onStateChange(TokenState result) {
                got.add(result);
            }
        });

        // The wakeup payload travels as a protobuf ProtoParam, while the other three travel as
        // ParcelableParam; each receiver must decode the form it expects.
        Robot.publish("/speech/wakeup",
                ProtoParam.create(com.calrorex.teach.protos.Speech.WakeupParam.getDefaultInstance()));
        assertTrue(next() instanceof com.calrorex.teach.protos.Speech.WakeupParam);
        Robot.publish("/speech/TTsState", ParcelableParam.create(new TTsState("began")));
        assertTrue(((TTsState) next()).began());
        // An "ended" state carrying CODE_TIMEOUT must read both as a finished recording and as a
        // timeout error.
        Robot.publish("/speech/AsrState", ParcelableParam.create(new ASRState("ended", ASRState.CODE_TIMEOUT)));
        ASRState asr = (ASRState) next();
        assertTrue(asr.recordingEnded() && asr.timeoutError());
        // The second constructor argument is what errorMsg returns.
        Robot.publish("/speech/tokenState", ParcelableParam.create(new TokenState(-3, "expired")));
        assertEquals("expired", ((TokenState) next()).errorMsg());

        // The other speech family's protobuf payload on the same topic is dropped.
        Robot.publish("/speech/TTsState", ProtoParam.create(Speech.TTsCallbackData.newBuilder()
                .setState(Speech.TTsState.BEGIN).build()));
        // If the dropped protobuf had been delivered, next would return it here, and the cast or
        // the ended check would fail.
        Robot.publish("/speech/TTsState", ParcelableParam.create(new TTsState("ended")));
        assertTrue(((TTsState) next()).ended());
        // Nothing else may arrive, so each publish reached exactly one receiver once.
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
    }

    /** Subscribing asks the microphone array for its init result, which comes back as the event. */
    @Test
    public void initResultIsRequestedAndDeliveredUntilUnsubscribed() throws Exception {
        // The handler queues "asked" before it replies and publishes, so the queue order proves
        // the request came before the event; the InitResult it publishes carries code 7.
        Robot.serve(MIC, "/microphone-array/initResult", (request, reply) -> {
            got.add("asked");
            reply.respond(null);
            Robot.publish("/speech/initResult", ParcelableParam.create(new InitResult(7)));
        });
        InitResultReceiver receiver = new InitResultReceiver() {
            @Override
            protected void onResult(InitResult result) {
                got.add(result);
            }
        };
        // A null receiver is ignored: nothing is asked.
        SpeechApi.get().oSubscribeEvent((InitResultReceiver) null);
        // Because the null subscription asked nothing, exactly one "asked" is expected, followed
        // by the result.
        SpeechApi.get().oSubscribeEvent(receiver);
        assertEquals("asked", next());
        assertEquals(7, ((InitResult) next()).resultCode());

        // After unsubscribing, a later result with code 8 must not reach the receiver; the short
        // poll also catches any stray second request.
        SpeechApi.get().oUnsubscribeEvent(receiver);
        Robot.publish("/speech/initResult", ParcelableParam.create(new InitResult(8)));
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void isAsrListeningAsksTheSpeechService() {
        // Serving the same path again replaces the earlier handler, as the changing answers show.
        Robot.serve("speech", "/speech/recognizing",
                (request, reply) -> reply.respond(ParcelableParam.create(new BoolValue(true))));
        assertTrue(SpeechApi.get().oIsAsrListening());
        Robot.serve("speech", "/speech/recognizing",
                (request, reply) -> reply.respond(ParcelableParam.create(new BoolValue(false))));
        // The OverSeaSpeechApi call reads the same service path as SpeechApi.oIsAsrListening.
        assertFalse(OverSeaSpeechApi.get().isAsrListening());

        // A failed call or a reply of another type counts as not listening.
        Robot.serve("speech", "/speech/recognizing", (request, reply) -> reply.fail(500, 0, null));
        assertFalse(OverSeaSpeechApi.get().isAsrListening());
        // A reply holding a string, even "yes", is not read as true.
        Robot.serve("speech", "/speech/recognizing",
                (request, reply) -> reply.respond(ParcelableParam.create(new StringValue("yes"))));
        assertFalse(OverSeaSpeechApi.get().isAsrListening());
    }

    @Test
    public void accessTokenIsSetAndRead() throws Exception {
        // The handler decodes the request as an AccessToken and queues the exception if decoding
        // fails, so a wrong payload shows up in the assertion below.
        Robot.serve(MIC, "/microphone-array/setAccessToken", (request, reply) -> {
            try {
                AccessToken token = ParcelableParam.from(request, AccessToken.class).getParcelable();
                got.add(token.getCode() + "/" + token.getCodeVerifier());
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                got.add(e);
            }
            reply.respond(null);
        });
        // Code and verifier travel together in one AccessToken, which the handler prints as
        // "auth-code/verifier".
        OverSeaSpeechApi.get().setAccessToken("auth-code", "verifier");
        assertEquals("auth-code/verifier", next());

        Robot.serve(MIC, "/microphone-array/getAccessToken",
                (request, reply) -> reply.respond(ParcelableParam.create(new StringValue("token-1"))));
        assertEquals("token-1", OverSeaSpeechApi.get().getAccessToken());
        // Any failure reads as an empty token.
        Robot.serve(MIC, "/microphone-array/getAccessToken", (request, reply) -> reply.fail(401, 0, null));
        assertEquals("", OverSeaSpeechApi.get().getAccessToken());
    }
}

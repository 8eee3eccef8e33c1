/*
 * Tests SpeechApiExtra's calls on the tvs_extra_api_service service: translate mode, the mic
 * array, authorization events, TVS config, text requests, the current action and notification
 * playback. Each test resets Robot, reinitializes SDKInit and registers handlers that answer or
 * fail. Results come back through two queues: got for what callbacks receive and sent for what the
 * robot side saw. Unserved paths come back as 404, and the blocking forms turn failures into false
 * or null.
 */
package com.calrorex.speech;

import android.net.Uri;
import android.os.Bundle;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.mini.SDKInit;
import com.calrorex.speech.listener.ResultCallback;
import com.calrorex.speech.listener.TTsListener;
import com.calrorex.speech.protos.SetConfig;
import com.calrorex.speech.protos.Speech;
import com.calrorex.speech.receivers.AuthorizeResult;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Message;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechApiExtraTest {

    static {
        // playNotification(String) loads the robot's files root (read once, when it loads): point it
        // where the scene and behavior tests do, whichever of them runs first.
        System.setProperty("mini.files.root", new File(System.getProperty("java.io.tmpdir"), "robot-files").getPath());
    }

    /**
     * Every handler registers under this service name, so SpeechApiExtra's calls are answered only
     * if they address it.
     */
    private static final String SERVICE = "tvs_extra_api_service";

    /**
     * got holds what reached the app's callbacks, and sent holds what the handlers read from
     * requests, kept apart so each side's order can be checked alone.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> sent = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns null after 5 seconds, so a missing item fails the assertion instead of blocking.
     */
    private Object next(BlockingQueue<Object> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    /** Serves path with a fixed reply (the robot's state for the test). */
    private static void answer(String path, final Message reply) {
        // Sends the same message for every request and ignores its contents, fixing what the robot
        // reports for that path.
        Robot.serve(SERVICE, path, (request, r) -> r.respond(ProtoParam.create(reply)));
    }

    /**
     * Success records "ok", and failure records "fail " plus the code, e.g. "fail 503".
     */
    private ResponseListener<Void> listener() {
        return new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void data) {
                got.add("ok");
            }

            @Override
            public void onFailure(int errCode, String reason) {
                got.add("fail " + errCode);
            }
        };
    }

    /**
     * Records the Boolean result itself, or "error " plus the id, so assertEquals(true, ...)
     * compares against a Boolean.
     */
    private ResultCallback result() {
        return new ResultCallback() {
            @Override
            public void onResult(boolean b) {
                got.add(b);
            }

            @Override
            public void onError(int errorId) {
                got.add("error " + errorId);
            }
        };
    }

    /**
     * Records each TTS stage as text: "begin", "volume N", "completed" or "error N".
     */
    private TTsListener tts() {
        return new TTsListener() {
            @Override
            public void onTtsBegin() {
                got.add("begin");
            }

            @Override
            public void onTtsVolumeChange(int volume) {
                got.add("volume " + volume);
            }

            @Override
            public void onTtsCompleted() {
                got.add("completed");
            }

            @Override
            public void onError(int errorCode, String error) {
                got.add("error " + errorCode);
            }
        };
    }

    @Test
    public void translateModeAndMicArray() throws Exception {
        // A one-element array lets the lambdas change the mic state that /isMicArrayStart reports.
        final boolean[] mic = {false};
        Robot.serve(SERVICE, "/enterTranslateMode", (request, r) -> r.respond(null));
        // Exiting fails with 503, which reaches onFailure and shows up as "fail 503".
        Robot.serve(SERVICE, "/exitTranslateMode", (request, r) -> r.fail(503, 0, null));
        Robot.serve(SERVICE, "/enableMicArray", (request, r) -> { mic[0] = true; r.respond(null); });
        Robot.serve(SERVICE, "/disableMicArray", (request, r) -> { mic[0] = false; r.respond(null); });
        Robot.serve(SERVICE, "/isMicArrayStart",
                (request, r) -> r.respond(ProtoParam.create(BoolValue.of(mic[0]))));
        SpeechApiExtra api = SpeechApiExtra.get();

        api.enterTranslateMode(listener());
        assertEquals("ok", next(got));
        api.exitTranslateMode(listener());
        assertEquals("fail 503", next(got));

        api.enableMicArray(listener());
        assertEquals("ok", next(got));
        // The blocking form returns the BoolValue served from mic[0], true after enableMicArray.
        assertTrue(api.isMicArrayStart());
        api.disableMicArray(listener());
        assertEquals("ok", next(got));
        assertFalse(api.isMicArrayStart());
    }

    @Test
    public void authorizationEventsAndState() throws Exception {
        answer("/isAuthorized", BoolValue.of(true));
        // Subscribing a receiver and then passing null neither throws nor stops the first
        // receiver, since 7 and -1 still arrive.
        SpeechApiExtra.get().subscribeWeinaAuthorize(new AuthorizeResult() {
            @Override
            public void onResult(int result) {
                got.add(result);
            }
        });
        SpeechApiExtra.get().subscribeWeinaAuthorize(null);

        // A StringValue on the authorize topic is not the expected Int32Value and reaches no
        // receiver.
        Robot.publish("/speech/weina/authorize", ProtoParam.create(StringValue.of("not a result")));
        Robot.publish("/speech/weina/authorize", ProtoParam.create(Int32Value.of(7)));
        Robot.publish("/speech/weina/authorize", ProtoParam.create(Int32Value.of(-1)));
        // The mistyped event is dropped; the others arrive in order.
        assertEquals(7, next(got));
        assertEquals(-1, next(got));
        // isAuthorized returns the BoolValue true fixed for /isAuthorized above.
        assertTrue(SpeechApiExtra.get().isAuthorized());
    }

    @Test
    public void configActionAndTextRequests() throws Exception {
        // Holds what /setTVSConfig stored so that /getTVSConfig can read it back.
        final Map<String, Boolean> config = new ConcurrentHashMap<>();
        Robot.serve(SERVICE, "/setTVSConfig", (request, r) -> {
            try {
                SetConfig.TVSConfigRequest c = ProtoParam.from(request, SetConfig.TVSConfigRequest.class)
                        .getProtoMessage();
                config.put(c.getKey(), c.getValue());
                sent.add(c.getKey());
                r.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                r.fail(400, 0, null);
            }
        });
        Robot.serve(SERVICE, "/getTVSConfig", (request, r) -> {
            try {
                String key = ProtoParam.from(request, StringValue.class).getProtoMessage().getValue();
                // Boolean.TRUE.equals treats a key never set as false instead of unboxing null.
                r.respond(ProtoParam.create(BoolValue.of(Boolean.TRUE.equals(config.get(key)))));
            } catch (ProtoParam.InvalidProtoParamException e) {
                r.fail(400, 0, null);
            }
        });
        Robot.serve(SERVICE, "/sendTextRequest", (request, r) -> {
            try {
                sent.add(ProtoParam.from(request, StringValue.class).getProtoMessage().getValue());
                r.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                r.fail(400, 0, null);
            }
        });
        answer("/getCurrUbtAction", StringValue.of("dance_02"));
        SpeechApiExtra api = SpeechApiExtra.get();

        api.setTVSConfig("oneshot", true);
        assertEquals("oneshot", next(sent));
        api.setTVSConfig("fullDuplex", false);
        assertEquals("fullDuplex", next(sent));
        api.getTVSConfig("oneshot", result());
        // The callback receives the true stored for "oneshot" by the earlier setTVSConfig.
        assertEquals(true, next(got));
        assertTrue(api.getTVSConfigSync("oneshot"));
        // fullDuplex was stored as false, so the blocking read gives false.
        assertFalse(api.getTVSConfigSync("fullDuplex"));

        assertEquals("dance_02", api.getCurrUbtAction());

        api.sendTextRequest("what time is it", result());
        assertEquals("what time is it", next(sent));
        // The text is sent first, and then the empty answer reaches the callback as
        // onResult(true).
        assertEquals(true, next(got));
    }

    @Test
    public void configAndActionFailures() throws Exception {
        SpeechApiExtra api = SpeechApiExtra.get();
        // Unserved: the call's code reaches the callback; the blocking forms fall back to false / null.
        api.getTVSConfig("oneshot", result());
        // Nothing is served in this test, so each callback sees 404.
        assertEquals("error 404", next(got));
        api.sendTextRequest("hi", result());
        assertEquals("error 404", next(got));
        assertFalse(api.getTVSConfigSync("oneshot"));
        assertNull(api.getCurrUbtAction());
        assertFalse(api.isAuthorized());
        assertFalse(api.isMicArrayStart());

        // A reply of another type is a parse error (-2) for the callback.
        answer("/getTVSConfig", StringValue.of("true"));
        // A BoolValue where a StringValue is expected makes getCurrUbtAction return null, just as
        // an unserved call does.
        answer("/getCurrUbtAction", BoolValue.of(true));
        api.getTVSConfig("oneshot", result());
        assertEquals("error -2", next(got));
        assertFalse(api.getTVSConfigSync("oneshot"));
        assertNull(api.getCurrUbtAction());
    }

    @Test
    public void notificationsByNameFileAndUri() throws Exception {
        // Reads the request as a Bundle with uri, loop and led entries. It then streams BEGIN and
        // VOLUME 42 and responds, which the listener sees as completed.
        Robot.serve(SERVICE, "/playNotification", (request, r) -> {
            try {
                Bundle b = ParcelableParam.from(request, Bundle.class).getParcelable();
                sent.add(b.getParcelable("uri") + " loop=" + b.getBoolean("loop") + " led=" + b.getBoolean("led"));
                r.stream(ProtoParam.create(Speech.TTsCallbackData.newBuilder()
                        .setState(Speech.TTsState.BEGIN).build()));
                r.stream(ProtoParam.create(Speech.TTsCallbackData.newBuilder()
                        .setState(Speech.TTsState.VOLUME).setVolume(42).build()));
                r.respond(null);
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                r.fail(400, 0, null);
            }
        });
        Robot.serve(SERVICE, "/stopNotification", (request, r) -> r.respond(null));
        SpeechApiExtra api = SpeechApiExtra.get();

        api.playNotification("ding", true, false, tts());
        String byName = (String) next(sent);
        assertTrue(byName, byName.startsWith("file://") && byName.endsWith("/tts/ding.mp3 loop=true led=false"));
        assertEquals("begin", next(got));
        assertEquals("volume 42", next(got));
        assertEquals("completed", next(got));

        api.playNotification(new File("/sdcard/bell.wav"), false, true, null);
        assertEquals("file:///sdcard/bell.wav loop=false led=true", next(sent));
        // A Uri is passed through unchanged.
        api.playNotification(Uri.parse("content://sounds/3"), false, false, null);
        assertEquals("content://sounds/3 loop=false led=false", next(sent));

        // The empty answer to /stopNotification reaches the callback as onResult(true).
        api.stopNotification(result());
        assertEquals(true, next(got));
    }

    @Test
    public void notificationErrors() throws Exception {
        // Streams a StringValue where TTsCallbackData is expected, then a valid BEGIN, then fails
        // with 409.
        Robot.serve(SERVICE, "/playNotification", (request, r) -> {
            r.stream(ProtoParam.create(StringValue.of("garbled")));
            r.stream(ProtoParam.create(Speech.TTsCallbackData.newBuilder()
                    .setState(Speech.TTsState.BEGIN).build()));
            r.fail(409, 1, null);
        });
        SpeechApiExtra api = SpeechApiExtra.get();
        // A malformed progress reply is a 500 error, later replies still arrive; the failure ends it.
        api.playNotification(Uri.parse("content://sounds/1"), false, false, tts());
        assertEquals("error 500", next(got));
        assertEquals("begin", next(got));
        assertEquals("error 409", next(got));

        // /stopNotification isn't served in this test, so the callback sees 404.
        api.stopNotification(result());
        assertEquals("error 404", next(got));
    }
}

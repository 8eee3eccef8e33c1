/*
 * Tests SpeechApi against handlers on the speech service. It covers TTS playback and stopping, the
 * voicer, speed and volume settings, recording with a PCM stream, wake words and recognition,
 * location and bind requests, subscribed events, and how failures reach sync and async callers.
 * Each test resets Robot and reinitializes SDKInit before taking SpeechApi.get(). Callbacks,
 * receivers and noting handlers all append to got, so tests check order of arrival; handlers that
 * must stay open put their reply in held for the test to stream into, answer or check for
 * cancellation. The last test round-trips ASRState, TokenState and TTsState through a Parcel.
 */
package com.calrorex.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.mini.SDKInit;
import com.calrorex.speech.listener.PcmListener;
import com.calrorex.speech.listener.ResultCallback;
import com.calrorex.speech.listener.TTsListener;
import com.calrorex.speech.parcelable.ASRState;
import com.calrorex.speech.parcelable.TTsState;
import com.calrorex.speech.parcelable.TokenState;
import com.calrorex.speech.protos.Bind;
import com.calrorex.speech.protos.Speech;
import com.calrorex.speech.receivers.AsrStateReceiver;
import com.calrorex.speech.receivers.InitResultReceiver;
import com.calrorex.speech.receivers.SetWakeupWordReceiver;
import com.calrorex.speech.receivers.TTsStateReceiver;
import com.calrorex.speech.receivers.TokenStateReceiver;
import com.calrorex.speech.receivers.WakeupAngelReceiver;
import com.calrorex.speech.receivers.WakeupReceiver;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Param;
import com.google.protobuf.BoolValue;
import com.google.protobuf.ByteString;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Message;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SpeechApiTest {

    /**
     * The service name every handler in these tests registers under.
     */
    private static final String S = "speech";

    /** What reached the app (callbacks, events) and what reached the robot, in order of arrival. */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    /**
     * Replies left open by handlers; nextReply takes them so the test can stream into them,
     * complete them or check that they were canceled.
     */
    private final BlockingQueue<Robot.Reply> held = new LinkedBlockingQueue<>();
    /**
     * Assigned in setUp only after SDKInit is initialized.
     */
    private SpeechApi api;

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        api = SpeechApi.get();
    }

    /**
     * Unlike a bare poll, fails the test with "nothing arrived" after 3 seconds instead of
     * returning null.
     */
    private Object next() throws InterruptedException {
        Object o = got.poll(3, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", o);
        return o;
    }

    /**
     * The same as next, but for replies held open by handlers.
     */
    private Robot.Reply nextReply() throws InterruptedException {
        Robot.Reply r = held.poll(3, TimeUnit.SECONDS);
        assertNotNull("no call reached the robot", r);
        return r;
    }

    /**
     * Decodes a request as the given proto type; a request of another type becomes an
     * AssertionError thrown from the handler.
     */
    private static <T extends Message> T read(Param p, Class<T> c) {
        try {
            return ProtoParam.from(p, c).getProtoMessage();
        } catch (ProtoParam.InvalidProtoParamException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Param p) {
        return read(p, StringValue.class).getValue();
    }

    private static ProtoParam<?> str(String s) {
        return ProtoParam.create(StringValue.newBuilder().setValue(s).build());
    }

    private static ProtoParam<?> i32(int v) {
        return ProtoParam.create(Int32Value.newBuilder().setValue(v).build());
    }

    private static ProtoParam<?> tts(Speech.TTsState state, int volume) {
        return ProtoParam.create(Speech.TTsCallbackData.newBuilder().setState(state).setVolume(volume).build());
    }

    /** Serves the path by noting its name (and text, if any) in got, then answering empty. */
    private void serveNoting(String path) {
        // Records the bare path for an empty request, or path:text, e.g. "/setWakeupWords:hi", so
        // a test sees both that the call arrived and its argument.
        Robot.serve(S, path, (req, reply) -> {
            got.add(req.isEmpty() ? path : path + ":" + text(req));
            reply.respond(null);
        });
    }

    /**
     * A null payload is recorded as "ok" and any other data as itself. A failure records its code
     * as an Integer, so assertions compare against 404 rather than "404".
     */
    private <T> ResponseListener<T> listener() {
        return new ResponseListener<T>() {
            @Override
            public void onResponseSuccess(T data) {
                got.add(data == null ? "ok" : data);
            }

            @Override
            public void onFailure(int errCode, String reason) {
                got.add(errCode);
            }
        };
    }

    /**
     * Records the Boolean result or the Integer error id, matching assertEquals(true, ...) and
     * assertEquals(401, ...).
     */
    private final ResultCallback result = new ResultCallback() {
        @Override
        public void onResult(boolean b) {
            got.add(b);
        }

        @Override
        public void onError(int errorId) {
            got.add(errorId);
        }
    };

    /**
     * The volume is appended with no space, so a volume of 5 records as "volume5"; errors record
     * their Integer code.
     */
    private final TTsListener ttsListener = new TTsListener() {
        @Override
        public void onTtsBegin() {
            got.add("begin");
        }

        @Override
        public void onTtsVolumeChange(int volume) {
            got.add("volume" + volume);
        }

        @Override
        public void onTtsCompleted() {
            got.add("completed");
        }

        @Override
        public void onError(int errorCode, String error) {
            got.add(errorCode);
        }
    };

    /**
     * Records the frequency and encoding enum names followed by the bytes, e.g. "FREQUENCY_16K
     * ENCODING_LINEAR_PCM16 [1, 2, 3]".
     */
    private final PcmListener pcm = new PcmListener() {
        @Override
        public void onPcmData(Speech.Frequency frequency, Speech.Encoding encoding, byte[] data) {
            got.add(frequency + " " + encoding + " " + Arrays.toString(data));
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            got.add(errorCode);
        }
    };

    @Test
    public void speaksTextAndLocalAudioAndStops() throws Exception {
        // The robot begins, reports a volume as long as the text, and ends on /stopTTs.
        Robot.serve(S, "/playTTs", (req, reply) -> {
            // Keeps the play reply open so that /stopTTs can complete it. It streams BEGIN and
            // then a VOLUME equal to the text length, 5 for "hello".
            held.add(reply);
            reply.stream(tts(Speech.TTsState.BEGIN, 0));
            reply.stream(tts(Speech.TTsState.VOLUME, text(req).length()));
        });
        Robot.serve(S, "/stopTTs", (req, reply) -> {
            // Completing the held play reply is what gives the listener "completed"; poll returns
            // null when no play is held, and the stop is answered anyway.
            Robot.Reply play = held.poll();
            if (play != null) {
                play.respond(null);
            }
            reply.respond(null);
        });
        api.playTTs("hello", ttsListener);
        assertEquals("begin", next());
        assertEquals("volume5", next());
        // The blocking stopTTs returns true on the empty answer, and the completion of the play
        // follows.
        assertTrue(api.stopTTs());
        assertEquals("completed", next());

        Cancelable handle = api.playTTs("hi", ttsListener);
        assertEquals("begin", next());
        // Discards the VOLUME event for "hi", which is 2.
        next();
        // Cancelling the handle that playTTs returned marks the robot-side reply canceled, which
        // is checked through held.
        handle.cancel();
        assertTrue(nextReply().isCanceled());
        // The canceled play was already taken from held, so /stopTTs only answers, and the null
        // data reaches the listener as "ok".
        api.stopTTs(listener());
        assertEquals("ok", next());

        Robot.serve(S, "/playLocalTTs", (req, reply) -> {
            // Only names ending in .mp3 play; any other name fails with 415.
            if (!text(req).endsWith(".mp3")) {
                reply.fail(415, 0, null);
                return;
            }
            reply.stream(tts(Speech.TTsState.BEGIN, 0));
            reply.respond(null);
        });
        api.playLocalTTs("hi.mp3", ttsListener);
        assertEquals("begin", next());
        // Responding after the BEGIN chunk ends the playback, which the listener gets as
        // "completed".
        assertEquals("completed", next());
        api.playLocalTTs("hi.wav", ttsListener);
        assertEquals(415, next());
        // After the 415 nothing more arrives, so a failed playback doesn't also report completed.
        assertTrue(got.isEmpty());
    }

    @Test
    public void setsAndReadsTtsSettings() throws Exception {
        // Two valid voicer names; the current voicer starts as "anna".
        final List<String> names = Arrays.asList("anna", "bo");
        final AtomicReference<String> voicer = new AtomicReference<>("anna");
        final AtomicInteger speed = new AtomicInteger();
        final AtomicInteger volume = new AtomicInteger();
        Robot.serve(S, "/setVoicerName", (req, reply) -> {
            // An unknown name fails with 400, so the blocking setVoicerName returns false and the
            // voicer is left as it was.
            if (names.contains(text(req))) {
                voicer.set(text(req));
                reply.respond(null);
            } else {
                reply.fail(400, 0, null);
            }
        });
        Robot.serve(S, "/getCurSpeechVoicer", (req, reply) ->
                reply.respond(ProtoParam.create(Speech.SpeechVoicer.newBuilder().setName(voicer.get()).build())));
        Robot.serve(S, "/getSpeechVoicers", (req, reply) -> {
            Speech.SpeechVoicers.Builder b = Speech.SpeechVoicers.newBuilder();
            for (String n : names) {
                b.addVoicers(Speech.SpeechVoicer.newBuilder().setName(n));
            }
            reply.respond(ProtoParam.create(b.build()));
        });
        // One loop registers set and get handlers for both speed and volume. Comparing by identity
        // picks the path suffix, giving /setTTsSpeed, /getTTsSpeed, /setTTsVolume and
        // /getTTsVolume.
        for (final AtomicInteger v : new AtomicInteger[]{speed, volume}) {
            String name = v == speed ? "Speed" : "Volume";
            Robot.serve(S, "/setTTs" + name, (req, reply) -> {
                v.set(read(req, Int32Value.class).getValue());
                reply.respond(null);
            });
            Robot.serve(S, "/getTTs" + name, (req, reply) -> reply.respond(i32(v.get())));
        }

        assertTrue(api.setVoicerName("bo"));
        assertEquals("bo", api.getCurSpeechVoicer().getName());
        // "nobody" is refused with 400, so this returns false and the voicer stays "bo".
        assertFalse(api.setVoicerName("nobody"));
        api.setVoicerName("anna", listener());
        assertEquals("ok", next());
        api.getCurSpeechVoicer(listener());
        // The async getter hands the decoded SpeechVoicer message to the listener as its data.
        assertEquals("anna", ((Speech.SpeechVoicer) next()).getName());
        // Index 1 of [anna, bo] is "bo".
        assertEquals("bo", api.getSpeechVoicers().getVoicers(1).getName());
        api.getSpeechVoicers(listener());
        assertEquals(2, ((Speech.SpeechVoicers) next()).getVoicersCount());

        assertTrue(api.setTTsSpeed(70));
        assertEquals(70, api.getTTsSpeed());
        api.setTTsSpeed(30, listener());
        assertEquals("ok", next());
        api.getTTsSpeed(listener());
        // The async getter delivers the Integer 30 set just before.
        assertEquals(30, next());
        assertTrue(api.setTTsVolume(80));
        assertEquals(80, api.getTTsVolume());
        api.setTTsVolume(20, listener());
        assertEquals("ok", next());
        api.getTTsVolume(listener());
        assertEquals(20, next());
    }

    @Test
    public void recordsAndStreamsPcmUntilUnregistered() throws Exception {
        serveNoting("/startRecording");
        serveNoting("/stopRecording");
        // The registration reply stays open in held so that the test can stream audio into it.
        Robot.serve(S, "/registerPcmListener", (req, reply) -> held.add(reply));

        assertTrue(api.startRecording());
        assertEquals("/startRecording", next());
        api.registerPcmListener(pcm);
        Robot.Reply stream = nextReply();
        for (byte[] chunk : new byte[][]{{1, 2, 3}, {4}}) {
            // The listener receives each chunk with its sample rate and encoding given as the enum
            // names the assertions below expect.
            stream.stream(ProtoParam.create(Speech.AudioCallbackData.newBuilder().setSampleRateValue(2)
                    .setEncodingValue(1).setAudioData(ByteString.copyFrom(chunk)).build()));
        }
        assertEquals("FREQUENCY_16K ENCODING_LINEAR_PCM16 [1, 2, 3]", next());
        assertEquals("FREQUENCY_16K ENCODING_LINEAR_PCM16 [4]", next());
        api.unregisterPcmListener(pcm);
        // Unregistering the listener cancels the open registration reply.
        assertTrue(stream.isCanceled());
        assertTrue(api.stopRecording());
        assertEquals("/stopRecording", next());
    }

    @Test
    public void handlesWakeWordsAndRecognition() throws Exception {
        // The wake words start empty until /setWakeupWords stores them.
        final AtomicReference<String> words = new AtomicReference<>("");
        final AtomicBoolean listening = new AtomicBoolean();
        Robot.serve(S, "/setWakeupWords", (req, reply) -> {
            words.set(text(req));
            reply.respond(null);
        });
        Robot.serve(S, "/getWakeupWords", (req, reply) -> reply.respond(str(words.get())));
        serveNoting("/makeWakeup");
        // One handler serves three paths: paths starting with /start set listening to true, and
        // /stopRecognize sets it to false, which /isAsrListening then reports.
        for (final String path : new String[]{"/startRecognize", "/stopRecognize", "/startAsrListen"}) {
            Robot.serve(S, path, (req, reply) -> {
                listening.set(path.startsWith("/start"));
                reply.respond(null);
            });
        }
        Robot.serve(S, "/isAsrListening", (req, reply) ->
                reply.respond(ProtoParam.create(BoolValue.newBuilder().setValue(listening.get()).build())));
        Robot.serve(S, "/setMicLockAngle", (req, reply) -> {
            // Records the angle as an Integer so that assertEquals(120, ...) matches.
            got.add(read(req, Int32Value.class).getValue());
            reply.respond(null);
        });

        api.setWakeupWords("hey robot", listener());
        assertEquals("ok", next());
        api.getWakeupWords(listener());
        assertEquals("hey robot", next());
        // The blocking makeWakeup returns true, and the noting handler has recorded the path.
        assertTrue(api.makeWakeup());
        assertEquals("/makeWakeup", next());
        api.makeWakeup(listener());
        // The robot's note of the request arrives before the "ok" from the listener.
        assertEquals("/makeWakeup", next());
        assertEquals("ok", next());

        assertTrue(api.startRecognize());
        assertTrue(api.isAsrListening());
        assertTrue(api.stopRecognize());
        assertFalse(api.isAsrListening());
        // startAsrListen returns nothing, so its effect is checked through isAsrListening.
        api.startAsrListen();
        assertTrue(api.isAsrListening());
        api.setMicLockAngle(120);
        assertEquals(120, next());
    }

    @Test
    public void sendsLocationAndBindRequests() throws Exception {
        final AtomicReference<String> location = new AtomicReference<>("");
        Robot.serve(S, "/sendLocation", (req, reply) -> {
            location.set(text(req));
            reply.respond(null);
        });
        Robot.serve(S, "/getLocation", (req, reply) -> reply.respond(str(location.get())));
        // The robot notes each request's fields and refuses to unbind.
        Robot.serve(S, "/bindRequest", (req, reply) -> {
            // getAllFields lists the set fields in field-number order; the assertions show the
            // arguments come out in call order, e.g. "[c1, home, x]".
            got.add(read(req, Bind.BindRequest.class).getAllFields().values().toString());
            reply.respond(null);
        });
        Robot.serve(S, "/unBindRequest", (req, reply) -> {
            got.add(read(req, Bind.UnBindRequest.class).getAllFields().values().toString());
            // Unbinding is refused with 401, which reaches the ResultCallback as onError(401).
            reply.fail(401, 0, null);
        });
        Robot.serve(S, "/changeMasterRequest", (req, reply) -> {
            got.add(read(req, Bind.ChangeMasterRequest.class).getAllFields().values().toString());
            reply.respond(null);
        });

        // An empty answer reaches the ResultCallback as onResult(true).
        api.sendLocation("{\"city\":\"Oslo\"}", result);
        assertEquals(true, next());
        api.getLocation(listener());
        assertEquals("{\"city\":\"Oslo\"}", next());
        api.bindRequest("c1", "home", "x", result);
        // The handler's note of the fields arrives before the callback's result.
        assertEquals("[c1, home, x]", next());
        assertEquals(true, next());
        api.unBindRequest("c2", "y", result);
        assertEquals("[c2, y]", next());
        assertEquals(401, next());
        api.changeMasterRequest("o3", "z", result);
        assertEquals("[o3, z]", next());
        assertEquals(true, next());
    }

    @Test
    public void deliversSubscribedEventsDecoded() throws Exception {
        WakeupReceiver wakeup = new WakeupReceiver() {
            @Override
            public void onWakeup(Speech.WakeupParam p) {
                got.add("wakeup" + p.getAngle());
            }
        };
        // Kept in a variable so that it can be unsubscribed at the end.
        api.subscribeEvent(wakeup);
        api.subscribeEvent(new TTsStateReceiver() {
            @Override
            public void onStateChange(Speech.TTsState state) {
                got.add(state);
            }
        });
        api.subscribeEvent(new AsrStateReceiver() {
            @Override
            public void onStateChange(Speech.ASRState state, int errCode) {
                got.add(state + "" + errCode);
            }
        });
        api.subscribeEvent(new SetWakeupWordReceiver() {
            @Override
            public void onSetWakeupWord(boolean success) {
                got.add("words" + success);
            }
        });
        api.subscribeEvent(new TokenStateReceiver() {
            @Override
            public void onStateChange(Speech.TokenState state, int errCode, String errMsg) {
                got.add(state + "" + errCode + errMsg);
            }
        });
        api.subscribeEvent(new WakeupAngelReceiver() {
            @Override
            public void onWakeupAngel(Speech.WakeupParam p) {
                got.add("angel" + p.getAngle());
            }
        });
        // The service is asked to report only after the receiver is in place.
        Robot.serve(S, "/subscribeInitResult", (req, reply) -> {
            // Publishes before responding, so the arrival of "init7" shows the receiver was
            // already listening when the subscription request reached the robot.
            Robot.publish("/speech/initResult",
                    ProtoParam.create(Speech.InitResult.newBuilder().setResultCode(7).build()));
            reply.respond(null);
        });
        // Subscribing an InitResultReceiver is what sends /subscribeInitResult to the robot.
        api.subscribeEvent(new InitResultReceiver() {
            @Override
            public void onResult(Speech.InitResult r) {
                got.add("init" + r.getResultCode());
            }
        });
        assertEquals("init7", next());

        Robot.publish("/speech/wakeup", ProtoParam.create(Speech.WakeupParam.newBuilder().setAngle(90).build()));
        assertEquals("wakeup90", next());
        // The other family's parcelable payload on a shared topic is skipped.
        Robot.publish("/speech/TTsState", ParcelableParam.create(new TTsState("began")));
        // Only the proto payload reaches TTsStateReceiver, as the state VOLUME; the volume 3 is
        // not passed on.
        Robot.publish("/speech/TTsState", tts(Speech.TTsState.VOLUME, 3));
        assertEquals(Speech.TTsState.VOLUME, next());
        // The state is set as a raw number, and the receiver gets it as the enum, which the next
        // line expects to be END.
        Robot.publish("/speech/TTsState", ProtoParam.create(Speech.TTsCallbackData.newBuilder().setStateValue(3).build()));
        assertEquals(Speech.TTsState.END, next());
        // Publishes four ASR states with error -51 before reading any, so they must be delivered
        // in the order they were published.
        for (int state = 1; state <= 4; state++) {
            Robot.publish("/speech/AsrState", ProtoParam.create(Speech.ASRCallbackData.newBuilder()
                    .setStateValue(state).setErrorCode(-51).build()));
        }
        assertEquals("ASR_STATE_BEGAN-51", next());
        assertEquals("ASR_STATE_ENDED-51", next());
        assertEquals("ASR_STATE_RECOGNIZING-51", next());
        assertEquals("ASR_STATE_RECOGNIZED-51", next());
        Robot.publish("/speech/SetWakeupWord", ProtoParam.create(BoolValue.newBuilder().setValue(true).build()));
        assertEquals("wordstrue", next());
        // Only the state is set, so errCode is 0 and errMsg is the empty string, recorded together
        // as "TOKEN_STATE_SUCCESS0".
        Robot.publish("/speech/TokenState", ProtoParam.create(Speech.TokenCallbackData.newBuilder()
                .setStateValue(1).build()));
        Robot.publish("/speech/TokenState", ProtoParam.create(Speech.TokenCallbackData.newBuilder()
                .setStateValue(2).setErrCode(2).setErrMsg("expired").build()));
        assertEquals("TOKEN_STATE_SUCCESS0", next());
        assertEquals("TOKEN_STATE_FAILURE2expired", next());
        Robot.publish("/speech/wakeupAngel", ProtoParam.create(Speech.WakeupParam.newBuilder().setAngle(45).build()));
        assertEquals("angel45", next());

        // After unsubscribing, a wakeup publish reaches no receiver, while the wakeupAngel
        // receiver still gets its event.
        api.unsubscribeEvent(wakeup);
        Robot.publish("/speech/wakeup", ProtoParam.create(Speech.WakeupParam.newBuilder().setAngle(10).build()));
        Robot.publish("/speech/wakeupAngel", ProtoParam.create(Speech.WakeupParam.newBuilder().setAngle(10).build()));
        assertEquals("angel10", next());
        // No "wakeup10" is queued, so the unsubscribed receiver got nothing.
        assertTrue(got.isEmpty());
    }

    @Test
    public void syncCallsTurnFailuresIntoFalseMinusOneOrNull() {
        // Nothing served: every call fails with 404.
        assertFalse(api.startRecording());
        assertFalse(api.stopTTs());
        assertFalse(api.makeWakeup());
        assertEquals(-1, api.getTTsSpeed());
        assertEquals(-1, api.getTTsVolume());
        assertNull(api.getSpeechVoicers());
        assertNull(api.getCurSpeechVoicer());
        assertFalse(api.isAsrListening());
        // These two return nothing; reaching the next line shows that a failed call doesn't throw.
        api.startAsrListen();
        api.setMicLockAngle(30);
        // A reply with a payload is no success; a reply of another type does not decode.
        Robot.serve(S, "/stopRecording", (req, reply) -> reply.respond(str("busy")));
        assertFalse(api.stopRecording());
        Robot.serve(S, "/getTTsSpeed", (req, reply) -> reply.respond(str("fast")));
        // A StringValue where an Int32Value is expected gives -1, the same as a failed call.
        assertEquals(-1, api.getTTsSpeed());
        Robot.serve(S, "/getCurSpeechVoicer", (req, reply) -> reply.respond(i32(1)));
        assertNull(api.getCurSpeechVoicer());
    }

    @Test
    public void asyncCallsPassCodesAndUndecodableRepliesAs500() throws Exception {
        // Nothing is served yet, so each async listener gets 404.
        api.getWakeupWords(listener());
        assertEquals(404, next());
        api.sendLocation("{}", result);
        assertEquals(404, next());
        api.playTTs("x", ttsListener);
        assertEquals(404, next());

        // An empty reply where an Int32Value is expected can't be decoded, so the listener gets
        // 500.
        Robot.serve(S, "/getTTsVolume", (req, reply) -> reply.respond(null));
        api.getTTsVolume(listener());
        assertEquals(500, next());
        Robot.serve(S, "/getLocation", (req, reply) -> reply.respond(i32(1)));
        api.getLocation(listener());
        assertEquals(500, next());
        Robot.serve(S, "/playTTs", (req, reply) -> {
            // A progress chunk of the wrong type reports 500 through onError, yet the later empty
            // response still completes, so a bad chunk doesn't end the playback.
            reply.stream(str("noise"));
            reply.respond(null);
        });
        api.playTTs("x", ttsListener);
        assertEquals(500, next());
        assertEquals("completed", next());
        Robot.serve(S, "/registerPcmListener", (req, reply) -> {
            // A null chunk also reports 500, and then the failure's own code 503 follows.
            reply.stream(null);
            reply.fail(503, 0, null);
        });
        api.registerPcmListener(pcm);
        assertEquals(500, next());
        assertEquals(503, next());
    }

    @Test
    public void nullListenersAndReceiversFollowEachMethodsRule() throws Exception {
        // Without a listener these still reach the robot; getLocation and subscribeEvent do not.
        serveNoting("/stopTTs");
        serveNoting("/setWakeupWords");
        serveNoting("/sendLocation");
        serveNoting("/getLocation");
        serveNoting("/subscribeInitResult");
        api.stopTTs(null);
        assertEquals("/stopTTs", next());
        api.setWakeupWords("hi", null);
        assertEquals("/setWakeupWords:hi", next());
        api.sendLocation("{}", null);
        assertEquals("/sendLocation:{}", next());
        // getLocation(null) and subscribeEvent(null) send nothing, which the final 300 ms poll
        // confirms: their paths are served and would otherwise be noted.
        api.getLocation(null);
        api.subscribeEvent((InitResultReceiver) null);
        Robot.serve(S, "/playTTs", (req, reply) -> held.add(reply));
        // With a null listener, playTTs still reaches the robot and returns a handle whose cancel
        // works.
        Cancelable handle = api.playTTs("quiet", null);
        Robot.Reply play = nextReply();
        handle.cancel();
        assertTrue(play.isCanceled());
        // Unregistering a listener never registered does nothing.
        api.unregisterPcmListener(pcm);
        // A null after 300 ms covers everything since the last next(): the skipped getLocation and
        // subscribeEvent, the cancel and the unregister.
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void parcelableStatesKeepTheirFieldsAndClassifyCodes() {
        // Writes three parcelables back to back into one Parcel, rewinds to 0 and reads them in
        // the same order; reading them in another order would mix their fields.
        Parcel p = Parcel.obtain();
        new ASRState("recognizing", ASRState.CODE_DEADLINE_EXCEEDED).writeToParcel(p, 0);
        new TokenState(0, null).writeToParcel(p, 0);
        new TTsState("ended").writeToParcel(p, 0);
        p.setDataPosition(0);
        ASRState asr = ASRState.CREATOR.createFromParcel(p);
        TokenState token = TokenState.CREATOR.createFromParcel(p);
        TTsState tts = TTsState.CREATOR.createFromParcel(p);
        p.recycle();
        // After the round trip, the ASR state still reads as recognizing, and the
        // deadline-exceeded code counts as both a failure and a timeout error.
        assertTrue(asr.recognizing() && asr.fail() && asr.timeoutError());
        assertTrue(new ASRState("x", ASRState.CODE_TIMEOUT).timeoutError());
        // Each of these three codes is classed as a forbidden error.
        for (int code : new int[]{ASRState.CODE_FORBIDDEN, ASRState.CODE_OCCUPIED, ASRState.CODE_PERMISSION_DENIED}) {
            assertTrue(new ASRState("ended", code).forbiddenError());
        }
        // The one-argument constructor gives a state that is neither a failure nor a forbidden
        // error.
        assertFalse(new ASRState("began").fail() || new ASRState("began").forbiddenError());
        // Code 0 counts as success and 3 does not; the null message survives the parcel.
        assertTrue(token.success() && !new TokenState(3, "x").success());
        // The state string "ended" survives the parcel and reads as ended, not began.
        assertTrue(tts.ended() && !tts.began());
    }
}

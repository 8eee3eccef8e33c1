/*
 * Tests the speech-recognition upload path against the local HTTP server SERVER. The static block
 * starts SERVER and sets the "speech.asr.url" property before any test touches AsrUtils. setUp
 * initializes the SDK and drains requests left by earlier tests, so each test sees only its own.
 * Tests push byte chunks through SpeechApiExtra or an AsrUtils.Uploader, read each request body
 * back with nextPayload, and check its JSON "payload" fields and the text that endSession returns.
 */
package com.calrorex.speech.asr;

import com.calrorex.mini.SDKInit;
import com.calrorex.speech.SpeechApiExtra;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AsrUtilsTest {

    private static final AsrServerStandIn SERVER;

    static {
        // AsrUtils reads the endpoint once, when it is first used: point it at the stand-in server first.
        try {
            SERVER = AsrServerStandIn.start();
        } catch (IOException e) {
            // A static initializer cannot throw a checked IOException, so it is wrapped; a failure
            // here fails class loading and with it every test.
            throw new IllegalStateException(e);
        }
        System.setProperty("speech.asr.url", SERVER.url());
    }

    @Before
    public void setUp() throws InterruptedException {
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        // A zero timeout returns null as soon as the queue is empty, which ends the loop.
        while (SERVER.takeRequest(0, TimeUnit.SECONDS) != null) {
            // forget the requests of earlier tests
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The payload of the next request that reached the server. */
    private static JsonObject nextPayload() throws InterruptedException {
        // Waits up to five seconds for one request body; each call consumes one request, in
        // arrival order.
        String body = SERVER.takeRequest(5, TimeUnit.SECONDS);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("payload");
    }

    @Test
    public void speechApiExtraRecognizesASession() {
        SpeechApiExtra api = SpeechApiExtra.get();
        long before = System.currentTimeMillis();
        long session = api.beginAsrSession(AsrRequest.SampleRate.Rate16K, 1);
        // The session id is expected to be no smaller than the millisecond clock read just before
        // it began.
        assertTrue(session >= before);
        api.asr(utf8("turn "));
        api.asr(utf8("left, 向左转"));
        // The expected text is the two chunks joined in the order they were sent, non-ASCII part
        // included.
        assertEquals("turn left, 向左转", api.endAsrSession());
    }

    @Test
    public void uploaderSendsSegmentsAtByteOffsets() throws Exception {
        AsrUtils.Uploader uploader = AsrUtils.newUploader();
        // No rate means 8K; 3 channels count as mono, whose segments go once 20480 bytes wait.
        long session = uploader.beginSession(null, 3);
        // 25000 bytes exceed the 20480 threshold, so this one chunk must produce a segment whose
        // index, the byte offset 0, is checked below.
        byte[] first = new byte[25000];
        Arrays.fill(first, (byte) 'a');
        uploader.upload(first);
        JsonObject segment = nextPayload();
        assertEquals(String.valueOf(session), segment.get("session_id").getAsString());
        assertEquals(0, segment.get("index").getAsInt());
        assertEquals(false, segment.get("voice_finished").getAsBoolean());
        assertEquals("8K", segment.getAsJsonObject("voice_meta").get("sample_rate").getAsString());
        assertEquals(1, segment.getAsJsonObject("voice_meta").get("channel").getAsInt());

        uploader.upload(utf8("bc"));
        assertEquals(new String(first, StandardCharsets.US_ASCII) + "bc", uploader.endSession());
        segment = nextPayload();
        // The closing segment starts at offset 25000, the byte count of the segment sent earlier,
        // and carries the remaining "bc".
        assertEquals(25000, segment.get("index").getAsInt());
        assertEquals(true, segment.get("voice_finished").getAsBoolean());
        // Exactly two requests: one segment and the closing one.
        assertNull(SERVER.takeRequest(0, TimeUnit.SECONDS));
    }

    @Test
    public void emptyChunksAreDroppedAndSessionsStartEmpty() throws Exception {
        AsrUtils.Uploader uploader = AsrUtils.newUploader();
        uploader.beginSession(AsrRequest.SampleRate.Rate8K, 2);
        // Null and empty chunks send nothing, so "hello" is the only audio, and the next payload
        // is its segment.
        uploader.upload(null);
        uploader.upload(new byte[0]);
        uploader.upload(utf8("hello"));
        assertEquals("hello", uploader.endSession());
        // Unlike 3 above, 2 channels are reported as given.
        assertEquals(2, nextPayload().getAsJsonObject("voice_meta").get("channel").getAsInt());

        // No audio at all: one zero byte ends the session, and the last session's text is not kept.
        uploader.beginSession(AsrRequest.SampleRate.Rate8K, 1);
        assertEquals("", uploader.endSession());
        JsonObject end = nextPayload();
        // The base64 audio holds the single zero byte described above.
        assertEquals("AA==", end.get("voice_base64").getAsString());
        assertEquals(true, end.get("voice_finished").getAsBoolean());
    }
}

// Stand-in for the cloud speech recognition server behind AsrUtils.URL_ASR (a server that can't be had): a plain HTTP
// server on loopback (the JDK's com.sun.net.httpserver). It checks each request's HMAC Authorization header as AsrUtils
// signs it, with the key and secret AsrUtils holds; gathers each session's base64 audio by its index; and on
// voice_finished answers final_result with the gathered audio bytes read as UTF-8 text. It does no recognition; zero
// bytes (silence, like the one-byte segment that ends a session with nothing left) give no text.
// The SDK reaches it when the system property "speech.asr.url" holds url() before AsrUtils is first used.
package com.calrorex.speech.asr;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers POSTs of AsrRequest JSON with AsrResponse JSON: 401 for a missing or wrong signature, 400 for a body that is
 * not a request; otherwise 200, with final_result false and an empty result until the session's voice_finished segment.
 */
public final class AsrServerStandIn {

    private static final String PATH = "/api/asr";
    private static final String SCHEME = "TVS-HMAC-SHA256-BASIC ";

    private final HttpServer server;
    /** session_id → audio segments by index. */
    private final Map<String, TreeMap<Integer, byte[]>> sessions = new HashMap<>();
    /** Bodies of the signed requests, in arrival order, for whoever plays the server to look at. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private AsrServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static AsrServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AsrServerStandIn standIn = new AsrServerStandIn(server);
        server.createContext(PATH, standIn::handle);
        server.start();
        return standIn;
    }

    /** The endpoint URL, the value for "speech.asr.url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The next signed request body (AsrRequest JSON) received, or null after the timeout. */
    public String takeRequest(long timeout, TimeUnit unit) throws InterruptedException {
        return received.poll(timeout, unit);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status = 200;
        JsonObject answer = null;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!signed(exchange.getRequestHeaders().getFirst("Authorization"), body)) {
            status = 401;
        } else {
            received.add(body);
            try {
                answer = answer(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("payload"));
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(out);
        }
        exchange.close();
    }

    private JsonObject answer(JsonObject payload) {
        String sessionId = payload.get("session_id").getAsString();
        int index = payload.get("index").getAsInt();
        byte[] audio = java.util.Base64.getDecoder().decode(payload.get("voice_base64").getAsString());
        boolean finished = payload.get("voice_finished").getAsBoolean();

        String text = "";
        synchronized (sessions) {
            TreeMap<Integer, byte[]> segments = sessions.get(sessionId);
            if (segments == null) {
                segments = new TreeMap<>();
                sessions.put(sessionId, segments);
            }
            segments.put(index, audio);
            if (finished) {
                sessions.remove(sessionId);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] segment : segments.values()) {
                    all.write(segment, 0, segment.length);
                }
                text = new String(all.toByteArray(), StandardCharsets.UTF_8).replace("\u0000", "");
            }
        }

        JsonObject session = new JsonObject();
        session.addProperty("session_id", sessionId);
        JsonObject header = new JsonObject();
        header.add("session", session);
        JsonObject result = new JsonObject();
        result.addProperty("result", text);
        result.addProperty("final_result", finished);
        JsonObject response = new JsonObject();
        response.add("header", header);
        response.add("payload", result);
        return response;
    }

    /** "TVS-HMAC-SHA256-BASIC CredentialKey=K, Datetime=D, Signature=hex(HmacSHA256(secret, body + D))". */
    private static boolean signed(String authorization, String body) {
        if (authorization == null || !authorization.startsWith(SCHEME)) {
            return false;
        }
        Map<String, String> parts = new HashMap<>();
        for (String part : authorization.substring(SCHEME.length()).split(", ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        String date = parts.get("Datetime");
        if (date == null || !codeConstant("botKey").equals(parts.get("CredentialKey"))) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(codeConstant("botSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((body + date).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString().equals(parts.get("Signature"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The bot key or secret as AsrUtils holds it (read when a request comes, so AsrUtils loads after the URL is set). */
    private static String codeConstant(String name) {
        try {
            Field field = AsrUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Data holder for an ASR reply: the session id under header.session, and the recognized text with
 * its final flag in payload.
 */
package com.calrorex.speech.asr;

public class AsrResponse {
    public Header header;

    public Payload payload;

    public static class Header {
        public Session session;
        public static class Session {
            public String session_id;
        }
    }

    public static class Payload {
        public String result;
        public boolean final_result;
    }
}

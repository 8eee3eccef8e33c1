/*
 * Mutable data holder for one ASR request: a header with client identity fields and a payload with
 * audio metadata and an audio chunk. Field names are snake_case. Building any Header calls
 * AsrConfig.getInstance(AsrUtils.getContext()).getQUA(), so AsrUtils must have a context before
 * the first request is built.
 */
package com.calrorex.speech.asr;

public class AsrRequest {

    public final Header header = new Header();
    public final Payload payload;

    public AsrRequest() {
        this.payload = new Payload();
    }

    public AsrRequest(SampleRate samleRate, int channel) {
        this.payload = new Payload(samleRate, channel);
    }

    public static class Header {
        public String guid = "guid";
        /**
         * Evaluated for every new Header; the first one also creates the AsrConfig instance.
         */
        public String qua = AsrConfig.getInstance(AsrUtils.getContext()).getQUA();
        public User user = new User();
        public Lbs lbs = new Lbs();
        public String ip;
        public Device device;

        public static class User {
            public String user_id;
        }

        public static class Lbs {
            public double latitude = 30.5434;
            public double longitude = 104.068;
        }

        public static class Device {
            public String network;
        }
    }

    public static class Payload {
        public boolean open_vad = false;
        public VoiceMeta voice_meta;
        public int index = 0;
        /**
         * Defaults: index 0, voice_finished true and open_vad false, until a caller sets them.
         */
        public boolean voice_finished = true;
        public String session_id;
        public String voice_base64;

        public Payload() {
            this.voice_meta = new VoiceMeta();
        }

        public Payload(SampleRate samleRate, int channel) {
            this.voice_meta = new VoiceMeta(samleRate, channel);
        }

        public static class VoiceMeta {
            public VoiceMeta() {
            }

            public VoiceMeta(SampleRate samleRate, int channel) {
                // Takes the enum's label, so Rate8K gives "8K"; the no-argument VoiceMeta keeps
                // "16K", 2 channels, "PCM" and "CHINESE".
                this.sample_rate = samleRate.rate;
                this.channel = channel;
            }

            public String compress = "PCM";
            public String sample_rate = "16K";
            public int channel = 2;
            public String language = "CHINESE";
        }
    }

    public static enum SampleRate {
        Rate8K("8K"), Rate16K("16K");
        String rate;

        SampleRate(String rate) {
            this.rate = rate;
        }
    }

}

/*
 * Streams recorded audio to a speech-recognition HTTP service and returns the recognized text. An
 * Uploader collects bytes from upload in an okio buffer, and the thread started by beginSession
 * sends the buffer as one segment through asrFlowRequest whenever it reaches a size threshold.
 * endSession sends what is left, or a single zero byte, flagged as finished, and returns the last
 * final result. Each request is a JSON body with base64 audio, signed by makeHeader with
 * HMAC-SHA256 over the JSON plus a UTC timestamp. Calls must go beginSession, then upload any
 * number of times, then endSession; the instance lock makes upload and endSession wait while a
 * request runs.
 */
package com.calrorex.speech.asr;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.ByteString;

public class AsrUtils {

    private static final String TAG = "AsrUtils";

    /**
     * The speech.asr.url system property, read once when the class loads, replaces the built-in
     * endpoint.
     */
    private static final String URL_ASR = System.getProperty("speech.asr.url", "https://aiwx.html5.qq.com/api/asr");
    private static final String botKey = "YOUR_BOT_KEY";
    private static final String botSecret = "YOUR_BOT_SECRET";
    /**
     * One client serves every request; its 60-second timeouts bound how long a doUpload can hold
     * the Uploader's lock.
     */
    private static final OkHttpClient sOkHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final Gson sGson = new Gson();

    /**
     * 创建一个新的上传者
     */
    public static Uploader newUploader() {
        // Each call gives an independent instance with its own buffer and session, unlike
        // getDefaultUploader.
        return new Uploader();
    }

    /**
     * ASR录音上传者
     */
    public static class Uploader implements Runnable{

        private final String TAG = "Uploader";

        /**
         * Session start time in milliseconds, sent as the session_id string; endSession resets it
         * to 0.
         */
        private volatile long sessionId;
        /**
         * Audio waiting to be sent; null outside a session, and the run loop stops once this
         * reference changes.
         */
        private volatile Buffer buffer;

        /**
         * Byte offset of the next segment in the session: a first 20480-byte segment goes with
         * index 0, the next with index 20480.
         */
        private volatile int segmentIndex;
        /**
         * Latest non-empty final text from the server; set to an empty string at each beginSession
         * and kept until a later final result replaces it.
         */
        private volatile String result;

        private volatile int channel;
        private volatile AsrRequest.SampleRate sampleRate;

        /**
         * Bytes that must build up before run sends a segment: 1024*20 = 20480 for one channel,
         * 40960 for two.
         */
        private volatile int bufferThreshold;

        /**
         * 开始识别并上传
         * @param sampleRate 采样率，默认8K
         * @param channel 通道，默认单通道
         * @return 会话ID
         */
        public synchronized long beginSession(AsrRequest.SampleRate sampleRate, int channel) {
            Log.d(TAG," <<<< beginSession <<<< ");
            //赋值
            this.sampleRate = sampleRate == null ? AsrRequest.SampleRate.Rate8K : sampleRate;
            // A channel count other than 1 or 2 falls back to 1, so 0 or 4 gives mono, as a null
            // sample rate falls back to Rate8K.
            this.channel = (channel == 1 || channel == 2) ? channel : 1;
            //重置
            segmentIndex = 0;
            // A new buffer means a thread from an earlier session sees the reference change and
            // stops.
            buffer = new Buffer();
            result = "";
            sessionId = System.currentTimeMillis();
            //双通道时的缓存要加倍
            bufferThreshold = this.channel == 1? 1024*20 : 1024*40;
            //启动任务
            Thread uploadThread = new Thread(this);
            // The thread runs this Uploader's run method until buffer is nulled or replaced.
            uploadThread.start();

            return sessionId;
        }

        /**
         * 写入音频数据
         *
         */
        public synchronized void upload(byte[] data) {
            if (data == null || data.length == 0) {
                Log.w(TAG, "upload wrong! data == null");
                return;
            }

            // Needs beginSession to have set buffer; run sends these bytes once bufferThreshold is
            // reached, and endSession sends any remainder.
            buffer.write(data);
        }

        /**
         * 停止识别并上传，返回ASR识别结果
         * @return ASR识别结果
         */
        public synchronized String endSession() {
            Log.d(TAG," <<<< endSession <<<< ");

            // Sends the remaining audio flagged as finished and waits for the reply, blocking the
            // caller for the whole request.
            doUpload(true);

            sessionId = 0;
            segmentIndex = 0;
            buffer.clear();
            // Nulling buffer is what ends the loop in run.
            buffer = null;

            sampleRate = AsrRequest.SampleRate.Rate8K;
            channel = 1;

            // Returns the last final text of this session, or an empty string if the server gave
            // none.
            return result;
        }

        /**
         * Synchronized on the instance, so upload and endSession wait while a request is in
         * flight.
         */
        private synchronized String doUpload(boolean finished) {
            String segmentResult = null;
            if(buffer != null) {
                long size = buffer.size();
                if(size > 0) {
                    // readByteString drains the buffer, so the next segment holds only newer
                    // bytes.
                    ByteString byteString = buffer.readByteString();
                    segmentResult = asrFlowRequest(sampleRate, channel, byteString, segmentIndex, sessionId, finished);
                    segmentIndex += size;
                } else {
                    // With nothing buffered, an intermediate flush skips the network call.
                    if(!finished) {
                        return result;
                    }

                    // A finished session with no pending audio still needs the end flag, so one
                    // zero byte is sent with voice_finished true.
                    segmentResult = asrFlowRequest(sampleRate, channel, ByteString.of(new byte[1]), segmentIndex, sessionId, true);
                }
            }
            // Empty replies from non-final, failed or rejected requests keep the earlier result.
            if (!TextUtils.isEmpty(segmentResult)) {
                result = segmentResult;
            }

            Log.d(TAG," <<<< result:  "+segmentResult+" <<<< ");

            return result;
        }


        @Override
        public void run() {

            // Polls every 10 ms until endSession sets the buffer to null, or a new session
            // replaces it and so has its own thread. Each doUpload blocks this loop for the whole
            // request.
            Buffer own = buffer;
            while (own != null && own == buffer) {
                // own.size() is read without the lock, but doUpload checks buffer again under the
                // lock and skips the send if endSession has nulled it.
                if(own.size() >= bufferThreshold) {
                    doUpload(false);
                } else {
                    SystemClock.sleep(10);
                }
            }
        }


    }

    /**
     * One shared instance behind getDefaultUploader, so all its callers share one session and a
     * second beginSession replaces the first buffer.
     */
    private static final Uploader mDefaultUploader = new Uploader();

    /**
     * 获取默认上传者
     */
    public static Uploader getDefaultUploader() {
        return mDefaultUploader;
    }

    /**
     * 流上传声音识别文字
     *
     */
    private static String asrFlowRequest(AsrRequest.SampleRate sampleRate, int channel, ByteString byteString, int index, long sessionId, boolean voice_finished) {
        // Stays empty unless the server marks its reply as the final result.
        String asrFlowResult = "";
        ByteString substring = byteString.substring(0, byteString.size());
        AsrRequest asrRequest = new AsrRequest(sampleRate, channel);
        asrRequest.payload.session_id = (sessionId + "");
        asrRequest.payload.index = index;
        asrRequest.payload.voice_finished = voice_finished;
        asrRequest.payload.voice_base64 = substring.base64();

        Log.i("SpeechRecognise", "asrFlow session: " + sessionId + " with index " + asrRequest.payload.index);

        // This exact string is both the body and makeHeader's signed input, so it must not change
        // between the two.
        String jsonRequest = sGson.toJson(asrRequest);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);

        Request request = new Request.Builder().url(URL_ASR).addHeader("Content-Type", "application/json; charset=UTF-8")
                .addHeader("Authorization", makeHeader(jsonRequest))
                .post(body).build();

        Response response;
        try {
            response = sOkHttpClient.newCall(request).execute();

            // Only HTTP 200 is parsed; any other status logs the body and returns an empty string.
            if (response.code() == 200) {
                AsrResponse asrResponse = sGson.fromJson(response.body().string(), AsrResponse.class);
                if (asrResponse != null) {
                    String result = asrResponse.payload.result;

                    Log.i("ASRResult", "asr result: " + result + " final result " + asrResponse.payload.final_result);

                    // Partial results are only logged; the caller gets text only when final_result
                    // is true.
                    if (asrResponse.payload.final_result) {
                        asrFlowResult = result;
                    }
                }
            } else {
                Log.i("SpeechRecognise", "asr return code : " + response.code() + " , " + response.body().string());
            }
        } catch (IOException e) {
            // Network failures are logged here instead of thrown, giving an empty result.
            e.printStackTrace();
            Log.i("SpeechRecognise", "asr IOException: " + e.getMessage());
        }
        return asrFlowResult;
    }

    /**
     * 生成鉴权头
     */
    private static String makeHeader(String jsonRequest) {
        // One timestamp is used both in the signed string and in the Datetime field, so the two
        // match.
        String date = getISO8601Timestamp(new Date());

        String requestJsonStr = jsonRequest + date;
        // The signed input is the JSON followed by the timestamp, keyed with botSecret; the hex
        // digest goes in Signature.
        String request_sha256 = sha256_HMAC(requestJsonStr, botSecret);
        return "TVS-HMAC-SHA256-BASIC CredentialKey=" + botKey + ", Datetime=" + date + ", Signature=" + request_sha256;
    }

    private static String getISO8601Timestamp(Date date) {
        // A new formatter on each call shares no instance across threads; the GMT zone keeps the
        // literal Z correct.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        return sdf.format(date);
    }

    /**
     * HmacSHA256签名
     */
    private static String sha256_HMAC(String message, String secret) {
        String hash = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            // Key and message bytes both use the platform default charset.
            byte[] bytes = sha256_HMAC.doFinal(message.getBytes());
            hash = byteArrayToHexString(bytes);

            System.out.println(hash);
            Log.d(TAG, "sha256_HMAC : " + hash);
        } catch (Exception e) {
            // Any failure leaves hash empty, and that empty string goes out as the signature.
            Log.e(TAG, "Error HmacSHA256 ===========" + e.getMessage());
        }
        return hash;
    }

    /**
     * 字节数组转十六进制字符串
     */
    private static String byteArrayToHexString(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp;
        // A null array gives an empty string.
        for (int n = 0; b != null && n < b.length; n++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff rather than
            // ffffffff.
            stmp = Integer.toHexString(b[n] & 0XFF);
            // Pads single digits so every byte becomes two characters, e.g. 10 gives 0a; a 32-byte
            // HMAC gives 64 characters.
            if (stmp.length() == 1)
                hs.append('0');
            hs.append(stmp);
        }
        return hs.toString().toLowerCase();
    }

    /**
     * Finds the running Application by calling ActivityThread.currentApplication through
     * reflection, with invoke(null) because that method is static; any failure becomes an
     * IllegalStateException.
     */
    public static Context getContext() {
        try {
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (final Exception e) {
            throw new IllegalStateException("can't find class :android.app.ActivityThread.", e);
        }
    }
}

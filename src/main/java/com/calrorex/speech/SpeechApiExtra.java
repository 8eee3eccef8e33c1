/*
 * Exposes speech features by calling named paths on a proxy to a system service. The first get()
 * call builds the one instance, whose constructor creates the proxy and sets the call
 * configuration. Asynchronous methods pass a ResponseCallback that turns transport results into
 * ResponseListener, ResultCallback or TTsListener calls. Synchronous methods block on the call,
 * unpack a protobuf wrapper from the reply, and fall back to a default value on any failure. The
 * three ASR methods skip the proxy and call AsrUtils.getDefaultUploader() each time.
 */
package com.calrorex.speech;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.protobuf.BoolValue;
import com.google.protobuf.StringValue;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.mini.properties.sdk.PropertiesApi;
import com.calrorex.speech.asr.AsrRequest;
import com.calrorex.speech.asr.AsrUtils;
import com.calrorex.speech.listener.ResultCallback;
import com.calrorex.speech.listener.TTsListener;
import com.calrorex.speech.protos.SetConfig;
import com.calrorex.speech.protos.Speech;
import com.calrorex.speech.receivers.AuthorizeResult;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

import java.io.File;

@Keep
public class SpeechApiExtra {

    private static final String TAG = "SpeechApiExtra";

    /**
     * Set once in the constructor; every remote call in this class goes through this proxy and
     * shares its configuration.
     */
    private final ServiceProxy speech;

    private SpeechApiExtra() {
        final Master master = Master.get();
        this.speech = master.getGlobalContext().createSystemServiceProxy("tvs_extra_api_service");

        // The 30000 ms (30 s) timeout covers every call on this proxy, including the blocking
        // ones; with the main-thread warning suppressed, a blocking call made on the UI thread is
        // not flagged.
        final CallConfiguration configuration = new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true).setTimeout(30000).build();
        this.speech.setConfiguration(configuration);
    }

    /**
     * The JVM initializes Holder, and so builds the single instance, only on the first get() call;
     * class initialization runs once even with concurrent callers, so no explicit locking is
     * needed.
     */
    private static final class Holder{
        private static SpeechApiExtra _api = new SpeechApiExtra();
    }

    public static SpeechApiExtra get() {
        return Holder._api;
    }


    /**
     * 开启同传功能
     * @param listener 开启结果回调
     * @return 调用凭证
     */
    public Cancelable enterTranslateMode(@Nullable final ResponseListener listener){
        // Success carries no payload: the response body is not read and the listener receives
        // null.
        return speech.call("/enterTranslateMode", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != listener) {
                    listener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != listener) {
                    // A failure without an exception is still reported to the listener, with code
                    // 0 and an empty message.
                    if (e != null) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    } else {
                        listener.onFailure(0, "");
                    }
                }
            }
        });
    }

    /**
     * 关闭同传功能
     * @param listener 关闭结果回调
     * @return 调用凭证
     */
    public Cancelable exitTranslateMode(@Nullable final ResponseListener<Void> listener){
        // Same callback shape as enterTranslateMode: null on success, the exception's code and
        // message on failure, or 0 with an empty message when there is no exception.
        return speech.call("/exitTranslateMode", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != listener) {
                    listener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != listener) {
                    if (e != null) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    } else {
                        listener.onFailure(0, "");
                    }
                }
            }
        });
    }

    /**
     * 启动麦克风阵列
     * @param listener 启动结果回调
     * @return 调用凭证
     */
    public Cancelable enableMicArray(@Nullable final ResponseListener<Void> listener) {
        // Reports only whether the service accepted the call; use isMicArrayStart to query the
        // state afterwards.
        return speech.call("/enableMicArray", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != listener) {
                    listener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != listener) {
                    if (e != null) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    } else {
                        listener.onFailure(0, "");
                    }
                }
            }
        });
    }

    /**
     * 关闭麦克风阵列
     * @param listener 关闭结果回调
     * @return 调用凭证
     */
    public Cancelable disableMicArray(@Nullable final ResponseListener<Void> listener){
        // Mirrors enableMicArray, with the same null-on-success and failure reporting.
        return speech.call("/disableMicArray", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != listener) {
                    listener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != listener) {
                    if (e != null) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    } else {
                        listener.onFailure(0, "");
                    }
                }
            }
        });
    }

    /**
     * 订阅唯娜授权结果广播
     * @param receiver 授权结果接收器
     */
    public void subscribeWeinaAuthorize(AuthorizeResult receiver) {
        // A null receiver is ignored rather than subscribed.
        if(receiver == null){
            return;
        }
        //注册接收器
        Master.get().getGlobalContext().subscribe(receiver,
                "/speech/weina/authorize");
    }

    /**
     * Both callbacks are empty, so the caller gets no signal of success or failure and any error
     * is dropped.
     */
    public void setTVSConfig(String key, boolean value){
        SetConfig.TVSConfigRequest request = SetConfig.TVSConfigRequest.newBuilder()
            .setKey(key).setValue(value).build();
        speech.call("/setTVSConfig", ProtoParam.create(request), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
            }

            @Override
            public void onFailure(Request request, CallException e) {
            }
        });
    }

    public void getTVSConfig(String key, final ResultCallback callback){
        StringValue value = StringValue.newBuilder().setValue(key).build();
        // The key travels as a StringValue; the reply is expected to be a BoolValue holding the
        // stored flag.
        speech.call("/getTVSConfig", ProtoParam.create(value), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    boolean configValue =  ProtoParam.from(response.getParam(), BoolValue.class)
                            .getProtoMessage().getValue();
                    if(null != callback){
                        callback.onResult(configValue);
                    }
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    if(callback != null){
                        // This -2 comes from this method itself, not from the service, which keeps
                        // it apart from the transport codes that onFailure passes on.
                        callback.onError(-2); //-2 parse error
                    }
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if(callback != null){
                    callback.onError(e.getCode());
                }
            }
        });
    }

    /**
     * Blocking form of getTVSConfig, waiting up to the 30-second timeout; a failed call and an
     * unparsable reply both return false, so the caller can't tell false from an error.
     */
    public boolean getTVSConfigSync(String key){
        try {
            StringValue value = StringValue.newBuilder().setValue(key).build();
            Response response = speech.call("/getTVSConfig", ProtoParam.create(value));
            return ProtoParam.from(response.getParam(), BoolValue.class)
                    .getProtoMessage().getValue();
        } catch (CallException e) {
            e.printStackTrace();
        } catch (ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getCurrUbtAction(){
        // Stays null when the call fails or the reply is not a StringValue; otherwise it holds the
        // action name the service returned.
        String actionName = null;
        try {
            Response response = speech.call("/getCurrUbtAction");
            try {
                actionName = ProtoParam.from(response.getParam(), StringValue.class)
                        .getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException e) {
                e.printStackTrace();
            }
        } catch (CallException e) {
            e.printStackTrace();
        }
        return actionName;
    }

    /**
     * 拾音器是否已经开启
     * @return  是否已开
     */
    public boolean isMicArrayStart(){
        // Defaults to false, so a failed or unparsable query reads the same as "not started".
        boolean started = false;
        try {
            Response response = speech.call("/isMicArrayStart");
            try {
                started = ProtoParam.from(response.getParam(), BoolValue.class)
                        .getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException e) {
                e.printStackTrace();
            }

        } catch (CallException e) {
            e.printStackTrace();
        }
        return started;
    }

    /**
     * 发送文本到机器人端进行处理
     * @param text 文本信息
     * @param callback 回调
     */
    public void sendTextRequest(String text, final ResultCallback callback){
        StringValue value = StringValue.newBuilder().setValue(text).build();
        // onResult(true) means only that the call succeeded; the reply body is not read.
        speech.call("/sendTextRequest", ProtoParam.create(value),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        if(callback != null){
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        if(callback != null){
                            callback.onError(e.getCode());
                        }
                    }
                });
    }

    /**
     * 唯娜是否已授权
     * @return true-已授权，false-未授权
     */
    public boolean isAuthorized(){
        // Defaults to false, so a failed call or a malformed reply is reported as not authorized.
        boolean authorized = false;
        try {
            Response response = speech.call("/isAuthorized");
            try {
                authorized = ProtoParam.from(response.getParam(), BoolValue.class)
                        .getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException e) {
                e.printStackTrace();
            }
        } catch (CallException e) {
            e.printStackTrace();
        }
        return authorized;
    }

    /**
     * 开始asr会话，需要使用该api对数据流进行操作
     * @param sampleRate 采样率
     * @param channel 通道数
     */
    public long beginAsrSession(AsrRequest.SampleRate sampleRate, int channel){
        // Returns the long value from the uploader's beginSession unchanged; this class keeps no
        // session state of its own.
        return AsrUtils.getDefaultUploader().beginSession(sampleRate, channel);
    }

    /**
     * 对音频数据进行识别上传
     * @param audio asr数据
     */
    public void asr(byte[] audio) {
        // Passes the raw audio bytes to the default uploader with no session argument.
        AsrUtils.getDefaultUploader().upload(audio);
    }


    /**
     * 语音结束，停止对应会话
     */
    public String endAsrSession(){
        // Returns the String result of the uploader's endSession as is.
        return AsrUtils.getDefaultUploader().endSession();
    }

    /**
     * 播放通知音
     * @param ttsName tts文件名
     * @param loop 是否需要循环播放，{@code true}表示循环播放, {@code false}表示不循环播放
     * @param led 是否需要闪灯，{@code true}：闪灯，{@code false}不闪灯
     * @param callback 播放回调
     */
    public void playNotification(String ttsName, boolean loop, boolean led, TTsListener callback) {
        //tts在系统文件夹
        final File ttsFile = new File(PropertiesApi.findSystemTTsPath(ttsName));
        // Goes through the File overload to the Uri overload, so all three playNotification forms
        // end in the same sticky call.
        playNotification(ttsFile, loop, led, callback);
    }

    /**
     * 播放通知音
     * @param uri tts文件路径
     * @param loop 是否需要循环播放，{@code true}表示循环播放, {@code false}表示不循环播放
     * @param led 是否需要闪灯，{@code true}：闪灯，{@code false}不闪灯
     * @param listener 播放回调
     */
    public void playNotification(Uri uri, boolean loop, boolean led, final TTsListener listener){
        // The options reach the service as a Bundle under the keys "uri", "loop" and "led";
        // renaming a key changes what the service receives.
        final Bundle notificationData = new Bundle();
        notificationData.putParcelable("uri", uri);
        notificationData.putBoolean("loop", loop);
        notificationData.putBoolean("led", led);
        // A sticky call gets intermediate updates through onResponseStickily and the end of
        // playback through onResponseCompletely, so one request can produce many listener calls.
        speech.callStickily("/playNotification", ParcelableParam.create(notificationData),
                new StickyResponseCallback() {
                    @Override
                    public void onResponseStickily(Request request, Response response) {
                        if(null != listener) {
                            try {
                                final Speech.TTsCallbackData ttsCallbackData =
                                        ProtoParam.from(response.getParam(), Speech.TTsCallbackData.class).getProtoMessage();
                                // Only the BEGIN and VOLUME states are forwarded; any other state
                                // in an update is ignored here, and completion is reported by
                                // onResponseCompletely.
                                if (ttsCallbackData.getState() == Speech.TTsState.BEGIN) {
                                    listener.onTtsBegin();
                                } else if (ttsCallbackData.getState() == Speech.TTsState.VOLUME) {
                                    listener.onTtsVolumeChange(ttsCallbackData.getVolume());
                                }
                            } catch (ProtoParam.InvalidProtoParamException e) {
                                e.printStackTrace();
                                // A malformed update is reported as error 500 with the parse
                                // message; the call is not cancelled, so later updates are still
                                // handled.
                                listener.onError(500, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onResponseCompletely(Request request, Response response) {
                        if(listener != null){
                            listener.onTtsCompleted();
                        }
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        if(listener != null){
                            listener.onError(e.getCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 播放音效文件
     * @param file tts文件
     * @param loop 是否需要循环播放，{@code true}表示循环播放, {@code false}表示不循环播放
     * @param led 是否需要闪灯，{@code true}：闪灯，{@code false}不闪灯
     * @param callback 播放回调
     */
    public void playNotification(File file, boolean loop, boolean led, TTsListener callback) {
        playNotification(Uri.fromFile(file), loop, led, callback);
    }

    /**
     * 停止播放
     * @param callback 停止结果回调
     */
    public void stopNotification(final ResultCallback callback) {
        // Stops playback with a separate call, not by cancelling the sticky playNotification call;
        // success is reported as onResult(true).
        speech.call("/stopNotification", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if(callback != null){
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if(callback != null){
                    callback.onError(e.getCode());
                }
            }
        });
    }


}

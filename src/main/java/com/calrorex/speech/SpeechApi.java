/*
 * Client-side facade over a system "speech" service: each public method becomes a path-named call,
 * such as /playTTs, on one shared ServiceProxy. Arguments go out wrapped in protobuf messages, and
 * replies come back unwrapped through ProtoParam. Synchronous variants catch any CallException and
 * return false, -1 or null, or simply return when they are void; asynchronous variants adapt
 * ResponseCallback results onto the caller's listener. Streaming calls for PCM audio and TTS
 * playback use callStickily; the PCM Cancelable is kept in a per-listener map, while the TTS one
 * is returned to the caller. Events are subscribed through the global context under /speech/...
 * topics, and the o-prefixed methods delegate to the OverSeaSpeechApi and MicroPhoneApi
 * singletons.
 */
package com.calrorex.speech;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.speech.listener.PcmListener;
import com.calrorex.speech.listener.ResultCallback;
import com.calrorex.speech.listener.TTsListener;
import com.calrorex.speech.protos.Bind;
import com.calrorex.speech.protos.Speech;
import com.calrorex.speech.receivers.AsrStateReceiver;
import com.calrorex.speech.receivers.InitResultReceiver;
import com.calrorex.speech.receivers.SetWakeupWordReceiver;
import com.calrorex.speech.receivers.TTsStateReceiver;
import com.calrorex.speech.receivers.TokenStateReceiver;
import com.calrorex.speech.receivers.WakeupAngelReceiver;
import com.calrorex.speech.receivers.WakeupReceiver;
import com.calrorex.teach.MicroPhoneApi;
import com.calrorex.teach.OverSeaSpeechApi;
import com.calrorex.teach.receivers.WakeupAngleReceiver;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音模块API
 */
@Keep
public final class SpeechApi {
    private static final String TAG = "SpeechApi";
    /**
     * Taken once from Master.get() and used here only to reach the global context that creates the
     * service proxy; the event methods below call Master.get() again instead of reading this
     * field.
     */
    private final Master master;
    /**
     * Proxy to the system service registered as "speech". Every path-based request in this class
     * goes through it, and package-private access lets other classes in com.calrorex.speech use
     * the same proxy.
     */
    final ServiceProxy speech;
    /**
     * Active PCM streams keyed by the listener that opened them. As a HashMap it matches keys by
     * the listener's equals and hashCode. It is read and written only inside the two synchronized
     * PCM methods, which is what keeps access to it serialized.
     */
    private Map<PcmListener, Cancelable> cancelables;

    /**
     * Private, so the only instance is the one Holder creates; callers obtain it through get().
     */
    private SpeechApi() {
        this.master = Master.get();
        cancelables = new HashMap<>();
        // Created before the configuration is applied, so no call can go out on this proxy with
        // default settings while the constructor runs.
        speech = master.getGlobalContext().createSystemServiceProxy("speech");
        // Disables the proxy's warning for synchronous calls made on the main thread, which the
        // many blocking variants below would otherwise trigger.
        CallConfiguration configuration = new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true)
                .build();
        speech.setConfiguration(configuration);
    }

    /**
     * Initialization-on-demand holder: the JVM builds _api the first time get() touches Holder,
     * once and thread-safely, with no explicit locking.
     */
    private static final class Holder {
        private static SpeechApi _api = new SpeechApi();
    }

    /**
     * Returns the same instance on every call; the first call also runs the constructor and
     * creates the service proxy.
     */
    public static SpeechApi get() {
        return Holder._api;
    }

    /**
     * 开始录音
     *
     * @return 同步返回，true 成功，false 失败
     */
    public boolean startRecording() {
        try {
            Response response = speech.call("/startRecording");
            // Success means the reply carries an empty param. Any payload is read as failure, and
            // a CallException is logged and also reported as false.
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 停止录音
     *
     * @return 同步返回，true 成功，false 失败
     */
    public boolean stopRecording() {
        try {
            Response response = speech.call("/stopRecording");
            // Uses the same empty-param success test as startRecording, so a false result does not
            // say whether the call failed or the service answered with data.
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 注册监听录音中的PCM数据
     *
     * @param listener 实时录音回调接口
     */
    public synchronized void registerPcmListener(@NonNull final PcmListener listener) {

        // Sends no parameter and opens a sticky call whose callback fires once per audio chunk
        // until the returned Cancelable is cancelled.
        Cancelable cancelable = speech.callStickily("/registerPcmListener",
                listener == null ? null : new StickyResponseCallback() {
                    @Override
                    public void onResponseStickily(Request request, Response response) {
                        try {
                            // Each sticky reply is decoded as one AudioCallbackData message; the
                            // sample rate and encoding travel with every chunk rather than once
                            // per stream.
                            ProtoParam<Speech.AudioCallbackData> param = ProtoParam.from(response.getParam(), Speech.AudioCallbackData.class);
                            Speech.AudioCallbackData raw = param.getProtoMessage();
                            // ByteString.toByteArray produces a fresh array, so the listener may
                            // keep or modify the bytes without affecting the message.
                            listener.onPcmData(raw.getSampleRate(), raw.getEncoding(), raw
                                    .getAudioData().toByteArray());
                        } catch (ProtoParam.InvalidProtoParamException e) {
                            e.printStackTrace();
                            // A chunk that fails to decode is reported with the fixed code 500 and
                            // its exception text; the call itself is not cancelled here.
                            listener.onFailure(500, e.getMessage());
                        }
                    }

                    // The end of the stream produces no listener callback, so a PcmListener learns
                    // of a finished stream only through onFailure.
                    @Override
                    public void onResponseCompletely(Request request, Response response) {
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        // Transport failures forward the CallException's own code and message
                        // unchanged.
                        listener.onFailure(e.getCode(), e.getMessage());
                    }
                });
        // The Cancelable is the only handle that stops the stream. unregisterPcmListener looks it
        // up by this same listener instance. A stream the listener had already is cancelled.
        Cancelable previous = cancelables.put(listener, cancelable);
        if (previous != null) {
            previous.cancel();
        }
    }

    /**
     * 解除监听PCM数据
     */
    public synchronized void unregisterPcmListener(@NonNull PcmListener listener) {
        // Removing before cancelling ensures a later unregister with the same listener finds
        // nothing and does not cancel twice; an unknown listener is a no-op.
        Cancelable cancelable = cancelables.remove(listener);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * 开始播放
     *
     * @param text     播放内容
     * @param listener TTs播放回调接口
     */
    public Cancelable playTTs(String text, @Nullable final TTsListener listener) {
        // The text is wrapped in a StringValue. Generated protobuf setters reject null, so text
        // must be non-null. The returned Cancelable is the caller's only handle on this playback
        // stream, and a null listener sends a null callback.
        return speech.callStickily("/playTTs", ProtoParam.create(StringValue.newBuilder()
                        .setValue(text).build()),
                listener == null ? null : new StickyResponseCallback() {
                    @Override
                    public void onResponseStickily(Request request, Response response) {
                        try {
                            ProtoParam<Speech.TTsCallbackData> param = ProtoParam.from(response.getParam(), Speech.TTsCallbackData.class);
                            Speech.TTsCallbackData raw = param.getProtoMessage();
                            // Only BEGIN and VOLUME states reach the listener; any other state in
                            // a sticky reply is silently dropped.
                            if (raw.getState() == Speech.TTsState.BEGIN) {
                                listener.onTtsBegin();
                            } else if (raw.getState() == Speech.TTsState.VOLUME) {
                                listener.onTtsVolumeChange(raw.getVolume());
                            }
                        } catch (ProtoParam.InvalidProtoParamException e) {
                            e.printStackTrace();
                            listener.onError(500, e.getMessage());
                        }

                    }

                    @Override
                    public void onResponseCompletely(Request request, Response response) {
                        // Completion of the sticky call, not a TTsState value, is what signals
                        // that playback has finished.
                        listener.onTtsCompleted();
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onError(e.getCode(), e.getMessage());
                    }
                });
    }

    /**
     * 播放本地MP3
     *
     * @param mp3FileName 本地MP3文件名称
     * @param listener    TTs播放回调接口
     */
    public Cancelable playLocalTTs(String mp3FileName, @Nullable final TTsListener listener) {
        // Sends only the MP3 file name, and the service resolves it. The callback dispatch below
        // matches playTTs: BEGIN, VOLUME, completion and the 500 parse-error code.
        return speech.callStickily("/playLocalTTs", ProtoParam.create(StringValue.newBuilder()
                        .setValue(mp3FileName).build()),
                listener == null ? null : new StickyResponseCallback() {
                    @Override
                    public void onResponseStickily(Request request, Response response) {
                        try {
                            ProtoParam<Speech.TTsCallbackData> param = ProtoParam.from(response.getParam(), Speech.TTsCallbackData.class);
                            Speech.TTsCallbackData raw = param.getProtoMessage();
                            if (raw.getState() == Speech.TTsState.BEGIN) {
                                listener.onTtsBegin();
                            } else if (raw.getState() == Speech.TTsState.VOLUME) {
                                listener.onTtsVolumeChange(raw.getVolume());
                            }
                        } catch (ProtoParam.InvalidProtoParamException e) {
                            e.printStackTrace();
                            listener.onError(500, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseCompletely(Request request, Response response) {
                        listener.onTtsCompleted();
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onError(e.getCode(), e.getMessage());
                    }
                });
    }

    /**
     * 停止播放
     */
    public void stopTTs(@Nullable final ResponseListener<Void> listener) {
        // The asynchronous stop passes an explicit null param; with a null listener the request is
        // still sent, but no callback is installed.
        speech.call("/stopTTs", null, listener == null ? null : new ResponseCallback() {

            @Override
            public void onResponse(Request request, Response response) {
                listener.onResponseSuccess(null);
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 停止播放
     * 同步调用
     */
    public boolean stopTTs() {
        // Blocking variant of stopTTs, using the same empty-param success rule as startRecording.
        try {
            Response response = speech.call("/stopTTs");
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置本地唤醒词
     *
     * @param wakeupWords 唤醒词
     * @param listener    监听器
     */
    public void setWakeupWords(String wakeupWords, @Nullable final ResponseListener<Void> listener) {

        // The words are sent as one StringValue string and must be non-null; success carries no
        // data, so the listener receives null.
        speech.call("/setWakeupWords", ProtoParam.create(StringValue.newBuilder()
                .setValue(wakeupWords).build()), listener == null ? null : new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                listener.onResponseSuccess(null);
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 获取本地唤醒词
     */
    public void getWakeupWords(@Nullable final ResponseListener<String> listener) {

        speech.call("/getWakeupWords", listener == null ? null : new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    // The reply is expected to be a StringValue; if it cannot be parsed, the
                    // listener gets onFailure with code 500 instead of a value.
                    String wakeupword = ProtoParam.from(response.getParam(), StringValue.class).getProtoMessage().getValue();
                    listener.onResponseSuccess(wakeupword);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 设置发音人
     *
     * @param voicerName 发音人名称
     * @param listener   监听器
     */
    public void setVoicerName(String voicerName, @Nullable final ResponseListener<Void> listener) {
        // The voicer name is sent as a StringValue; the service's result data is ignored, and
        // success is reported as null.
        speech.call("/setVoicerName", ProtoParam.create(StringValue.newBuilder()
                .setValue(voicerName).build()), listener == null ? null : new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                listener.onResponseSuccess(null);
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 同步设置发音人
     *
     * @param voicerName 发音人名称
     */
    public boolean setVoicerName(String voicerName) {
        try {
            // Blocking setVoicerName: true only when the service replies with an empty param.
            Response response = speech.call("/setVoicerName", ProtoParam.create(StringValue.newBuilder()
                    .setValue(voicerName).build()));
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置tts语速
     *
     * @param speed    音频语速
     * @param listener 监听器
     */
    public void setTTsSpeed(int speed, @Nullable final ResponseListener<Void> listener) {
        // The speed is wrapped as an Int32Value and sent as given; this method applies no range
        // check.
        speech.call("/setTTsSpeed", ProtoParam.create(Int32Value.newBuilder().setValue(speed).build()),
                listener == null ? null : new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    }
                });
    }

    /**
     * 同步设置tts语速
     */
    public boolean setTTsSpeed(int speed) {
        try {
            // Blocking speed setter, using the same empty-param success test as the other
            // synchronous setters.
            Response response = speech.call("/setTTsSpeed",
                    ProtoParam.create(Int32Value.newBuilder().setValue(speed).build()));
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取TTs语速
     */
    public void getTTsSpeed(@NonNull final ResponseListener<Integer> listener) {
        // The callback is always created and calls the listener directly, so the listener must be
        // non-null.
        speech.call("/getTTsSpeed", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    int speed = ProtoParam.from(response.getParam(), Int32Value.class)
                            .getProtoMessage().getValue();
                    listener.onResponseSuccess(speed);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 获取TTs语速
     */
    public int getTTsSpeed() {
        try {
            Response response = speech.call("/getTTsSpeed");
            // Returns -1 both when the call fails and when the reply is not a valid Int32Value;
            // the two cases are indistinguishable to the caller.
            return ProtoParam.from(response.getParam(), Int32Value.class).getProtoMessage().getValue();
        } catch (CallException e) {
            e.printStackTrace();
            return -1;
        } catch (ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 设置音量
     *
     * @param volume   音频音量
     * @param listener 监听器
     */
    public void setTTsVolume(int volume, @Nullable final ResponseListener<Void> listener) {

        // The volume is sent as an Int32Value with no range check here; the listener is optional.
        speech.call("/setTTsVolume", ProtoParam.create(Int32Value.newBuilder().setValue(volume).build()),
                listener == null ? null : new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    }
                });
    }

    /**
     * 同步设置音量
     */
    public boolean setTTsVolume(int volume) {
        // Blocking volume setter; true only for an empty reply param.
        try {
            Response response = speech.call("/setTTsVolume",
                    ProtoParam.create(Int32Value.newBuilder().setValue(volume).build()));
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取音量
     */
    public void getTTsVolume(@NonNull final ResponseListener<Integer> listener) {
        // As with getTTsSpeed, the listener is called without a null check and must be supplied.
        speech.call("/getTTsVolume", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    int volume = ProtoParam.from(response.getParam(), Int32Value.class)
                            .getProtoMessage().getValue();
                    listener.onResponseSuccess(volume);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 获取音量
     */
    public int getTTsVolume() {
        try {
            Response response = speech.call("/getTTsVolume");
            // -1 marks a failed call or an unparsable reply, in the same way as getTTsSpeed.
            return ProtoParam.from(response.getParam(), Int32Value.class).getProtoMessage().getValue();
        } catch (CallException e) {
            e.printStackTrace();
            return -1;
        } catch (ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 获取发音人
     */
    public void getSpeechVoicers(@NonNull final ResponseListener<Speech.SpeechVoicers> listener) {
        // The whole SpeechVoicers message is handed to the listener as parsed; a parse failure
        // becomes onFailure with code 500.
        speech.call("/getSpeechVoicers", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    Speech.SpeechVoicers voicers = ProtoParam.from(response.getParam(), Speech.SpeechVoicers.class).getProtoMessage();
                    listener.onResponseSuccess(voicers);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 获取发音人
     */
    public Speech.SpeechVoicers getSpeechVoicers() {
        try {
            Response response = speech.call("/getSpeechVoicers");
            // Returns null on a failed call or an unreadable reply, so callers must null-check the
            // result.
            return ProtoParam.from(response.getParam(), Speech.SpeechVoicers.class).getProtoMessage();
        } catch (CallException e) {
            e.printStackTrace();
            return null;
        } catch (ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前tts发音人
     */
    public void getCurSpeechVoicer(@NonNull final ResponseListener<Speech.SpeechVoicer> listener) {
        // Listener required; the reply is parsed as a single SpeechVoicer message.
        speech.call("/getCurSpeechVoicer", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    Speech.SpeechVoicer voicer = ProtoParam.from(response.getParam(), Speech.SpeechVoicer.class).getProtoMessage();
                    listener.onResponseSuccess(voicer);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 获取当前tts发音人
     */
    public Speech.SpeechVoicer getCurSpeechVoicer() {
        try {
            Response response = speech.call("/getCurSpeechVoicer");
            // Both catch blocks fall through to the shared return null below, so any failure
            // yields null.
            return ProtoParam.from(response.getParam(), Speech.SpeechVoicer.class).getProtoMessage();
        } catch (CallException e) {
            e.printStackTrace();
        } catch (ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 唤醒
     */
    public void makeWakeup(@Nullable final ResponseListener<Void> listener) {
        // Asks the service to enter the woken state; with no listener, the request is sent with a
        // null callback.
        speech.call("/makeWakeup", listener == null ? null : new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                listener.onResponseSuccess(null);
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 唤醒，不带回调
     */
    public boolean makeWakeup() {
        try {
            // Blocking wake-up; success is judged by an empty reply param.
            Response response = speech.call("/makeWakeup");
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开启语义理解
     *
     * @return 同步返回，true 成功，false 失败
     */
    public boolean startRecognize() {
        // Blocking start of semantic recognition, using the same empty-param test as
        // startRecording.
        try {
            Response response = speech.call("/startRecognize");
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 关闭语义理解
     *
     * @return 同步返回，true 成功，false 失败
     */
    public boolean stopRecognize() {
        // Blocking stop of semantic recognition; a CallException is logged and returns false.
        try {
            Response response = speech.call("/stopRecognize");
            return response.getParam().isEmpty();
        } catch (CallException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 传入地理、天气信息等json字符串
     *
     * @param json     json字符串
     * @param callback 结果回调
     */
    public void sendLocation(String json, final ResultCallback callback) {
        // A callback is always passed to the proxy and null-checked inside, so the JSON is sent
        // even when callback is null; success reports true, while failure reports only the error
        // code.
        speech.call("/sendLocation", ProtoParam.create(StringValue.newBuilder()
                .setValue(json).build()), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != callback) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != callback) {
                    callback.onError(e.getCode());
                }
            }
        });
    }

    /**
     * 获取地理、天气信息等json字符串
     *
     * @param listener 结果回调
     */
    public void getLocation(ResponseListener<String> listener) {
        // With no listener the method returns before contacting the service, unlike sendLocation,
        // which sends regardless.
        if (null == listener) {
            return;
        }
        speech.call("/getLocation", null, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    // The location JSON comes back as a StringValue; a parse failure is reported
                    // with code 500.
                    String json = ProtoParam.from(response.getParam(), StringValue.class).getProtoMessage().getValue();
                    listener.onResponseSuccess(json);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 绑定认证请求
     *
     * @param clientId 认证的客户端ID
     * @param scene    场景
     * @param ext1     可选参数（用户自定义）
     * @param callback 调用结果回调
     */
    public void bindRequest(String clientId, String scene, String ext1, final ResultCallback callback) {
        // All three strings are copied into a BindRequest; generated protobuf setters throw on
        // null, so an unused ext1 has to be passed as an empty string.
        speech.call("/bindRequest", ProtoParam.create(Bind.BindRequest.newBuilder()
                .setClientId(clientId).setScene(scene).setExt1(ext1).build()), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != callback) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != callback) {
                    callback.onError(e.getCode());
                }
            }
        });
    }

    /**
     * 解除绑定请求
     *
     * @param clientId 需要解除绑定的客户端ID
     * @param ext1     可选参数（用户自定义）
     * @param callback 调用结果回调
     */
    public void unBindRequest(String clientId, String ext1, final ResultCallback callback) {
        // Builds an UnBindRequest from the client id and ext1, which must both be non-null; the
        // result reaches callback only as true or an error code.
        speech.call("/unBindRequest", ProtoParam.create(Bind.UnBindRequest.newBuilder()
                .setClientId(clientId).setExt1(ext1).build()), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != callback) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != callback) {
                    callback.onError(e.getCode());
                }
            }
        });
    }

    /**
     * 更换主人请求
     *
     * @param openId   当前想要绑定的主人OpenId
     * @param ext1     可选参数（用户自定义）
     * @param callback 调用结果回调
     */
    public void changeMasterRequest(String openId, String ext1, final ResultCallback callback) {
        // Sends a ChangeMasterRequest carrying the new openId and ext1. As with bindRequest, null
        // strings are rejected while the message is built, before any call is made.
        speech.call("/changeMasterRequest", ProtoParam.create(Bind.ChangeMasterRequest.newBuilder()
                .setOpenId(openId).setExt1(ext1).build()), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (null != callback) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (null != callback) {
                    callback.onError(e.getCode());
                }
            }
        });
    }

    /**
     * 订阅本地语音唤醒事件
     */
    public void subscribeEvent(WakeupReceiver receiver) {
        // Null receivers are ignored. The subscription is made on the global context under the
        // topic /speech/wakeup and involves no call to the speech service.
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/wakeup");
    }

    public void subscribeEvent(TTsStateReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/TTsState");
    }

    public void subscribeEvent(AsrStateReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/AsrState");
    }

    public void subscribeEvent(SetWakeupWordReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/SetWakeupWord");
    }

    public void subscribeEvent(TokenStateReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/TokenState");
    }

    /**
     * This overload takes the com.calrorex.speech WakeupAngelReceiver, a different type from the
     * com.calrorex.teach WakeupAngleReceiver handled by oSubscribeEvent.
     */
    public void subscribeEvent(WakeupAngelReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/wakeupAngel");
    }

    public void subscribeEvent(InitResultReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // The receiver is registered before the service is asked to report, so it is already
        // listening when /subscribeInitResult is sent.
        Master.get().getGlobalContext().subscribe(receiver, "/speech/initResult");
        try {
            // Synchronous call; a failure is only logged, and the local subscription made above
            // stays in place.
            speech.call("/subscribeInitResult");
        } catch (CallException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribeEvent(EventReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // Removes the receiver from the global context without naming a topic, so it covers a
        // receiver added through any subscribeEvent overload.
        Master.get().getGlobalContext().unsubscribe(receiver);
    }

    public boolean isAsrListening() {
        try {
            Response response = speech.call("/isAsrListening");
            // The reply is read as a BoolValue; false is returned both for "not listening" and for
            // any call or parse failure.
            return ProtoParam.from(response.getParam(), BoolValue.class).getProtoMessage().getValue();
        } catch (CallException e) {
            e.printStackTrace();
        } catch (ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setMicLockAngle(int angle) {
        try {
            // The angle goes out as an Int32Value; the reply is ignored and a CallException is
            // only logged, so the caller cannot tell whether it took effect.
            speech.call("/setMicLockAngle", ProtoParam.create(Int32Value.newBuilder().setValue(angle).build()));
        } catch (CallException e) {
            e.printStackTrace();
        }
    }

    public void startAsrListen() {
        try {

            // Fire-and-forget synchronous call: nothing is returned, and a failure only appears in
            // the log.
            speech.call("/startAsrListen");
        } catch (CallException e) {
            e.printStackTrace();
        }
    }


    /**
     * The o-prefixed methods forward to the OverSeaSpeechApi or MicroPhoneApi singletons. They
     * take the com.calrorex.teach receiver types, which are different types from the same-named
     * ones in com.calrorex.speech.receivers used above.
     */
    public void oSubscribeEvent(com.calrorex.teach.receivers.WakeupReceiver receiver) {
        OverSeaSpeechApi.get().subscribeEvent(receiver);
    }


    public void oSubscribeEvent(com.calrorex.teach.receivers.TTsStateReceiver receiver) {
        OverSeaSpeechApi.get().subscribeEvent(receiver);
    }


    public void oSubscribeEvent(com.calrorex.teach.receivers.AsrStateReceiver receiver) {
        OverSeaSpeechApi.get().subscribeEvent(receiver);
    }


    public void oSubscribeEvent(com.calrorex.teach.receivers.TokenStateReceiver receiver) {
        OverSeaSpeechApi.get().subscribeEvent(receiver);
    }


    public void oSubscribeEvent(com.calrorex.teach.receivers.InitResultReceiver receiver) {
        OverSeaSpeechApi.get().subscribeEvent(receiver);
    }

    /**
     * 用于语音角度
     */
    public void oSubscribeEvent(WakeupAngleReceiver wakeupAngleReceiver) {
        // Delegates to MicroPhoneApi instead of OverSeaSpeechApi, using the teach package's
        // WakeupAngleReceiver.
        MicroPhoneApi.get().subscribeEvent(wakeupAngleReceiver);
    }

    /**
     * Passes the angle to MicroPhoneApi.setLockAngle; unlike setMicLockAngle, it does not use this
     * class's speech proxy.
     */
    public void oSetLockAngle(int angle) {
        MicroPhoneApi.get().setLockAngle(angle);
    }

    /**
     * 启用麦克风
     */
    public Cancelable oEnable(ResponseListener<Void> listener) {
        // Returns MicroPhoneApi's Cancelable unchanged, so the caller cancels the enable request
        // through that object.
        return MicroPhoneApi.get().enable(listener);
    }

    /**
     * 禁用麦克风
     */
    public Cancelable oDisable(ResponseListener<Void> listener) {
        // Mirrors oEnable, handing back MicroPhoneApi's Cancelable for the disable request.
        return MicroPhoneApi.get().disable(listener);
    }

    /**
     * 是否启用麦克风
     *
     * @return true启用，false禁用
     */
    public boolean oIsEnable() {
        // Result comes from MicroPhoneApi.isEnable as is, with no exception handling at this
        // level.
        return MicroPhoneApi.get().isEnable();
    }

    /**
     * 开始录音
     */
    public void oStartRecording() {
        MicroPhoneApi.get().startRecording();
    }

    /**
     * 结束录音
     */
    public void oStopRecording() {
        MicroPhoneApi.get().stopRecording();
    }

    /**
     * Unsubscribes through OverSeaSpeechApi, matching the oSubscribeEvent overloads that forward
     * there; receivers added with subscribeEvent use unsubscribeEvent instead.
     */
    public void oUnsubscribeEvent(EventReceiver receiver) {
        OverSeaSpeechApi.get().unsubscribeEvent(receiver);
    }

    public boolean oIsAsrListening() {
        // Answers from OverSeaSpeechApi, independently of the /isAsrListening call that
        // isAsrListening makes on this class's proxy.
        return OverSeaSpeechApi.get().isAsrListening();
    }

}

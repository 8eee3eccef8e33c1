/*
 * Exposes the speech system service, plus some microphone-array calls, through a singleton that is
 * created lazily. The constructor first finds the application Context by reflection and
 * initializes service modules with it; only then does it create and configure the shared speech
 * proxy. Subscribe methods register receivers on the global context under /speech topics. The
 * token and init-result methods build a new microphone-array proxy on each call. Blocking queries
 * catch their errors and fall back to false or an empty string.
 */
package com.calrorex.teach;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.service.ServiceModules;
import com.calrorex.speech.parcelable.AccessToken;
import com.calrorex.teach.receivers.AsrStateReceiver;
import com.calrorex.teach.receivers.InitResultReceiver;
import com.calrorex.teach.receivers.TTsStateReceiver;
import com.calrorex.teach.receivers.TokenStateReceiver;
import com.calrorex.teach.receivers.WakeupReceiver;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Response;
import com.calrorex.ulog.FwLoggerFactory2;
import com.calrorex.ulog.Logger;

import java.lang.reflect.Method;

public class OverSeaSpeechApi extends BaseApi {

    public static final Logger LOGGER = FwLoggerFactory2.getLogger(OverSeaSpeechApi.class.getSimpleName());
    private final ServiceProxy speech;
    /**
     * Cached application Context, filled lazily by getContext and kept for the life of the
     * singleton.
     */
    private Context mContext;

    private OverSeaSpeechApi(){
        // getContext runs before speech is assigned; if the reflection lookup fails, initialize
        // receives null.
        ServiceModules.initialize(getContext());
        speech = Master.get().getGlobalContext().createSystemServiceProxy("speech");
        // Its timeout of 5000 applies only to calls made through speech, not to the per-call
        // proxies below.
        speech.setConfiguration(new CallConfiguration.Builder().suppressSyncCallOnMainThreadWarning(true).setTimeout(5000).build());
    }

    public static OverSeaSpeechApi get(){
        return Holder._api;
    }

    /**
     * Double-checked lookup: the unlocked read returns at once when the value is cached, and the
     * re-check under the lock stops two threads from both running the reflection.
     */
    private Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        synchronized (this) {
            if (mContext == null) {
                try {
                    // ActivityThread.currentApplication is a static framework method, so it is
                    // found by name and invoked with a null receiver.
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    Method currentApplication = activityThreadClass.getDeclaredMethod("currentApplication");
                    mContext = (Context) currentApplication.invoke(null);
                } catch (Exception e) {
                    // On any failure mContext stays null, so the next call tries the lookup again.
                    e.printStackTrace();
                }
            }
            return mContext;
        }

    }

    private static class Holder {
        /**
         * A Context stays reachable from a static field, which is why the lint warning is
         * suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        static OverSeaSpeechApi _api = new OverSeaSpeechApi();
    }

    /**
     * 监听唤醒事件
     */
    public void subscribeEvent(WakeupReceiver receiver){
        Master.get().getGlobalContext().subscribe(receiver, "/speech/wakeup");
    }

    /**
     * 监听TTS状态
     */
    public void subscribeEvent(TTsStateReceiver receiver) {
        // This overload and the next three return quietly on a null receiver.
        if(receiver == null){
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/TTsState");
    }

    /**
     * 监听ASR状态
     */
    public void subscribeEvent(AsrStateReceiver receiver) {
        if(receiver == null){
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/AsrState");
    }

    /**
     * 监听Token状态
     */
    public void subscribeEvent(TokenStateReceiver receiver) {
        if(receiver == null){
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/speech/tokenState");
    }

    /**
     * 初始化结果
     */
    public void subscribeEvent(InitResultReceiver receiver){
        if(receiver == null){
            return;
        }
        // Subscribing first means the receiver is already registered when the init-result request
        // goes out.
        Master.get().getGlobalContext().subscribe(receiver, "/speech/initResult");
        // A new proxy is created on every call, separate from speech and with no explicit timeout.
        ServiceProxy serviceProxy = Master.get().getGlobalContext().createSystemServiceProxy("microphone_array_service");
        serviceProxy.setConfiguration(new CallConfiguration.Builder().suppressSyncCallOnMainThreadWarning(true).build());
        try {
            // This is a blocking call whose Response is discarded; a CallException is only logged
            // at error level.
            serviceProxy.call("/microphone-array/initResult");
        } catch (CallException e) {
            LOGGER.e(e);
        }
    }

    public boolean isAsrListening(){
        try {
            // A failed call or a reply that is not a BoolValue falls through to false.
            return ParcelableParam.from(speech.call("/speech/recognizing").getParam(), BoolValue.class).getParcelable().get();
        } catch (ParcelableParam.InvalidParcelableParamException | CallException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAccessToken(String code, String codeVerifier){
        // Builds its own microphone-array proxy each time, with no timeout set.
        ServiceProxy serviceProxy = Master.get().getGlobalContext().createSystemServiceProxy("microphone_array_service");
        serviceProxy.setConfiguration(new CallConfiguration.Builder().suppressSyncCallOnMainThreadWarning(true).build());
        // Both values travel in one AccessToken parcel, and null is passed as the callback
        // argument.
        serviceProxy.call("/microphone-array/setAccessToken", ParcelableParam.create(new AccessToken(code, codeVerifier)), null);
    }

    public String getAccessToken(){
        try {
            // New proxy with a timeout of 5000, the same figure as the speech proxy but
            // independent of it.
            ServiceProxy serviceProxy = Master.get().getGlobalContext().createSystemServiceProxy("microphone_array_service");
            serviceProxy.setConfiguration(new CallConfiguration.Builder().suppressSyncCallOnMainThreadWarning(true).setTimeout(5000).build());
            Response response = serviceProxy.call("/microphone-array/getAccessToken");
            return ParcelableParam.from(response.getParam(), StringValue.class).getParcelable().get();
        } catch (CallException | ParcelableParam.InvalidParcelableParamException e) {
            LOGGER.e(e);
        }
        // An empty string means the call failed or the reply was not a StringValue.
        return "";
    }
}

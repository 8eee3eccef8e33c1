/*
 * Wraps the microphone array system service behind a singleton that is created lazily. One proxy
 * is built and configured once, and every method then sends a request to a /microphone-array path
 * through it. enable, disable, startRecording and stopRecording pass callbacks. setLockAngle and
 * isEnable block on the call, and they log failures rather than throw them. Wakeup-angle events
 * reach callers through a global context subscription, which the inherited unsubscribeEvent
 * removes.
 */
package com.calrorex.teach;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.IntValue;
import com.calrorex.teach.receivers.WakeupAngleReceiver;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.ulog.FwLoggerFactory2;
import com.calrorex.ulog.Logger;

public class MicroPhoneApi extends BaseApi {
    private static final Logger LOGGER = FwLoggerFactory2.getLogger(MicroPhoneApi.class.getSimpleName());
    /**
     * This single proxy is shared by every method, so its configuration applies to all calls
     * below.
     */
    private final ServiceProxy service;

    private MicroPhoneApi(){
        service = Master.get().getGlobalContext().createSystemServiceProxy("microphone_array_service");
        // The timeout of 10000 and the suppressed main-thread warning cover both the blocking
        // calls and the callback calls.
        service.setConfiguration(new CallConfiguration.Builder().suppressSyncCallOnMainThreadWarning(true).setTimeout(10000).build());
    }

    /**
     * Always returns the same instance; the JVM initializes Holder on first use, so construction
     * is lazy and happens once even with concurrent callers.
     */
    public static MicroPhoneApi get(){
        return Holder._api;
    }

    private static class Holder {
        static MicroPhoneApi _api = new MicroPhoneApi();
    }

    /**
     * 设置麦克风锁定角度
     * @param angle 锁定角度
     */
    public void setLockAngle(int angle) {
        // Failures are only logged, so the caller cannot tell whether the angle was applied.
        try {
            service.call("/microphone-array/setLockAngle", ParcelableParam.create(new IntValue(angle)));
        } catch (CallException e) {
            LOGGER.w(e);
        }
    }

    /**
     * 开启麦克风阵列
     */
    public Cancelable enable(ResponseListener<Void> responseListener) {
        // The listener is optional; on success it receives null because the result type is Void.
        return service.call("/microphone-array/enable", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if(responseListener != null){
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                // The failure is logged even when there is no listener, and then the exception's
                // code and message are forwarded.
                LOGGER.w(e);
                if(responseListener != null){
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 关闭麦克风阵列
     */
    public Cancelable disable(ResponseListener<Void> responseListener) {
        // Mirrors enable on the disable path, with the same null-listener and failure handling.
        return service.call("/microphone-array/disable", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if(responseListener != null){
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LOGGER.w(e);
                if(responseListener != null){
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    public boolean isEnable(){
        // Defaults to false, so a failed call or an unreadable reply looks the same as a disabled
        // array.
        boolean isStarted = false;
        try {
            Response response = service.call("/microphone-array/isEnable");
            // The reply must unpack as a BoolValue; any other payload throws
            // InvalidParcelableParamException and leaves the result false.
            isStarted = ParcelableParam.from(response.getParam(), BoolValue.class).getParcelable().get();
        } catch (ParcelableParam.InvalidParcelableParamException | CallException e) {
            LOGGER.w(e);
        }
        return isStarted;
    }

    /** 开始录音
     *
     */
    public void startRecording(){
        // No Cancelable reaches the caller, and the outcome only shows up in the log.
        service.call("/microphone-array/startRecording", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LOGGER.i("startRecording successful.");
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LOGGER.w(e);
            }
        });
    }

    /** 停止录音
     *
     */
    public void stopRecording(){
        // Follows the same pattern as startRecording, so the caller gets no confirmation that
        // recording stopped.
        service.call("/microphone-array/stopRecording", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LOGGER.i("stopRecording successful.");
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LOGGER.w(e);
            }
        });
    }

    /**
     * Wakeup-angle events are delivered through the global context until the inherited
     * unsubscribeEvent removes this receiver.
     */
    public void subscribeEvent(WakeupAngleReceiver receiver){
        Master.get().getGlobalContext().subscribe(receiver, "/microphone-array/wakeupAngle");
    }
}

/*
 * Takes photos through a camera service reached by one ServiceProxy, which the singleton creates
 * once in its constructor. Each of the two methods makes a sticky call to a fixed service path and
 * ignores intermediate sticky responses. On the final response it reads the path string from the
 * returned Bundle and reports it. Failures pass the CallException code and message to the caller's
 * listener.
 */
package com.velrerix.sauron.api;

import android.os.Bundle;

import com.ubtech.utilcode.utils.LogUtils;
import com.ubtech.utilcode.utils.Utils;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.StickyResponseCallback;

public class TakePicApi {

    public static final String TAG = "TakePicApi";
    // ----init----
    private final ServiceProxy mServiceProxy;
    /**
     * Runs once, when the holder is first initialised; the service proxy targets
     * camera-common-service under this app's package name and is reused by every call.
     */
    private TakePicApi() {
        mServiceProxy = Master.get().getGlobalContext().createServiceProxy(Utils.getContext().getPackageName(),"camera-common-service");
    }

    private static final class TakePicApiHolder {
        public static TakePicApi instance = new TakePicApi();
    }

    /**
     * Holder idiom: the JVM initialises TakePicApiHolder only on first access, so the proxy is
     * created lazily and exactly once.
     */
    public static TakePicApi get() {
        return TakePicApiHolder.instance;
    }

    /**
     * 普通拍照
     */
    public void takePicImmediately(final ResponseListener<String> responseListener) {
        LogUtils.d(TAG, "start take_picture_Immediately");
            // callStickily may deliver several responses, but only onResponseCompletely acts, so
            // the listener hears once, when the call finishes.
            mServiceProxy.callStickily("/api/camera/take_picture_Immediately", new StickyResponseCallback() {
                @Override
                public void onResponseStickily(Request request, Response response) {

                }

                @Override
                public void onResponseCompletely(Request request, Response response) {
                    LogUtils.d(TAG, "/camera/take_picture_Immediately success ！！！");
                    if (responseListener != null) {
                        // Defaults to an empty string. It stays "" when the response has no param,
                        // when parsing throws, or when the Bundle is null, and onResponseSuccess
                        // is still called in each of those cases.
                        String path = "";
                        if (response.getParam() != null && response.getParam().isEmpty() == false) {
                            try {
                                ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(response.getParam(), Bundle.class);
                                Bundle bundle = parcelableParam.getParcelable();
                                if (bundle !=null){
                                    // Bundle.getString returns null when the key is absent, so the
                                    // listener can receive null as well as "".
                                    path = bundle.getString("path");
                                }
                                LogUtils.d(TAG, "/camera/take_picture_Immediately success path = " + path);
                            } catch (Exception e) {
                                // A parsing error is only printed; it does not turn the outcome
                                // into a failure.
                                e.printStackTrace();
                            }

                        }
                        responseListener.onResponseSuccess(path);
                    }

                }

                @Override
                public void onFailure(Request request, CallException e) {
                    LogUtils.d(TAG, "/camera/take_picture_Immediately fail ！！！");
                    if (responseListener != null) {
                        // The exception's code and message go to onFailure unchanged.
                        responseListener.onFailure(e.getCode(), e.getMessage());
                    }
                }
            });
    }

    /**
     * 拍照（含人脸识别）
     */
    public void takePicWithFaceDetect(final ResponseListener<String> responseListener) {
        LogUtils.d(TAG, "start take pic");
            // Same flow as takePicImmediately, but against the take_a_picture path. Here the path
            // is logged after the try block, so the empty default is logged too.
            mServiceProxy.callStickily("/api/camera/take_a_picture", new StickyResponseCallback() {
                @Override
                public void onResponseStickily(Request request, Response response) {

                }

                @Override
                public void onResponseCompletely(Request request, Response response) {
                    LogUtils.d(TAG, "/camera/take_a_picture success ！！！");
                    if (responseListener != null) {
                        String path = "";
                        if (response.getParam() != null && response.getParam().isEmpty() == false) {
                            try {
                                ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(response.getParam(), Bundle.class);
                                Bundle bundle = parcelableParam.getParcelable();
                                if (bundle !=null){
                                    path = bundle.getString("path");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        LogUtils.d(TAG, "/camera/take_a_picture success path = "+path);
                        // Reached on every completed response while a listener is set, carrying
                        // the parsed path, null, or the empty default.
                        responseListener.onResponseSuccess(path);
                    }

                }

                @Override
                public void onFailure(Request request, CallException e) {
                    LogUtils.d(TAG, "/camera/take_a_picture fail ！！！");
                    if (responseListener != null) {
                        responseListener.onFailure(e.getCode(), e.getMessage());
                    }
                }
            });

    }

}

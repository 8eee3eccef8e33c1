/*
 * Singleton client for object detection and two object skills. Both objectDetect overloads put the
 * type name, timeout and a mode into a Param and send /api/object/detect with a sticky call
 * through a proxy to camera-common-service. They then unpack the "result" string list from each
 * response Bundle for the listener. whatIsThis and doYouLike instead go through a skills proxy
 * that SkillUtils supplies on each call. whatIsThis passes the caller's ResponseCallback straight
 * through, while doYouLike adapts the reply to a ResponseListener<Void>.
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
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

import java.util.List;

public class ObjectDetectApi {

    public static final String TAG = "ObjectDetectApi";

    /**
     * This value is sent under OBJECT_MODE, and the three-argument objectDetect always sends it.
     */
    public static final int MODE_ONLINE = 0;

    public static final int MODE_OFFLINE = 1;

    /**
     * Created in the constructor, so Master's global context and Utils' context must be ready
     * before the first get(). After that, every detect call reuses this proxy.
     */
    private final ServiceProxy mServiceProxy = Master.get().getGlobalContext().createServiceProxy(Utils.getContext().getPackageName(), "camera-common-service");

    /**
     * The holder class is initialized on the first get(), which builds the single instance once
     * even when threads race.
     */
    private static final class ObjectApiHolder {
        public static ObjectDetectApi instance =
            new ObjectDetectApi();
    }

    public static ObjectDetectApi get() {
        return ObjectApiHolder.instance;
    }

    private ObjectDetectApi() {

    }

    /**
     * Object detection
     *
     * @param type
     *            detect the object type{@link ObjectType}
     * @param timeout
     *            the detect timeLong
     * @param responseListener
     *            receives the detected results, may be null
     */
    public void objectDetect(final ObjectType type, final long timeout, final ResponseListener<List<String>> responseListener) {
        // type must be non-null, because its name() is read for logging before anything is sent.
        LogUtils.d(TAG, "call objectDetect type=%s, timeout= %d", type.name(), timeout);
        // The enum's name, not its typeId, goes under COMMON_TYPE, so FRUIT is sent as "FRUIT",
        // not 1082. The timeout is passed as given, without the floor that
        // BundleParamUtils.buildTimeOutParam applies.
        Param param = new ParcelableParamBuilder().putString(ParamKeys.COMMON_TYPE, type.name()).putLong(ParamKeys.COMMON_TIMEOUT, timeout)
            .putInt(ParamKeys.OBJECT_MODE, MODE_ONLINE).build();
        // Both response handlers below do the same work. A listener can therefore get
        // onResponseSuccess more than once for one call: once for each response delivered to
        // either handler.
        mServiceProxy.callStickily(Constants.SKILL_API_OBJECT_DETECT, param, new StickyResponseCallback() {
            @Override
            public void onResponseStickily(Request request, Response response) {
                // With no listener the response is not parsed at all, because this if covers the
                // whole try statement.
                if (responseListener != null)
                    try {
                        LogUtils.d(TAG, "call objectDetect success ");
                        ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(response.getParam(), Bundle.class);
                        Bundle bundle = parcelableParam.getParcelable();
                        // If the Bundle has no "result" entry, Bundle returns null, and the
                        // listener receives null rather than an empty list.
                        List<String> list = bundle.getStringArrayList("result");
                        responseListener.onResponseSuccess(list);
                    } catch (ParcelableParam.InvalidParcelableParamException e) {
                        LogUtils.d(TAG, "call objectDetect onFailure");
                        // A Param that is not a parcelable Bundle is reported as INTERNAL_ERROR
                        // (500) with the exception's message. Transport failures are reported
                        // differently, below.
                        responseListener.onFailure(ErrorCode.INTERNAL_ERROR, e.getMessage());
                    }
            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                if (responseListener != null)
                    try {
                        LogUtils.d(TAG, "call objectDetect success ");
                        // The final response is unpacked exactly like the intermediate ones, so
                        // the listener cannot tell which handler delivered a list.
                        ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(response.getParam(), Bundle.class);
                        Bundle bundle = parcelableParam.getParcelable();
                        List<String> list = bundle.getStringArrayList("result");
                        responseListener.onResponseSuccess(list);
                    } catch (ParcelableParam.InvalidParcelableParamException e) {
                        LogUtils.d(TAG, "call objectDetect onFailure");
                        responseListener.onFailure(ErrorCode.INTERNAL_ERROR, e.getMessage());
                    }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                // Transport failures keep the CallException's own code and message unchanged.
                LogUtils.d(TAG, "call " + Constants.SKILL_API_OBJECT_DETECT + " onFailure %d %s", e.getCode(), e.getMessage());
                if (responseListener != null)
                    responseListener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Object detection
     *
     * @param mode
     *            detect mode {@link ObjectDetectApi#MODE_ONLINE} and {@link ObjectDetectApi#MODE_OFFLINE}
     * @param type
     *            detect the object type{@link ObjectType}
     * @param timeout
     *            the detect timeLong
     * @param responseListener
     *            receives the detected results, may be null
     */
    public void objectDetect(final int mode, final ObjectType type, final long timeout, final ResponseListener<List<String>> responseListener) {
        // Same flow as the overload above, except that mode is the caller's value. It is not
        // checked against MODE_ONLINE or MODE_OFFLINE, so any int is sent.
        LogUtils.d(TAG, "call objectDetect type=%s, timeout= %d", type.name(), timeout);
        Param param = new ParcelableParamBuilder().putString(ParamKeys.COMMON_TYPE, type.name()).putLong(ParamKeys.COMMON_TIMEOUT, timeout)
            .putInt(ParamKeys.OBJECT_MODE, mode).build();
        mServiceProxy.callStickily(Constants.SKILL_API_OBJECT_DETECT, param, new StickyResponseCallback() {
            @Override
            public void onResponseStickily(Request request, Response response) {
                if (responseListener != null)
                    try {
                        LogUtils.d(TAG, "call objectDetect success ");
                        ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(response.getParam(), Bundle.class);
                        Bundle bundle = parcelableParam.getParcelable();
                        List<String> list = bundle.getStringArrayList("result");
                        responseListener.onResponseSuccess(list);
                    } catch (ParcelableParam.InvalidParcelableParamException e) {
                        LogUtils.d(TAG, "call objectDetect onFailure");
                        responseListener.onFailure(ErrorCode.INTERNAL_ERROR, e.getMessage());
                    }
            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                if (responseListener != null)
                    try {
                        LogUtils.d(TAG, "call objectDetect success ");
                        ParcelableParam<Bundle> parcelableParam = ParcelableParam.from(response.getParam(), Bundle.class);
                        Bundle bundle = parcelableParam.getParcelable();
                        List<String> list = bundle.getStringArrayList("result");
                        responseListener.onResponseSuccess(list);
                    } catch (ParcelableParam.InvalidParcelableParamException e) {
                        LogUtils.d(TAG, "call objectDetect onFailure");
                        responseListener.onFailure(ErrorCode.INTERNAL_ERROR, e.getMessage());
                    }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "call " + Constants.SKILL_API_OBJECT_DETECT + " onFailure %d %s", e.getCode(), e.getMessage());
                if (responseListener != null)
                    responseListener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Calls the "what is this" skill for the given object type
     *
     * @param type
     *            detect the object type{@link ObjectType}
     * @param timeout
     *            the detect timeLong
     * @param responseListener
     *            callback passed straight to the skill call
     */
    public void whatIsThis(final ObjectType type, final long timeout, final ResponseCallback responseListener) {
        LogUtils.d(TAG, "call whatIsThis type=%s, timeout= %d", type.name(), timeout);
        // No OBJECT_MODE is added here, only the type name and the timeout.
        Param param = new ParcelableParamBuilder().putString(ParamKeys.COMMON_TYPE, type.name()).putLong(ParamKeys.COMMON_TIMEOUT, timeout).build();
        // responseListener is handed over as is, so it receives the raw Request and Response and
        // no result unpacking happens here.
        SkillUtils.buildSkillProxy().call(Constants.SKILL_WHAT_IS_THIS, param, responseListener);
    }

    /**
     * Calls the "do you like" skill for the given object type
     *
     * @param type
     *            detect the object type{@link ObjectType}
     * @param timeout
     *            the detect timeLong
     * @param responseListener
     *            notified of success or failure, may be null
     */
    public void doYouLike(final ObjectType type, final long timeout, final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "call doYouLike type=%s, timeout= %d", type.name(), timeout);
        Param param = new ParcelableParamBuilder().putString(ParamKeys.COMMON_TYPE, type.name()).putLong(ParamKeys.COMMON_TIMEOUT, timeout).build();
        // The skill's Response content is ignored, and success is reported as null.
        SkillUtils.buildSkillProxy().call(Constants.SKILL_DO_YOU_LIKE, param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (responseListener != null) {
                    // The success log is written only when a listener exists, while the failure
                    // log below is written either way.
                    LogUtils.d(TAG, "call doYouLike success ");
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "call doYouLike onFailure %d %s", e.getCode(), e.getMessage());
                if (responseListener != null)
                    responseListener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

}

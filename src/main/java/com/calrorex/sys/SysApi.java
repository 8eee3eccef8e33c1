/*
 * Gives callers one process-wide client for the "sys" system service, reached through a proxy that
 * is created once when the holder class first loads. Most operations come in two forms: an
 * asynchronous one that turns the service's Response into a ResponseListener success or failure,
 * and a blocking one that returns a plain value and logs errors instead of throwing. Several
 * blocking reads first try a SystemProperties value and call the service only when that value is
 * empty. The robot id read can fall back further to a MAC address taken from an application
 * context obtained through reflection. Subscribing to error events is handed to the global
 * context.
 */
package com.calrorex.sys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.sys.receiver.SysErrorReceiver;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

import java.lang.reflect.Method;

public final class SysApi {

    private static final String TAG = "SysApi";
    /**
     * Proxy to the "sys" service that every call in this class goes through; the constructor
     * creates and configures it once.
     */
    private final ServiceProxy sys;
    /**
     * Application context that getContext fills in on first use and then reuses; it stays null if
     * the reflection there fails.
     */
    private Context mContext;

    /**
     * Lazy holder: the JVM initialises Holder, and so builds the single SysApi, only on the first
     * get(), and class initialisation runs that construction once even when several threads call
     * get() at the same time.
     */
    private static final class Holder {
        @SuppressLint("StaticFieldLeak")
        private static SysApi _api = new SysApi();
    }

    private SysApi() {
        // The global context from Master must already be available when get() is first called,
        // because the proxy is created here during class initialisation.
        sys = Master.get().getGlobalContext().createSystemServiceProxy("sys");

        // The configuration enables suppressSyncCallOnMainThreadWarning and is set on the proxy
        // itself, so it covers every call made through sys, blocking or asynchronous.
        CallConfiguration configuration = new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true)
                .build();

        sys.setConfiguration(configuration);
    }

    public static SysApi get() {
        return Holder._api;

    }


    /**
     * Asynchronous robot id read made directly against the service, with no SystemProperties
     * lookup and no MAC fallback, unlike the blocking overload. A decode failure is reported to
     * the listener as code 500 with the exception message.
     */
    public void readRobotSid(@NonNull final ResponseListener<String> listener) {
        sys.call("/readRobotSid", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
                    String sid = protoParam.getProtoMessage().getValue();
                    listener.onResponseSuccess(sid);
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
     * Tries three sources in order: the robot id system property, then a blocking "/readRobotSid"
     * call, then the device MAC address. For example, if the property is empty and the call throws
     * CallException, the error is logged, sid stays empty, and the MAC address is returned.
     */
    public String readRobotSid() {
        String sid = SystemProperties.getRobotId("");
        if (TextUtils.isEmpty(sid)) {
            try {
                Response response = sys.call("/readRobotSid");
                ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
                sid = protoParam.getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException | CallException e) {
                Log.e(TAG, "readRobotSid() ERROR: " + e.getMessage());
            }
        }

        // This branch also runs when the service answered successfully with an empty string, not
        // only after an error.
        if (TextUtils.isEmpty(sid)) {
            sid = Utils.getMacAddress(getContext());
        }
        return sid;
    }

    /**
     * With a null listener no callback object is built and null is passed as the callback. On
     * success the listener receives null, because the response body is not read.
     */
    public void writeRobotSid(@NonNull String robotSid, @Nullable final ResponseListener<Void> listener) {
        sys.call("/writeRobotSid", ProtoParam.create(StringValue.newBuilder().setValue(robotSid).build())
                , listener == null ? null : new ResponseCallback() {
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
     * Success is judged by the response parameter: an empty param gives true and any non-empty
     * param gives false. A CallException is logged and also gives false.
     */
    public boolean writeRobotSid(@NonNull String robotSid) {
        try {
            Response response = sys.call("/writeRobotSid", ProtoParam.create(StringValue.newBuilder().setValue(robotSid).build()));
            if (response.getParam().isEmpty()) {
                return true;
            } else {
                return false;
            }
        } catch (CallException e) {
            Log.e(TAG, "writeRobotSid() ERROR: " + e.getMessage());
        }

        return false;
    }

    /**
     * Unlike the blocking overload, this sends no selector argument to "/readCtrlVersion".
     * Appending "" to the message on a decode failure turns a null message into the string "null"
     * instead of passing null.
     */
    public void readCtrlVersion(@NonNull final ResponseListener<String> listener) {
        sys.call("/readCtrlVersion", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
                    String versionInfo = protoParam.getProtoMessage().getValue();
                    listener.onResponseSuccess(versionInfo);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getMessage() + "");
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Sends selector 0 to "/readCtrlVersion" and returns the decoded string; on a call or decode
     * error it logs and returns "".
     */
    public String readCtrlVersion() {
        try {
            Response response = sys.call("/readCtrlVersion", ProtoParam.create(Int32Value.newBuilder().setValue(0).build()));
            ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
            return protoParam.getProtoMessage().getValue();
        } catch (ProtoParam.InvalidProtoParamException | CallException e) {
            Log.e(TAG, "readCtrlVersion() ERROR: " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the cached subsystem version property when it is non-empty, without any service
     * call. Otherwise it asks the service, and if that call or its decode fails, the empty cached
     * value is returned. A value fetched from the service is not written back to the property.
     */
    public String readAppVersion() {
        String cache = SystemProperties.getCacheSubsystemVersion("");
        if (TextUtils.isEmpty(cache)) {
            try {
                // same endpoint as the ctrl version, selector 1 asks for the app version
                Response response = sys.call("/readCtrlVersion", ProtoParam.create(Int32Value.newBuilder().setValue(1).build()));
                ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
                return protoParam.getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException | CallException e) {
                Log.e(TAG, "readAppVersion() ERROR: " + e.getMessage());
            }
        }
        return cache;
    }

    /**
     * Works like the listener form of readCtrlVersion, except that a decode failure is reported
     * with getLocalizedMessage rather than getMessage.
     */
    public void readFirmwareVersion(@NonNull final ResponseListener<String> listener) {
        sys.call("/readFirmwareVersion", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
                    String versionInfo = protoParam.getProtoMessage().getValue();
                    listener.onResponseSuccess(versionInfo);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    e.printStackTrace();
                    listener.onFailure(500, e.getLocalizedMessage() + "");
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Follows the same property-first pattern as readAppVersion. A non-empty firmware property
     * skips the service call, and after a failed call the empty property value is returned.
     */
    public String readFirmwareVersion() {
        String version = SystemProperties.getFirmwareVersion("");
        if (TextUtils.isEmpty(version)) {
            try {
                Response response = sys.call("/readFirmwareVersion");
                ProtoParam<StringValue> protoParam = ProtoParam.from(response.getParam(), StringValue.class);
                return protoParam.getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException | CallException e) {
                Log.e(TAG, "readFirmwareVersion() ERROR: " + e.getMessage());
            }
        }
        return version;
    }

    /**
     * The listener's Boolean is true only when the service replies with an empty parameter; a
     * transport failure goes to onFailure instead.
     */
    public void setFirmwareVersion(@NonNull String version, @NonNull final ResponseListener<Boolean> listener) {
        sys.call("/setFirmwareVersion", ProtoParam.create(StringValue.newBuilder().setValue(version).build()), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                listener.onResponseSuccess(response.getParam().isEmpty());
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Blocking form: an empty response param gives true, while a param with content or a
     * CallException gives false.
     */
    public boolean setFirmwareVersion(@NonNull String version) {
        try {
            Response response = sys.call("/setFirmwareVersion", ProtoParam.create(StringValue.newBuilder().setValue(version).build()));
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "setFirmwareVersion() ERROR: " + e.getMessage());
        }
        return false;
    }

    /**
     * Takes no listener, so the outcome is only logged and callers cannot learn whether the
     * shutdown request succeeded.
     */
    public void shutdown() {
        sys.call("/shutdown", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                Log.w(TAG, "ctrl_board system shutdown success.");
            }

            @Override
            public void onFailure(Request request, CallException e) {
                Log.w(TAG, "ctrl_board system shutdown failure.");
            }
        });
    }

    public void startup(@NonNull final ResponseListener<Void> listener) {
        // Passes an explicit null as the request parameter, so the startup request is sent without
        // a payload object.
        sys.call("/startup", null, new ResponseCallback() {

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
     * A non-empty MCU power property decides directly: "1" gives true and any other value gives
     * false. Only an exactly empty property leads to a blocking "/isStarted" call, whose errors
     * are logged and reported as false. A null property is not matched by "".equals, so it skips
     * the call and yields false.
     */
    public boolean isStarted() {
        String power = SystemProperties.getMcuPower();
        if ("".equals(power)) {
            try {
                Response response = sys.call("/isStarted");
                return ProtoParam.from(response.getParam(), BoolValue.class).getProtoMessage().getValue();
            } catch (CallException | ProtoParam.InvalidProtoParamException e) {
                Log.e(TAG, "isStarted() ERROR: " + e.getMessage());
                return false;
            }
        } else {
            return "1".equals(power);
        }
    }

    /**
     * A null receiver is ignored without notice; any other receiver is subscribed on the global
     * context for "/sysError" events.
     */
    public void subscribeSubsystemErrorEvent(SysErrorReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().subscribe(receiver, "/sysError");
    }

    /**
     * Ignores null the same way as subscribeSubsystemErrorEvent; the receiver is removed from the
     * global context without naming the "/sysError" path.
     */
    public void unsubscribeSubsystemErrorEvent(SysErrorReceiver receiver) {
        if (receiver == null) {
            return;
        }
        Master.get().getGlobalContext().unsubscribe(receiver);
    }

    /**
     * Double-checked lazy initialisation. The unlocked fast path returns a context that is already
     * set, and the re-check inside the lock stops threads calling at the same time from both
     * running the reflection. If reflection throws, the stack trace is printed and mContext stays
     * null, so the next call tries again.
     */
    private Context getContext() {
        if (this.mContext != null) {
            return mContext;
        }
        synchronized (this) {
            if (this.mContext == null) {
                try {
                    // resolve the application context through ActivityThread.currentApplication() via reflection
                    Class<?> activityThread = Class.forName("android.app.ActivityThread");
                    Method currentApplicationMethod = activityThread.getDeclaredMethod("currentApplication");
                    this.mContext = (Context) currentApplicationMethod.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Can be null when reflection failed; readRobotSid passes that value straight to
            // Utils.getMacAddress.
            return this.mContext;
        }
    }

}

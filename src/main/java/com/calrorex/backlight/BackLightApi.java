/*
 * Lazily created singleton that controls the screen backlight through the system service proxy
 * named BackLight. Power and brightness changes are sent as calls whose failures are only logged.
 * Reads first consult system properties and fall back to a synchronous service call, returning a
 * default when both give nothing.
 */
package com.calrorex.backlight;

import android.annotation.SuppressLint;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.sys.SystemProperties;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

/**
 * 设备屏幕背光灯控制
 */
@Keep
public class BackLightApi {

    private static final String TAG = "BackLightApi";

    private final ServiceProxy backLight;

    /**
     * Runs once, on the first call to get, through the holder class; the proxy is configured so
     * that the blocking calls below can run on the main thread without a warning.
     */
    private BackLightApi() {
        this.backLight = Master.get().getGlobalContext().createSystemServiceProxy("BackLight");
        CallConfiguration configuration = new CallConfiguration.Builder().suppressSyncCallOnMainThreadWarning(true).build();
        backLight.setConfiguration(configuration);
    }

    public static BackLightApi get() {
        return Holder._api;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so the instance, only on first use, and
     * class initialization runs once even under concurrent access.
     */
    private static final class Holder {
        @SuppressLint("StaticFieldLeak")
        private static BackLightApi _api = new BackLightApi();
    }

    /**
     * 打开屏幕背光灯
     */
    public void powerOn() {
        try {
            // Blocking call; a CallException is logged and swallowed, so the caller cannot tell
            // whether the backlight changed.
            backLight.call("/powerOn");
        } catch (CallException e) {
            Log.e(TAG, "BackLightApi.powerOn() ERROR: " + e.getMessage());
        }
    }

    /**
     * 关闭屏幕背光灯
     */
    public void powerOff() {
        try {
            backLight.call("/powerOff");
        } catch (CallException e) {
            Log.e(TAG, "BackLightApi.powerOff() ERROR: " + e.getMessage());
        }
    }

    /**
     * 设置背光强度
     */
    public void setBrightness(@IntRange(from = 0, to = 16) int brightness) {
        // Checked at runtime as well, because the IntRange annotation is only a lint hint; for
        // example, 17 throws before any call is made.
        if (brightness < 0 || brightness > 16) {
            throw new IllegalArgumentException("brightness in range of [0, 16]");
        }

        Int32Value int32Value = Int32Value.newBuilder().setValue(brightness).build();
        // Sent asynchronously: the method returns without waiting for the reply, success needs no
        // handling, and failure is only logged.
        backLight.call("/setBrightness", ProtoParam.create(int32Value), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
            }

            @Override
            public void onFailure(Request request, CallException e) {
                Log.e(TAG, "BackLightApi.setBrightness(): " + e.getMessage());
            }
        });
    }

    /**
     * 获取背光强度
     *
     * @return 0 to 16, or -1 when neither the property nor the service gives a value
     */
    public int getBrightness() {
        String brightness = SystemProperties.getBacklightBrightness();
        // A non-empty property value is parsed and returned without asking the service.
        if (!"".equals(brightness)) {
            return Integer.valueOf(brightness);
        }

        try {
            Response response = backLight.call("/getBrightness");
            Int32Value value = ProtoParam.from(response.getParam(), Int32Value.class).getProtoMessage();
            return value.getValue();
        } catch (CallException | ProtoParam.InvalidProtoParamException e) {
            e.printStackTrace();
        }

        // Reached only when the service call or the parsing failed.
        return -1;
    }

    /**
     * 屏幕背光灯是否打开
     * true--打开背光灯，
     * false--关闭背光灯
     */
    public boolean isPowerOn() {
        String power = SystemProperties.getBacklightPower();

        if (!"".equals(power)) {
            // Only the exact value "1" counts as on; any other non-empty value, such as "0", means
            // off without a service call.
            return "1".equals(power);
        }

        try {
            Response response = backLight.call("/isPowerOn");
            BoolValue value = ProtoParam.from(response.getParam(), BoolValue.class).getProtoMessage();
            return value.getValue();
        } catch (CallException | ProtoParam.InvalidProtoParamException e) {
            Log.e(TAG, "BackLight.isPowerOn() ERROR: " + e.getMessage());
        }

        // Failure of both sources reads as off.
        return false;
    }

}

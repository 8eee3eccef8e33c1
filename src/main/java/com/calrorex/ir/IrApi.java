/*
 * Wraps the system "ir" service behind a lazily created singleton that owns one ServiceProxy.
 * adjust, powerOn and powerOff each make one blocking call and report success as a reply with an
 * empty param. distance decodes an Int32Value reply or maps failures to negative codes. isPowerOn
 * makes no call and reads a system property instead.
 */
package com.calrorex.ir;

import android.support.annotation.IntRange;
import android.util.Log;

import com.google.protobuf.Int32Value;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Response;

import java.lang.reflect.Method;

public final class IrApi {

    private static final String TAG = "IrApi";

    private final ServiceProxy ir;

    /**
     * The holder class is initialised only when get() first reads _api, so the proxy is created on
     * first use, and JVM class initialisation makes that happen once even with concurrent callers.
     */
    private static final class Holder {
        private static IrApi _api = new IrApi();
    }

    public static IrApi get() {
        return Holder._api;
    }

    private IrApi() {
        ir = Master.get().getGlobalContext().createSystemServiceProxy("ir");

        // Each remote call here uses the blocking form that returns a Response, so the warning for
        // synchronous calls on the main thread is switched off for this proxy.
        CallConfiguration configuration = new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true)
                .build();
        ir.setConfiguration(configuration);
    }

    /**
     * Adjust
     *
     * @param state State
     * @return Success
     */
    public boolean adjust(@IntRange(from = 0L, to = 1L) int state) {
        try {
            Response response = ir.call("/adjustIr", ProtoParam.create(Int32Value.newBuilder()
                    .setValue(state).build()));
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "adjust() ERROR: " + e.getMessage());
            return false;
        }
    }

    /**
     * Detect distance
     *
     * @return The distance, or negative value if failed
     */
    public int distance() {
        try {
            Response response = ir.call("/IrDetectDistance");
            ProtoParam<Int32Value> protoParam = ProtoParam.from(response.getParam(), Int32Value.class);
            return protoParam.getProtoMessage().getValue();
        } catch (CallException e) {
            // A CallException returns its sub-code when that is non-zero and -5 when it is 0; an
            // unparsable reply returns -4 below.
            return e.getSubCode() == 0 ? -5 : e.getSubCode();
        } catch (ProtoParam.InvalidProtoParamException e) {
            Log.e(TAG, "distance() ERROR: " + e.getMessage());
            return -4;
        }
    }

    /**
     * PowerOn ir sensor
     */
    public boolean powerOn() {
        try {
            Response response = ir.call("/powerOn");
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "powerOn() ERROR: " + e.getMessage());
            return false;
        }
    }

    /**
     * PowerOff ir sensor
     */
    public boolean powerOff() {
        try {
            Response response = ir.call("/powerOff");
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "powerOff() ERROR: " + e.getMessage());
            return false;
        }
    }


    /**
     * Check is ir power on
     */
    public boolean isPowerOn() {
        String power = getIrPower();
        if (power != null && "1".equals(power)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the property by reflection on SystemProperties.get(key, default). get is static, so
     * the receiver argument is ignored. Any exception leaves the empty default, which isPowerOn
     * treats as off because only "1" counts as on.
     */
    private static String getIrPower() {
        String ret = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            ret = (String) method.invoke(systemProperties, "ir.mini.power", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}

/*
 * Singleton client for the motor service, reached through get(). Every request is built as a
 * protobuf Struct and sent through one ServiceProxy. getMotorList and readAbsoluteAngle wait for
 * the reply and unpack it on the calling thread. The other methods pass a ResponseCallback that
 * turns the reply into a ResponseListener result; booleanCallback is shared by the calls whose
 * reply is a BoolValue. numberValue and intField convert between ints and the double numbers
 * Struct holds.
 */
package com.calrorex.motor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.motion.protos.Motion;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.ListValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the "motor" system service. Requests are Structs; the priority goes in them as the
 * Priority ordinal under "priority", and the service arbitrates. (Motor calls are not put through
 * competition sessions: callers lock and move the same motors back to back without waiting.)
 * The blocking calls log errors and return a fallback value, like SysApi.
 */
public class MotorApi {

    private static final String TAG = "MotorApi";

    /**
     * Created once, in the constructor, and used by every call.
     */
    private final ServiceProxy motor;

    private MotorApi() {
        // Runs when get() is first called, so Master must already be usable at that point.
        motor = Master.get().getGlobalContext().createSystemServiceProxy("motor");

        // getMotorList and readAbsoluteAngle are blocking and may run on the main thread.
        motor.setConfiguration(new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true)
                .build());
    }

    /**
     * The holder class is initialized on the first call only, which creates the single instance
     * lazily under the JVM's class-initialization locking.
     */
    public static MotorApi get() {
        return Holder._api;
    }

    /**
     * 获取所有电机及其限位角度
     *
     * @return 电机列表；出错时为空列表
     */
    public List<Motion.Motor> getMotorList() {
        List<Motion.Motor> motors = new ArrayList<>();
        try {
            Response response = motor.call("/getMotorList");
            // The reply is a ListValue; each entry is a Struct with id, upperLimitAngle and
            // lowerLimitAngle.
            ListValue list = ProtoParam.from(response.getParam(), ListValue.class).getProtoMessage();
            for (Value value : list.getValuesList()) {
                Struct fields = value.getStructValue();
                // A missing field becomes 0 through intField instead of failing.
                motors.add(Motion.Motor.newBuilder()
                        .setId(intField(fields, "id"))
                        .setUpperLimitAngle(intField(fields, "upperLimitAngle"))
                        .setLowerLimitAngle(intField(fields, "lowerLimitAngle"))
                        .build());
            }
        } catch (CallException | ProtoParam.InvalidProtoParamException e) {
            Log.e(TAG, "getMotorList() ERROR: " + e.getMessage());
        }
        return motors;
    }

    /**
     * 读取电机的绝对角度
     *
     * @param id        电机id
     * @param powerDown 读取时是否掉电（放开电机）
     * @return 角度；出错时为 -1
     */
    public int readAbsoluteAngle(int id, boolean powerDown) {
        // The id is sent as a Struct number, so it travels as a double.
        Struct request = Struct.newBuilder()
                .putFields("id", numberValue(id))
                .putFields("powerDown", Value.newBuilder().setBoolValue(powerDown).build())
                .build();
        try {
            Response response = motor.call("/readAbsoluteAngle", ProtoParam.create(request));
            // The reply is an Int32Value holding the angle.
            return ProtoParam.from(response.getParam(), Int32Value.class).getProtoMessage().getValue();
        } catch (CallException | ProtoParam.InvalidProtoParamException e) {
            Log.e(TAG, "readAbsoluteAngle() ERROR: " + e.getMessage());
            return -1;
        }
    }

    /**
     * 锁定电机：Struct{ids: [id...], priority}，回复 BoolValue
     */
    public void lockMotor(@NonNull List<Integer> ids, Priority priority,
                          @Nullable ResponseListener<Boolean> listener) {
        ListValue.Builder idList = ListValue.newBuilder();
        for (Integer id : ids) {
            // Each id is unboxed into numberValue, so the list must not contain null.
            idList.addValues(numberValue(id));
        }
        Struct request = Struct.newBuilder()
                .putFields("ids", Value.newBuilder().setListValue(idList).build())
                .putFields("priority", numberValue(priority.ordinal()))
                .build();
        motor.call("/lockMotor", ProtoParam.create(request), booleanCallback(listener));
    }

    /**
     * 电机转到绝对角度：Struct{motors: [{id, angle, runTime}...], priority}；回复在转动结束时到达
     */
    public void moveToAbsoluteAngle(@NonNull List<Motion.MotorArg> args, Priority priority,
                                    @Nullable final ResponseListener<Void> listener) {
        ListValue.Builder motors = ListValue.newBuilder();
        for (Motion.MotorArg arg : args) {
            // One Struct per motor, carrying its id, target angle and run time.
            motors.addValues(Value.newBuilder().setStructValue(Struct.newBuilder()
                    .putFields("id", numberValue(arg.getId()))
                    .putFields("angle", numberValue(arg.getAngle()))
                    .putFields("runTime", numberValue(arg.getRunTime()))));
        }
        Struct request = Struct.newBuilder()
                .putFields("motors", Value.newBuilder().setListValue(motors).build())
                .putFields("priority", numberValue(priority.ordinal()))
                .build();
        // The reply body is not read; any response counts as success.
        motor.call("/moveToAbsoluteAngle", ProtoParam.create(request), new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (listener != null) {
                    // Void carries no data, so null is the only value passed.
                    listener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (listener != null) {
                    listener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 所有电机复位：Struct{priority}，回复 BoolValue
     */
    public void reset(Priority priority, @Nullable ResponseListener<Boolean> listener) {
        Struct request = Struct.newBuilder()
                .putFields("priority", numberValue(priority.ordinal()))
                .build();
        motor.call("/reset", ProtoParam.create(request), booleanCallback(listener));
    }

    /**
     * 放开所有电机，无参数，回复 BoolValue
     */
    public void unlockAllMotor(@Nullable ResponseListener<Boolean> listener) {
        motor.call("/unlockAllMotor", booleanCallback(listener));
    }

    /**
     * Shared by lockMotor, reset and unlockAllMotor; with a null listener the reply is simply
     * dropped.
     */
    private static ResponseCallback booleanCallback(@Nullable final ResponseListener<Boolean> listener) {
        return new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (listener == null) {
                    return;
                }
                try {
                    // A false BoolValue reply is still delivered through onResponseSuccess, so the
                    // listener must check the value itself.
                    listener.onResponseSuccess(ProtoParam.from(response.getParam(), BoolValue.class)
                            .getProtoMessage().getValue());
                } catch (ProtoParam.InvalidProtoParamException e) {
                    // A reply that cannot be parsed is reported as code 500, as in LedApi.
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (listener != null) {
                    listener.onFailure(e.getCode(), e.getMessage());
                }
            }
        };
    }

    /**
     * int to double is exact, so the service receives the same number.
     */
    private static Value numberValue(int number) {
        return Value.newBuilder().setNumberValue(number).build();
    }

    private static int intField(Struct struct, String key) {
        // A missing key gives the default Value, whose number is 0.0, so the result is 0. The cast
        // truncates toward zero; for example, 12.7 gives 12.
        return (int) struct.getFieldsOrDefault(key, Value.getDefaultInstance()).getNumberValue();
    }

    private static final class Holder {

        /**
         * Created when Holder is first loaded, which happens in the first get() call.
         */
        private static MotorApi _api = new MotorApi();

    }
}

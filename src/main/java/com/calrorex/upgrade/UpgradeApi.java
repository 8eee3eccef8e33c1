/*
 * Wraps the remote "upgrade" system service so callers can send upgrade package data to the motion
 * control system and to joint motors. Every operation exists twice: an asynchronous form that
 * reports to a ResponseListener, and a blocking @WorkerThread form that returns its result
 * directly. Both forms build a protobuf request and send it to a fixed path through one shared
 * ServiceProxy. The async forms report failures by forwarding the CallException code and message,
 * while the sync forms log the failure and return false or null. The single instance is created
 * lazily on the first get() and keeps the proxy in a static field.
 */
package com.calrorex.upgrade;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.motion.protos.Sys;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

import java.util.List;

public final class UpgradeApi {

    private static final String TAG = "UpgradeApi";

    /**
     * The one proxy to the "upgrade" system service, shared by every call on this instance and
     * configured once in the constructor.
     */
    private final ServiceProxy upgrade;

    /**
     * Private so that Holder is the only creator. It runs when Holder is first initialized, which
     * is the first call to get().
     */
    private UpgradeApi() {
        upgrade = Master.get().getGlobalContext().createSystemServiceProxy("upgrade");
        // Every call through the proxy gets a timeout value of 20 * 1000 = 20000. The warning for
        // synchronous calls on the main thread is switched off, although the blocking overloads
        // are still marked @WorkerThread.
        CallConfiguration configuration = new CallConfiguration.Builder()
                .setTimeout(20 * 1000)
                .suppressSyncCallOnMainThreadWarning(true)
                .build();
        upgrade.setConfiguration(configuration);
    }

    /**
     * Returns the process-wide instance. The holder idiom relies on JVM class initialization, so
     * the instance is built once and lazily, without explicit locking, even when several threads
     * call get() at once.
     */
    public static UpgradeApi get() {
        return Holder._api;
    }

    private static final class Holder {
        private static UpgradeApi _api = new UpgradeApi();
    }

    /**
     * 开始升级动作控制系统
     */
    public void beginCtrlUpgrade(
            @IntRange(from = 0, to = 1)
            int mode,
            int filesize,
            @NonNull final ResponseListener<Void> listener) {
        // Mode is checked only by lint through @IntRange(0..1), not at run time, so any int
        // reaches the service. The request goes out without blocking, and the listener is called
        // later from the ResponseCallback.
        upgrade.call(
                "/beginCtrlUpgrade",
                ProtoParam.create(Sys.BeginCtrlUpgradeReq.newBuilder()
                        .setMode(mode)
                        .setFileSize(filesize)
                        .build()),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        // Any response counts as success here and its content is ignored, whereas
                        // the synchronous overload also requires an empty response parameter.
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        // Call failures pass through unchanged as the CallException's code and
                        // message.
                        listener.onFailure(
                                e.getCode(),
                                e.getMessage()
                        );
                    }
                }
        );
    }

    /**
     * 开始升级动作控制系统(同步)
     */
    @WorkerThread
    public boolean beginCtrlUpgrade(
            @IntRange(from = 0, to = 1)
            int mode,
            int filesize) {
        // Blocks until the proxy returns or throws. Every failure path ends in false, so callers
        // cannot tell a rejected request from a call error.
        try {
            Response response = upgrade.call(
                    "/beginCtrlUpgrade",
                    ProtoParam.create(Sys.BeginCtrlUpgradeReq.newBuilder()
                            .setMode(mode)
                            .setFileSize(filesize)
                            .build())
            );
            // Returns true only when the response parameter is empty. A reply carrying any payload
            // yields false even though no exception was thrown.
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "beginCtrlUpgrade() ERROR: " + e.getMessage());
        }
        return false;
    }

    /**
     * 写入动作控制系统升级包数据
     */
    public void writeCtrlUpgradeData(
            int pageNum,
            @NonNull byte[] pageData,
            @NonNull final ResponseListener<Void> listener) {
        // ByteString.copyFrom copies pageData while the request is built, so the caller may reuse
        // the array once this method returns.
        upgrade.call(
                "/writeCtrlUpgradeData",
                ProtoParam.create(Sys.UpgradePage.newBuilder()
                        .setPageNum(pageNum)
                        .setPageData(ByteString.copyFrom(pageData))
                        .build()),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        // As with beginCtrlUpgrade, a response of any content is reported as
                        // success with a null value.
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onFailure(
                                e.getCode(),
                                e.getMessage()
                        );
                    }
                }
        );
    }

    /**
     * 写入动作控制系统升级包数据(同步)
     */
    @WorkerThread
    public boolean writeCtrlUpgradeData(
            int pageNum,
            @NonNull byte[] pageData) {
        try {
            Response response = upgrade.call(
                    "/writeCtrlUpgradeData",
                    ProtoParam.create(Sys.UpgradePage.newBuilder()
                            .setPageNum(pageNum)
                            .setPageData(ByteString.copyFrom(pageData))
                            .build())
            );
            // Same rule as beginCtrlUpgrade: success means an empty response parameter, and
            // anything else, including a CallException, gives false.
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "writeCtrlUpgradeData() ERROR: " + e.getMessage());
        }
        return false;
    }

    /**
     * 结束升级动作控制系统数据
     */
    public void endCtrlUpgrade(
            @NonNull byte[] md5,
            @NonNull final ResponseListener<Void> listener) {
        // The md5 bytes are copied into a protobuf BytesValue wrapper, so the request body is just
        // those bytes with no other fields.
        upgrade.call(
                "/endCtrlUpgrade",
                ProtoParam.create(BytesValue.newBuilder()
                        .setValue(ByteString.copyFrom(md5))
                        .build()),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onFailure(
                                e.getCode(),
                                e.getMessage()
                        );
                    }
                }
        );
    }

    /**
     * 结束升级动作控制系统数据(同步)
     */
    @WorkerThread
    public boolean endCtrlUpgrade(@NonNull byte[] md5) {
        try {
            Response response = upgrade.call(
                    "/endCtrlUpgrade",
                    ProtoParam.create(BytesValue.newBuilder()
                            .setValue(ByteString.copyFrom(md5))
                            .build())
            );
            // Returns false both for a non-empty reply and, after logging, for a CallException
            // from the proxy.
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "endCtrlUpgrade() ERROR: " + e.getMessage());
        }
        return false;
    }

    /**
     * 开始升级关节电机
     */
    public void beginMotorUpgrade(
            @NonNull List<Integer> ids,
            int fileSize,
            @NonNull final ResponseListener<Void> listener) {
        // All ids are appended to a repeated field in list order, and one file size covers the
        // whole batch. Protobuf's addAll throws NullPointerException if ids contains a null
        // element.
        upgrade.call(
                "/beginMotorUpgrade",
                ProtoParam.create(Sys.BeginMotorUpgradeReq.newBuilder()
                        .addAllIds(ids)
                        .setFileSize(fileSize)
                        .build()),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onFailure(
                                e.getCode(),
                                e.getMessage()
                        );
                    }
                }
        );
    }

    /**
     * 开始升级关节电机(同步)
     */
    @WorkerThread
    public boolean beginMotorUpgrade(
            @NonNull List<Integer> ids,
            int fileSize) {
        try {
            // Sends the same request as the asynchronous overload, but builds and sends it on the
            // calling thread, which waits for the reply.
            Response response = upgrade.call(
                    "/beginMotorUpgrade",
                    ProtoParam.create(Sys.BeginMotorUpgradeReq.newBuilder()
                            .addAllIds(ids)
                            .setFileSize(fileSize)
                            .build())
            );
            return response.getParam().isEmpty();
        } catch (CallException e) {
            Log.e(TAG, "beginMotorUpgrade() ERROR: " + e.getMessage());
        }
        return false;
    }

    /**
     * 写入立即关节电机升级包数据
     */
    public void writeMotorUpgradeData(
            int motorId,
            boolean islast,
            int pageNum,
            @NonNull byte[] pageData,
            @NonNull final ResponseListener<List<Integer>> listener) {
        // Sends one page for one motor, with islast flagging the final page. Unlike the other
        // upgrade calls, the reply carries a list of ints, which is decoded and passed to the
        // listener.
        upgrade.call(
                "/writeMotorUpgradeData",
                ProtoParam.create(Sys.MotorUpgradePageReq.newBuilder()
                        .setId(motorId)
                        .setIsLast(islast)
                        .setPage(Sys.UpgradePage.newBuilder()
                                .setPageNum(pageNum)
                                .setPageData(ByteString.copyFrom(pageData))
                                .build())
                        .build()),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        try {
                            // The response must decode as Sys.IntList, and its repeated int values
                            // become the listener's result.
                            ProtoParam<Sys.IntList> protoParam = ProtoParam.from(
                                    response.getParam(), Sys.IntList.class);
                            listener.onResponseSuccess(protoParam.getProtoMessage().getIntListList());
                        } catch (ProtoParam.InvalidProtoParamException e) {
                            // A reply that arrives but cannot be decoded is reported as code 500
                            // with the decode error's message. The listener therefore sees it
                            // through the same onFailure path as call errors.
                            listener.onFailure(500, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        listener.onFailure(e.getCode(), e.getMessage());
                    }
                }
        );
    }

    /**
     * 写入立即关节电机升级包数据(同步)
     */
    @WorkerThread
    public List<Integer> writeMotorUpgradeData(
            int motorId,
            boolean islast,
            int pageNum,
            @NonNull byte[] pageData) {
        try {
            // Two nested try blocks separate a failed call from a reply that fails to decode. Each
            // case is logged with its own text and falls through to the null return.
            Response response = upgrade.call(
                    "/writeMotorUpgradeData",
                    ProtoParam.create(Sys.MotorUpgradePageReq.newBuilder()
                            .setId(motorId)
                            .setIsLast(islast)
                            .setPage(Sys.UpgradePage.newBuilder()
                                    .setPageNum(pageNum)
                                    .setPageData(ByteString.copyFrom(pageData))
                                    .build())
                            .build())
            );
            try {
                ProtoParam<Sys.IntList> protoParam = ProtoParam.from(
                        response.getParam(), Sys.IntList.class);
                // The decoded list may be empty. An empty list is a successful result and differs
                // from the null returned on failure.
                return protoParam.getProtoMessage().getIntListList();
            } catch (ProtoParam.InvalidProtoParamException e) {
                Log.e(TAG, "writeMotorUpgradeData() ERROR : " + e.getMessage());
            }
        } catch (CallException e) {
            Log.e(TAG, "writeMotorUpgradeData() ERROR: " + e.getMessage());
        }
        // Null signals failure, so callers must check for it before using the list.
        return null;
    }
}

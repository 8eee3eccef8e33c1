/*
 * Client-side facade for the robot's face features, reached through a lazily created singleton.
 * Face-library operations (registration state, rename, delete, paged listing, ending registration)
 * each run a content-provider call on a new background thread. Each reads the returned
 * "resultCode", where 0 means success. Registration, detection, analysis, recognition, tracking
 * and finding are sent as requests through a service proxy for the app's camera service or through
 * a skills proxy, and their callbacks turn reply Bundles into listener calls; sticky calls yield
 * interim replies before a final one. Tracking and finding share state: the active track and find
 * listeners sit in fields, and event receivers subscribed at start forward face-change events to
 * them until a finish event (or, for apiFaceTrack, completion or a non-504 failure) clears the
 * field and unsubscribes.
 */
package com.velrerix.sauron.api;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.alderen.alphamini.facedetector.DetectConfig;
import com.ubtech.utilcode.utils.CollectionUtils;
import com.ubtech.utilcode.utils.LogUtils;
import com.ubtech.utilcode.utils.Utils;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.component.ComponentBaseInfo;
import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.master.skill.SkillOpponent;
import com.calrorex.master.skill.SkillsProxy;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Event;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class FaceApi {
    public static final String TAG = "FaceApi";
    /**
     * Content-provider address used by every ContentResolver.call in this class; each operation
     * sends a different method name ("method_check_state", "method_update", "method_delete",
     * "method_list", "method_exit") alongside it.
     */
    private static final Uri uri = Uri.parse("content://com.velrerix.sauron.face");

    /**
     * 语音控制
     */
    public static final int TYPE_SPEECH = 1;

    /**
     * 即时通信
     */
    public static final int TYPE_IM = 2;



    /**
     * Holder idiom: the JVM initialises this class, and so builds the single FaceApi, only when
     * get() first reads instance, and class initialisation runs once even when several threads
     * race to call get().
     */
    private static final class FaceApiHolder {
        public static FaceApi instance = new FaceApi();
    }


    public static FaceApi get() {
        return FaceApiHolder.instance;
    }


    /**
     * Proxy for the "camera-common-service" in this app's own package; every "/api/..." request,
     * plain or sticky, goes through it.
     */
    private final ServiceProxy mServiceProxy;
    /**
     * Skill proxy from SkillUtils; it carries the "/face/register", "/face/track" and
     * "/face/track/stop" requests.
     */
    private final SkillsProxy mSkillsProxy;
    /**
     * Track listener that the track event receivers feed; set when tracking starts and set back to
     * null by the finish receiver or, for apiFaceTrack, by completion or a non-504 failure.
     */
    private        FaceTrackListener  faceTrackListener;
    /**
     * Find listener fed by the find receivers and told of pauses; set only after a successful
     * findFace reply and cleared only by the find finish receiver.
     */
    private        FaceFindListener   faceFindListener;


    /**
     * Master's global context and Utils' application context must be ready before the first get(),
     * because both proxies are built here from them.
     */
    private FaceApi() {
        mServiceProxy = Master.get()
                .getGlobalContext()
                .createServiceProxy(Utils.getContext().getPackageName(), "camera-common-service");
        mSkillsProxy = SkillUtils.buildSkillProxy();

    }


    /**
     * 查询注册状态
     *
     * @param responseListener
     */
    public void checkFaceInsertState(final ResponseListener<Void> responseListener) {
        // With no listener there is no one to report to, so the provider is not even queried.
        if (responseListener == null) return;
        // ContentResolver.call blocks, so it runs on a new thread; the listener is therefore
        // invoked on that thread, not on the caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null reply from the provider makes the next line throw, which the catch
                    // below reports as code 1.
                    Bundle result = Utils.getContext().getContentResolver().call(uri, "method_check_state", null, null);
                    result.setClassLoader(this.getClass().getClassLoader());
                    // Bundle.getInt returns 0 for a missing key, so a reply without "resultCode"
                    // counts as success.
                    int resultCode = result.getInt("resultCode");
                    if (resultCode == 0) {  //0代表没有异常
                        responseListener.onResponseSuccess(null);
                    } else {
                        responseListener.onFailure(resultCode, ErrorCode.getRegisterError(resultCode));
                    }
                } catch (Exception e) {
                    // Any exception, whether from the provider call or a null reply, is reported
                    // as code 1 with its register-error text.
                    responseListener.onFailure(1, ErrorCode.getRegisterError(1));
                }
            }
        }.start();
    }

    /**
     * 开始注册
     *
     * @param userId           用户咋UI服务ID
     * @param name             注册人名字
     * @param responseListener 错误监听返回监听 请根据 Code值进行错误分析
     */
    public void startRegister(String userId, String name, final ResponseListener<String> responseListener) {

        // Plain callback: the skill replies once, with a Bundle holding "resultCode" and, on
        // success, the new "id".
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                // Code 处理
                LogUtils.d(TAG, "startFaceRegister success ！！！");
                // A reply with an empty param carries no result at all and drops to the else
                // branch below.
                if (!response.getParam().isEmpty()) {
                    try {
                        // A reply that is not a parcelled Bundle throws
                        // InvalidParcelableParamException and is reported as ERROR_REGISTER_FAIL.
                        ParcelableParam<Bundle> bundleParam = ParcelableParam.from(response.getParam(), Bundle.class);
                        int resultCode = bundleParam.getParcelable().getInt("resultCode");
                        if (resultCode == 0) {  //0代表没有异常
                            String id = bundleParam.getParcelable().getString("id");
                            if (responseListener != null)
                                responseListener.onResponseSuccess(id);
                        } else if (responseListener != null) {
                            // Non-zero codes from the skill reach the caller unchanged, with text
                            // looked up by ErrorCode.getRegisterError.
                            responseListener.onFailure(resultCode, ErrorCode.getRegisterError(resultCode));
                        }
                    } catch (ParcelableParam.InvalidParcelableParamException e) {
                        e.printStackTrace();
                        if (responseListener != null)
                            responseListener.onFailure(ErrorCode.ERROR_REGISTER_FAIL, ErrorCode.getRegisterError(ErrorCode.ERROR_REGISTER_FAIL));
                    }
                } else if (responseListener != null) {
                    // An empty or unreadable response is reported as code 4, the same code used
                    // for call failures other than 403/100.
                    responseListener.onFailure(ErrorCode.ERROR_REGISTER_FAIL, ErrorCode.getRegisterError(ErrorCode.ERROR_REGISTER_FAIL));
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                // Only a 403 with sub-code 100 carries a SkillOpponent; its service states and
                // skill names are mapped through Constants.skillStartFailMap to a register code,
                // while every other failure becomes ERROR_REGISTER_FAIL.
                if (responseListener != null) {
                    Integer registerErrorCode = null;
                    if (e.getCode() == 403 && e.getSubCode() == 100) {
                        try {
                            SkillOpponent skillOpponent = ParcelableParam.from(e.getParam(), SkillOpponent.class).getParcelable();
                            List<ComponentBaseInfo> components = skillOpponent.getSkillList();
                            List<Pair<ComponentBaseInfo, String>> stateList = skillOpponent.getServiceStateList();
                            // Service states are searched first, and the first pair whose state
                            // string is a key of the map decides the code; with states [x, y]
                            // where only y is mapped, y's code is used and the skill list is never
                            // read.
                            if (!CollectionUtils.isEmpty(stateList)) {
                                for (Pair<ComponentBaseInfo, String> componentBaseInfoStringPair : stateList) {
                                    Integer errorCode = Constants.skillStartFailMap.get(componentBaseInfoStringPair.second);
                                    if (errorCode != null) {
                                        registerErrorCode = errorCode;
                                        break;
                                    }
                                }
                            }

                            // Reached only when no state matched; the first skill whose name is a
                            // key of the map decides the code.
                            if (registerErrorCode == null&&!CollectionUtils.isEmpty(components)) {
                                for (ComponentBaseInfo component : components) {
                                    Integer errorCode = Constants.skillStartFailMap.get(component.getName());
                                    if (errorCode != null) {
                                        registerErrorCode = errorCode;
                                        break;
                                    }
                                }
                            }

                            // Nothing matched, or both lists were empty or null: fall back to
                            // ERROR_ROBOT_BESY, the same code used when the SkillOpponent cannot
                            // be read.
                            if (registerErrorCode == null) {
                                registerErrorCode = ErrorCode.ERROR_ROBOT_BESY;
                            }
                        } catch (ParcelableParam.InvalidParcelableParamException e1) {
                            e1.printStackTrace();
                            registerErrorCode = ErrorCode.ERROR_ROBOT_BESY;
                        }
                        responseListener.onFailure(registerErrorCode, ErrorCode.getRegisterError(registerErrorCode));
                    } else {
                        registerErrorCode = ErrorCode.ERROR_REGISTER_FAIL;
                        responseListener.onFailure(registerErrorCode, ErrorCode.getRegisterError(registerErrorCode));
                    }

                }


            }
        };
        // apiFaceRegister sends the same three keys; the two differ in transport and in the
        // failure text.
        final Param param = new ParcelableParamBuilder()
                .putString("name", name)
                .putString("userId", userId)
                .putInt("type", TYPE_IM)  //初始设置为IM
                .build();
        // Sent through the skill proxy, whereas apiFaceRegister calls the camera service directly.
        mSkillsProxy.call("/face/register", param, callback);
    }

    /**
     * Same request and error-code mapping as startRegister, but sent as a sticky call to the
     * camera service, and every failure carries the literal message "fail" instead of ErrorCode
     * text.
     */
    public void apiFaceRegister(String userId, String name, ResponseListener<String> responseListener) {
        StickyResponseCallback responseCallback = new StickyResponseCallback() {
            // Interim replies are ignored; only the final reply below reaches the listener.
            @Override
            public void onResponseStickily(Request request, Response response) {


            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                // Code 处理
                LogUtils.d(TAG, "startFaceRegister success ！！！");
                if (!response.getParam().isEmpty()) {
                    try {
                        ParcelableParam<Bundle> bundleParam = ParcelableParam.from(response.getParam(), Bundle.class);
                        int resultCode = bundleParam.getParcelable().getInt("resultCode");
                        if (resultCode == 0) {  //0代表没有异常
                            //通过跟远程Service通信获取到一个string
                            String id = bundleParam.getParcelable().getString("id");
                            if (responseListener != null)
                                responseListener.onResponseSuccess(id);
                        } else if (responseListener != null) {
                            // The caller still gets the service's real resultCode, only the
                            // message is fixed.
                            responseListener.onFailure(resultCode, "fail");
                        }
                    } catch (ParcelableParam.InvalidParcelableParamException e) {
                        e.printStackTrace();
                        if (responseListener != null)
                            responseListener.onFailure(ErrorCode.ERROR_REGISTER_FAIL, "fail");
                    }
                } else if (responseListener != null) {
                    responseListener.onFailure(ErrorCode.ERROR_REGISTER_FAIL, "fail");
                }
            }


            @Override
            public void onFailure(Request request, CallException e) {
                if (responseListener != null) {
                    Integer registerErrorCode = null;
                    if (e.getCode() == 403 && e.getSubCode() == 100) {
                        try {
                            SkillOpponent skillOpponent = ParcelableParam.from(e.getParam(), SkillOpponent.class).getParcelable();
                            List<ComponentBaseInfo> components = skillOpponent.getSkillList();
                            List<Pair<ComponentBaseInfo, String>> stateList = skillOpponent.getServiceStateList();
                            if (!CollectionUtils.isEmpty(stateList)) {
                                for (Pair<ComponentBaseInfo, String> componentBaseInfoStringPair : stateList) {
                                    Integer errorCode = Constants.skillStartFailMap.get(componentBaseInfoStringPair.second);
                                    if (errorCode != null) {
                                        registerErrorCode = errorCode;
                                        break;
                                    }
                                }
                            }

                            if (registerErrorCode == null&&!CollectionUtils.isEmpty(components)) {
                                for (ComponentBaseInfo component : components) {
                                    Integer errorCode = Constants.skillStartFailMap.get(component.getName());
                                    if (errorCode != null) {
                                        registerErrorCode = errorCode;
                                        break;
                                    }
                                }
                            }

                            if (registerErrorCode == null) {
                                registerErrorCode = ErrorCode.ERROR_ROBOT_BESY;
                            }
                        } catch (ParcelableParam.InvalidParcelableParamException e1) {
                            e1.printStackTrace();
                            registerErrorCode = ErrorCode.ERROR_ROBOT_BESY;
                        }
                        // Codes match startRegister's 403/100 mapping exactly; only the message
                        // differs.
                        responseListener.onFailure(registerErrorCode, "fail");
                    } else {
                        registerErrorCode = ErrorCode.ERROR_REGISTER_FAIL;
                        responseListener.onFailure(registerErrorCode, "fail");
                    }

                }


            }
        };
        Param param = new ParcelableParamBuilder()
                .putString("name", name)
                .putString("userId", userId)
                .putInt("type", TYPE_IM)  //初始设置为IM
                .build();
        mServiceProxy.callStickily("/api/face/register", param, responseCallback);
    }

    /**
     * Delegates to stopRegister, so despite its name it goes through the content provider and a
     * new thread, not the service proxy.
     */
    public void apiStopRegister(String userId, ResponseListener<Void> responseListener) {
        stopRegister(userId, responseListener);
    }


    /**
     * 更新名字
     *
     * @param id
     * @param name
     * @param responseListener 依据返回的错误码进行异常分析
     */
    public void update(final String id, final String name, final ResponseListener<Void> responseListener) {
        // The listener is used without a null check here and in delete, query and stopRegister, so
        // callers must pass one.
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("name", name);
                    // Sends "id" and "name" in the extras Bundle; only "resultCode" is read back.
                    Bundle result = Utils.getContext().getContentResolver().call(uri, "method_update", null, bundle);
                    result.setClassLoader(this.getClass().getClassLoader());
                    int resultCode = result.getInt("resultCode");
                    if (resultCode == 0) {  //0代表没有异常
                        responseListener.onResponseSuccess(null);
                    } else {
                        responseListener.onFailure(resultCode, "fail");
                    }
                } catch (Exception e) {
                    // Every exception, including a null reply from the provider, maps to code 1
                    // with message "fail".
                    responseListener.onFailure(1, "fail");
                }
            }
        }.start();
    }


    /**
     * 删除人脸库中的人
     *
     * @param ids              ids
     * @param responseListener
     */
    public void delete(final ArrayList<String> ids, final ResponseListener<Void> responseListener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    // The list goes into the Bundle without any check, so a null or empty list is
                    // passed on as given.
                    bundle.putStringArrayList("ids", ids);
                    Bundle result = Utils.getContext().getContentResolver().call(uri, "method_delete", null, bundle);
                    result.setClassLoader(this.getClass().getClassLoader());
                    int resultCode = result.getInt("resultCode");
                    if (resultCode == 0) {  //0代表没有异常
                        responseListener.onResponseSuccess(null);
                    } else {
                        responseListener.onFailure(resultCode, "fail");
                    }
                } catch (Exception e) {
                    responseListener.onFailure(1, "fail");
                }
            }
        }.start();
    }


    /**
     * //分页查询人
     *
     * @param page
     * @param pageSize
     * @param responseListener
     */
    public void query(final int page, final int pageSize, final ResponseListener<ArrayList<FaceInfo>> responseListener) {
        // No bounds are checked on page or pageSize; zero or negative values are sent as given.
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", page);
                    bundle.putInt("pageSize", pageSize);
                    Bundle result = Utils.getContext().getContentResolver().call(uri, "method_list", null, bundle);
                    result.setClassLoader(this.getClass().getClassLoader());
                    int resultCode = result.getInt("resultCode");
                    if (resultCode == 0) {  //0代表没有异常
                        // The class loader set above lets FaceInfo objects unparcel; a missing
                        // "list" key yields null, which is handed to the listener as the result.
                        ArrayList<FaceInfo> faceInfos = result.getParcelableArrayList("list");
                        responseListener.onResponseSuccess(faceInfos);
                    } else {
                        responseListener.onFailure(resultCode, "fail");
                    }
                } catch (Exception e) {
                    responseListener.onFailure(1, "fail");
                }
            }
        }.start();
    }




    /**
     * 结束注册
     *
     * @param responseListener
     */
    public void stopRegister(final String userId, final ResponseListener<Void> responseListener) {
        // Ends registration through "method_exit" with only the userId; like the other provider
        // calls it answers via resultCode and reports code 1 on any exception.
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    Bundle result = Utils.getContext().getContentResolver().call(uri, "method_exit", null, bundle);
                    result.setClassLoader(this.getClass().getClassLoader());
                    int resultCode = result.getInt("resultCode");
                    if (resultCode == 0) {  //0代表没有异常
                        responseListener.onResponseSuccess(null);
                    } else {
                        responseListener.onFailure(resultCode, "fail");
                    }
                } catch (Exception e) {
                    responseListener.onFailure(1, "fail");
                }
            }
        }.start();
    }


    /**
     * 人脸侦测,判断机器人看到的人脸数量
     *
     * @param timeout
     * @param function
     */
    public void faceDetect(long timeout, final ResponseListener<List<FaceInfo>> function) {
        // One-shot detection: BundleParamUtils.buildTimeOutParam wraps the timeout, and the
        // reply's "list" of FaceInfo goes to the listener.
        LogUtils.d(TAG, "faceDetect start ");
        Param param = BundleParamUtils.buildTimeOutParam(timeout);
        mServiceProxy.call("/api/face/detect", param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (function != null) {
                    // A reply param that gives no Bundle is reported as INTERNAL_ERROR, not as an
                    // empty list.
                    Bundle bundle = BundleParamUtils.getBundle(response.getParam());
                    if (null != bundle) {
                        List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                        LogUtils.d(TAG, "faceDetect success " + faces.size());
                        function.onResponseSuccess(faces);
                    } else {
                        LogUtils.w(TAG, "faceDetect error ");
                        function.onFailure(ErrorCode.INTERNAL_ERROR, "parse param error");
                    }
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.w(TAG, "faceDetect error ", e);
                if (function != null) {
                    // The CallException's own code and message go straight to the listener, with
                    // no mapping through ErrorCode.
                    function.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /***
     * 持续侦测
     *
     * @param param  检测的Timeout，Level参数可以用不同的PB构造
     * @param responseListener
     */
    public void faceDetectStill(final Param param, final FaceDetectListener responseListener) {

        // param must be non-null; an empty one is replaced by a default protobuf config with
        // timeout 7 and LOW level, wrapped as a ProtoParam.
        Param realPram = param;
        if (param.isEmpty()) {
            realPram = ProtoParam.create(DetectConfig.Config.newBuilder()
                    .setTimeout(7)
                    .setLevel(DetectConfig.DetectLevel.LOW)
                    .build());
        }
        // Sticky call: each interim reply gives an onDetected through doFaceDetectResponse, and
        // the final reply gives one last onDetected followed by onStop.
        mServiceProxy.callStickily("/api/face/detect", realPram, new StickyResponseCallback() {
            @Override
            public void onResponseStickily(Request request, Response response) {
                LogUtils.d(TAG, "<<<<< faceDetect: onResponseStickily <<<<< ");
                doFaceDetectResponse(response,responseListener);
            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                // A final reply without a Bundle ends with onStop("-1") rather than onFailure,
                // unlike the interim path, so the listener still sees the run end.
                if (responseListener != null) {
                    Bundle bundle = BundleParamUtils.getBundle(response.getParam());
                    if (null != bundle) {
                        List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                        String commandId = bundle.getString("commandId");
                        LogUtils.d(TAG, "faceDetect success " + faces.size());
                        responseListener.onDetected(commandId, faces);
                        responseListener.onStop(commandId);
                    } else {
                        LogUtils.w(TAG, "faceDetect error ");
                        responseListener.onStop("-1");
                    }
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }



    /**
     * Decodes one interim detection reply, passing the Bundle's "commandId" with the faces; an
     * unreadable reply reports INTERNAL_ERROR but nothing here cancels the sticky call, so later
     * replies still arrive.
     */
    private void doFaceDetectResponse(Response response, final FaceDetectListener responseListener) {
        if (responseListener != null) {
            Bundle bundle = BundleParamUtils.getBundle(response.getParam());
            if (null != bundle) {
                List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                String commandId = bundle.getString("commandId");
                LogUtils.d(TAG, "faceDetect success " + faces.size());
                responseListener.onDetected(commandId, faces);
            } else {
                LogUtils.w(TAG, "faceDetect error ");
                responseListener.onFailure(ErrorCode.INTERNAL_ERROR, "parse param error");
            }
        }
    }

    /**
     * 打断识别
     *
     * @param param
     * @param responseListener
     */
    public void interruptCamera(Param param, final ResponseListener<Boolean> responseListener) {
        // param is sent to "/api/command/stop" as given; any successful reply counts as true, and
        // its content is not read.
        mServiceProxy.call("/api/command/stop", param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (responseListener != null) {
                    responseListener.onResponseSuccess(true);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * 人脸分析
     */
    public void faceAnalyze(long timeout, final ResponseListener<List<FaceInfo>> function) {
        LogUtils.d(TAG, "faceAnalyze start ");
        Param param = BundleParamUtils.buildTimeOutParam(timeout);
        // Same shape as faceDetect: a timeout param out, the "list" of faces back, INTERNAL_ERROR
        // when the reply has no Bundle.
        mServiceProxy.call("/api/face/analyze", param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                if (function != null) {
                    Bundle bundle = BundleParamUtils.getBundle(response.getParam());
                    if (null != bundle) {
                        List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                        LogUtils.d(TAG, "faceAnalyze success " + faces.size());
                        function.onResponseSuccess(faces);
                    } else {
                        LogUtils.w(TAG, "faceAnalyze error ");
                        function.onFailure(ErrorCode.INTERNAL_ERROR, "parse param error");
                    }
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                if (function != null) {
                    function.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 人脸识别
     *
     * @param timeout
     * @param function
     */
    public void faceRecognize(long timeout, final ResponseListener<List<FaceInfo>> function) {

        Param param = BundleParamUtils.buildTimeOutParam(timeout);
        // One-shot recognition; the reply is decoded by doFaceRecognizeResponse.
        mServiceProxy.call("/api/face/recognize", param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                doFaceRecognizeResponse(response, function);
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "faceRecognize onFail %d , %s", e.getCode(), e.getMessage());
                if (function != null) {
                    function.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /***
     * 持续识别
     *
     * @param param  检测的Timeout，Level参数可以用不同的PB构造
     * @param responseListener
     */
    public void faceRecognizeStill(final Param param, final FaceRecognizeListener<List<FaceInfo>> responseListener) {
        // Same default as faceDetectStill: an empty param becomes timeout 7 at LOW level, and a
        // null param throws here.
        Param realPram = param;
        if (param.isEmpty()) {
            realPram = ProtoParam.create(DetectConfig.Config.newBuilder()
                    .setTimeout(7)
                    .setLevel(DetectConfig.DetectLevel.LOW)
                    .build());
        }
        // Interim replies go to onRecognized and the final one to onResponseSuccess, both with the
        // Bundle's commandId; this listener has no separate stop callback.
        mServiceProxy.callStickily("/api/face/recognize", realPram, new StickyResponseCallback() {
            @Override
            public void onResponseStickily(Request request, Response response) {
                if (responseListener != null) {
                    Bundle bundle = BundleParamUtils.getBundle(response.getParam());
                    if (null != bundle) {
                        List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                        String commandId = bundle.getString("commandId");
                        LogUtils.d(TAG, "faceRecognize onSuccess " + commandId + " face size %d ", faces.size());
                        responseListener.onRecognized(commandId, faces);
                    } else {
                        LogUtils.d(TAG, "faceRecognize onFail parse param error");
                        responseListener.onFailure(ErrorCode.INTERNAL_ERROR, "parse param error");
                    }

                }
            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                if (responseListener != null) {
                    Bundle bundle = BundleParamUtils.getBundle(response.getParam());
                    if (null != bundle) {
                        List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                        LogUtils.d(TAG, "faceRecognize onSuccess face size %d ", faces.size());
                        String commandId = bundle.getString("commandId");
                        responseListener.onResponseSuccess(commandId, faces);
                    } else {
                        LogUtils.d(TAG, "faceRecognize onFail parse param error");
                        responseListener.onFailure(ErrorCode.INTERNAL_ERROR, "parse param error");
                    }

                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "faceRecognize onFail %d , %s", e.getCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * Unlike the continuous variant, only the face list is passed on; "commandId" is not read.
     */
    private void doFaceRecognizeResponse(Response response, ResponseListener<List<FaceInfo>> function) {
        if (function != null) {
            Bundle bundle = BundleParamUtils.getBundle(response.getParam());
            if (null != bundle) {
                List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                LogUtils.d(TAG, "faceRecognize onSuccess face size %d ", faces.size());
                function.onResponseSuccess(faces);
            } else {
                LogUtils.d(TAG, "faceRecognize onFail parse param error");
                function.onFailure(ErrorCode.INTERNAL_ERROR, "parse param error");
            }

        }
    }

    /**
     * 人脸跟踪
     *
     * @param needTrack 是否旋转跟踪
     */
    public void faceTrack(long timeout, boolean needTrack, final FaceTrackListener faceTrackListener) {
        // Skill-based tracking: the skill reply only confirms the start, and faces then arrive as
        // events on the track receivers.
        LogUtils.d(TAG, "faceTrack start");
        Param param = new ParcelableParamBuilder()
                .putLong("timeout", timeout)
                .putBoolean("needTrack", needTrack)
                .build();
        mSkillsProxy.call("/face/track", param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "faceTrack onStart");
                if (faceTrackListener != null) {
                    // Order is onStart, subscribe, then store the listener; until the field is set
                    // the receivers see the previous listener or null. With a null listener
                    // nothing subscribes, so no track events are handled here at all.
                    faceTrackListener.onStart();
                    subscribeFaceTrack();
                    FaceApi.this.faceTrackListener = faceTrackListener;
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "faceTrack onFail %d , %s", e.getCode(), e.getMessage());
                if (faceTrackListener != null) {
                    faceTrackListener.onFail(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 关闭人脸跟踪
     *
     * @param responseListener
     */
    public void stopFaceTrack(final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "stopFaceTrack start");
        // Asks the skill to stop; the stored listener and subscriptions are left alone here and
        // are cleared by the track finish receiver if that event arrives.
        mSkillsProxy.call("/face/track/stop", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "stopFaceTrack onSuccess");
                if (responseListener != null) {
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "stopFaceTrack onFail %d , %s", e.getCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * 人脸查找
     *
     * @param timeout
     */
    public void findFace(long timeout, final FaceFindListener responseListener) {
        // The reply only confirms that the search began; found faces come later as find events,
        // and the end as a finish event carrying a resultCode.
        LogUtils.d(TAG, "findFace start");
        Param param = new ParcelableParamBuilder()
                .putLong("timeout", timeout)
                .build();
        mServiceProxy.call("/api/face/find", param, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "findFace onSuccess");
                if (responseListener != null) {
                    // A null listener skips subscription, so no find events are handled for that
                    // search.
                    responseListener.onStart();
                    subscribeFaceFind();
                    FaceApi.this.faceFindListener = responseListener;
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "findFace onFail %d , %s", e.getCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onFail(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /*
    暂停查找人脸
     */
    public void pauseFindFace(final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "pauseFindFace start");
        mServiceProxy.call("/api/face/find/pause", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "pauseFindFace onSuccess");
                if (responseListener != null) {
                    responseListener.onResponseSuccess(null);
                }
                // The caller's listener is answered first, then the stored find listener hears
                // onPause; the field and subscriptions stay in place, so change events keep
                // reaching it.
                if (faceFindListener != null)
                    faceFindListener.onPause();
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "pauseFindFace onFail %d , %s", e.getCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /*
    停止查找人脸 人为主动去停止
     */
    public void stopFindFace(final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "stopFindFace start");
        // Unlike pauseFindFace, the stored find listener is not notified here; it is told of the
        // end and cleared only when the finish event is received.
        mServiceProxy.call("/api/face/find/stop", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "stopFindFace onSuccess");
                if (responseListener != null) {
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "stopFindFace onFail %d , %s", e.getCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * 持续跟踪人脸
     *
     * @param needTrack 是否旋转跟踪
     */
    public void apiFaceTrack(long timeout, boolean needTrack, final FaceTrackListener faceTrackListener) {
        // Service-based tracking: faces arrive both as sticky interim replies and as track events,
        // and "detectLevel" is always sent as 0.
        LogUtils.d(TAG, "faceTrack start");
        Param param = new ParcelableParamBuilder()
                .putLong("timeout", timeout)
                .putBoolean("needTrack", needTrack)
                .putInt("detectLevel", 0)
                .build();

        LogUtils.d(TAG, "faceTrack onStart");
        // Stored and subscribed before the request is sent, so events from the very start reach
        // this listener; a null listener leaves any earlier field and subscriptions untouched.
        if (faceTrackListener != null) {
            this.faceTrackListener = faceTrackListener;
            faceTrackListener.onStart();
            subscribeFaceTrack();
        }
        mServiceProxy.callStickily("/api/face/track", param, new StickyResponseCallback() {
            @Override
            public void onResponseStickily(Request request, Response response) {
                // Interim replies use the captured parameter, not the field, so they keep reaching
                // this listener even after the field is cleared or replaced by another track.
                Bundle bundle = BundleParamUtils.getBundle(response.getParam());
                if (null != bundle) {
                    List<FaceInfo> faces = bundle.getParcelableArrayList("list");
                    String commandId = bundle.getString("commandId");
                    LogUtils.d(TAG, "faceTrack onResponseStickily " + commandId + " face size %d ", faces.size());
                    if (faceTrackListener != null) {
                        faceTrackListener.onFaceChange(faces);
                    }
                }

            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                // Completion ends tracking with the same steps as the finish receiver: onStop,
                // unsubscribe, clear the field.
                if (faceTrackListener != null) {
                    faceTrackListener.onStop();
                    unSubscribeFaceTrack();
                    FaceApi.this.faceTrackListener = null;
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                //判定非正常执行中断
                if (e.getCode() != 504) {
                    LogUtils.d(TAG, "faceTrack onFail %d , %s", e.getCode(), e.getMessage());
                    if (faceTrackListener != null) {
                        faceTrackListener.onFail(e.getCode(), e.getMessage());
                        // As on completion: no more track events for this listener.
                        unSubscribeFaceTrack();
                        FaceApi.this.faceTrackListener = null;
                    }
                }
            }
        });
    }



    /**
     * Stop request for apiFaceTrack; the listener and subscriptions are not touched here but
     * through that call's completion or failure callbacks or the track finish event.
     */
    public void apiStopFaceTrack(final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "apiStopFaceTrack start");
        mServiceProxy.call("/api/face/track/stop", new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "apiStopFaceTrack onSuccess");
                if (responseListener != null) {
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "apiStopFaceTrack onFail %d , %s", e.getCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * Forwards the face list of each "/event/face/track/onFaceChange" event to whichever track
     * listener is stored at that moment; events without a Bundle are dropped.
     */
    private EventReceiver faceTrackChangeReceiver = new EventReceiver() {
        @Override
        public void onReceive(MasterContext masterContext, Event event) {
            LogUtils.d(TAG, "faceTrackChangeReceiver onReceive");
            if (FaceApi.this.faceTrackListener != null) {
                Bundle bundle = BundleParamUtils.getBundle(event.getParam());
                if (null != bundle) {
                    List<FaceInfo> faceInfos = bundle.getParcelableArrayList("list");
                    // Read again because the finish paths set this field to null, and they may do
                    // so between the two reads.
                    if (FaceApi.this.faceTrackListener != null) {
                        FaceApi.this.faceTrackListener.onFaceChange(faceInfos);
                    }
                }

            }
        }
    };

    /**
     * Ends a track started by either faceTrack or apiFaceTrack; a finish event arriving with no
     * stored listener does nothing, not even unsubscribing.
     */
    private EventReceiver faceTrackFinishReceiver = new EventReceiver() {
        @Override
        public void onReceive(MasterContext masterContext, Event event) {
            LogUtils.d(TAG, "faceTrackFinishReceiver onReceive");
            if (FaceApi.this.faceTrackListener != null) {
                FaceApi.this.faceTrackListener.onStop();
                FaceApi.this.faceTrackListener = null;
                unSubscribeFaceTrack();
            }
        }
    };

    /**
     * Find counterpart of the track change receiver, feeding "/event/face/find/onFaceChange" lists
     * to the stored find listener.
     */
    private EventReceiver faceFindChangeReceiver = new EventReceiver() {
        @Override
        public void onReceive(MasterContext masterContext, Event event) {
            LogUtils.d(TAG, "faceFindChangeReceiver onReceive");
            if (FaceApi.this.faceFindListener != null) {
                Bundle bundle = BundleParamUtils.getBundle(event.getParam());
                if (null != bundle) {
                    List<FaceInfo> faceInfos = bundle.getParcelableArrayList("list");
                    if (FaceApi.this.faceFindListener != null) {
                        FaceApi.this.faceFindListener.onFaceChange(faceInfos);
                    }
                }

            }
        }
    };

    /**
     * The finish event must carry a Bundle; resultCode 0 (also what a missing key reads as) means
     * a normal stop, any other value is reported as a failure with ErrorCode.getMessage text.
     */
    private EventReceiver faceFindFinishReceiver = new EventReceiver() {
        @Override
        public void onReceive(MasterContext masterContext, Event event) {
            LogUtils.d(TAG, "faceFindFinishReceiver onReceive");
            if (FaceApi.this.faceFindListener != null) {
                Bundle bundle = BundleParamUtils.getBundle(event.getParam());
                int code = bundle.getInt("resultCode");
                if (code == 0) {
                    FaceApi.this.faceFindListener.onStop();
                }else {
                    FaceApi.this.faceFindListener.onFail(code, ErrorCode.getMessage(code));
                }
                // Cleared before unsubscribing, so from here on pauseFindFace and the change
                // receiver see no listener.
                FaceApi.this.faceFindListener = null;
                unSubscribeFaceFind();
            }
        }
    };

    /**
     * Each start subscribes the same two receiver objects, and unSubscribeFaceTrack removes them
     * by object.
     */
    private void subscribeFaceTrack() {
        Master.get().getGlobalContext().subscribe(faceTrackChangeReceiver, "/event/face/track/onFaceChange");
        Master.get().getGlobalContext().subscribe(faceTrackFinishReceiver, "/event/face/track/onFinish");
    }

    /**
     * Removes both track receivers regardless of whether faceTrack or apiFaceTrack subscribed
     * them.
     */
    private void unSubscribeFaceTrack() {
        Master.get().getGlobalContext().unsubscribe(faceTrackChangeReceiver);
        Master.get().getGlobalContext().unsubscribe(faceTrackFinishReceiver);
    }

    /**
     * Called only after a successful findFace reply with a non-null listener.
     */
    private void subscribeFaceFind() {
        Master.get().getGlobalContext().subscribe(faceFindChangeReceiver, "/event/face/find/onFaceChange");
        Master.get().getGlobalContext().subscribe(faceFindFinishReceiver, "/event/face/find/onFinish");
    }

    /**
     * Called only from the find finish receiver, after the find listener is cleared.
     */
    private void unSubscribeFaceFind() {
        Master.get().getGlobalContext().unsubscribe(faceFindChangeReceiver);
        Master.get().getGlobalContext().unsubscribe(faceFindFinishReceiver);
    }


    /*
    人脸识别回调方法
     */
    public interface FaceRecognizeListener<T> {


        /**
         * 识别结束
         *
         * @param commandId id
         * @param t         结果
         */
        void onResponseSuccess(String commandId, T t);


        /**
         * Receives the CallException code and message of the sticky call, or INTERNAL_ERROR with
         * "parse param error" when a reply has no readable Bundle.
         */
        void onFailure(int errorCode, String msg);


        /**
         * 识别成功
         *
         * @param t
         */
        void onRecognized(String commandId, T t);

    }

}

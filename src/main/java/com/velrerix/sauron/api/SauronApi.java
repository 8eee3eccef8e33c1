/*
 * Exposes one process-wide facade over face, object-detection and camera calls, reached through
 * get(). Most methods are deprecated wrappers. They forward to FaceApi or ObjectDetectApi and
 * translate the ResponseListener callbacks into the small result interfaces declared here, passing
 * only the error code on failure and ignoring a null callback. A few methods pass the caller's
 * listener straight through, and stopAll sends a camera interrupt built with
 * ParcelableParamBuilder. The class holds no state beyond its singleton instance.
 */
package com.velrerix.sauron.api;

import com.calrorex.commons.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class SauronApi {

    /**
     * 面部信息操作结果
     */
    public interface OperateResult {
        void onSuccess();

        /**
         * Receives the code given to ResponseListener.onFailure by the wrapped call; the
         * accompanying message string is not forwarded.
         */
        void onError(int errCode);
    }

    /**
     * 插入人脸信息回调
     */
    public interface InsertResult {

        /**
         * Receives the String that the underlying startRegister call reports on success,
         * unchanged.
         */
        void onSuccess(String id);

        void onError(int errCode);
    }

    /**
     * 查询人脸回调
     */
    public interface QueryResult {
        /**
         * Gets the same list FaceApi.query delivered; no copy or filtering happens in between.
         */
        void onSuccess(ArrayList<FaceInfo> info);

        void onError(int errCode);
    }

    /**
     * 检测人脸插入工作状态回调
     */
    public interface CheckStateResult {
        void onSuccess();

        void onError(int errCode);
    }

    /**
     * 人脸跟踪回调
     */
    public interface FaceTrackListener extends com.velrerix.sauron.api.FaceTrackListener {

    }

    //-------init---------
    private static final class SauronApiHolder {
        /**
         * Created when the holder class is first initialised, which is on the first get() call;
         * JVM class initialisation ensures this happens once even with concurrent callers.
         */
        public static SauronApi instance = new SauronApi();
    }

    public static SauronApi get() {
        return SauronApiHolder.instance;
    }

    /**
     * Private so that get() is the only way to reach an instance.
     */
    private SauronApi() {

    }

    //----api---

    /**
     * 检测人脸插入工作状态
     *
     * @deprecated
     */
    @Deprecated
    public void checkFaceInsertState(final CheckStateResult checkStateResult) {
        // The anonymous listener maps a Void success to onSuccess() and a failure to
        // onError(code). With a null checkStateResult the call still runs, but its outcome is
        // dropped. The methods below repeat the same adapter shape.
        FaceApi.get().checkFaceInsertState(new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void data) {
                if (checkStateResult != null) {
                    checkStateResult.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (checkStateResult != null) {
                    checkStateResult.onError(code);
                }
            }
        });
    }

    /**
     * 开启注册
     *
     * @deprecated
     */
    @Deprecated
    public void startRegister(String userId, String userName, final InsertResult insertResult) {
        // On success the String from FaceApi is passed through as the inserted id.
        FaceApi.get().startRegister(userId, userName, new ResponseListener<String>() {
            @Override
            public void onResponseSuccess(String data) {
                if (insertResult != null) {
                    insertResult.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (insertResult != null) {
                    insertResult.onError(code);
                }
            }
        });

    }


    /**
     * 更新人脸信息
     *
     * @deprecated
     */
    @Deprecated
    public void update(String id, String userName, final OperateResult operateResult) {
        FaceApi.get().update(id, userName, new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void data) {
                if (operateResult != null) {
                    operateResult.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (operateResult != null) {
                    operateResult.onError(code);
                }
            }
        });

    }

    /**
     * 删除人脸
     *
     * @deprecated
     */
    @Deprecated
    public void delete(ArrayList<String> ids, final OperateResult operateResult) {
        // ids goes to FaceApi as given, and one OperateResult reports on the whole list rather
        // than on each id.
        FaceApi.get().delete(ids, new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void data) {
                if (operateResult != null) {
                    operateResult.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (operateResult != null) {
                    operateResult.onError(code);
                }
            }
        });
    }

    /**
     * 分页查询人脸
     *
     * @param page      页码
     * @param pageCount 每页查询个数
     * @deprecated
     */
    @Deprecated
    public void query(int page, int pageCount, final QueryResult queryResult) {
        // page and pageCount are forwarded untouched; any range checking is left to FaceApi.query.
        FaceApi.get().query(page, pageCount, new ResponseListener<ArrayList<FaceInfo>>() {
            @Override
            public void onResponseSuccess(ArrayList<FaceInfo> data) {
                if (queryResult != null) {
                    queryResult.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (queryResult != null) {
                    queryResult.onError(code);
                }
            }
        });
    }

    /**
     * 停止注册
     *
     * @deprecated
     */
    @Deprecated
    public void stopRegister(String userId, final OperateResult operateResult) {
        FaceApi.get().stopRegister(userId, new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void data) {
                if (operateResult != null) {
                    operateResult.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (operateResult != null) {
                    operateResult.onError(code);
                }
            }
        });
    }

    /**
     * 人脸检测
     * @deprecated
     */
    @Deprecated
    public void checkFaceCount(final ResponseListener<Integer> responseListener) {
        // Runs face detection with the fixed 7L argument and reduces the result to a count: a list
        // of three FaceInfo entries is reported as 3, and an empty list as 0. Failure forwards
        // both code and message, unlike the OperateResult wrappers.
        FaceApi.get().faceDetect(7L, new ResponseListener<List<FaceInfo>>() {
            @Override
            public void onResponseSuccess(List<FaceInfo> data) {
                if (responseListener != null) {
                    responseListener.onResponseSuccess(data.size());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (responseListener != null) {
                    responseListener.onFailure(code, error);
                }
            }
        });
    }

    /**
     * 性别检测
     * @deprecated
     */
    @Deprecated
    public void checkFaceGender(final ResponseListener<List<Integer>> responseListener) {
        // Calls faceAnalyze with the same 7L argument and maps each FaceInfo to getGender() in
        // list order, so two detected faces yield a two-element list.
        FaceApi.get().faceAnalyze(7L, new ResponseListener<List<FaceInfo>>() {
            @Override
            public void onResponseSuccess(List<FaceInfo> data) {
                if (responseListener != null){
                    // The gender list is built only when a listener exists, so a null listener
                    // skips the loop entirely.
                    List<Integer> list = new ArrayList<>();
                    for (FaceInfo faceInfo: data) {
                        list.add(faceInfo.getGender());
                    }
                    responseListener.onResponseSuccess(list);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (responseListener != null){
                    responseListener.onFailure(code, error);
                }
            }
        });
    }

    /**
     * 水果识别
     * @deprecated
     */
    @Deprecated
    public void fruitDetect(ResponseListener<List<String>> responseListener) {
        // Shorthand for objectDetect(ObjectType.FRUIT, 7L, responseListener); the listener is
        // passed directly, so no null check happens here.
        ObjectDetectApi.get().objectDetect(ObjectType.FRUIT, 7L, responseListener);
    }

    /**
     * 物体检测
     *
     * @param time            超时时间，超时前如果未获取到图像直接报错
     * @param type            物体类型
     * @deprecated
     */
    @Deprecated
    public void objectDetect(ObjectType type,
                             long time,
                             ResponseListener<List<String>> responseListener) {
        // Pure pass-through: type and time reach ObjectDetectApi unchanged.
        ObjectDetectApi.get().objectDetect(type,time, responseListener);
    }

    /**
     * 人脸跟踪
     *
     * @param time            超时时间，超时前如果未获取到图像直接报错
     * @param listener        人脸跟踪事件回调
     * @deprecated
     */
    @Deprecated
    public void faceDetect(long time,
                           boolean needTrack,
                           FaceTrackListener listener) {
        // The nested FaceTrackListener extends the package-level FaceTrackListener, so this
        // listener can go straight to faceTrack without an adapter; needTrack is forwarded as
        // given.
        FaceApi.get().faceTrack(time, needTrack, listener);

    }

    /**
     * 停止人脸跟踪
     * @deprecated
     */
    @Deprecated
    public void stopFaceDetect(ResponseListener<Void> responseListener) {
        // Forwards the listener directly to stopFaceTrack, with no null check or translation.
        FaceApi.get().stopFaceTrack(responseListener);
    }

    /**
     * 停止所有操作
     */
    public void stopAll(final ResponseListener<Boolean> responseListener){
        // Unlike the other methods, this one is not deprecated. It interrupts the camera through
        // FaceApi with a Param holding one String entry, commandId set to -444, and passes the
        // Boolean result straight to the caller.
        FaceApi.get()
               .interruptCamera(new ParcelableParamBuilder().putString("commandId", "-444")
                                                            .build(), responseListener);
    }
}

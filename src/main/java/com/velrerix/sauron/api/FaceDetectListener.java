package com.velrerix.sauron.api;

import java.util.List;

/**
 * Callbacks for face detection results, stop and failure.
 */
public interface  FaceDetectListener {
    /**
     * 当检测到目标时，回调
     */
    void onDetected(String type, List<FaceInfo> faces);

    /**
     * 停止人脸检测
     */
    void onStop(String type);

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onFailure(int errorCode, String message);
}

package com.velrerix.sauron.api;

import java.util.List;

/**
 * Face-tracking callbacks. onFail carries an error code and message instead of an exception.
 */
public interface FaceTrackListener {

    /**
     * 开始人脸跟踪
     */
    void onStart();

    /**
     * 当检测到目标时，回调
     */
    void onFaceChange(List<FaceInfo> faces);

    /**
     * 停止人脸跟踪
     */
    void onStop();

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onFail(int errorCode, String message);
}

/*
 * Face-tracking callbacks plus onPause for when a face search is paused.
 */
package com.velrerix.sauron.api;

public interface FaceFindListener extends FaceTrackListener {

    /**
     * 暂停寻找人脸
     */
    void onPause();
}

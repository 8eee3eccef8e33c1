/*
 * Callback that Scene calls on the main thread once its behavior completes.
 */
package com.calrorex.mini.libs.scenes;

import com.calrorex.mini.libs.behaviors.BehaviorStopCaused;

/**
 * 类说明：Scene监听回调类
 * <p>
 */
public interface SceneListener {
   void onCompleted(final BehaviorStopCaused caused);
}

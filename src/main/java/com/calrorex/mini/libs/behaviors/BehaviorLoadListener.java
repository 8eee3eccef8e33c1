package com.calrorex.mini.libs.behaviors;

/**
 * Behavior加载完毕的监听定义
 */
public interface BehaviorLoadListener {
    /**
     * 加载行为完毕后得到回调
     * @param behavior 加载好的动作，可能为空，如果加载过程中发生异常的话
     */
    void onLoadCompleted(Behavior behavior);
}

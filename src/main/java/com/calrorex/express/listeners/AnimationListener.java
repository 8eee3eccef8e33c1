package com.calrorex.express.listeners;

/**
 * 表情动画的回调
 */
public interface AnimationListener {

    /**
     * 动画开始播放
     */
    void onAnimationStart();

    /**
     * 动画开始新一轮播放
     *
     * @param loopNumber 第几轮（从1起）
     */
    void onAnimationRepeat(int loopNumber);

    /**
     * 动画结束
     *
     * @param errCode 0 表示正常结束，其他为失败或被停止的错误码
     */
    void onAnimationEnd(int errCode);
}

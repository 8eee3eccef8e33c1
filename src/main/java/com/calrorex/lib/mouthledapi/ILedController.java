package com.calrorex.lib.mouthledapi;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;

/**
 * Control of a single LED. Each result arrives through the listener. pri sets the priority used to
 * compete with other callers for that LED. The startBreathModel overloads differ only in how many
 * timing values they pass.
 */
public interface ILedController {
    /**
     * 打开灯
     * @param pri 优先级
     * @param listener 结果返回
     */
    void turnOn(Priority pri, ResponseListener listener);

    /**
     * 关闭灯
     * @param pri 优先级
     * @param listener 结果返回
     */
    void turnOff(Priority pri, ResponseListener listener);

    /**
     * 点亮常亮模式
     * @param color 颜色
     * @param duration 持续时间
     * @param pri 优先级
     * @param listener 结果返回
     */
    void startNormalModel(int color, int duration, Priority pri, ResponseListener listener);

    /**
     * 点亮物理呼吸灯
     * @param color 颜色
     * @param breathDuration 物理呼吸灯持续的时间
     * @param duration 持续时间
     * @param pri 优先级
     * @param listener 结果返回
     */
    void startBreathModel(int color, int breathDuration, int duration, Priority pri, ResponseListener listener);

    /**
     * 点亮常规呼吸灯
     * @param color 颜色
     * @param duration 持续时间
     * @param pri 优先级
     * @param listener 结果返回
     */
    void startBreathModel(int color, int duration, Priority pri, ResponseListener listener);

    /**
     * 点亮自定义呼吸灯
     * @param color 颜色
     * @param blindToLight 由灭灯变为亮灯的过程时间
     * @param lightDuration 亮灯的持续时间
     * @param lightToBlind 由亮灯变为灭灯的过程时间
     * @param gap 灭灯的持续时间
     * @param duration 持续时间
     * @param pri 优先级
     * @param listener 结果返回
     */
    void startBreathModel(int color, int blindToLight, int lightDuration, int lightToBlind, int gap,
                          int duration, Priority pri, ResponseListener listener);

}

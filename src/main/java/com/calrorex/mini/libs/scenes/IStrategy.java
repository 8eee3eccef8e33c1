package com.calrorex.mini.libs.scenes;

/**
 * 调用策略的接口
 * <p>
 */
interface IStrategy {

    /**
     * 计算得分
     *
     * @param factor 健康对好感的影响因子
     */
    int calculate(int factor);

}

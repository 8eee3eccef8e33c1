/*
 * Data for one call category: its favor and fitness thresholds, the favor factor it gives, and the
 * behavior names Scene picks from. @Keep stops code shrinking from removing or renaming these
 * fields.
 */
package com.calrorex.mini.libs.scenes;

import android.support.annotation.Keep;

import java.util.List;

/**
 * CallCategory标签映射类，主要定义触发该分类的各种结点的触发阀值，以及该分类包含的行为
 * <p>
 */
final class CallCategory {

    @Keep
    String name; // 名字
    @Keep
    List<String> behaviors; // 触发列表

    @Keep
    int favorThreshold; // 好感阀值
    @Keep
    int fitnessThreshold; // 健康阀值
    @Keep
    int factor; // 健康对好感的影响因子

    @Override
    public String toString() {
        return "CallCategory{" +
                "behaviors=" + behaviors +
                ", favorThreshold=" + favorThreshold +
                ", fitnessThreshold=" + fitnessThreshold +
                ", factor=" + factor +
                '}';
    }
}

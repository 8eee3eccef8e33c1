package com.calrorex.mini.libs.behaviors;

import com.calrorex.mini.properties.sdk.PropertiesApi;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 动作文件工具类
 */

public final class BehaviorUtils {

    /**
     * Throws even when reached by reflection, so the class can only be used through its static
     * methods.
     */
    private BehaviorUtils() {
        throw new UnsupportedOperationException("U can't new BehaviorUtils!");
    }

    /**
     * 根据目标动作名读取动作文件
     *
     * @param behaviorName 目标动作名
     * @return Behavior 目标动作
     * @throws FileNotFoundException 动作文件未找到则抛异常
     */
    public static Behavior loadBehavior(String behaviorName) throws FileNotFoundException {
        // The path comes from PropertiesApi. Unlike loadCustomizeBehavior, this uses the
        // one-argument loader.
        return BehaviorInflater.loadBehaviorFromXml(new File(PropertiesApi.findSystemBehaviorPath(behaviorName)));
    }

    /**
     * 读取自定义 behavior 文件
     *
     * @param sourceName 自定义 behavior 名
     * @throws FileNotFoundException behavior 文件未找到则抛异常
     */
    public static Behavior loadCustomizeBehavior(String sourceName) throws FileNotFoundException {
        return BehaviorInflater.loadBehaviorFromXml(new File(PropertiesApi.findCustomizeBehaviorPath(sourceName)), true);
    }

    /**
     * 判断动作文件是否是危险动作
     *
     * @param xmlPath 动作文件全路径
     * @return true 如果是危险动作; 不是危险动作 或 动作文件未找到 都返回 false
     */
    public static boolean isDangerousBehaviorFile(String xmlPath) {
        try {
            // Only FileNotFoundException is caught, so a missing file reads as not dangerous.
            // Other exceptions from parsing propagate to the caller.
            Behavior behavior = BehaviorInflater.loadBehaviorFromXml(new File(xmlPath));
            return behavior.isDangerousBehavior();
        } catch (FileNotFoundException e) {
            return false;
        }
    }

}

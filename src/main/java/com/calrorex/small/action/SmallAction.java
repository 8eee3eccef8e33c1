/*
 * Identifies one scene file by its path, its name without the xml suffix, and whether it came from
 * the system or the custom scenes directory.
 */
package com.calrorex.small.action;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * 结构随意定，只要能唯一确定一个小动作
 */
public class SmallAction {

    /**
     * 小动作的名字
     */
    private String mName;

    /**
     * 小动作的文件
     */
    private String mFile;

    /**
     * 小动作的类别，系统or自定义
     */
    private Type mType;

    public SmallAction(@NonNull File scene, Type type) {
        // split takes a regular expression, so the dot matches any character; "wave.xml" gives
        // "wave", while a file named just ".xml" gives an empty array and throws below.
        String[] split = scene.getName().split(".xml");
        if (split != null && split.length > 0) {
            this.mName = split[0];
            mFile = scene.getPath();
            this.mType = type;
        } else {
            throw new IllegalArgumentException("scene 文件名异常：" + scene.getName());
        }
    }

    public String getName() {
        return mName;
    }

    public String getFile() {
        return mFile;
    }

    public Type getType() {
        return mType;
    }

    enum Type {
        /**
         * 在android上系统定义的scene
         */
        SYSTEM,
        /**
         * 用户在android上自定义的scene
         */
        CUSTOM
    }
}

package com.calrorex.mini.libs.scenes;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景模块内部使用的工具类
 */
final class Utils {

    private Utils() {
        throw new UnsupportedOperationException("U can't new Utils!");
    }

    /**
     * The application context, found through ActivityThread.currentApplication() by reflection,
     * so no init call is needed. It is looked up on every call; null if there is no application.
     */
    static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取不带扩展名的文件名，例如 wave.xml 得到 wave；没有扩展名时原样返回
     */
    static String getFileNameNoEx(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot > -1) {
            return fileName.substring(0, dot);
        }
        return fileName;
    }

    /**
     * 列出目录下（不含子目录）文件名以 suffix 结尾的文件
     *
     * @return 文件列表；dir 不是目录时返回 null
     */
    static List<File> listFilesInDirWithFilter(File dir, String suffix) {
        if (!dir.isDirectory()) {
            return null;
        }
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    list.add(file);
                }
            }
        }
        return list;
    }
}

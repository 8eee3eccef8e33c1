/*
 * Loads Scene objects from XML in a file path, a File or an asset, either synchronously or on
 * ThreadPool with a SceneLoadListener. Every variant passes the stream to SceneParser and then
 * sets sceneNo from the file name. The strategies use that name as the key for stored trigger
 * data. The async variants give null to the listener instead of throwing.
 */
package com.calrorex.mini.libs.scenes;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从XML文件解析Scene
 * <p>
 */
public final class SceneInflater {

    /**
     * 根据场景的XML地址加载一个Scene对象
     *
     * @param filePath 场景XML的绝对路径
     */
    public static Scene loadSceneFromXml(@NonNull String filePath) throws FileNotFoundException {
        FileInputStream fin = createFileInputStream(filePath);

        Scene scene = new SceneParser().parse(fin);
        // Only the last path segment is passed, so directories do not become part of sceneNo.
        scene.sceneNo = Utils.getFileNameNoEx(new File(filePath).getName());
        return scene;
    }

    /**
     * 根据场景的XML文件加载一个Scene对象
     *
     * @param file 场景XML文件
     */
    public static Scene loadSceneFromXml(@NonNull File file) throws FileNotFoundException {
        FileInputStream fin = new FileInputStream(file);

        Scene scene = new SceneParser().parse(fin);
        scene.sceneNo = Utils.getFileNameNoEx(file.getName());
        return scene;
    }

    /**
     * 根据场景的XML地址异步加载一个Scene对象
     *
     * @param file     场景XML的绝对路径
     * @param listener 加载监听
     */
    public static void loadSceneFromXml(@NonNull final String file, @Nullable final SceneLoadListener listener) {
        // The listener is called on the pool thread, not the caller's thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fin = createFileInputStream(file);
                    Scene scene = new SceneParser().parse(fin);
                    scene.sceneNo = Utils.getFileNameNoEx(new File(file).getName());
                    if (listener != null) listener.onLoadCompleted(scene);
                } catch (FileNotFoundException | RuntimeException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onLoadCompleted(null);
                }
            }
        });

    }

    /**
     * 根据场景的XML文件异步加载一个Scene对象
     *
     * @param file     场景XML文件
     * @param listener 加载监听
     */
    public static void loadSceneFromXml(@NonNull final File file, @Nullable final SceneLoadListener listener) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fin = new FileInputStream(file);
                    Scene scene = new SceneParser().parse(fin);
                    scene.sceneNo = Utils.getFileNameNoEx(file.getName());
                    if (listener != null) listener.onLoadCompleted(scene);
                } catch (FileNotFoundException | RuntimeException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onLoadCompleted(null);
                }
            }
        });

    }

    /**
     * 从assert文件夹（或assert的子目录）加载XML文件
     *
     * @param am   AssetManager
     * @param name XML相对AssertManager的相对路径
     * @return 一个Scene实例
     */
    public static Scene loadSceneFromXml(AssetManager am, @NonNull String name) throws IOException {
        InputStream in = createInputStream(am, name);

        Scene scene = new SceneParser().parse(in);
        // The whole relative asset name is passed, including any subdirectory, while the File
        // variants pass only getName().
        scene.sceneNo = Utils.getFileNameNoEx(name);
        return scene;
    }

    /**
     * 从assert文件夹（或者子文件夹）异步加载XML文件
     *
     * @param am       AssetManager
     * @param name     XML相对AssertManager的相对路径
     * @param listener 加载监听
     */
    public static void loadSceneFromXml(final AssetManager am, @NonNull final String name, @Nullable final SceneLoadListener listener) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = createInputStream(am, name);
                    Scene scene = new SceneParser().parse(in);
                    scene.sceneNo = Utils.getFileNameNoEx(name);
                    if (listener != null) listener.onLoadCompleted(scene);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onLoadCompleted(null);
                }
            }
        });
    }

    /**
     * 将Scene对象解析成XML
     */
    static String toXml(Scene scene) {
        // Turns a Scene back into XML text through SceneParser.
        return new SceneParser().toXml(scene);
    }

    private static FileInputStream createFileInputStream(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        return new FileInputStream(file);
    }

    private static InputStream createInputStream(AssetManager am, String name) throws IOException {
        // AssetManager.open throws IOException when no asset has this name.
        return am.open(name);
    }

}

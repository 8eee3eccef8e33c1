/*
 * Lists scene files from the system and custom directories as SmallAction objects, plays one by
 * loading its scene from XML, and stops it by closing that scene. The single instance lives in a
 * lazily built holder, and mSaPool links each running action to its scene from play() until
 * completion, a failed load or stop() removes it.
 */
package com.calrorex.small.action;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ubtech.utilcode.utils.FileUtils;
import com.calrorex.commons.Priority;
import com.calrorex.master.Master;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.mini.libs.behaviors.BehaviorStopCaused;
import com.calrorex.mini.libs.scenes.EmotionStore;
import com.calrorex.mini.libs.scenes.Scene;
import com.calrorex.mini.libs.scenes.SceneInflater;
import com.calrorex.mini.libs.scenes.SceneListener;
import com.calrorex.mini.libs.scenes.SceneScaner;
import com.calrorex.mini.properties.sdk.Path;
import com.calrorex.mini.properties.sdk.PropertiesApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SmallActionApi {

    private final static String TAG = "SmallAction";

    private final ServiceProxy mSaService;

    /**
     * The instance is built on the first get(), which sets the root path, adds the master's and the
     * scenes' emotion rows and creates the service proxy.
     */
    private static final class Holder {
        @SuppressLint("StaticFieldLeak")
        private static final SmallActionApi API = new SmallActionApi();
    }

    /**
     * 保存每个sa对应的表现效果
     */
    private final ConcurrentHashMap<SmallAction, Scene> mSaPool;

    public static SmallActionApi get() {
        return Holder.API;
    }

    /**
     * 枚举可执行的sa
     */
    @SuppressLint("NewApi")
    public List<SmallAction> listSmallActions() {
        // doList always returns a fresh ArrayList, so system actions come first and custom ones
        // are appended after them.
        List<SmallAction> smallActions = doList(PropertiesApi.getScenesDir(), SmallAction.Type.SYSTEM);
        smallActions.addAll(doList(PropertiesApi.getCustomizeScenesDir(), SmallAction.Type.CUSTOM));
        return smallActions;
    }

    /**
     * 指定某个动作执行
     */
    public void play(@NonNull SmallAction smallAction) {
        try {
            // The scene is loaded from the file the action was listed from, system or custom.
            Scene scene = SceneInflater.loadSceneFromXml(smallAction.getFile());
            // Stored before display() is called, so the entry is in place before the completion
            // listener can remove it.
            mSaPool.put(smallAction, scene);

            scene.display(Priority.NORMAL, new SceneListener() {
                @Override
                public void onCompleted(BehaviorStopCaused stopCaused) {
                    Log.d(TAG, "small action:" + smallAction.getName() + " onCompleted");

                    mSaPool.remove(smallAction);
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG, "small action:" + smallAction.getName() + " not found!");

            // No put happened in this call, so this remove only clears an entry left by an earlier
            // play() of the same instance.
            mSaPool.remove(smallAction);
        }
    }

    public void stop(@NonNull SmallAction smallAction) {
        Scene scene = mSaPool.get(smallAction);
        if (scene != null) {
            scene.close();
        }

        // Removed here directly rather than left to the listener in play(), so the entry is
        // cleared even when no scene was found.
        mSaPool.remove(smallAction);
    }

    @RequiresApi(api = 24)
    private List<SmallAction> doList(@NonNull String path, SmallAction.Type type) {
        List<SmallAction> sas = new ArrayList<>();

        List<File> scenes = FileUtils.listFilesInDir(path);
        // A null or empty file list yields an empty result; any file whose name makes the
        // SmallAction constructor throw aborts the whole listing.
        if (scenes == null || scenes.size() == 0) {
            return sas;
        }

        for (File scene : scenes) {
            sas.add(new SmallAction(scene, type));
        }

        return sas;
    }

    private SmallActionApi() {
        //指定系统根目录
        PropertiesApi.setRootPath(Path.DIR_MINI_FILES_ROOT);
        // Scene display reads and updates the master's favor row and each scene's count row.
        EmotionStore.setMaster(EmotionStore.getMasterId());
        SceneScaner.scan();

        mSaPool = new ConcurrentHashMap<>();

        mSaService = Master.get().getGlobalContext().createSystemServiceProxy("small_action");
    }
}

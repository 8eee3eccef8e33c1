/*
 * On a background thread, finds XML files in the scenes folder under the properties root. Each
 * file that parses as a Scene is registered in SceneStore, keyed by its file name without the
 * extension. Every call to scan starts a new thread.
 */
package com.calrorex.mini.libs.scenes;

import android.util.Log;

import com.calrorex.mini.properties.sdk.PropertiesApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public final class SceneScaner {
    private static final File SCENE_ROOT_DIR = new File(PropertiesApi.getRootPath(), "scenes");

    /**
     * A file that disappears between listing and opening counts as not being a scene.
     */
    private static boolean isSceneFile(final File file) {
        try {
            return new SceneParser().parse(new FileInputStream(file)) != null;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    public static void scan() {
        new Thread() {

            @Override
            public void run() {
                List<File> files = Utils.listFilesInDirWithFilter(SCENE_ROOT_DIR, ".xml");
                // A null list means there is nothing to scan.
                if (files == null) {
                    return;
                }

                for (File file : files) {
                    Log.v("Scene", "scan file:" + file.getPath());
                    if (isSceneFile(file)) {
                        SceneStore.tryToAddSceneRecord(Utils.getContext().getContentResolver(),
                                Utils.getFileNameNoEx(file.getName()));
                    }
                }
            }
        }.start();
    }
}

/*
 * Loads the scene for a scene number from the file <root>/scenes/<sceneNo>.xml. This is the same
 * folder and naming that SceneScaner uses, and the file is handed to SceneInflater.
 */
package com.calrorex.mini.libs.scenes;

import com.calrorex.mini.properties.sdk.PropertiesApi;

import java.io.File;
import java.io.FileNotFoundException;

public final class SceneUtils {
    private static final File DEFAULT_SCENE_ROOT_DIR = new File(PropertiesApi.getRootPath(), "scenes");

    private SceneUtils() {
        throw new UnsupportedOperationException("U can't new SceneUtils!");
    }

    public static Scene loadScene(String sceneNo) throws FileNotFoundException {
        return SceneInflater.loadSceneFromXml(new File(DEFAULT_SCENE_ROOT_DIR, sceneNo + ".xml"));
    }
}

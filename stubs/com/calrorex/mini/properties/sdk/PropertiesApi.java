// Replacement of the outside library com.calrorex.mini.properties.sdk: only the members the SDK
// calls. The robot's files live under one root folder.
package com.calrorex.mini.properties.sdk;

import java.io.File;

/**
 * The robot's file layout under the root folder:
 * <pre>
 * root/behaviors/NAME.xml            system behaviors
 * root/music/NAME.*                  system music
 * root/tts/NAME.*                    system local TTS (mp3)
 * root/scenes/                       system scenes
 * root/customize/behaviors/NAME.xml  customized behaviors
 * root/customize/music/              customized music
 * root/customize/tts/                customized local TTS
 * root/customize/scenes/             customized scenes
 * </pre>
 * Folder paths are returned without a trailing separator. The root starts as
 * {@link Path#DIR_MINI_FILES_ROOT}; the getters read the root in force when they are called.
 */
public final class PropertiesApi {

    private static final String BEHAVIORS = "behaviors";
    private static final String MUSIC = "music";
    private static final String TTS = "tts";
    private static final String SCENES = "scenes";
    private static final String CUSTOMIZE = "customize";

    private static volatile String rootPath = Path.DIR_MINI_FILES_ROOT;

    private PropertiesApi() {
    }

    public static String getRootPath() {
        return rootPath;
    }

    public static void setRootPath(String path) {
        rootPath = path;
    }

    public static String getScenesDir() {
        return dir(SCENES);
    }

    public static String getCustomizeScenesDir() {
        return dir(CUSTOMIZE, SCENES);
    }

    public static String getCustomizeMusicDir() {
        return dir(CUSTOMIZE, MUSIC);
    }

    public static String getCustomizeLocalTTSDir() {
        return dir(CUSTOMIZE, TTS);
    }

    /**
     * @param name music name without extension
     * @return the path of the system music file with that name, whatever its extension;
     * NAME.mp3 in the music folder if there is none
     */
    public static String findSystemMusicPath(String name) {
        return findByName(dir(MUSIC), name, ".mp3");
    }

    /**
     * @param name local TTS name without extension
     * @return the path of the system local TTS file with that name, whatever its extension;
     * NAME.mp3 in the tts folder if there is none
     */
    public static String findSystemTTsPath(String name) {
        return findByName(dir(TTS), name, ".mp3");
    }

    /**
     * @param name behavior name without extension
     * @return the path of NAME.xml in the system behaviors folder
     */
    public static String findSystemBehaviorPath(String name) {
        return new File(dir(BEHAVIORS), name + ".xml").getPath();
    }

    /**
     * @param name behavior name without extension
     * @return the path of NAME.xml in the customized behaviors folder
     */
    public static String findCustomizeBehaviorPath(String name) {
        return new File(dir(CUSTOMIZE, BEHAVIORS), name + ".xml").getPath();
    }

    private static String dir(String... names) {
        File dir = new File(rootPath);
        for (String name : names) {
            dir = new File(dir, name);
        }
        return dir.getPath();
    }

    /**
     * NAME + defaultExtension if that file exists, else a file of the folder whose name without
     * extension is NAME, else NAME + defaultExtension. A leading separator in the name (as left
     * by "file:///name.mp3" references) is ignored.
     */
    private static String findByName(String dir, String name, String defaultExtension) {
        while (name.startsWith(File.separator)) {
            name = name.substring(1);
        }
        File preferred = new File(dir, name + defaultExtension);
        if (preferred.isFile()) {
            return preferred.getPath();
        }
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                if (file.isFile() && dot > 0 && fileName.substring(0, dot).equals(name)) {
                    return file.getPath();
                }
            }
        }
        return preferred.getPath();
    }
}

// Replacement of the outside library com.calrorex.mini.properties.sdk: only the members the SDK
// calls. The robot's files live under one root folder.
package com.calrorex.mini.properties.sdk;

/**
 * Where the robot keeps its files.
 */
public final class Path {

    /**
     * The system property that points the root at another folder (a folder of this machine).
     */
    public static final String PROPERTY_MINI_FILES_ROOT = "mini.files.root";

    /**
     * Root of the robot's music, local TTS, behavior and scene files: the device's folder, unless
     * the system property {@link #PROPERTY_MINI_FILES_ROOT} names another one when this class
     * loads.
     */
    public static final String DIR_MINI_FILES_ROOT =
            System.getProperty(PROPERTY_MINI_FILES_ROOT, "/sdcard/mini");

    private Path() {
    }
}

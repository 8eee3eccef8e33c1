/*
 * Reads cached robot facts and power states from Android system properties, one fixed key per
 * getter, with no caching or parsing of its own. The id and version getters return the caller's
 * default when a key is unset, while the power and brightness getters always return "" then.
 */
package com.calrorex.sys;

/**
 * Robot values that the system services cache in system properties, read through
 * android.os.SystemProperties. Every getter returns "" (or the given default) when the property is
 * unset, so callers test for "" to fall back to the service.
 */
public final class SystemProperties {

    /** The robot's serial id, cached by the "sys" service. */
    static final String KEY_ROBOT_ID = "robot.mini.sid";
    /** The control board's subsystem (app) version, cached by the "sys" service. */
    static final String KEY_SUBSYSTEM_VERSION = "subsystem.mini.version";
    /** The firmware version, cached by the "sys" service. */
    static final String KEY_FIRMWARE_VERSION = "firmware.mini.version";
    /** "1" while the MCU is powered, "0" when it is off. */
    static final String KEY_MCU_POWER = "mcu.mini.power";
    /** The backlight brightness as a decimal number. */
    static final String KEY_BACKLIGHT_BRIGHTNESS = "backlight.mini.brightness";
    /** "1" while the backlight is on, "0" when it is off. */
    static final String KEY_BACKLIGHT_POWER = "backlight.mini.power";

    private SystemProperties() {
    }

    /**
     * Passing "" as def keeps the class-wide convention that "" means unset.
     */
    public static String getRobotId(String def) {
        return android.os.SystemProperties.get(KEY_ROBOT_ID, def);
    }

    public static String getCacheSubsystemVersion(String def) {
        return android.os.SystemProperties.get(KEY_SUBSYSTEM_VERSION, def);
    }

    public static String getFirmwareVersion(String def) {
        return android.os.SystemProperties.get(KEY_FIRMWARE_VERSION, def);
    }

    /**
     * The raw text comes back unparsed, so "1", "0" and "" are the values the key's comment
     * describes, and anything else passes through as it is.
     */
    public static String getMcuPower() {
        return android.os.SystemProperties.get(KEY_MCU_POWER, "");
    }

    /**
     * Still text: a caller turning it into a number must deal with "" first, as that is what an
     * unset key gives.
     */
    public static String getBacklightBrightness() {
        return android.os.SystemProperties.get(KEY_BACKLIGHT_BRIGHTNESS, "");
    }

    public static String getBacklightPower() {
        return android.os.SystemProperties.get(KEY_BACKLIGHT_POWER, "");
    }
}

/*
 * Gives the power code the paths of its sysfs nodes and two file helpers to set and read them.
 * writeDirect puts a whole value into a node. readFile2String gets it back without its trailing
 * line end. Both report failure through their return value (false or null) and a log line, rather
 * than throwing.
 */
package com.alderen.power;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The robot's power sysfs nodes and plain file access to them. Each node path is the device's path
 * with a root prefix in front: the prefix is the Java system property {@value #KEY_ROOT}, read once
 * when this class loads, and is empty on the robot. Set it to a folder of this machine to have the
 * nodes read and written as files under that folder.
 */
class Utils {

    private static final String TAG = "PowerUtils";

    /** Java system property naming the folder that stands in for "/" of the node paths. */
    static final String KEY_ROOT = "robot.sysfs.root";

    /**
     * Read only once, in class init, so the property has to be set before Utils is first touched.
     * Changing it later does not move the three paths below.
     */
    private static final String ROOT = System.getProperty(KEY_ROOT, "");

    /** Microphone array power: "1" on, "0" off. */
    static final String node_mic_array_open = ROOT + "/sys/devices/platform/mini-power/mic_array_power";

    /** Eye screen (LCD backlight) power: "1" on, "0" off. */
    static final String node_backlight_open = ROOT + "/sys/devices/platform/mini-power/lcd_power";

    /** Eye screen brightness, 0 to 16. */
    static final String node_backlight = ROOT + "/sys/class/backlight/lcd-backlight/brightness";

    private Utils() {
    }

    /**
     * Writes value as the whole content of the node, unbuffered and without a line end. Returns
     * false when the node can't be opened or written.
     */
    static boolean writeDirect(String path, String value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Writes only the UTF-8 bytes of value, with no newline added, so writing "1" puts
            // exactly one byte.
            out.write(value.getBytes("UTF-8"));
            out.flush();
            // Success is reported after flush. The close in finally runs on both paths, and a
            // failure there is swallowed, so true can still be returned if close fails.
            return true;
        } catch (IOException e) {
            Log.w(TAG, "writeDirect " + path + " failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the node's lines in charsetName and joins them with "\n", so a one-line node such as
     * "1\n" gives "1". Returns null when the node is missing or can't be read.
     */
    static String readFile2String(String path, String charsetName) {
        BufferedReader reader = null;
        try {
            // An unknown charsetName throws UnsupportedEncodingException, which is an IOException,
            // so it also ends in the catch and returns null.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName));
            StringBuilder builder = new StringBuilder();
            String line;
            boolean first = true;
            // The first flag keeps a separator off the front. For example, lines "a" and "b" give
            // "a\nb". An empty node gives "" rather than null.
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    builder.append('\n');
                }
                builder.append(line);
                first = false;
            }
            return builder.toString();
        } catch (IOException e) {
            Log.w(TAG, "readFile2String " + path + " failed: " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

/*
 * Checks PowerApi's mic-array, eye-power and eye-brightness calls against plain files laid out
 * like the robot's sysfs nodes in a temp folder. A static block sets robot.sysfs.root to that
 * folder, and the assertions read the files that PowerApi writes there.
 */
package com.alderen.power;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PowerApiTest {

    /** The folder that stands in for the robot's "/" of the sysfs nodes. */
    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "robot-sysfs");

    static {
        // Runs at class load, ahead of every test and every PowerApi.get().
        System.setProperty("robot.sysfs.root", ROOT.getPath());
    }

    private static final File MIC = new File(ROOT, "sys/devices/platform/mini-power/mic_array_power");
    private static final File LCD = new File(ROOT, "sys/devices/platform/mini-power/lcd_power");
    private static final File BRIGHTNESS = new File(ROOT, "sys/class/backlight/lcd-backlight/brightness");

    @Before
    public void setUp() throws IOException {
        // Creates each node's folder and deletes any file a previous test left, so every test
        // starts with the folders present but no node files.
        for (File node : new File[]{MIC, LCD, BRIGHTNESS}) {
            node.getParentFile().mkdirs();
            node.delete();
        }
    }

    /** The robot's driver writes its nodes with a line end. */
    private static void driverWrites(File node, String value) throws IOException {
        try (FileOutputStream out = new FileOutputStream(node)) {
            out.write((value + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File node) throws IOException {
        return new String(Files.readAllBytes(node.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void powersTheMicArrayAndTheEyesThroughTheirNodes() throws IOException {
        assertFalse(PowerApi.get().isMicArrayPowerOn());
        assertTrue(PowerApi.get().powerOnMicArray());
        assertEquals("1", read(MIC));
        assertTrue(PowerApi.get().isMicArrayPowerOn());
        assertTrue(PowerApi.get().powerOffMicArray());
        assertFalse(PowerApi.get().isMicArrayPowerOn());

        assertTrue(PowerApi.get().powerOnEyes());
        assertEquals("1", read(LCD));
        // Overwrites PowerApi's bare "1", so the on-check below must read the driver's form.
        driverWrites(LCD, "1");
        assertTrue(PowerApi.get().isEyesPowerOn());
        assertTrue(PowerApi.get().powerOffEyes());
        assertFalse(PowerApi.get().isEyesPowerOn());
        // Without its node (no driver), a power switch fails.
        assertTrue(MIC.delete() && LCD.delete() && MIC.getParentFile().delete());
        assertFalse(PowerApi.get().powerOnMicArray());
    }

    @Test
    public void setsEyeBrightnessFrom0To16AndReadsIt() throws IOException {
        PowerApi.get().setEyesBrightness(16);
        assertEquals("16", read(BRIGHTNESS));
        assertEquals(16, PowerApi.get().getEyesBrightness());
        driverWrites(BRIGHTNESS, "0");
        // The driver's "0\n" still parses to 0.
        assertEquals(0, PowerApi.get().getEyesBrightness());
        try {
            PowerApi.get().setEyesBrightness(17);
            fail("out of range");
        } catch (RuntimeException expected) {
        }
        // The rejected 17 left the file as the driver wrote it, so the range check comes before
        // any write.
        assertEquals("0\n", read(BRIGHTNESS));
    }
}

package com.calrorex.motor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.standin.Robot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AngleCheckUtilTest {

    /**
     * Captured when the test object is built, so tearDown can restore it; without that, later
     * tests would run under whichever locale a test here set last.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        Robot.reset();
        // Served after the reset, so both AngleCheckUtil classes hold this list whatever test
        // class loaded them before.
        RobotMotors.serveList();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void limitsComeFromTheRobotsMotorList() {
        // Neck id 13 has the special limits 20..220, while other ids such as 5 get 0..180.
        assertEquals(RobotMotors.NECK_LOWER, AngleCheckUtil.getLowerLimitAngle(13));
        assertEquals(RobotMotors.NECK_UPPER, AngleCheckUtil.getUpperLimitAngle(13));
        assertEquals(180, AngleCheckUtil.getUpperLimitAngle(5));
        // An id the robot does not have gives -1.
        assertEquals(-1, AngleCheckUtil.getUpperLimitAngle(15));
        // Id 0 lies outside the served ids 1 to 14, so it counts as unknown just like 15.
        assertEquals(-1, AngleCheckUtil.getLowerLimitAngle(0));
    }

    @Test
    public void anglesAreCheckedAndClampedToTheLimits() {
        // 5 is below the neck's lower limit 20, so it is raised to 20; 240 is above 220, so it is
        // lowered to 220; 100 is inside and kept.
        assertEquals(RobotMotors.NECK_LOWER, AngleCheckUtil.limitAngle(13, 5));
        assertEquals(RobotMotors.NECK_UPPER, AngleCheckUtil.limitAngle(13, 240));
        assertEquals(100, AngleCheckUtil.limitAngle(13, 100));
        assertTrue(AngleCheckUtil.isSupportedAngle(13, RobotMotors.NECK_UPPER));
        // The upper limit itself is accepted but 221 is not, so the range is inclusive at the top.
        assertFalse(AngleCheckUtil.isSupportedAngle(13, RobotMotors.NECK_UPPER + 1));
        assertFalse(AngleCheckUtil.isSupportedAngle(5, -1));
        // 250 always passes; for an unknown id everything else is clamped to -1.
        assertEquals(250, AngleCheckUtil.limitAngle(5, 250));
        assertTrue(AngleCheckUtil.isSupportedAngle(5, 250));
        // Both limits of an unknown id are -1, so clamping 90 gives -1.
        assertEquals(-1, AngleCheckUtil.limitAngle(15, 90));
        assertFalse(AngleCheckUtil.isSupportedAngle(15, 90));
    }

    @Test
    public void bodyPartsAreNamedInTheDeviceLanguage() {
        Locale.setDefault(Locale.CHINA);
        assertEquals("脖子", AngleCheckUtil.getBodyPart(13));
        Locale.setDefault(Locale.KOREA);
        assertEquals("목", AngleCheckUtil.getBodyPart(13));
        Locale.setDefault(Locale.GERMANY);
        // A locale with no names of its own, here German, gets the English name.
        assertEquals("left sole", AngleCheckUtil.getBodyPart(10));
        Locale.setDefault(Locale.CHINA);
        assertEquals("invalid part id", AngleCheckUtil.getBodyPart(15));
    }
}

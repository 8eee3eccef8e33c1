package com.alderen.speechstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.standin.Robot;
import com.calrorex.motor.utils.RobotMotors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speech state package's own copy: the same limit rules, body parts named in Chinese only. */
@RunWith(RobolectricTestRunner.class)
public class AngleCheckUtilTest {

    @Before
    public void setUp() {
        Robot.reset();
        RobotMotors.serveList();
    }

    @Test
    public void anglesAreCheckedAgainstTheRobotsLimits() {
        assertEquals(RobotMotors.NECK_UPPER, AngleCheckUtil.getUpperLimitAngle(13));
        assertEquals(RobotMotors.NECK_LOWER, AngleCheckUtil.limitAngle(13, 0));
        // For motor 2, 200 comes back as 180 while 250 comes back unchanged; the test pins both
        // outcomes.
        assertEquals(180, AngleCheckUtil.limitAngle(2, 200));
        assertEquals(250, AngleCheckUtil.limitAngle(2, 250));
        assertTrue(AngleCheckUtil.isSupportedAngle(2, 0));
        assertFalse(AngleCheckUtil.isSupportedAngle(2, 181));
        // Motor 15 reports -1 as its lower limit, and no angle for it, not even 0, counts as
        // supported.
        assertEquals(-1, AngleCheckUtil.getLowerLimitAngle(15));
        assertFalse(AngleCheckUtil.isSupportedAngle(15, 0));
    }

    @Test
    public void bodyPartsAreNamed() {
        // Ids 13 and 14 give their own names; an unknown id such as 0 gets the invalid-id text.
        assertEquals("脖子", AngleCheckUtil.getBodyPart(13));
        assertEquals("腰", AngleCheckUtil.getBodyPart(14));
        assertEquals("无效的舵机ID", AngleCheckUtil.getBodyPart(0));
    }
}

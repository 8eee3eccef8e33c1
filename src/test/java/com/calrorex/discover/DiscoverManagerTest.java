/*
 * Verifies that DiscoverManager starts DiscoverService in the communicate package, both with and
 * without robot information. Robolectric's ShadowApplication records each started intent, so the
 * test reads them back in order and inspects their component and extras.
 */
package com.calrorex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.protobuf.Any;
import com.google.protobuf.StringValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DiscoverManagerTest {

    @Test
    public void startsDiscoverServiceWithAndWithoutRobotInfo() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        DiscoverManager.init(RuntimeEnvironment.getApplication());

        DiscoverManager.startDiscoverService(StringValue.of("robot-42"));
        Intent withInfo = app.getNextStartedService();
        assertEquals("com.calrorex.service.communicate", withInfo.getComponent().getPackageName());
        assertEquals("com.calrorex.discover.service.DiscoverService", withInfo.getComponent().getClassName());
        // The robot info travels as a serialized Any under "RobotInfo"; parsing and unpacking it
        // yields the original StringValue.
        Any info = Any.parseFrom(withInfo.getByteArrayExtra("RobotInfo"));
        assertEquals("robot-42", info.unpack(StringValue.class).getValue());

        DiscoverManager.startDiscoverService();
        Intent plain = app.getNextStartedService();
        assertEquals(withInfo.getComponent(), plain.getComponent());
        // The no-argument form targets the same component and omits the extra entirely.
        assertFalse(plain.hasExtra("RobotInfo"));
    }
}

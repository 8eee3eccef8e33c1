/*
 * Checks how NetException.getCode combines a global error code with the module that
 * getNetTypeError reports; of() builds an anonymous subclass that forces that module.
 */
package com.calrorex.communication.robot.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetExceptionTest {

    private static NetException of(final NetTypeError type, int code) {
        return new NetException(code, "m") {
            @Override
            public NetTypeError getNetTypeError() {
                return type;
            }
        };
    }

    @Test
    public void codeCarriesTheModuleOfTheError() {
        // With the base class, the send-fail code comes back as -60.
        assertEquals(-60, new NetException(NetException.GlobalCode.ERROR_SEND_FAIL, "send").getCode());
        // Under the LAN and WAN modules, getCode returns the module-dependent values pinned here
        // instead of the plain global code.
        assertEquals(9973, of(NetTypeError.LAN, NetException.GlobalCode.ERROR_UNKNOW_ERROR).getCode());
        assertEquals(19998, of(NetTypeError.WAN, NetException.GlobalCode.ERROR_NETWORK_CONNECT_FAIL).getCode());
    }
}

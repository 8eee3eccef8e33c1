/*
 * Checks how NetException.getCode combines a raw code with the module named by getNetTypeError;
 * the helper subclasses NetException anonymously to choose that module.
 */
package com.common.channel.net.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetExceptionTest {

    /**
     * The module is fixed by overriding getNetTypeError, so one raw code can be checked under
     * several modules.
     */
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
        NetException plain = new NetException(NetException.GlobalCode.ERROR_NETWORK_CONNECT_FAIL, "connect");
        // The connect-fail constant is -2 as it stands; with the LAN module the same -2 reads
        // 9998, and the IM client-offline code reads 19900.
        assertEquals(-2, plain.getCode());
        assertEquals(9998, of(NetTypeError.LAN, -2).getCode());
        assertEquals(19900, of(NetTypeError.IM, NetException.GlobalCode.ERROR_REMOTE_IM_CLIENT_OFFLINE).getCode());
    }
}

/*
 * Pins Auth.getSignature to fixed outputs for three inputs, including the empty string; each
 * expected value is a 32-character lowercase hex string.
 */
package com.common.channel.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @Test
    public void signatureIsTheMd5OfTheSaltedInputAs32HexDigits() {
        assertEquals("2bd60129bcdd78cd5fb9741a451198e6", Auth.getSignature("robot"));
        assertEquals("4794f1e330b5b328f060430ecc30660c", Auth.getSignature(""));
        assertEquals("e386452e407309f8d8a708e38b09bd89", Auth.getSignature("\u673a\u5668\u4eba"));
    }
}

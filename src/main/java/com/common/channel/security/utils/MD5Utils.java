/*
 * Hashes a string's UTF-8 bytes with MD5 and encodes the 16-byte digest as 32 lower-case hex
 * digits, optionally cut to a 16-digit middle slice.
 */
package com.common.channel.security.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Utils() {
    }

    /**
     * MD5 of the UTF-8 bytes of src. bit is the length of the result in hex digits: 32 gives the
     * whole digest; 16 gives its middle 16 digits (digits 8 to 23), the usual short form. Any
     * other value gives the whole digest.
     */
    public static String md5(String src, int bit) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this path is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        byte[] bytes = digest.digest(src.getBytes(Charset.forName("UTF-8")));

        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension: byte -89 (0xA7) shifts to -6, masks to 10 and gives
            // 'a', and the low nibble 7 gives '7', so the pair is "a7".
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        String full = new String(hex);
        if (bit == 16) {
            // Digits 8 to 23 are digest bytes 4 to 11.
            return full.substring(8, 24);
        }
        return full;
    }
}

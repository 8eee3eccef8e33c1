/*
 * Error families. NetException.getCode multiplies each ordinal (0, 1, 2) to pick a code band, so
 * reordering these values changes every shifted code.
 */
package com.common.channel.net.exception;

public enum NetTypeError {
    DEFAULT, LAN, IM
}

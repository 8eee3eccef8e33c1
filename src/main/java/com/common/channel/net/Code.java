/*
 * Defines the single code -1, which signals that the network is unavailable.
 */
package com.common.channel.net;

public class Code {

    public static final int ERROR_NET_UNAVAILABLE = -1;
}

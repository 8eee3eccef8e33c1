/*
 * Finds the device's Wi-Fi MAC address, trying the framework's WifiManager first and then the
 * wlan0 network interface, and returns it upper-cased with colon separators, or "" when neither
 * yields one.
 */
package com.calrorex.sys;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device helpers for SysApi.
 */
public final class Utils {

    /** What Android reports instead of the real address to apps that may not read it. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * Matched, ignoring case, against each interface name in the fallback scan.
     */
    private static final String WIFI_INTERFACE = "wlan0";

    private Utils() {
    }

    /**
     * The Wi-Fi MAC address as "AA:BB:CC:DD:EE:FF". Asks WifiManager first (when a context is
     * given); when that gives nothing or the hidden placeholder, reads the hardware address of the
     * wlan0 interface. Returns "" when neither has one.
     */
    public static String getMacAddress(Context context) {
        // With a null context the WifiManager step is skipped and only the interface scan runs.
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                String mac = info == null ? null : info.getMacAddress();
                // The placeholder counts as no answer, so it falls through to the hardware read
                // instead of being returned.
                if (mac != null && !mac.isEmpty() && !HIDDEN_MAC.equals(mac)) {
                    return mac.toUpperCase();
                }
            }
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only wlan0 is considered; the first such interface with a non-empty address
                // decides the result.
                if (!WIFI_INTERFACE.equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02X prints a byte unsigned, so byte -85 becomes "AB" and 5 becomes "05".
                    builder.append(String.format(Locale.US, "%02X", b));
                }
                return builder.toString();
            }
        } catch (SocketException e) {
            // The error is printed and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}

// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.competition;

/** One contested item of a service, e.g. ("led", "led-1"). */
public class CompetingItem {

    final String service;
    final String item;

    public CompetingItem(String service, String item) {
        this.service = service;
        this.item = item;
    }
}

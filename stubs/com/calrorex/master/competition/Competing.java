// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.competition;

import java.util.List;

/** What a session competes for; asked each time the session activates. */
public interface Competing {

    List<CompetingItem> getCompetingItems();
}

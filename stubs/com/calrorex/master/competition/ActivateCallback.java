// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.competition;

/** Outcome of CompetitionSession.activate, on the framework thread. */
public interface ActivateCallback {

    void onSuccess(String token);

    void onFailure(ActivateException e);
}

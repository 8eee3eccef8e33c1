/*
 * Callback contract reporting an action's start, progress as current out of total, completion, or
 * failure with a code and reason.
 */
package com.calrorex.action.listeners;

import android.support.annotation.NonNull;

public interface ActionExListener {

    void onActonStarted();

    void onActionProgress(int total, int current);

    void onActionCompleted();

    void onActionFailure(int errCode, @NonNull String reason);

}

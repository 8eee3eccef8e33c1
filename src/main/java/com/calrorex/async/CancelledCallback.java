/*
 * Takes no argument, since a cancelled promise holds neither value nor failure.
 */
package com.calrorex.async;

/**
 * Called once when the promise is cancelled.
 */
public interface CancelledCallback {

    void onCancelled();
}

/*
 * Runs on the promise's executor with the resolved value as given, which may be null.
 */
package com.calrorex.async;

/**
 * Called once with the value the promise was resolved with.
 */
public interface DoneCallback<D> {

    void onDone(D result);
}

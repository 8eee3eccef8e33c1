/*
 * Runs on the promise's executor with the exact Throwable passed to reject.
 */
package com.calrorex.async;

/**
 * Called once with the failure the promise was rejected with.
 */
public interface FailCallback<F extends Throwable> {

    void onFail(F fail);
}

/*
 * Lets one handler cover every ending by switching on state, instead of registering done, fail and
 * cancelled separately.
 */
package com.calrorex.async;

/**
 * Called once whichever way the promise settles. resolved is set only for RESOLVED and rejected
 * only for REJECTED; both are null for CANCELLED.
 */
public interface AlwaysCallback<D, F extends Throwable> {

    void onAlways(Promise.State state, D resolved, F rejected);
}

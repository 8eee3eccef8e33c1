/*
 * The producer keeps this side and hands consumers promise(), which they can observe and cancel
 * but not settle. report, like resolve and reject, has effect only while pending.
 */
package com.calrorex.async;

/**
 * Write side of a ProgressivePromise: the producer settles it and reports progress. Each method
 * returns false when the promise is no longer pending, and then changes nothing.
 */
public interface ProgressiveDeferred<D, F extends Throwable, P> extends ProgressivePromise<D, F, P> {

    boolean resolve(D resolve);

    boolean reject(F reject);

    boolean report(P progress);

    ProgressivePromise<D, F, P> promise();
}

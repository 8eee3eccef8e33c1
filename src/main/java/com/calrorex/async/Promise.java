/*
 * Consumers hold this side, so they can watch and cancel a value but not settle it. State starts
 * at PENDING and moves once to exactly one of three final outcomes, then stays there. Every
 * registering method returns the promise so calls can be chained.
 */
package com.calrorex.async;

/**
 * Read side of a value that settles once: resolved with a D, rejected with an F, or cancelled.
 * Callbacks added before settling run when it settles; callbacks added after run at once (through
 * the promise's executor) if they match the outcome.
 */
public interface Promise<D, F extends Throwable> {

    enum State {
        PENDING,
        RESOLVED,
        REJECTED,
        CANCELLED
    }

    boolean isPending();

    Promise<D, F> done(DoneCallback<? super D> callback);

    Promise<D, F> fail(FailCallback<? super F> callback);

    Promise<D, F> always(AlwaysCallback<? super D, ? super F> callback);

    Promise<D, F> cancelled(CancelledCallback callback);

    /**
     * Settles a pending promise as CANCELLED. Returns false if it had already settled.
     */
    boolean cancel();
}

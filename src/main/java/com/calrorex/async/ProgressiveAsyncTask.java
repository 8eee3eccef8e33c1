/*
 * Wraps a piece of work around a ProgressiveDeferredObject that the task alone owns. Subclasses
 * settle it and report progress through the protected resolve, reject and report. Callers get only
 * the promise. A cancel from outside reaches the work through a cancelled callback registered in
 * the constructor.
 */
package com.calrorex.async;

import java.util.concurrent.Executor;

/**
 * A piece of work with a ProgressivePromise. start() runs onStart() on the executor; the work
 * settles the promise with resolve or reject and may report progress meanwhile. The promise's
 * callbacks are delivered on the same executor. When a holder cancels the promise, onCancel() runs
 * on the executor so the work can stop.
 */
public abstract class ProgressiveAsyncTask<D, F extends Throwable, P> {

    private final Executor mExecutor;

    private final ProgressiveDeferredObject<D, F, P> mDeferred;

    public ProgressiveAsyncTask(Executor executor) {
        mExecutor = executor;
        mDeferred = new ProgressiveDeferredObject<>(executor);
        // Registered before the promise can be handed out, so no cancel can come too early to be
        // seen. onCancel is posted through the executor like every other callback.
        mDeferred.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                onCancel();
            }
        });
    }

    /**
     * Posts onStart() and returns the promise at once. Work whose promise has already settled
     * (cancelled or rejected before it ran) is not started.
     */
    public ProgressivePromise<D, F, P> start() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable runs, not when start() is called. A promise
                // cancelled in between skips onStart, and onCancel has already been queued.
                if (mDeferred.isPending()) {
                    onStart();
                }
            }
        });
        // Returns before onStart has run. Callbacks added later still fire, since a settled
        // promise posts matching callbacks at once.
        return mDeferred.promise();
    }

    public ProgressivePromise<D, F, P> promise() {
        return mDeferred.promise();
    }

    protected boolean resolve(D resolve) {
        return mDeferred.resolve(resolve);
    }

    protected boolean reject(F reject) {
        return mDeferred.reject(reject);
    }

    protected boolean report(P progress) {
        return mDeferred.report(progress);
    }

    /**
     * Does the work; runs on the executor. It must end by calling resolve or reject.
     */
    protected abstract void onStart();

    /**
     * Stops the work after the promise was cancelled (or the task interrupted); runs on the
     * executor.
     */
    protected abstract void onCancel();
}

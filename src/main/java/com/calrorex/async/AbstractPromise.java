/*
 * Concrete promises extend this and settle it through the protected resolve or reject. Every
 * method that settles or registers takes the lock on this. A callback is therefore either queued
 * before settling and posted by dispatchSettled, or posted straight away by its register method,
 * never both and never lost. Each post copies the outcome while holding the lock, so the posted
 * runnable reads fixed values without locking.
 */
package com.calrorex.async;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * State and callbacks of a promise. It settles at most once; resolve and reject are protected, so
 * only the producer (a subclass) can settle it, while anyone holding it may cancel.
 * <p>
 * Every callback runs as its own runnable on the executor, never on the thread that registers it
 * or settles the promise. Callbacks registered while pending run when it settles, in registration
 * order if the executor keeps order; callbacks registered after settling are posted at once if
 * they match the outcome. Settling and registering lock on this object, so a subclass that posts
 * under the same lock (progress reports) keeps its posts ahead of the settlement's.
 */
public abstract class AbstractPromise<D, F extends Throwable> implements Promise<D, F> {

    private final Executor mExecutor;

    /**
     * Guarded by this. It changes once, from PENDING to a final state, and mResolved or mRejected
     * is set in the same locked step.
     */
    private State mState = State.PENDING;
    private D mResolved;
    private F mRejected;

    /**
     * The lists keep registration order and are touched only under the lock. They are emptied when
     * the promise settles, so they stay empty afterwards.
     */
    private final List<DoneCallback<? super D>> mDoneCallbacks = new LinkedList<>();
    private final List<FailCallback<? super F>> mFailCallbacks = new LinkedList<>();
    private final List<AlwaysCallback<? super D, ? super F>> mAlwaysCallbacks = new LinkedList<>();
    private final List<CancelledCallback> mCancelledCallbacks = new LinkedList<>();

    protected AbstractPromise(Executor executor) {
        mExecutor = executor;
    }

    protected Executor executor() {
        return mExecutor;
    }

    @Override
    public boolean isPending() {
        synchronized (this) {
            return mState == State.PENDING;
        }
    }

    protected boolean resolve(D resolve) {
        synchronized (this) {
            // Only the first settle wins. For example, after resolve(x), a reject(e) returns false
            // and leaves the state and x as they were.
            if (mState != State.PENDING) {
                return false;
            }
            mState = State.RESOLVED;
            mResolved = resolve;
            dispatchSettled();
            return true;
        }
    }

    protected boolean reject(F reject) {
        synchronized (this) {
            if (mState != State.PENDING) {
                return false;
            }
            mState = State.REJECTED;
            mRejected = reject;
            dispatchSettled();
            return true;
        }
    }

    @Override
    public boolean cancel() {
        synchronized (this) {
            if (mState != State.PENDING) {
                return false;
            }
            // Cancelling sets neither value, so always callbacks receive (CANCELLED, null, null).
            mState = State.CANCELLED;
            dispatchSettled();
            return true;
        }
    }

    @Override
    public Promise<D, F> done(DoneCallback<? super D> callback) {
        synchronized (this) {
            if (mState == State.PENDING) {
                mDoneCallbacks.add(callback);
            } else if (mState == State.RESOLVED) {
                postDone(callback);
            }
        }
        return this;
    }

    @Override
    public Promise<D, F> fail(FailCallback<? super F> callback) {
        synchronized (this) {
            if (mState == State.PENDING) {
                mFailCallbacks.add(callback);
            } else if (mState == State.REJECTED) {
                postFail(callback);
            }
        }
        return this;
    }

    @Override
    public Promise<D, F> always(AlwaysCallback<? super D, ? super F> callback) {
        synchronized (this) {
            if (mState == State.PENDING) {
                mAlwaysCallbacks.add(callback);
            } else {
                // Posted for any settled state, including CANCELLED.
                postAlways(callback);
            }
        }
        return this;
    }

    @Override
    public Promise<D, F> cancelled(CancelledCallback callback) {
        synchronized (this) {
            if (mState == State.PENDING) {
                mCancelledCallbacks.add(callback);
            } else if (mState == State.CANCELLED) {
                postCancelled(callback);
            }
        }
        return this;
    }

    /**
     * Called under the lock right after the state changed: posts the callbacks that match the
     * outcome, then every always callback, and clears all lists.
     */
    private void dispatchSettled() {
        // Only the list that matches the outcome is posted. The callbacks in the other two lists
        // are discarded when the lists are cleared.
        switch (mState) {
            case RESOLVED:
                for (DoneCallback<? super D> callback : mDoneCallbacks) {
                    postDone(callback);
                }
                break;
            case REJECTED:
                for (FailCallback<? super F> callback : mFailCallbacks) {
                    postFail(callback);
                }
                break;
            case CANCELLED:
                for (CancelledCallback callback : mCancelledCallbacks) {
                    postCancelled(callback);
                }
                break;
            default:
                break;
        }
        // Always callbacks are posted after the outcome callbacks. With an executor that keeps
        // order, done, fail or cancelled callbacks run before always ones.
        for (AlwaysCallback<? super D, ? super F> callback : mAlwaysCallbacks) {
            postAlways(callback);
        }

        // Clearing drops the references once they are posted, so nothing can be posted a second
        // time. Registrations after this point post directly.
        mDoneCallbacks.clear();
        mFailCallbacks.clear();
        mAlwaysCallbacks.clear();
        mCancelledCallbacks.clear();
    }

    private void postDone(final DoneCallback<? super D> callback) {
        // The value is copied while the caller holds the lock. The runnable uses this copy.
        final D resolved = mResolved;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDone(resolved);
            }
        });
    }

    private void postFail(final FailCallback<? super F> callback) {
        final F rejected = mRejected;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFail(rejected);
            }
        });
    }

    private void postCancelled(final CancelledCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }

    private void postAlways(final AlwaysCallback<? super D, ? super F> callback) {
        // All three values are read together under the lock, so the callback gets one consistent
        // outcome.
        final State state = mState;
        final D resolved = mResolved;
        final F rejected = mRejected;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onAlways(state, resolved, rejected);
            }
        });
    }
}

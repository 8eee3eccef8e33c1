/*
 * Adds progress reporting on top of AbstractPromise's settle-and-callback machinery. Callbacks
 * registered through progress are kept in a list, and each report posts one runnable per callback
 * to the promise's executor, which by default posts to the main thread's Handler. The done,
 * always, fail and cancelled registrations defer to the parent and return this object, so chained
 * calls keep the progressive type.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class ProgressiveDeferredObject<D, F extends Throwable, P> extends AbstractPromise<D, F> implements ProgressiveDeferred<D, F, P> {

    /**
     * Appended only while pending and under the object's monitor; this class never removes
     * entries.
     */
    private final List<ProgressCallback<? super P>> mProgressCallbacks = new LinkedList<>();

    public ProgressiveDeferredObject(Executor executor) {
        super(executor);
    }

    public ProgressiveDeferredObject(final Handler handler) {
        super(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    public ProgressiveDeferredObject() {
        this(new Handler(Looper.getMainLooper()));
    }

    @Override
    public boolean resolve(D resolve) {
        return super.resolve(resolve);
    }

    @Override
    public boolean reject(F reject) {
        return super.reject(reject);
    }

    @Override
    public boolean report(final P progress) {
        synchronized (this) {
            // Once the promise is resolved or rejected, reports are dropped and false is returned;
            // otherwise true is returned, even when no callback is registered.
            if (!isPending()) {
                return false;
            }

            for (final ProgressCallback<? super P> callback : mProgressCallbacks) {
                // Each runnable captures this report's value, so a callback sees this value even
                // if later reports arrive before the runnable runs.
                executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }
                });
            }

            return true;
        }
    }

    @Override
    public ProgressivePromise<D, F, P> done(DoneCallback<? super D> callback) {
        super.done(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> always(AlwaysCallback<? super D, ? super F> callback) {
        super.always(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> fail(FailCallback<? super F> callback) {
        super.fail(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> cancelled(CancelledCallback callback) {
        super.cancelled(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> progress(ProgressCallback<? super P> callback) {
        synchronized (this) {
            // A callback added after the promise settles is ignored rather than invoked.
            if (isPending()) {
                mProgressCallbacks.add(callback);
            }
        }

        return this;
    }

    @Override
    public Executor executor() {
        return super.executor();
    }

    @Override
    public ProgressivePromise<D, F, P> promise() {
        return this;
    }

}

/*
 * Each override only narrows the return type. Without it, done(...) would return a plain Promise,
 * and a chain such as done(a).progress(b) would not compile. Progress values come before, and
 * apart from, the settled outcome.
 */
package com.calrorex.async;

/**
 * Promise that also reports progress values while pending. The chained methods return this type,
 * so progress() stays reachable in a chain.
 */
public interface ProgressivePromise<D, F extends Throwable, P> extends Promise<D, F> {

    @Override
    ProgressivePromise<D, F, P> done(DoneCallback<? super D> callback);

    @Override
    ProgressivePromise<D, F, P> fail(FailCallback<? super F> callback);

    @Override
    ProgressivePromise<D, F, P> always(AlwaysCallback<? super D, ? super F> callback);

    @Override
    ProgressivePromise<D, F, P> cancelled(CancelledCallback callback);

    ProgressivePromise<D, F, P> progress(ProgressCallback<? super P> callback);
}

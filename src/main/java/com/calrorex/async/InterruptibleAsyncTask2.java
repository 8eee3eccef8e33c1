/*
 * Specializes the interruptible progressive task for work that reports no progress, fixing the
 * progress type to Void and passing each constructor choice straight through.
 */
package com.calrorex.async;

import android.os.Handler;

import java.util.concurrent.Executor;

public abstract class InterruptibleAsyncTask2<D, F extends Throwable>
        extends InterruptibleProgressiveAsyncTask2<D, F, Void> {
    public InterruptibleAsyncTask2(Executor executor) {
        super(executor);
    }

    public InterruptibleAsyncTask2(Handler handler) {
        super(handler);
    }

    public InterruptibleAsyncTask2() {
    }
}

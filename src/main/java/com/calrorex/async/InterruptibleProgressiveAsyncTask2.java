/*
 * Adds one-shot interruption to a progressive async task. interrupt rejects the task's promise
 * with the given failure, then schedules onCancel on the same executor the task was built with;
 * the no-argument constructor makes that the main thread's Handler. A flag guarded by the object's
 * monitor limits this to at most once, and only while the promise is still pending.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class InterruptibleProgressiveAsyncTask2<D, F extends Throwable, P>
        extends ProgressiveAsyncTask<D, F, P> {

    private final Executor mExecutor;

    private boolean interrupted;

    public InterruptibleProgressiveAsyncTask2(Executor executor) {
        super(executor);

        mExecutor = executor;
    }

    public InterruptibleProgressiveAsyncTask2(final Handler handler) {
        this(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    public InterruptibleProgressiveAsyncTask2() {
        this(new Handler(Looper.getMainLooper()));
    }

    public void interrupt(final F fail) {
        synchronized (this) {
            if (interrupted) {
                return;
            }

            // A promise that has already settled is left alone, so interrupting a finished task
            // does not set the flag.
            if (!promise().isPending()) {
                return;
            }

            interrupted = true;
            reject(fail);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    onCancel();
                }
            });
        }
    }

    public boolean isInterrupted() {
        synchronized (this) {
            return interrupted;
        }
    }
}

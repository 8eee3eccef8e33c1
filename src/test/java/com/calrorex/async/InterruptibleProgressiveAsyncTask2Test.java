/*
 * Tests the interruptible progressive task classes by running their posted work by hand. The
 * executor only queues runnables and runPosted drains them, so each test decides exactly when
 * onStart, the promise callbacks and onCancel run. Task logs "start" and "onCancel" and hands its
 * body to a per-test Consumer2, and listen logs every promise callback, so each assertion compares
 * one ordered log. The last test uses the no-argument constructor and shows delivery going through
 * the main looper instead.
 */
package com.calrorex.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class InterruptibleProgressiveAsyncTask2Test {

    private final List<String> log = new ArrayList<>();
    /**
     * Runnables given to the executor wait here until runPosted; nothing runs when it is
     * submitted.
     */
    private final Queue<Runnable> posted = new LinkedList<>();
    /**
     * An executor that only enqueues, so start() and every callback stay pending until the test
     * drains the queue.
     */
    private final Executor executor = posted::add;

    /** A task whose work is given by the test. */
    private class Task extends InterruptibleProgressiveAsyncTask2<String, Exception, Integer> {
        private final Consumer2<Task> work;

        Task(Consumer2<Task> work) {
            super(executor);
            this.work = work;
        }

        @Override
        protected void onStart() {
            log.add("start");
            // The work runs inside onStart, so it only runs once the posted start runnable
            // executes; the early-interrupt case shows it never runs when the task is interrupted
            // first.
            work.accept(this);
        }

        @Override
        protected void onCancel() {
            log.add("onCancel");
        }
    }

    private void listen(ProgressivePromise<String, Exception, Integer> promise) {
        promise.progress(p -> log.add("progress " + p))
                .done(r -> log.add("done " + r))
                .fail(f -> log.add("fail " + f.getMessage()))
                .cancelled(() -> log.add("cancelled"));
    }

    /**
     * Runs in FIFO order, including runnables posted by the ones being run, because emptiness is
     * checked again after each one.
     */
    private void runPosted() {
        while (!posted.isEmpty()) {
            posted.poll().run();
        }
    }

    @Test
    public void taskRunsItsWorkReportsProgressAndResolves() {
        Task task = new Task(t -> {
            t.report(50);
            t.report(100);
            t.resolve("finished");
        });
        listen(task.start());
        // Still empty because start only posted to the executor.
        assertTrue(log.isEmpty());
        runPosted();
        assertEquals(Arrays.asList("start", "progress 50", "progress 100", "done finished"), log);
    }

    @Test
    public void interruptRejectsOncePendingAndCallsOnCancel() {
        Task waiting = new Task(t -> { });
        listen(waiting.start());
        runPosted();
        waiting.interrupt(new Exception("stop"));
        // A second interrupt is ignored: the log holds "fail stop" only once.
        waiting.interrupt(new Exception("stop again"));
        assertTrue(waiting.isInterrupted());
        // resolve returns false here because the interrupt already settled the task.
        assertFalse(waiting.resolve("late"));
        runPosted();
        assertEquals(Arrays.asList("start", "fail stop", "onCancel"), log);

        // Interrupted before it ran: the work never starts.
        log.clear();
        Task early = new Task(t -> log.add("work"));
        early.interrupt(new Exception("early"));
        listen(early.start());
        runPosted();
        // Interrupted before start, onCancel comes before the failure callback and "start" never
        // appears, the reverse of the order seen when a started task is interrupted.
        assertEquals(Arrays.asList("onCancel", "fail early"), log);

        // Already settled: interrupt does nothing.
        log.clear();
        Task failing = new Task(t -> t.reject(new Exception("bad input")));
        listen(failing.start());
        runPosted();
        failing.interrupt(new Exception("too late"));
        runPosted();
        // An interrupt after reject does nothing, so isInterrupted stays false and onCancel is
        // never logged.
        assertFalse(failing.isInterrupted());
        assertEquals(Arrays.asList("start", "fail bad input"), log);

        // A holder's cancel stops the work through onCancel as well.
        log.clear();
        Task cancelled = new Task(t -> { });
        listen(cancelled.start());
        runPosted();
        // Cancelling from the promise side returns true while the task is pending, and onCancel
        // runs before the cancelled callback.
        assertTrue(cancelled.promise().cancel());
        runPosted();
        assertEquals(Arrays.asList("start", "onCancel", "cancelled"), log);
    }

    @Test
    public void asyncTaskDeliversOnTheMainLooperByDefault() {
        InterruptibleAsyncTask2<Integer, Exception> task = new InterruptibleAsyncTask2<Integer, Exception>() {
            @Override
            protected void onStart() {
                log.add("start");
                resolve(42);
            }

            @Override
            protected void onCancel() {
                log.add("onCancel");
            }
        };
        task.start().done(r -> log.add("done " + r));
        assertTrue(log.isEmpty());
        // Idling the main looper both runs onStart and delivers the result, so the default
        // executor posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "done 42"), log);
    }
}

/*
 * Checks ProgressiveDeferredObject's delivery and settlement rules by logging every callback kind:
 * progress, done, fail, cancelled and always. The first test uses the default constructor and
 * idles the main looper to release the queued callbacks. The second passes an executor that just
 * queues runnables and drains them by hand, so callbacks registered on deferreds that are already
 * settled can be observed.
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
public class ProgressiveDeferredObjectTest {

    private final List<String> log = new ArrayList<>();

    /** Registers every kind of callback, each logging what it got. */
    private <D> void listen(ProgressivePromise<D, Exception, Integer> promise) {
        promise.progress(p -> log.add("progress " + p))
                .done(r -> log.add("done " + r))
                .fail(f -> log.add("fail " + f.getMessage()))
                .cancelled(() -> log.add("cancelled"))
                .always((state, r, f) -> log.add("always " + state + " " + r + " " + (f == null ? null : f.getMessage())));
    }

    @Test
    public void progressAndResultArriveOnTheMainLooper() {
        ProgressiveDeferredObject<String, Exception, Integer> deferred = new ProgressiveDeferredObject<>();
        listen(deferred.promise());
        assertTrue(deferred.report(1));
        assertTrue(deferred.report(2));
        assertTrue(deferred.resolve("ok"));
        // report and resolve returned true, yet nothing has been delivered until the looper runs.
        assertTrue(log.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("progress 1", "progress 2", "done ok", "always RESOLVED ok null"), log);
    }

    @Test
    public void settledPromiseRefusesProgressAndServesOnlyMatchingLateCallbacks() {
        final Queue<Runnable> posted = new LinkedList<>();
        Executor executor = posted::add;

        ProgressiveDeferredObject<Integer, Exception, Integer> rejected = new ProgressiveDeferredObject<>(executor);
        rejected.reject(new Exception("no"));
        // Once rejected, report, resolve, a second reject and cancel all return false.
        assertFalse(rejected.report(1));
        assertFalse(rejected.resolve(1));
        assertFalse(rejected.reject(new Exception("again")));
        assertFalse(rejected.cancel());
        // Listening after settlement still delivers the matching fail and always callbacks, and
        // never done or cancelled.
        listen(rejected);

        ProgressiveDeferredObject<Integer, Exception, Integer> cancelled = new ProgressiveDeferredObject<>(executor);
        listen(cancelled);
        // cancel succeeds while pending; after that, report and resolve are refused.
        assertTrue(cancelled.cancel());
        assertFalse(cancelled.report(1));
        assertFalse(cancelled.resolve(1));

        ProgressiveDeferredObject<Integer, Exception, Integer> resolved = new ProgressiveDeferredObject<>(executor);
        resolved.resolve(5);
        listen(resolved);

        assertTrue(log.isEmpty());
        // All late callbacks wait on the executor and run here in the order they were registered.
        while (!posted.isEmpty()) {
            posted.poll().run();
        }
        assertEquals(Arrays.asList(
                "fail no", "always REJECTED null no",
                "cancelled", "always CANCELLED null null",
                "done 5", "always RESOLVED 5 null"), log);
    }
}

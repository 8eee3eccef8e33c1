/*
 * Tests MsgThread, which takes byte-array messages paired with a callback and passes them one at a
 * time to its Consumer on its own thread. The consumer records each message it handles, and marks
 * it if the callback is not the one that was queued, so the tests check order, pausing with
 * notifyConsume, and shutdown. Every test starts the thread through the helper, which sets the
 * consumer before calling born.
 */
package com.common.channel.net.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.common.channel.net.callback.SendCallback;
import com.common.channel.net.exception.NetException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MsgThreadTest {

    private final BlockingQueue<String> handled = new LinkedBlockingQueue<>();

    /**
     * A no-op callback; only its identity matters, which the consumer compares.
     */
    private final SendCallback callback = new SendCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail(NetException e) {
        }
    };

    /**
     * The consumer must be set before born; born is called twice, and the tests still expect each
     * message to be handled exactly once.
     */
    private MsgThread start() {
        MsgThread thread = new MsgThread("test");
        thread.setConsumer(new MsgThread.Consumer() {
            @Override
            public void handle(byte[] msg, SendCallback cb) {
                // Appends a marker when a different callback object arrives, which makes the
                // equality checks fail.
                handled.add(new String(msg) + (cb == callback ? "" : " (other callback)"));
            }
        });
        thread.born();
        thread.born();
        return thread;
    }

    private void produce(MsgThread thread, String msg) {
        thread.produce(new Pair<byte[], SendCallback>(msg.getBytes(), callback));
    }

    /**
     * Returns null after 5 seconds so that a lost message fails the equality check.
     */
    private String next() throws InterruptedException {
        return handled.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void messagesReachTheConsumerInOrder() throws Exception {
        MsgThread thread = start();
        // Twenty messages are queued back to back, and all must come out in the order they went
        // in.
        for (int i = 0; i < 20; i++) {
            produce(thread, "m" + i);
        }
        for (int i = 0; i < 20; i++) {
            assertEquals("m" + i, next());
        }
        // After shutdown the thread must end within the 5-second join.
        thread.shutdown();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void pausedThreadQueuesUntilResumedAndStopsOnShutdown() throws Exception {
        MsgThread thread = start();
        produce(thread, "first");
        assertEquals("first", next());

        // While paused, produced messages are held; the 200 ms poll shows that none of them is
        // handled.
        thread.notifyConsume(false);
        produce(thread, "a");
        produce(thread, "b");
        assertNull(handled.poll(200, TimeUnit.MILLISECONDS));
        // Resuming hands over the held messages in the order they were produced.
        thread.notifyConsume(true);
        assertEquals("a", next());
        assertEquals("b", next());

        // Shutdown ends the thread without handling what is still queued.
        thread.notifyConsume(false);
        produce(thread, "queued");
        thread.shutdown();
        thread.join(5000);
        assertFalse(thread.isAlive());
        // The thread is already dead after the join, so anything it handled would already be in
        // the queue; a plain poll is enough.
        assertNull(handled.poll());
    }
}

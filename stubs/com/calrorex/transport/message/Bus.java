// Replacement of the outside IPC framework client library: the in-process bus behind its classes (internal; the SDK never names it).
package com.calrorex.transport.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.standin.Robot;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Framework internal, not part of the framework's API: the bus between the client classes and the
 * robot stand-in. Params cross it as bytes; callbacks and events arrive on one framework thread that
 * has a Looper; robot handlers run on robot threads; timeouts run in real time.
 */
public final class Bus {

    private static final String TAG = "Master";
    /** Timeout of a call whose proxy has no configured one. */
    private static final long DEFAULT_TIMEOUT_MS = 10000L;
    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_TIMEOUT = 408;

    private static final Map<String, Robot.Handler> handlers = new ConcurrentHashMap<>();
    /** Topic to its receivers, each with the context it subscribed through. Guarded by itself. */
    private static final Map<String, Map<EventReceiver, MasterContext>> topics = new HashMap<>();
    /** Active competition sessions. Guarded by Bus.class. */
    private static final Map<Object, Claim> claims = new HashMap<>();
    private static final ExecutorService robot = Executors.newCachedThreadPool(threads("robot"));
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(threads("master-timer"));
    private static Handler framework;

    private Bus() {
    }

    private static ThreadFactory threads(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** Starts the framework thread if it is not running. */
    public static synchronized void start() {
        if (framework == null || !framework.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("master-framework");
            thread.start();
            framework = new Handler(thread.getLooper());
        }
    }

    private static synchronized Handler framework() {
        start();
        return framework;
    }

    /** Runs r on the framework thread, after the caller's current work. */
    public static void post(Runnable r) {
        if (!framework().post(r)) {
            // The looper was quit (a test run can end it): start a new framework thread.
            synchronized (Bus.class) {
                framework = null;
            }
            framework().post(r);
        }
    }

    // ---- calls

    public static Response callSync(String service, String path, Param param, long timeoutMs,
                                    boolean quiet) throws CallException {
        if (!quiet && Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "synchronous call " + service + path + " on the main thread");
        }
        Call call = new Call(service, path, Call.SYNC, null, null);
        dispatch(call, param);
        return call.await(timeout(timeoutMs));
    }

    public static Cancelable callAsync(String service, String path, Param param, long timeoutMs,
                                       ResponseCallback callback) {
        Call call = new Call(service, path, Call.ASYNC, callback, null);
        long ms = timeout(timeoutMs);
        call.timeout = timer.schedule(call.timeOut(ms), ms, TimeUnit.MILLISECONDS);
        dispatch(call, param);
        return call;
    }

    /** The timeout applies until the first reply; a started stream lasts until it ends or is canceled. */
    public static Cancelable callSticky(String service, String path, Param param, long timeoutMs,
                                        StickyResponseCallback callback) {
        Call call = new Call(service, path, Call.STICKY, null, callback);
        long ms = timeout(timeoutMs);
        call.timeout = timer.schedule(call.timeOut(ms), ms, TimeUnit.MILLISECONDS);
        dispatch(call, param);
        return call;
    }

    private static long timeout(long timeoutMs) {
        return timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
    }

    private static void dispatch(final Call call, Param param) {
        final Param request = transfer(param);
        robot.execute(new Runnable() {
            @Override
            public void run() {
                Robot.Handler handler = handlers.get(key(call.service, call.path));
                if (handler == null) {
                    call.finish(new CallException(CODE_NOT_FOUND, 0, EmptyParam.INSTANCE,
                            call.service + call.path + " is not served"));
                } else {
                    handler.handle(request, call);
                }
            }
        });
    }

    /** The param as the other side gets it: a new object read from the bytes, empty for none. */
    private static Param transfer(Param param) {
        if (param == null || param.isEmpty()) {
            return EmptyParam.INSTANCE;
        }
        return param.unmarshal(param.marshal());
    }

    private static String key(String service, String path) {
        return service + '\u0000' + path;
    }

    /** One call in flight: the robot's Reply and the caller's Cancelable. */
    private static final class Call implements Robot.Reply, Cancelable {
        static final int SYNC = 0;
        static final int ASYNC = 1;
        static final int STICKY = 2;

        final String service;
        final String path;
        final int mode;
        final ResponseCallback callback;
        final StickyResponseCallback sticky;
        final Request request;
        final AtomicBoolean done = new AtomicBoolean();
        final CountDownLatch latch = new CountDownLatch(1);
        volatile boolean answered;
        volatile boolean canceled;
        volatile Response response;
        volatile CallException failure;
        volatile ScheduledFuture<?> timeout;

        Call(String service, String path, int mode, ResponseCallback callback, StickyResponseCallback sticky) {
            this.service = service;
            this.path = path;
            this.mode = mode;
            this.callback = callback;
            this.sticky = sticky;
            this.request = new Request(service, path);
        }

        @Override
        public void respond(Param param) {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            ended();
            final Response r = new Response(transfer(param));
            if (mode == SYNC) {
                response = r;
                latch.countDown();
            } else if (callback != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(request, r);
                    }
                });
            } else if (sticky != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        sticky.onResponseCompletely(request, r);
                    }
                });
            }
        }

        @Override
        public void stream(Param param) {
            if (mode != STICKY || done.get()) {
                return;
            }
            answered = true;
            if (sticky != null) {
                final Response r = new Response(transfer(param));
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        sticky.onResponseStickily(request, r);
                    }
                });
            }
        }

        @Override
        public void fail(int code, int subCode, Param param) {
            finish(new CallException(code, subCode, transfer(param),
                    service + path + " failed with code " + code + " (sub-code " + subCode + ")"));
        }

        void finish(final CallException e) {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            ended();
            if (mode == SYNC) {
                failure = e;
                latch.countDown();
            } else if (callback != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            } else if (sticky != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        sticky.onFailure(request, e);
                    }
                });
            }
        }

        private void ended() {
            answered = true;
            ScheduledFuture<?> t = timeout;
            if (t != null) {
                t.cancel(false);
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void cancel() {
            canceled = true;
            done.set(true);
            ended();
        }

        /** Runs r on the framework thread unless the call is canceled by then. */
        private void deliver(final Runnable r) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        r.run();
                    }
                }
            });
        }

        Runnable timeOut(final long ms) {
            return new Runnable() {
                @Override
                public void run() {
                    if (!answered) {
                        finish(new CallException(CODE_TIMEOUT, 0, EmptyParam.INSTANCE,
                                service + path + " timed out after " + ms + " ms"));
                    }
                }
            };
        }

        Response await(long ms) throws CallException {
            try {
                if (!latch.await(ms, TimeUnit.MILLISECONDS)) {
                    timeOut(ms).run();
                }
                // Whoever ended the call counts the latch down.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                done.set(true);
                throw new CallException(CODE_TIMEOUT, 0, EmptyParam.INSTANCE,
                        service + path + " interrupted while waiting");
            }
            if (failure != null) {
                throw failure;
            }
            return response;
        }
    }

    // ---- robot side

    public static void serve(String service, String path, Robot.Handler handler) {
        handlers.put(key(service, path), handler);
    }

    // ---- events

    public static void subscribe(MasterContext context, EventReceiver receiver, String topic) {
        synchronized (topics) {
            Map<EventReceiver, MasterContext> receivers = topics.get(topic);
            if (receivers == null) {
                receivers = new LinkedHashMap<>();
                topics.put(topic, receivers);
            }
            receivers.put(receiver, context);
        }
    }

    /** Removes the receiver from every topic. */
    public static void unsubscribe(EventReceiver receiver) {
        synchronized (topics) {
            for (Map<EventReceiver, MasterContext> receivers : topics.values()) {
                receivers.remove(receiver);
            }
        }
    }

    private static boolean isSubscribed(String topic, EventReceiver receiver) {
        synchronized (topics) {
            Map<EventReceiver, MasterContext> receivers = topics.get(topic);
            return receivers != null && receivers.containsKey(receiver);
        }
    }

    /** Delivers the event, on the framework thread, to each receiver still subscribed by then. */
    public static void publish(final String topic, Param param) {
        List<Map.Entry<EventReceiver, MasterContext>> subscribers = new ArrayList<>();
        synchronized (topics) {
            Map<EventReceiver, MasterContext> receivers = topics.get(topic);
            if (receivers == null) {
                return;
            }
            for (Map.Entry<EventReceiver, MasterContext> e : receivers.entrySet()) {
                subscribers.add(new AbstractMap.SimpleImmutableEntry<>(e));
            }
        }
        for (final Map.Entry<EventReceiver, MasterContext> s : subscribers) {
            final Event event = new Event(topic, transfer(param));
            post(new Runnable() {
                @Override
                public void run() {
                    if (isSubscribed(topic, s.getKey())) {
                        s.getKey().onReceive(s.getValue(), event);
                    }
                }
            });
        }
    }

    // ---- competition

    private static final class Claim {
        final int priority;
        final Set<String> items;

        Claim(int priority, Set<String> items) {
            this.priority = priority;
            this.items = items;
        }
    }

    /**
     * Makes the session active with its items, unless another active session of equal or higher
     * priority holds one of them.
     */
    public static synchronized boolean claim(Object session, int priority, Collection<String> items) {
        for (Map.Entry<Object, Claim> e : claims.entrySet()) {
            if (e.getKey() != session && e.getValue().priority >= priority
                    && !Collections.disjoint(e.getValue().items, items)) {
                return false;
            }
        }
        claims.put(session, new Claim(priority, new HashSet<>(items)));
        return true;
    }

    public static synchronized void release(Object session) {
        claims.remove(session);
    }

    /** Forgets handlers, subscriptions and active sessions. */
    public static void reset() {
        handlers.clear();
        synchronized (topics) {
            topics.clear();
        }
        synchronized (Bus.class) {
            claims.clear();
        }
    }
}

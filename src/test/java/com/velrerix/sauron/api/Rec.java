/*
 * Records the callbacks of every vision listener and ResponseCallback the API tests use, each as
 * one text line in a blocking queue. Tests read the lines back in order with next(), check that
 * nothing more came with quiet(), and wait for the callback thread with settle(). Its serve()
 * wraps a Robot handler so the request the API sent is recorded first, as "robot PATH
 * key=value...", before the reply runs. The show() forms fix how every line prints, so the tests'
 * expected strings depend on them.
 */
package com.velrerix.sauron.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.commons.ResponseListener;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: records the vision listeners' callbacks, and what reaches the robot, as lines. */
class Rec<T> implements ResponseListener<T>, FaceFindListener, FaceDetectListener, SauronApi.FaceTrackListener,
        FaceApi.FaceRecognizeListener<List<FaceInfo>>, ResponseCallback, SauronApi.CheckStateResult {

    /**
     * LinkedBlockingQueue lets the callback thread add lines while the test thread waits in poll.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /** The looper of the thread that last called back (the framework thread). */
    private volatile Looper looper;

    /**
     * Remembers the current thread's looper only when there is one, so settle() posts to the
     * thread of the last callback; a caller without a looper keeps the old value.
     */
    void add(String line) {
        if (Looper.myLooper() != null) {
            looper = Looper.myLooper();
        }
        lines.add(line);
    }

    /**
     * Waits up to five seconds; on timeout the assertion fails with "no callback" instead of
     * returning null.
     */
    String next() throws InterruptedException {
        String line = lines.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback", line);
        return line;
    }

    /**
     * True when no line arrives within 200 ms; a line that does arrive is taken off the queue and
     * is lost to later next() calls.
     */
    boolean quiet() throws InterruptedException {
        return lines.poll(200, TimeUnit.MILLISECONDS) == null;
    }

    /** Waits until the callback thread has finished its current work (e.g. subscribing after onStart). */
    void settle() throws InterruptedException {
        // The posted task runs only after the looper finishes what it is doing. This needs an
        // earlier callback from a looper thread, since looper starts null.
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(looper).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Faces as "name/userId/gender" items; other values as they print. */
    static String show(Object o) {
        // Only a non-empty list whose first item is a FaceInfo takes the face form, and then every
        // item is cast; an empty list prints "[]" and null prints "null".
        if (o instanceof List && !((List<?>) o).isEmpty() && ((List<?>) o).get(0) instanceof FaceInfo) {
            List<String> items = new ArrayList<>();
            for (Object f : (List<?>) o) {
                items.add(((FaceInfo) f).getName() + "/" + ((FaceInfo) f).getUserId() + "/" + ((FaceInfo) f).getGender());
            }
            return items.toString();
        }
        return String.valueOf(o);
    }

    /** A Bundle's entries as " key=value", keys in order. */
    static String show(Bundle b) {
        // Sorting makes the order fixed, and each entry starts with a space, so "robot PATH" +
        // show(...) gives e.g. "robot /api/object/detect objectMode=0 timeout=5 type=FRUIT".
        List<String> keys = new ArrayList<>(b.keySet());
        Collections.sort(keys);
        StringBuilder s = new StringBuilder();
        for (String k : keys) {
            s.append(' ').append(k).append('=').append(b.get(k));
        }
        return s.toString();
    }

    /**
     * A param that does not hold a Bundle fails the test here through an AssertionError.
     */
    static Bundle bundle(Param param) {
        try {
            return ParcelableParam.from(param, Bundle.class).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            throw new AssertionError(e);
        }
    }

    /** A robot answer: the faces under "list" and the command id. */
    static Param faces(String commandId, FaceInfo... faces) {
        return new ParcelableParamBuilder().putParcelableArrayList("list", new ArrayList<>(Arrays.asList(faces)))
                .putString("commandId", commandId).build();
    }

    /** Serves the path with a handler that records the request ("robot PATH key=value..."), then runs then. */
    void serve(String service, final String path, final Robot.Handler then) {
        // The request line is added before then runs, so it always comes ahead of the reply's
        // lines; an empty request records just "robot PATH".
        Robot.serve(service, path, (request, reply) -> {
            add("robot " + path + (request.isEmpty() ? "" : show(bundle(request))));
            then.handle(request, reply);
        });
    }

    static Robot.Handler respond(final Param param) {
        return (request, reply) -> reply.respond(param);
    }

    static Robot.Handler fail(final int code, final int subCode, final Param param) {
        return (request, reply) -> reply.fail(code, subCode, param);
    }

    // ---- listeners

    @Override
    public void onResponseSuccess(T data) {
        add("success " + show(data));
    }

    @Override
    public void onFailure(int code, String reason) {
        add("failure " + code + " " + reason);
    }

    @Override
    public void onStart() {
        add("start");
    }

    @Override
    public void onFaceChange(List<FaceInfo> faces) {
        add("faces " + show(faces));
    }

    @Override
    public void onStop() {
        add("stop");
    }

    @Override
    public void onFail(int errorCode, String message) {
        add("fail " + errorCode + " " + message);
    }

    @Override
    public void onPause() {
        add("pause");
    }

    @Override
    public void onDetected(String commandId, List<FaceInfo> faces) {
        add("detected " + commandId + " " + show(faces));
    }

    @Override
    public void onStop(String commandId) {
        add("stop " + commandId);
    }

    @Override
    public void onResponseSuccess(String commandId, List<FaceInfo> faces) {
        add("success " + commandId + " " + show(faces));
    }

    @Override
    public void onRecognized(String commandId, List<FaceInfo> faces) {
        add("recognized " + commandId + " " + show(faces));
    }

    @Override
    public void onResponse(Request request, Response response) {
        // An empty param prints " empty"; any other param must hold a Bundle, since bundle() fails
        // the test otherwise.
        add("response" + (response.getParam().isEmpty() ? " empty" : show(bundle(response.getParam()))));
    }

    @Override
    public void onFailure(Request request, CallException e) {
        // Records only the code, so this overload's line has no reason after it, unlike
        // onFailure(int, String), which adds one.
        add("failure " + e.getCode());
    }

    @Override
    public void onSuccess() {
        add("success");
    }

    @Override
    public void onError(int errCode) {
        add("error " + errCode);
    }
}

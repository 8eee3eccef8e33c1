/*
 * Plays a named facial expression as one behavior step. The name comes from a behavior file's
 * attributes or from Builder, onStart asks ExpressApi to play it with the step's priority, and the
 * animation's end is reported back as the step result. The executing flag is shared by onStart,
 * the end callback and onStop, so a stop reaches ExpressApi only while the animation is still
 * marked as running. The customize flag picks the customize or the system variant of each
 * ExpressApi call.
 */
package com.calrorex.mini.libs.behaviors;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.express.ExpressApi;
import com.calrorex.express.listeners.AnimationListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 表情行为
 */

public final class ExpressBehavior extends Behavior {

    private static final String TAG = "ExpressBehavior";
    private String name;
    private float speed;

    private AtomicBoolean executing = new AtomicBoolean(false);

    ExpressBehavior(boolean customize) {
        super(customize);
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setSpeed(Float speed) {
        this.speed = speed;
    }

    @Override
    protected void onStop() {
        // getAndSet clears the flag in one atomic step, so a repeated stop, or a stop after the
        // end callback has cleared it, makes no further ExpressApi call.
        if (executing.getAndSet(false)) {
            Log.v(TAG, "stopExpressByName..");
            if (customize) {
                ExpressApi.get().stopCustomizeExpress(name);
            } else {
                ExpressApi.get().stopExpress(name);
            }
        }
    }

    @Override
    protected boolean onStart() {
        if (TextUtils.isEmpty(name) || stopped.get()) {
            return false;
        }
        // The flag is set before the request so that an onStop arriving while the request is in
        // flight still stops the expression.
        executing.set(true);

        if (customize) {
            ExpressApi.get().doCustomizeExpress(name, 1, false, priority, getListener());
        } else {
            ExpressApi.get().doExpress(name, 1, false, priority, getListener());
        }
        return true;
    }

    @NonNull
    private AnimationListener getListener() {
        return new AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd(final int errCode) {
                // The errCode, 0 or a failure's, is reported as the result on the UI thread.
                executing.set(false);
                // The errCode is passed on unchanged, and posting moves the callback onto the UI
                // thread whichever thread ExpressApi calls back on.
                MainHandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        innerResultCallback.onBehaviorResult(errCode);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(int loopNumber) {

            }
        };
    }

    @Override
    protected void onParse(String attrName, String value) {
        switch (attrName) {
            case "name":
                setName(value);
                break;
            case "speed":
                // Float.valueOf throws NumberFormatException on a non-numeric value, and it is not
                // caught here, unlike the parsing in LedBehavior.
                setSpeed(Float.valueOf(value));
                break;
            default:
                // An unknown attribute only logs a warning, so a behavior file with extra
                // attributes still loads.
                Log.w(TAG, "Express: unsupported attributes name =" + attrName);
        }
    }

    public static class Builder {

        private String name;
        private int order = 1;
        private int delayTime = 0;
        private int initLoopCount = 1;
        private Priority priority = Priority.NORMAL;

        public Builder(@NonNull String expressName) {
            this.name = expressName;
        }

        public ExpressBehavior.Builder setOrder(int order) {
            this.order = SaxBehaviorService.limitOrder(order);
            return this;
        }

        public ExpressBehavior.Builder setDelayTime(int delayTime) {
            this.delayTime = SaxBehaviorService.limitDelay(delayTime);
            return this;
        }

        public ExpressBehavior.Builder setLoopCount(int loopCount) {
            this.initLoopCount = SaxBehaviorService.limitRepeat(loopCount);
            return this;
        }

        public ExpressBehavior.Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ExpressBehavior build() {

            // Builder always makes a system (non-customize) expression. The order, delay and loop
            // values have already passed through the SaxBehaviorService limits in the setters.
            ExpressBehavior expressBehavior = new ExpressBehavior(false);
            expressBehavior.priority = priority;
            expressBehavior.setName(name);
            expressBehavior.setOrder(order);
            expressBehavior.setDelayTime(delayTime);
            expressBehavior.setInitLoopCount(initLoopCount);

            return expressBehavior;
        }
    }
}

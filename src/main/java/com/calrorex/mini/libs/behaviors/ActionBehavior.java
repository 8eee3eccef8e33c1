/*
 * Plays one named robot action as a Behavior. onStart sends a play request through ActionApi with
 * the behavior's priority. The request's listener marks the play finished and posts its result
 * code to the base class's innerResultCallback on the UI thread, where the base class decides
 * whether to loop or to report completion. The customize flag picks the customized or the standard
 * play and stop calls. The executing flag links both sides, so onStop sends a stop request only
 * while a play is outstanding.
 */
package com.calrorex.mini.libs.behaviors;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.action.ActionApi;
import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 行为集-》行为-》动作
 */
public final class ActionBehavior extends Behavior {

    private static final String TAG = "ActionBehavior";

    /**
     * Set from the XML name attribute or by the Builder; a null or empty name makes onStart refuse
     * to start.
     */
    String action;

    private volatile AtomicBoolean executing = new AtomicBoolean(false);

    ActionBehavior(boolean customize) {
        super(customize);
    }

    private void setAction(String action) {
        this.action = action;
    }

    @Override
    protected void onStop() {
        // getAndSet clears the flag and reports whether a play was in flight, so a stop request
        // goes out at most once per play and never after that play's result arrived.
        if (executing.getAndSet(false)) {
            if (customize) {
                ActionApi.get().stopCustomizeActionByName(action);
            } else {
                ActionApi.get().stopActionByName(action);
            }
        }
    }

    @Override
    protected boolean onStart() {
        // Returning false makes Behavior.startInner report stop cause 2; checking stopped here
        // also keeps a stopped behavior from sending a new play.
        if (!TextUtils.isEmpty(action) && !stopped.get()) {
            // Set before the request: its result may arrive before the request returns here.
            executing.set(true);
            // 动作
            if (customize) {
                ActionApi.get().playCustomizeAction(action, this.priority, getListener());
            } else {
                ActionApi.get().playAction(action, this.priority, getListener());
            }
            Log.v(TAG, String.format("ActionBehavior start: action= %s, customize= %s", action, customize));
            return true;
        } else {
            return false;
        }
    }

    /**
     * A new listener is made for each play. Success reports 0 and failure passes on the API's
     * code, so with a loop count above 1 the base class repeats only after success.
     */
    @NonNull
    private ResponseListener<Void> getListener() {
        return new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void result) {
                executing.set(false);
                MainHandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        innerResultCallback.onBehaviorResult(0);
                    }
                });
            }

            @Override
            public void onFailure(final int code, @NonNull String error) {
                executing.set(false);
                MainHandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        innerResultCallback.onBehaviorResult(code);
                    }
                });
            }
        };
    }

    @Override
    protected void onParse(String attrName, String attrValue) {
        // Only the name attribute is accepted here; any other unknown attribute is logged and
        // ignored rather than failing the parse.
        if (attrName.equals("name")) {
            setAction(attrValue);
        } else {
            Log.w(TAG, "Action: unsupported attributes name =" + attrName);
        }
    }

    /**
     * Defaults are order 1, no delay, one run and normal priority. Order, delay and loop count
     * pass through the same SaxBehaviorService limits as XML values.
     */
    public static class Builder {
        private String action;
        private int order = 1;
        private int delayTime = 0;
        private int initLoopCount = 1;
        private Priority priority = Priority.NORMAL;

        public Builder(@NonNull String action) {
            this.action = action;
        }

        public Builder setOrder(int order) {
            this.order = SaxBehaviorService.limitOrder(order);
            return this;
        }

        public Builder setDelayTime(int delayTime) {
            this.delayTime = SaxBehaviorService.limitDelay(delayTime);
            return this;
        }

        public Builder setLoopCount(int initLoopCount) {
            this.initLoopCount = SaxBehaviorService.limitRepeat(initLoopCount);
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ActionBehavior build() {
            // Builder-made behaviors always use the standard, non-customized action calls.
            ActionBehavior behavior = new ActionBehavior(false);
            behavior.setPriority(priority);
            behavior.setAction(action);
            behavior.setOrder(order);
            behavior.setDelayTime(delayTime);
            behavior.setInitLoopCount(initLoopCount);
            return behavior;
        }
    }
}

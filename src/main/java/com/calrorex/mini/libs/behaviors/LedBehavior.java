/*
 * Lights one LED in a breathing pattern as a behavior step. onStart checks the timing values and
 * asks LedApi to turn LED 2 on with the parsed color for runTime. Once the request succeeds, it
 * waits runTime on the main looper before reporting result 0; a failed request reports 0 at once.
 * The executing flag, shared with onStop and both callbacks, decides whether a stop turns the
 * light off through MouthLedApi.
 */
package com.calrorex.mini.libs.behaviors;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.led.LedApi;
import com.calrorex.led.protos.LedWrapper;
import com.calrorex.lib.mouthledapi.MouthLedApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;

public final class LedBehavior extends Behavior {

    private static final String TAG = LedBehavior.class.getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @ColorInt
    private int color;
    private int onTime = 2000;
    /**
     * Milliseconds, since this is also the postDelayed delay before the result is reported.
     */
    private int runTime = 4000;

    private volatile AtomicBoolean executing = new AtomicBoolean(false);

    LedBehavior(boolean customize) {
        super(customize);
    }

    @Override
    protected void onStop() {
        // Only the first stop while the flag is set calls turnOff, and the null listener means its
        // outcome is not observed.
        if (executing.getAndSet(false)) {
            MouthLedApi.get().turnOff(priority, null);
        }
    }

    @Override
    protected boolean onStart() {
        // Valid values are runTime of at least 1000, and onTime of at least 200 but no more than
        // runTime. The defaults 2000 and 4000 pass, while onTime 5000 with runTime 4000 is
        // rejected before any LED call.
        if (runTime < 1000 || onTime < 200 || (onTime > runTime)) {
            Log.e(TAG, "invalid led param...");
            return false;
        }
        if (stopped.get()) {
            return false;
        }
        executing.set(true);
        startBreathModel(new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void data) {
                // The result is delayed by runTime. With the default 4000, it arrives about 4 s
                // after the LED request succeeds. executing is cleared only then, so a stop
                // during the runTime wait turns the LED off.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executing.set(false);
                        innerResultCallback.onBehaviorResult(0);
                    }
                }, runTime);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg) {
                // A failure reports the same 0 as success, but without the runTime wait.
                executing.set(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        innerResultCallback.onBehaviorResult(0);
                    }
                });
            }
        });
        return true;
    }

    private void startBreathModel(ResponseListener<Void> listener) {
        Map<String, String> effect = new HashMap<>();
        // breathduration is fixed at 2000 whatever onTime holds, while duration carries runTime,
        // so the light and the result delay have the same length.
        effect.put("breathduration", String.valueOf(2000));
        effect.put("duration", String.valueOf(runTime));

        // 灯 id 2
        LedWrapper.Led led =
                LedWrapper.Led.newBuilder().setLId(2).putAllEffect(effect).setColor(color).build();
        ArrayList<LedWrapper.Led> ledArrayList = new ArrayList<>();
        ledArrayList.add(led);
        LedApi.get().setOn(ledArrayList, priority, listener);
    }

    @Override
    protected void onParse(String name, String value) throws SAXException {
        switch (name) {
            // Names are matched exactly, so "ontime" is all lower case and "runTime" is camel
            // case. A bad number only logs a warning and keeps the previous value.
            case "ontime":
                try {
                    onTime = SaxBehaviorService.limitOntime(Integer.valueOf(value));
                } catch (Exception e) {
                    Log.w(TAG, "led: unsupported attribute name = " + name);
                }
                break;
            case "runTime":
                try {
                    runTime = SaxBehaviorService.limitRuntime(Integer.valueOf(value));
                } catch (Exception e) {
                    Log.w(TAG, "led: unsupported attribute name = " + name);
                }
                break;
            case "color":
                try {
                    // Color.parseColor takes strings such as "#RRGGBB". An unparsable string
                    // leaves the previous color in place.
                    color = Color.parseColor(value);
                } catch (Exception e) {
                    Log.w(TAG, "led: unsupported attribute name = " + name);
                }
                break;
            default:
                break;
        }
    }

    public static class Builder {

        @ColorInt private int color;

        private int order = 1;
        private int delayTime = 0;
        private int initLoopCount = 1;
        private Priority priority = Priority.NORMAL;
        private int onTime = 2000;
        private int runTime = 4000;

        public Builder(@ColorInt int color) {
            this.color = color;
        }

        public Builder setOrder(int order) {
            this.order = SaxBehaviorService.limitOrder(order);
            return this;
        }

        public Builder setDelayTime(int delayTime) {
            this.delayTime = SaxBehaviorService.limitDelay(delayTime);
            return this;
        }

        public Builder setLoopCount(int loopCount) {
            this.initLoopCount = SaxBehaviorService.limitRepeat(loopCount);
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public LedBehavior build() {
            LedBehavior ledBehavior = new LedBehavior(false);

            ledBehavior.priority = priority;
            ledBehavior.color = color;
            // Builder has no setters for these two, so a built LED behavior always uses 2000 and
            // 4000 ms and is never customize.
            ledBehavior.onTime = onTime;
            ledBehavior.runTime = runTime;

            ledBehavior.setOrder(order);
            ledBehavior.setDelayTime(delayTime);
            ledBehavior.setInitLoopCount(initLoopCount);

            return ledBehavior;
        }
    }

}

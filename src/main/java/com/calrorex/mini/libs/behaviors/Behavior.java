/*
 * Abstract base for a stoppable unit of robot behavior that can be delayed and repeated. start
 * resets the remaining run count and calls startInner. startInner runs the subclass's onStart at
 * once, or after delayTime on the UI thread. Each run's result comes back through
 * innerResultCallback, which either starts another run or reports completion to the outer
 * BehaviorListener with a stop cause. stop flips the stopped flag once, calls onStop and reports
 * cause 1. Every onStart and onStop call in this class runs under mLock. The nested Parser reads
 * the shared XML attributes and hands the rest to the subclass's onParse.
 */
package com.calrorex.mini.libs.behaviors;

import android.support.annotation.MainThread;
import android.util.Log;

import com.calrorex.commons.Priority;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 行为集-》行为-》动作
 */
public abstract class Behavior {

    /**
     * Guards the stopped check together with onStart, and the stop transition together with
     * onStop. Once stop has run onStop, a delayed start sees stopped and does nothing.
     */
    private final byte[] mLock = new byte[0];

    /**
     * Package-visible so subclasses such as ActionBehavior can pass it with each request.
     */
    Priority priority = Priority.NORMAL;
    private int order = 1;
    private int delayTime = 0;
    /**
     * Runs requested per start; start copies this into curLoopCount each time.
     */
    private int initLoopCount = 1;
    /**
     * ActionBehavior uses this flag to choose between the customized and the standard action API.
     */
    boolean customize;

    private boolean dangerous = false;

    Behavior(boolean customize) {
        this.customize = customize;
    }

    /**
     * Runs left in the current start. start resets it, and innerResultCallback counts it down.
     */
    private AtomicInteger curLoopCount = new AtomicInteger(1);
    /**
     * Set only by stop or by a root BehaviorSet's completion, and never cleared in this class. A
     * later start therefore runs nothing and only reports cause 0.
     */
    AtomicBoolean stopped = new AtomicBoolean(false);

    int getOrder() {
        return order;
    }

    void setOrder(int order) {
        this.order = order;
    }

    void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    void setInitLoopCount(int initLoopCount) {
        this.initLoopCount = initLoopCount;
    }

    int getCurrentLoopCount() {
        return curLoopCount.get();
    }

    void setCustomize(boolean customize) {
        this.customize = customize;
    }

    void setDangerousBehavior(boolean dangerous) {
        this.dangerous = dangerous;
    }

    boolean isDangerousBehavior() {
        return this.dangerous;
    }

    public void start() {
        boolean stopEarly = false;
        synchronized (mLock) {
            if (stopped.get()) {
                stopEarly = true;
            } else {
                curLoopCount.set(initLoopCount);
                startInner();
            }
        }

        // The listener is called after mLock is released.
        if (stopEarly && mOuterListener != null) {
            if (this instanceof BehaviorSet) {
                Log.v("BehaviorSet", "onCompleted...22");
            }
            mOuterListener.onCompleted(new BehaviorStopCaused(0));
        }
    }

    /**
     * With a delay, onStart runs later on the UI thread, unless the behavior was stopped in
     * between, and reports its own failure. The local startError then stays false, so failure is
     * reported only once.
     */
    protected void startInner() {
        boolean startError = false;
        // A delay of zero or less starts synchronously on the caller's thread.
        if (delayTime > 0) {
            MainHandlerUtils.runUITask(new Runnable() {
                @Override
                public void run() {
                    boolean startError;
                    synchronized (mLock) {
                        // A stop during the delay cancels this run quietly; stop has already
                        // reported cause 1.
                        if (stopped.get()) {
                            return;
                        }
                        startError = !onStart();
                    }

                    if (startError && mOuterListener != null) {
                        if (Behavior.this instanceof BehaviorSet) {
                            Log.v("BehaviorSet", "onCompleted...33");
                        }
                        mOuterListener.onCompleted(new BehaviorStopCaused(2));
                    }
                }
            }, delayTime);
        } else {
            synchronized (mLock) {
                startError = !onStart();
            }
        }
        if (startError && mOuterListener != null) {
            if (Behavior.this instanceof BehaviorSet) {
                Log.v("BehaviorSet", "onCompleted...44");
            }
            mOuterListener.onCompleted(new BehaviorStopCaused(2));
        }
    }

    /**
     * compareAndSet makes stop idempotent. Only the first call runs onStop and reports cause 1.
     * Later calls, and calls after a root BehaviorSet has completed, return at once.
     */
    public final void stop() {
        boolean stoped = false;
        synchronized (mLock) {
            if (!stopped.compareAndSet(false, true)) {
                return;
            }

            stoped = true;
            onStop();
        }

        if (stoped && mOuterListener != null) {
            if (this instanceof BehaviorSet) {
                Log.v("BehaviorSet", "onCompleted...55");
            }
            mOuterListener.onCompleted(new BehaviorStopCaused(1));
        }
    }

    protected abstract void onStop();

    protected abstract boolean onStart();

    /**
     * When null, every completion report in this class is skipped.
     */
    private volatile BehaviorListener mOuterListener;

    /**
     * With initLoopCount 3, start sets the count to 3. Successful results bring it to 2 and then
     * 1, and each of those starts another run. The third result brings it to 0 and reports
     * completion, so the action runs three times in all.
     */
    BehaviorResultCallback innerResultCallback = new BehaviorResultCallback() {
        @Override
        public void onBehaviorResult(int result) {
            // Repeats only while runs remain, the last result was 0 and no stop arrived. Any
            // non-zero result ends the loop and is passed on as the stop cause.
            if (curLoopCount.decrementAndGet() > 0
                    && result == 0
                    && !stopped.get()) {
                startInner();
            } else if (Behavior.this.mOuterListener != null) {
                if (Behavior.this instanceof BehaviorSet) {
                    // A root set marks itself stopped before it reports, so its listener hears at
                    // most one completion and a later stop does nothing. Nested sets report on
                    // every final result.
                    if (((BehaviorSet) Behavior.this).getParent() == null) {
                        if (stopped.compareAndSet(false, true)) {
                            Log.v("BehaviorSet", "onCompleted...11");
                            Behavior.this.mOuterListener.onCompleted(new BehaviorStopCaused(
                                    result));
                        }
                    } else {
                        Behavior.this.mOuterListener.onCompleted(new BehaviorStopCaused(
                                result));
                    }
                } else {
                    Behavior.this.mOuterListener.onCompleted(new BehaviorStopCaused(
                            result));
                }
            }
        }
    };

    public void setBehaviorListener(
            BehaviorListener listener) {
        this.mOuterListener = listener;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public interface BehaviorListener {
        /**
         * 通知Behavior/BehaviorSet等执行单元已经完成
         */
        @MainThread
        void onCompleted(BehaviorStopCaused cause);
    }

    protected interface BehaviorResultCallback {
        @MainThread
        void onBehaviorResult(int stopcause);
    }

    /**
     * Behavior有三个公共基本属性，分别为：
     * <p><ul>
     * <li>delayTime:延时执行
     * <li>seqNo:执行次序
     * <li>loopCount:循环次数
     * </ul><p/>
     * 这里我们借用委托模式，将其余属性的解析交给了子节点，而本身对此不关注。<br/>
     * 具体可以参考{@link BehaviorSet}及{@link ActionBehavior}
     */
    final class Parser implements AttributeParser {

        @Override
        public void parse(Attributes attributes) throws SAXException {
            // seqNo, delayTime and loopCount are parsed as integers and clamped by
            // SaxBehaviorService. A bad value such as loopCount="two" makes Integer.valueOf throw,
            // and this is rethrown as a SAXException that aborts the parse. Any other attribute
            // goes to the subclass's onParse.
            for (int i = 0; i < attributes.getLength(); ++i) {
                switch (attributes.getLocalName(i)) {
                    case "seqNo":
                        try {
                            setOrder(SaxBehaviorService
                                    .limitOrder(Integer.valueOf(attributes.getValue(i))));
                        } catch (Exception e) {
                            throw new SAXException("invalid [seqNo] value ["
                                    + attributes.getValue(i)
                                    + "], need an integer!");
                        }
                        break;
                    case "delayTime":
                        try {
                            setDelayTime(SaxBehaviorService
                                    .limitDelay(Integer.valueOf(attributes.getValue(i))));
                        } catch (Exception e) {
                            throw new SAXException("invalid [delayTime] value ["
                                    + attributes.getValue(i)
                                    + "], need an integer!");
                        }
                        break;
                    case "loopCount":
                        try {
                            setInitLoopCount(SaxBehaviorService
                                    .limitRepeat(Integer.valueOf(attributes.getValue(i))));
                        } catch (Exception e) {
                            throw new SAXException("invalid [loopCount] value ["
                                    + attributes.getValue(i)
                                    + "], need an integer!");
                        }
                        break;
                    default:
                        // 暂时允许有未知属性存在
                        onParse(attributes.getLocalName(i), attributes.getValue(i));
                        break;
                }
            }
        }
    }

    /**
     * Receives each attribute that Parser does not handle itself; throwing SAXException here
     * aborts the parse.
     */
    protected abstract void onParse(String localName, String value) throws SAXException;
}

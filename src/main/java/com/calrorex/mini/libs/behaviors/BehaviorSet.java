/*
 * Runs a group of child behaviors as one. addBehavior wraps each child's completion so it is
 * posted to the UI thread and handed to onChildCompleted. onStart sorts the children into steps
 * and starts the first one. onChildCompleted then starts the next step or reports the result
 * through innerResultCallback, and onStop stops whatever is still running. The step list, the step
 * index, the first failure and the running children are shared between these paths under mRunLock.
 */
package com.calrorex.mini.libs.behaviors;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 行为集：由若干子Behavior组成的Behavior。
 * <p>
 * Children run in steps by their order (seqNo), lowest first: all children of one order start
 * together, and the next order starts when every child of the current one has completed. Each
 * child applies its own delayTime and loopCount. The set reports 0 after its last step, or, after
 * the step in which it happened, the first nonzero cause a child reported. The set's priority is
 * handed to each child when it starts.
 */
public final class BehaviorSet extends Behavior {

    private static final String TAG = "BehaviorSet";

    private final List<Behavior> children = new ArrayList<>();

    /**
     * Set only by addBehavior when this set is added into another set, so it stays null for the
     * root set.
     */
    private BehaviorSet parent;

    /**
     * Guards the state of the current run below. Children are started and stopped while it is
     * held; their completions arrive posted to the UI thread and never take it synchronously.
     */
    private final Object mRunLock = new Object();

    /**
     * Children grouped by order, lowest order first; rebuilt on every onStart.
     */
    private List<List<Behavior>> steps;
    private int stepIndex;
    /**
     * Holds 0 while every completion so far reported 0; once a child reports a nonzero cause, it
     * keeps that first cause.
     */
    private int runResult;
    /**
     * Children of the current step that have not completed yet; onStop empties it so that
     * completions arriving later are dropped.
     */
    private final Set<Behavior> running = new HashSet<>();

    BehaviorSet(boolean customize) {
        super(customize);
    }

    /**
     * @return 包含本行为集的上层行为集，顶层时为 null
     */
    BehaviorSet getParent() {
        return parent;
    }

    void addBehavior(final Behavior behavior) {
        if (behavior instanceof BehaviorSet) {
            ((BehaviorSet) behavior).parent = this;
        }
        // The child captured here is what onChildCompleted removes from running, so each
        // completion is matched to the child that sent it.
        behavior.setBehaviorListener(new BehaviorListener() {
            @Override
            public void onCompleted(final BehaviorStopCaused cause) {
                MainHandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        onChildCompleted(behavior, cause.cause);
                    }
                });
            }
        });
        children.add(behavior);
    }

    @Override
    protected boolean onStart() {
        // Returning false starts nothing: an empty set or a set already stopped has no step to
        // run.
        if (children.isEmpty() || stopped.get()) {
            return false;
        }
        // TreeMap keeps its keys ascending, and children of one order keep the order they were
        // added in. For example, children a(1), b(2), c(1) give the steps [[a, c], [b]].
        Map<Integer, List<Behavior>> byOrder = new TreeMap<>();
        for (Behavior child : children) {
            List<Behavior> step = byOrder.get(child.getOrder());
            if (step == null) {
                step = new ArrayList<>();
                byOrder.put(child.getOrder(), step);
            }
            step.add(child);
        }
        synchronized (mRunLock) {
            steps = new ArrayList<>(byOrder.values());
            stepIndex = 0;
            runResult = 0;
            startStep();
        }
        return true;
    }

    /**
     * Called with mRunLock held.
     */
    private void startStep() {
        List<Behavior> step = steps.get(stepIndex);
        Log.v(TAG, "start step " + (stepIndex + 1) + "/" + steps.size() + ", order = "
                + step.get(0).getOrder() + ", behaviors = " + step.size());
        running.clear();
        running.addAll(step);
        for (Behavior child : step) {
            // The priority is set before start so that the child starts with the set's priority.
            child.setPriority(priority);
            child.start();
        }
    }

    /**
     * Runs on the UI thread. Completions of children that are no longer running (after a stop of
     * this set, or a child's stop report after its own completion) are ignored.
     */
    private void onChildCompleted(Behavior child, int cause) {
        int result;
        synchronized (mRunLock) {
            // remove returns false for a child that is not in the current step, so a stale or
            // second completion of the same child has no effect.
            if (stopped.get() || !running.remove(child)) {
                return;
            }
            // Only the first nonzero cause is kept; causes 3 and then 5 within one step leave
            // runResult at 3.
            if (runResult == 0 && cause != 0) {
                runResult = cause;
            }
            // The step is done only when its last running child completes.
            if (!running.isEmpty()) {
                return;
            }
            // After a failure no further step starts; the set reports as soon as the failing step
            // has drained.
            if (runResult == 0 && stepIndex + 1 < steps.size()) {
                stepIndex++;
                startStep();
                return;
            }
            // The result is copied under the lock so that the callback runs after the lock is
            // released.
            result = runResult;
        }
        innerResultCallback.onBehaviorResult(result);
    }

    @Override
    protected void onStop() {
        List<Behavior> toStop;
        synchronized (mRunLock) {
            // Copying and clearing under the lock means completions that arrive during the stop
            // find nothing running; the child stop calls then run outside the lock.
            toStop = new ArrayList<>(running);
            running.clear();
        }
        for (Behavior child : toStop) {
            child.stop();
        }
    }

    @Override
    protected void onParse(String localName, String value) {
        // dangerous is the only attribute the set itself takes; any other name is logged and
        // ignored.
        if ("dangerous".equals(localName)) {
            setDangerousBehavior(Boolean.parseBoolean(value));
        } else {
            Log.w(TAG, "BehaviorSet: unsupported attributes name =" + localName);
        }
    }
}

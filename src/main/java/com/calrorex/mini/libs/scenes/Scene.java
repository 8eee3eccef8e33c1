/*
 * Chooses and plays one behavior for a scene, and when it finishes, updates the master's favor.
 * display picks a call category: the first one for system scenes, otherwise one chosen by current
 * favor. It starts a behavior chosen at random and loaded from XML under the behaviors directory.
 * On the first completion the listener gets a factor from current fitness and runs the configured
 * strategy for a favor change. It then clamps favor to 0–100, stores it, increments the scene's
 * trigger count and reports to the SceneListener on the main thread.
 */
package com.calrorex.mini.libs.scenes;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.mini.libs.behaviors.Behavior;
import com.calrorex.mini.libs.behaviors.BehaviorInflater;
import com.calrorex.mini.libs.behaviors.BehaviorStopCaused;
import com.calrorex.mini.properties.sdk.PropertiesApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 表情场景的展现管理类
 * <p>
 */
public class Scene {

    private static final String TAG = "Scene";

    /**
     * The running behavior. display sets it, the completion listener clears it, and close reads
     * it.
     */
    private Behavior behavior;

    /**
     * 类型：0:系统默认场景，该场景无视调用触发的阀值，无条件调用；1,非系统默认场景
     */
    @Keep
    int category;

    @Keep
    StrategyEntity strategy;
    @Keep
    List<CallCategory> categoryList; // 调用分类，用于达到不同阀值触发不同的行为

    @Keep
    String sceneNo; // 场景事件名字

    private Scene() {
    }

    /**
     * Computed once when the class loads, from the root path given by PropertiesApi.
     */
    private static final String BEHAVIOR_PATH = PropertiesApi.getRootPath() + File.separator
            + "behaviors" + File.separator;

    /**
     * 系统默认场景，即category==0
     */
    private static final int CATEGORY_SYSTEM = 0;

    /**
     * 显示该表情场景
     * </br>
     *
     * @param priority 该场景中行为的优先级
     * @param listener 场景结束的监听
     */
    public void display(Priority priority, @Nullable final SceneListener listener) throws FileNotFoundException {
        if (categoryList == null || categoryList.size() == 0) {
            throw new IllegalArgumentException("call category list can't be zero.");
        }

        // Favor is read now and used as the base when completion computes the new value.
        final int userId = queryMasterId();
        final int favor = queryCurrentFavor(userId);
        CallCategory callCategory;
        if (category == CATEGORY_SYSTEM) {
            // The lookup methods sort categoryList in place, so which entry is first can change
            // after an earlier display.
            callCategory = categoryList.get(0);
        } else {
            callCategory = findCallCategoryByFavor(favor);
        }

        if (callCategory == null || callCategory.behaviors.size() == 0) {
            throw new IllegalArgumentException("can't find correct CallCategory.");
        }

        Log.v(TAG, callCategory.toString());
        // Makes the completion work run once even if onCompleted is called more than once.
        final AtomicBoolean closed = new AtomicBoolean(false);
        // Each behavior in the category has an equal chance of being chosen.
        String behaviorName = callCategory.behaviors.get(new Random().nextInt(callCategory.behaviors.size()));
        // Loads <root>/behaviors/<name>.xml, which can throw the declared FileNotFoundException.
        Behavior behavior = BehaviorInflater.loadBehaviorFromXml(BEHAVIOR_PATH + behaviorName + ".xml");
        Log.v(TAG, "do behavior :" + behaviorName);
        behavior.setBehaviorListener(new Behavior.BehaviorListener() {
            @Override
            public void onCompleted(final BehaviorStopCaused caused) {
                // Cleared first so a later close does not stop a finished behavior.
                Scene.this.behavior = null;

                if (closed.compareAndSet(false, true)) {
                    float curFitness = queryCurrentFitness(userId);
                    Log.v(TAG, "current fitness = " + curFitness);
                    int factor = findCallCategoryFactorByFitness(curFitness);
                    // 好感计算方法结合全局&场景调用策略：
                    Log.v(TAG, "current favor = " + favor + ",  factor = " + factor);
                    int newFavor = calculateFavor(favor, factor);
                    updateFavor(userId, newFavor);

                    // Runs after the favor update, so the strategies saw the count from before
                    // this trigger.
                    increaseSceneTriggeringCount();

                    if (listener != null) {
                        // When called off the main thread, the callback is posted to the main
                        // looper, so the listener always runs there.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            listener.onCompleted(caused);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCompleted(caused);
                                }
                            });
                        }
                    }
                } else {
                    Log.i(TAG, "no need call listener.onCompleted()");
                }
            }
        });

        // Stored only after the listener is attached and before start.
        this.behavior = behavior;
        behavior.setPriority(priority);
        behavior.start();
    }

    /**
     * 强制关闭表情场景
     */
    public void close() {
        // Copied to a local because the completion listener can set the field to null in between.
        Behavior finalBehavior = behavior;
        if (finalBehavior != null) {
            finalBehavior.stop();
        }
    }

    /**
     * 根据好感阀值，从大到小的优先级，找到一个相应的调用分类
     *
     * @param favor 当前好感
     * @return 相应的调用分类(如果都不满足，返回阀值最小的分类)
     */
    private CallCategory findCallCategoryByFavor(int favor) {
        // Sorts by favorThreshold, highest first, and returns the first one the favor strictly
        // exceeds. For thresholds 80, 50 and 20, favor 50 picks 20. Favor 10 exceeds none, so the
        // loop ends on the last entry, 20.
        Collections.sort(categoryList,
                new Comparator<CallCategory>() {
                    @Override
                    public int compare(CallCategory o1, CallCategory o2) {
                        return o2.favorThreshold - o1.favorThreshold;
                    }
                });

        CallCategory call = null;
        for (int i = 0; i < categoryList.size(); i++) {
            call = categoryList.get(i);
            if (favor > call.favorThreshold) {
                return call;
            }
        }
        return call;
    }

    /**
     * 根据健康分数，找到相应的调用分类，并得到健康对好感的影响因子
     *
     * @param curFitness 当前健康
     * @return 健康对好感的影响因子
     */
    private int findCallCategoryFactorByFitness(float curFitness) {
        // Sorts by fitnessThreshold, highest first, and returns the factor of the first threshold
        // the fitness strictly exceeds. Fitness below all thresholds gets the factor of the lowest
        // one.
        Collections.sort(categoryList,
                new Comparator<CallCategory>() {
                    @Override
                    public int compare(CallCategory o1, CallCategory o2) {
                        return o2.fitnessThreshold - o1.fitnessThreshold;
                    }
                });

        for (int i = 0; i < categoryList.size(); i++) {
            CallCategory call = categoryList.get(i);
            if (curFitness > call.fitnessThreshold) {
                return call.factor;
            }
        }
        return categoryList.get(categoryList.size() - 1).factor;
    }

    /**
     * 计算好感值
     *
     * @param originFavor 原好感值
     * @return 好感值(0-100)
     */
    private int calculateFavor(int originFavor, int factor) {
        IStrategy strategy = null;

        if (this.strategy != null) {
            // Only "limit" and "limit+overlay" pick a strategy. Any other name, or a null
            // strategy, gives a delta of 0.
            if ("limit".equals(this.strategy.name)) {
                strategy = new LimitStrategy(this.strategy, sceneNo);
            } else if ("limit+overlay".equals(this.strategy.name)) {
                strategy = new LimitOverlayStrategy(this.strategy, sceneNo);
            }
            Log.v(TAG, "strategy = " + this.strategy.toString());
        }

        int delta = strategy == null ? 0 : strategy.calculate(factor);
        originFavor += delta;
        Log.v(TAG, "Favor delta = " + delta);
        // For example, 95 + 12 is clamped to 100, and 2 − 5 is clamped to 0.
        originFavor = Math.min(Math.max(originFavor, 0), 100);
        return originFavor;
    }

    /**
     * 根据 userId 更新喜爱值
     *
     * @param userId   用户ID
     * @param newFavor 指定的喜爱值
     */
    private void updateFavor(int userId, int newFavor) {
        EmotionStore.updateFavorByUserId(Utils.getContext().getContentResolver(), userId, newFavor);
    }

    /**
     * 增加当前情景的触发次数
     */
    private void increaseSceneTriggeringCount() {
        SceneStore.increaseSceneFrequency(Utils.getContext().getContentResolver(), sceneNo);
    }

    /**
     * 获得主人的ID
     *
     * @return 主人的ID
     */
    private int queryMasterId() {
        return EmotionStore.getMasterId();
    }

    private int queryCurrentFavor(int userId) {
        return EmotionStore.queryFavorByUserId(Utils.getContext().getContentResolver(), userId);
    }

    private float queryCurrentFitness(int userId) {
        return EmotionStore.queryFitnessByUserId(Utils.getContext().getContentResolver(), userId);
    }

    @Override
    public String toString() {
        return "Scene{" +
                "category=" + category +
                ",strategy=" + strategy +
                ", categoryList=" + categoryList +
                ", sceneNo=" + sceneNo +
                '}';
    }
}

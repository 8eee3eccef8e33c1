/*
 * Handles the robot's power button: a single click shows a battery face expression and a long
 * click runs a shutdown sequence. Shutdown first resets the motors if the robot is bent, then
 * starts a shutdown behavior while the posture decides whether a split action runs before all
 * motors are unlocked; the behavior's completion listener requests system shutdown. The expression
 * side keeps a three-value state in a static field and uses a main-looper Handler to schedule a
 * single pending return to the normal face. Button events reach this code only after
 * subscribePowkeyEvent has been called.
 */
package com.calrorex.robotinit;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ubtech.utilcode.utils.Utils;
import com.calrorex.action.ActionApi;
import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.express.ExpressApi;
import com.calrorex.express.listeners.AnimationListener;
import com.calrorex.masterevent.protos.RobotGestures;
import com.calrorex.masterevent.protos.SysMasterEvent;
import com.calrorex.mini.libs.behaviors.Behavior;
import com.calrorex.mini.libs.behaviors.BehaviorInflater;
import com.calrorex.mini.libs.behaviors.BehaviorStopCaused;
import com.calrorex.mini.properties.sdk.PropertiesApi;
import com.calrorex.mini.sysevent.SysEventApi;
import com.calrorex.mini.sysevent.event.PowerButtonEvent;
import com.calrorex.mini.sysevent.event.base.KeyEvent;
import com.calrorex.mini.sysevent.receiver.KeyEventReceiver;
import com.calrorex.motor.MotorApi;
import com.calrorex.sys.SysApi;

import java.io.FileNotFoundException;

import velrerix.com.standupsdk.StandUpApi;

public class PowerKeyManager {


    /**
     * Binding the handler to the main looper makes every delayed return to the normal face run on
     * the main thread, whatever thread called showPower.
     */
    private PowerKeyManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The holder class gives lazy, once-only construction: the instance is created when get()
     * first touches the holder.
     */
    private static class PowerKeyManagerHolder {
        public static PowerKeyManager intance = new PowerKeyManager();
    }


    public static PowerKeyManager get() {
        return PowerKeyManagerHolder.intance;
    }


    private static final String STAND_SPLITS_RIGHT_NAME = "028";


    // =====================================  订阅短按长按 =====================================
    private KeyEventReceiver powerKeyReceiver = new KeyEventReceiver() {
        @Override
        public boolean onSingleClick(KeyEvent keyEvent) {
            // 短按显示表情
            showPower();
            return false;
        }

        // Double clicks are not acted on.
        @Override
        public boolean onDoubleClick(KeyEvent keyEvent) {
            return false;
        }

        @Override
        public boolean onLongClick(KeyEvent keyEvent) {
            // 长按关机
            shutDown();
            return false;
        }
    };

    public void subscribePowkeyEvent() {
        // Subscribes at LOW priority; the same receiver instance is what unsubscribePowkeyEvent
        // later removes.
        SysEventApi.get().subscribe(PowerButtonEvent.newInstance().setPriority(SysMasterEvent.Priority.LOW), powerKeyReceiver);
    }

    public void unsubscribePowkeyEvent() {
        if (powerKeyReceiver != null)
            SysEventApi.get().unsubscribe(powerKeyReceiver);
    }


    public void shutDown() {
        // The gesture is read once here, and on the BEND path it is read again after the reset,
        // because the reset can change the posture.
        RobotGestures.GestureType gestureType = StandUpApi.get().getRobotGesture();
        if (gestureType == RobotGestures.GestureType.BEND) {
            // Both outcomes of the reset continue into the shutdown behavior, so a failed reset
            // still leads to power-off.
            MotorApi.get().reset(Priority.MAXHIGH, new ResponseListener<Boolean>() {
                @Override
                public void onResponseSuccess(Boolean aBoolean) {
                    // 1. 更新状态 机器人站起
                    RobotGestures.GestureType gestureType = StandUpApi.get().getRobotGesture();
                    shutDownBehavior(gestureType);
                }

                @Override
                public void onFailure(int errorCode, @NonNull String message) {
                    // 1. 更新状态 机器人站起
                    RobotGestures.GestureType gestureType = StandUpApi.get().getRobotGesture();
                    shutDownBehavior(gestureType);
                }
            });
        } else {
            shutDownBehavior(gestureType);
        }
    }

    private void shutDownBehavior(final RobotGestures.GestureType gestureType) {
        // The behavior is started before the motor sequence, so the two run together; shutdown is
        // triggered by the behavior's completion, not by the motor callbacks.
        playBehavior("shuttingdown_0001", Priority.MAXHIGH, behaviorListener);
        // 2. 根据姿态先执行劈叉动作或直接放开电机
        excuteSquatdownAction(gestureType);
    }

    private Behavior.BehaviorListener behaviorListener = new Behavior.BehaviorListener() {

        @Override
        public void onCompleted(BehaviorStopCaused behaviorStopCaused) {
            // 3. 关机
            SysApi.get().shutdown();
            sysShutDown();
        }

    };

    private static void playBehavior(String behaviorName, Priority priority, Behavior.BehaviorListener behaviorListener) {
        // If the behavior file is not found, the exception is printed and nothing starts, so the
        // listener is not called.
        try {
            Behavior behavior = BehaviorInflater.loadBehaviorFromXml(PropertiesApi.findSystemBehaviorPath(behaviorName));
            behavior.setBehaviorListener(behaviorListener);
            behavior.setPriority(priority);
            behavior.start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * STAND plays the split action, then unlocks. DEFAULT resets the motors, reads the gesture
     * again and takes the STAND path or unlocks. Any other gesture unlocks at once, and so does a
     * failed DEFAULT reset.
     */
    private void excuteSquatdownAction(RobotGestures.GestureType gestureType) {

        if (gestureType == RobotGestures.GestureType.STAND) {
            excuteShutDownWithUsb();
        } else if (gestureType == RobotGestures.GestureType.DEFAULT) {
            MotorManager.getInstance().resetLetMotors(new ResponseListener() {
                @Override
                public void onResponseSuccess(Object o) {
                    RobotGestures.GestureType gestureType = StandUpApi.get().getRobotGesture();
                    if (gestureType == RobotGestures.GestureType.STAND) {
                        excuteShutDownWithUsb();
                    } else {
                        unclockAllMotor();
                    }
                }

                @Override
                public void onFailure(int errorCode, @NonNull String message) {
                    unclockAllMotor();
                }
            });
        } else {
            unclockAllMotor();
        }
    }

    private void excuteShutDownWithUsb() {
        // Success and failure of the action both end in unlocking, so the motors are released
        // whatever the action result.
        ActionApi.get().playAction(STAND_SPLITS_RIGHT_NAME, Priority.MAXHIGH, new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void aVoid) {
                unclockAllMotor();
            }

            @Override
            public void onFailure(int errorCode, @NonNull String message) {
                //2. 放开所有舵机
                unclockAllMotor();
            }
        });
    }

    private void unclockAllMotor() {
        // The unlock result is ignored; unlocking is the last motor step on every shutdown path.
        MotorApi.get().unlockAllMotor(new ResponseListener<Boolean>() {
            @Override
            public void onResponseSuccess(Boolean aBoolean) {
            }

            @Override
            public void onFailure(int errorCode, @NonNull String message) {
            }
        });
    }

    /**
     * 系统关机
     */
    public static void sysShutDown() {
        // KEY_CONFIRM set to false asks for no confirmation dialog. NEW_TASK is required when
        // starting an activity from a context that is not an Activity.
        Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getContext().startActivity(intent);
    }

    // =====================================  显示表情 =====================================
    private static final int EXPRESS_ON_ANIMATION = 1;
    /**
     * ON_ANIMATION makes clicks be ignored. ANIMATION_FINISH means a battery face is shown and a
     * return to normal is pending. IDLE means the normal face is shown.
     */
    private static final int EXPRESS_ANIMATION_FINISH = 2;
    private static final int EXPRESS_IDLE = 3;
    private Handler handler;
    /**
     * Static and shared by all paths; it is written both from synchronized methods and from
     * animation callbacks.
     */
    private static int EXPRESS_STATE = EXPRESS_IDLE;

    /**
     * While charging, a click plays the charging animation. On battery, a click shows the level,
     * and a click while a face is already shown only restarts the 2000 ms timer. Example: two
     * clicks 1 s apart on battery show the level once, and the normal face returns at 3 s instead
     * of 2 s.
     */
    public synchronized void showPower() {
        if (isOnAnimating()) {
            return;
        }
        int progress = getProgress();
        if (isRobotAcOrUbs()) {
            //机器人充电中
            showChargingExpress(progress);
        } else {
            if (isAnimationFinish()) {
                // 当动画已经结束，回到原来的表情
                backToNormalDelayed(2000);
            } else {
                // 显示电量
                showCurrentBatteryExpress(progress);
            }

        }
    }


    private synchronized boolean isOnAnimating() {
        return EXPRESS_STATE == EXPRESS_ON_ANIMATION;
    }

    private synchronized boolean isAnimationFinish() {
        return EXPRESS_STATE == EXPRESS_ANIMATION_FINISH;
    }

    private synchronized boolean isIdle() {
        // ANIMATION_FINISH counts as idle, so a new expression may replace a face that is still
        // waiting to go back to normal.
        return EXPRESS_STATE == EXPRESS_IDLE || isAnimationFinish();
    }

    private synchronized int getProgress() {
        SysMasterEvent.BatteryStatusData batteryStatusData = SysEventApi.get().getCurrentBatteryInfoSync();
        return batteryStatusData.getLevel();
    }


    private synchronized void showCurrentBatteryExpress(int progress) {
        if (isIdle()) {
            Log.i("Power", "showCurrentBatteryExpress");
            removeCallbacks();
            // No listener is passed, so the state becomes ANIMATION_FINISH at once rather than
            // when the animation ends, and the return to normal is scheduled 2000 ms later.
            ExpressApi.get().doProgressExpress(0, progress, false, Priority.MAXHIGH, null);
            EXPRESS_STATE = EXPRESS_ANIMATION_FINISH;
            backToNormalDelayed(2000);
        }else{
            backToNormalDelayed(200);
        }
    }

    private synchronized void showChargingExpress(int progress) {
        if (isIdle()) {
            removeCallbacks();
            Log.i("Power", "showChargingExpress");
            // Once the animation starts, the state becomes ON_ANIMATION and further clicks are
            // ignored. At its end the state becomes ANIMATION_FINISH and the face returns to
            // normal 1000 ms later.
            ExpressApi.get().doProgressExpress(1, progress, true, Priority.MAXHIGH, new AnimationListener() {
                @Override
                public void onAnimationStart() {
                    Log.i("Power", "showChargingExpress onAnimationStart");
                    EXPRESS_STATE = EXPRESS_ON_ANIMATION;
                }

                @Override
                public void onAnimationRepeat(int loopNumber) {

                }

                @Override
                public void onAnimationEnd(int errCode) {
                    Log.i("Power", "showChargingExpress onAnimationEnd");
                    EXPRESS_STATE = EXPRESS_ANIMATION_FINISH;
                    backToNormalDelayed(1000);
                }
            });
        }else{
            backToNormalDelayed(200);
        }
    }

    private synchronized void backToNormal() {
        Log.i("Power", "backToNormal");
        // The state goes back to IDLE only when the normal face's animation ends, which then
        // allows a fresh expression on the next click.
        ExpressApi.get().doExpress("normal_1", 1, Priority.MAXHIGH, new AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationRepeat(int loopNumber) {
            }

            @Override
            public void onAnimationEnd(int errCode) {
                EXPRESS_STATE = EXPRESS_ANIMATION_FINISH;
                EXPRESS_STATE = EXPRESS_IDLE;
            }
        });
    }

    Runnable delayToNormalRunnable;

    private void backToNormalDelayed(long delay) {
        // Cancelling first keeps at most one return pending; the field holds the latest runnable
        // so removeCallbacks can find it.
        removeCallbacks();
        delayToNormalRunnable = new Runnable() {
            @Override
            public void run() {
                backToNormal();
            }
        };
        handler.postDelayed(delayToNormalRunnable, delay);
    }

    private void removeCallbacks() {
        if (delayToNormalRunnable != null) {
            handler.removeCallbacks(delayToNormalRunnable);
        }
    }


    // POWER_PLUGGED_AC = 1;
    // POWER_PLUGGED_USB = 2;
    // POWER_PLUGGED_WIRELESS = 4;
    // 机器正在使用USB连接或连接AC适配器充电
    public boolean isRobotAcOrUbs() {
        SysMasterEvent.BatteryStatusData batteryStatusData = SysEventApi.get().getCurrentBatteryInfoSync();
        int plugStatus = batteryStatusData.getStatus();
        // The status is compared with the BatteryManager plug constants. Only AC and USB give
        // true, so wireless or any other value shows the battery face rather than the charging
        // one.
        if (plugStatus == BatteryManager.BATTERY_PLUGGED_AC ||
                plugStatus == BatteryManager.BATTERY_PLUGGED_USB) {
            return true;
        }
        return false;
    }
}

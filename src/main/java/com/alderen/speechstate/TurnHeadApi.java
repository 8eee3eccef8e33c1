/*
 * Turns the head toward a wake-up sound source by moving motor 13, while also driving motors 11
 * and 12 to 120. shakeHead reads motor 13's current angle, maps the sound angle into the motor's
 * direction, and limits the target to the motor's range and to 80 degrees from the current angle.
 * It then locks the three head motors, starts a timer for progress reports, and issues one
 * absolute move whose result goes to onSucc or onError. The static counters, timer and last angle
 * are shared by every call and its timer thread, and each call resets them. The return value is
 * the motor movement to add to the sound angle, or 0.
 */
package com.alderen.speechstate;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ubtech.utilcode.utils.LogUtils;
import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.motion.protos.Motion.MotorArg;
import com.calrorex.motor.MotorApi;
import com.calrorex.motor.utils.AngleCheckUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TurnHeadApi {

    public static final int HeadMotorId_13 = 13;
    private static final int HeadMotorId_12 = 12;
    private static final int HeadMotorId_11 = 11;
    private static final String TAG = "TurnHeadApi";
    private static int maxCount = 0;
    private static int currCount = 0;
    private static Timer timer;
    /**
     * Each callback reports the change since this reading. It is set when a move starts and
     * updated on each progress tick, but not by the success or failure callbacks.
     */
    private static int lastHeadAngel = 0;//上次头部的角度值，用于算出移动了多少角度。

    /**
     * 转头动作执行的时机。
     */
    public enum Timing {
        BeforeRecord, // 录音前
        AfterRecord   // 录音后
    }


    public interface MoveHeadCallback {
        void onSucc(int moveAngle, int headAngle);

        void onError(int moveAngle, int headAngle);

        void onProgress(int moveAngle, int headAngle);
    }

    /**
     * 摇头。
     *
     * @param wakeupAngle 唤醒时的声源角度
     * @param callback    摇头动作的回调。
     * @return 需要补偿角度的值
     */
    public static int shakeHead(int wakeupAngle, MoveHeadCallback callback) {
        int curHeaderAngle = MotorApi.get().readAbsoluteAngle(HeadMotorId_13, false);//电机当前的角度值
        int low = AngleCheckUtil.getLowerLimitAngle(HeadMotorId_13);
        int high = AngleCheckUtil.getUpperLimitAngle(HeadMotorId_13);
        if (curHeaderAngle <= high && curHeaderAngle >= low) {

            //由于电机13的角度方向跟 转头角度的方向正好相反，所以先要把方向换正。
            int correntWakeupAngle = 0;
            // Wake-up angles 0..135 map to 45..180, and 136..360 map to -179..45. For example, 90
            // gives 135 and 200 gives -115. Any value outside 0..360 leaves 0, so the target stays
            // at the current angle.
            if (wakeupAngle >= 0 && wakeupAngle <= 135) {
                correntWakeupAngle = wakeupAngle + 45;
            } else if (wakeupAngle > 135 && wakeupAngle <= 360) {
                correntWakeupAngle = wakeupAngle - 315;
            }

            int newMotorAngelTemp = curHeaderAngle - correntWakeupAngle;

            // The target is clamped to the limits read for motor 13. For example, a current angle
            // of 100 minus 135 gives -35, which becomes low if low is above -35.
            if (newMotorAngelTemp > high) {
                newMotorAngelTemp = high;
            } else if (newMotorAngelTemp < low) {
                newMotorAngelTemp = low;
            }

            int motorMoveAngle = newMotorAngelTemp - curHeaderAngle;
            // Caps one turn at 80 degrees either way. For example, a current angle of 100 with a
            // target of 0 gives -100, which becomes -80 with a target of 20.
            if (motorMoveAngle > 80) {
                motorMoveAngle = 80;
                newMotorAngelTemp = curHeaderAngle + 80;
            } else if (motorMoveAngle < -80) {
                motorMoveAngle = -80;
                newMotorAngelTemp = curHeaderAngle - 80;
            }

            final int newMotorAngel = newMotorAngelTemp;
            LogUtils.d(TAG, "shakeHead---newMotorAngel = " + newMotorAngel + ", curHeaderAngle = " + curHeaderAngle
                    + ",newWakeupAngel = " + ((360 + wakeupAngle + motorMoveAngle) % 360) + ",oldWakeupAngle = " + wakeupAngle);//注意，传进来的是声源角度，需要被补偿电机的角度，所以加上电机移动的角度

            //锁住头部的三个电机
            List<Integer> motorList = new ArrayList<>();
            motorList.add(HeadMotorId_11);
            motorList.add(HeadMotorId_12);
            motorList.add(HeadMotorId_13);
            // The lock result is ignored, so the move below is sent whether or not locking
            // succeeded.
            MotorApi.get().lockMotor(motorList, Priority.HIGH, new ResponseListener<Boolean>() {
                @Override
                public void onResponseSuccess(Boolean aBoolean) {

                }

                @Override
                public void onFailure(int errCode, @NonNull String errMsg) {
                    //锁定失败时不做处理
                }
            });

            //至少要动点角度才去移动电机。
            final int DELAY_UNIT = 10;
            int moveTime = 500;
            List<MotorArg> angleList = new ArrayList<>();
            // Turns of 10 degrees or less leave motor 13 out of the command and only set motors 11
            // and 12, using the default 500 ms.
            if (Math.abs(motorMoveAngle) > 10) {
                // The run time is 10 ms per degree, kept within 300..600 ms. For example, 20 gives
                // 300, 45 gives 450 and 80 gives 600.
                moveTime = Math.min(Math.max(Math.abs(motorMoveAngle) * DELAY_UNIT, 300), 600);
                MotorArg motor13 = MotorArg.newBuilder().setId(HeadMotorId_13).setAngle(newMotorAngel).setRunTime(moveTime).build();
                angleList.add(motor13);

                MotorArg motor12 = MotorArg.newBuilder().setId(HeadMotorId_12).setAngle(120).setRunTime(moveTime).build();
                MotorArg motor11 = MotorArg.newBuilder().setId(HeadMotorId_11).setAngle(120).setRunTime(moveTime).build();
                angleList.add(motor12);
                angleList.add(motor11);
            } else {
                MotorArg motor12 = MotorArg.newBuilder().setId(HeadMotorId_12).setAngle(120).setRunTime(moveTime).build();
                MotorArg motor11 = MotorArg.newBuilder().setId(HeadMotorId_11).setAngle(120).setRunTime(moveTime).build();
                angleList.add(motor12);
                angleList.add(motor11);
            }


            lastHeadAngel = curHeaderAngle;
            // For example, a move of 80 gives count 5 and a gap of 600/6 = 100 ms, so ticks run at
            // 100 through 500 ms. Moves under 16 degrees give count 0 and start no timer.
            int count = Math.abs(motorMoveAngle) / 16; //每隔16°回调一次进度
            long gap = moveTime / (count + 1);
            maxCount = count;
            currCount = 0;

            if (timer != null) {
                timer.cancel();//不管怎么样，都要取消之前的回调进度
            }

            if (count > 0) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        currCount++;
                        if (callback != null) {
                            Log.d(TAG, "callback.onProgress---currCount = " + currCount);
                            int newCurHeaderAngle = MotorApi.get().readAbsoluteAngle(HeadMotorId_13, false);
                            int moveAngle = newCurHeaderAngle - lastHeadAngel;
                            lastHeadAngel = newCurHeaderAngle;
                            callback.onProgress(moveAngle, newCurHeaderAngle);
                        }
                        // The timer stops itself after maxCount ticks, whether or not the move has
                        // finished.
                        if (currCount >= maxCount) {
                            timer.cancel();
                        }
                    }
                }, gap, gap);
            }


            // Both results read motor 13 again and report the change from lastHeadAngel, which is
            // the last progress reading or, if no tick ran, the start angle.
            MotorApi.get().moveToAbsoluteAngle(angleList, Priority.HIGH, new ResponseListener<Void>() {
                @Override
                public void onResponseSuccess(Void aVoid) {
                    if (callback != null) {
                        int newCurHeaderAngle = MotorApi.get().readAbsoluteAngle(HeadMotorId_13, false);
                        int moveAngle = newCurHeaderAngle - lastHeadAngel;
                        callback.onSucc(moveAngle, newCurHeaderAngle);
                    }
                }

                @Override
                public void onFailure(int errCode, @NonNull String errMsg) {
                    LogUtils.d(TAG, "moveToAbsoluteAngle---onFailure---errCode = " + errCode + ", errMsg = " + errMsg);
                    if (callback != null) {
                        int newCurHeaderAngle = MotorApi.get().readAbsoluteAngle(HeadMotorId_13, false);
                        int moveAngle = newCurHeaderAngle - lastHeadAngel;
                        callback.onError(moveAngle, newCurHeaderAngle);
                    }
                }
            });

            // Returns 0 when motor 13 was not commanded, so the caller does not adjust the sound
            // angle.
            if (Math.abs(motorMoveAngle)>10) {
                return motorMoveAngle;
            }
            else {
                return 0;
            }
        }
        // If the current angle is outside the motor's limits, nothing is locked or moved, no
        // callback fires, and the result is 0.
        return 0;
    }

}

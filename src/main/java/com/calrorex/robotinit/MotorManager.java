/*
 * Singleton that runs two motor sequences, each as a chain of MotorApi calls in nested callbacks.
 * powerOnMotorsStatus first reads the motor list synchronously, then locks every motor and resets
 * them. resetLetMotors builds its move arguments for the leg motors first, then locks those motors
 * and moves them. In both sequences a call starts only from the success callback of the call
 * before it. Any failure is logged and passed to the caller's listener, which ends the chain.
 */
package com.calrorex.robotinit;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.motion.protos.Motion;
import com.calrorex.motor.MotorApi;
import com.calrorex.motor.utils.AngleCheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Motor sequences of robot start-up and shutdown, on top of MotorApi.
 */
public class MotorManager {

    private static final String TAG = "MotorManager";

    /**
     * Leg motors: right thigh, ankle, sole (5, 6, 7) and left thigh, ankle, sole (8, 9, 10), as
     * AngleCheckUtil.getBodyPart names them.
     */
    private static final int[] LEG_MOTOR_IDS = {5, 6, 7, 8, 9, 10};

    /**
     * The servos' middle position, the one TurnHeadApi sets the head motors 11 and 12 to; kept
     * within each motor's limits.
     */
    private static final int RESET_ANGLE = 120;

    /** Time for the legs to reach the reset angle, in ms. */
    private static final int LEG_RESET_RUN_TIME = 1000;

    /**
     * Private, so the Holder instance is the only one.
     */
    private MotorManager() {
    }

    public static MotorManager getInstance() {
        return Holder.instance;
    }

    /**
     * Told how powering the motors at start-up goes.
     */
    public interface StandupPowerOnListener {

        /**
         * The motors are powered (locked), so the robot is ready to announce itself; the stand-up
         * movement runs on.
         */
        void onStartPlayTts();

        /**
         * The motors reached the start-up posture.
         */
        void onSuccess();

        /**
         * Gets the code and reason of whichever MotorApi call failed, the lock or the reset.
         */
        void onFailure(int errCode, @NonNull String reason);
    }

    /**
     * Powers every motor by locking it, tells the listener to play the ready TTS, then resets the
     * motors to the start-up posture. A lock failure ends it with onFailure and no TTS; a reset
     * failure ends it with onFailure after the TTS.
     */
    public void powerOnMotorsStatus(final StandupPowerOnListener listener) {
        // getMotorList blocks, and it returns an empty list when its call fails; lockMotor is then
        // sent with no ids.
        List<Integer> ids = new ArrayList<>();
        for (Motion.Motor motor : MotorApi.get().getMotorList()) {
            ids.add(motor.getId());
        }

        // Locks at HIGH priority; the reset below is sent at the same priority.
        MotorApi.get().lockMotor(ids, Priority.HIGH, new ResponseListener<Boolean>() {
            @Override
            public void onResponseSuccess(Boolean locked) {
                // The TTS cue fires before the reset is sent, so the announcement overlaps the
                // movement.
                listener.onStartPlayTts();
                MotorApi.get().reset(Priority.HIGH, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponseSuccess(Boolean reset) {
                        // The BoolValue of the reply is not checked, so a false reply is still
                        // reported as success; the same holds for the lock reply.
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, @NonNull String reason) {
                        Log.w(TAG, "reset motors failed: " + errCode + ", " + reason);
                        listener.onFailure(errCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errCode, @NonNull String reason) {
                Log.w(TAG, "lock motors failed: " + errCode + ", " + reason);
                listener.onFailure(errCode, reason);
            }
        });
    }

    /**
     * Locks the leg motors and moves them to the reset angle, so a robot that is neither standing
     * nor bent gets its legs straight before shutdown. Success is reported once the move is done.
     */
    public void resetLetMotors(final ResponseListener<Void> listener) {
        List<Integer> ids = new ArrayList<>();
        // Final because the lock callback reads it when it starts the move.
        final List<Motion.MotorArg> args = new ArrayList<>();
        for (int id : LEG_MOTOR_IDS) {
            ids.add(id);
            args.add(Motion.MotorArg.newBuilder()
                    .setId(id)
                    .setAngle(AngleCheckUtil.limitAngle(id, RESET_ANGLE))
                    .setRunTime(LEG_RESET_RUN_TIME)
                    .build());
        }

        // MAXHIGH priority is used for both the lock and the move.
        MotorApi.get().lockMotor(ids, Priority.MAXHIGH, new ResponseListener<Boolean>() {
            @Override
            public void onResponseSuccess(Boolean locked) {
                // The move is sent only after the lock succeeded; its reply arrives when the
                // motors finish turning, so the listener hears success only then.
                MotorApi.get().moveToAbsoluteAngle(args, Priority.MAXHIGH, new ResponseListener<Void>() {
                    @Override
                    public void onResponseSuccess(Void data) {
                        listener.onResponseSuccess(null);
                    }

                    @Override
                    public void onFailure(int errCode, @NonNull String reason) {
                        Log.w(TAG, "move leg motors failed: " + errCode + ", " + reason);
                        listener.onFailure(errCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errCode, @NonNull String reason) {
                Log.w(TAG, "lock leg motors failed: " + errCode + ", " + reason);
                listener.onFailure(errCode, reason);
            }
        });
    }

    /**
     * Loaded on the first getInstance call, which creates the instance lazily and once.
     */
    private static class Holder {
        private static final MotorManager instance = new MotorManager();
    }
}

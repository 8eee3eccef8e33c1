package com.alderen.speechstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.motor.utils.RobotMotors;
import com.calrorex.transport.message.Param;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TurnHeadApiTest {

    /** What reached the robot's motors and what the callback heard, in order. */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    /** The neck (motor 13) turns linearly from one angle to the target over the run time. */
    private int from;
    /**
     * from, to, start and runTime are guarded by the test instance's lock; neck() reads them and
     * the move handler rewrites them.
     */
    private int to;
    private long start;
    private long runTime;
    /**
     * Volatile because the move handler reads it; JUnit makes a fresh instance per test, so it
     * starts at 0 (success) each time.
     */
    private volatile int moveFailure;
    /**
     * Sum of every moveAngle reported during the last shake, progress and end alike.
     */
    private int moved;

    private synchronized int neck() {
        long t = System.currentTimeMillis() - start;
        // With from 120, to 40 and runTime 600, at t = 300 this gives 120 + (-80 × 300 / 600) =
        // 80; once t reaches runTime the value stays at to.
        return t >= runTime ? to : from + (int) ((to - from) * t / runTime);
    }

    private synchronized void setNeck(int angle) {
        from = to = angle;
        // A run time of 0 makes neck() return to at once, so a still neck never divides by zero.
        runTime = 0;
    }

    /**
     * Progress reports go in as Integers and end reports as strings, which is how shake tells them
     * apart.
     */
    private final TurnHeadApi.MoveHeadCallback callback = new TurnHeadApi.MoveHeadCallback() {
        @Override
        public void onSucc(int moveAngle, int headAngle) {
            got.add("succ " + moveAngle + " " + headAngle);
        }

        @Override
        public void onError(int moveAngle, int headAngle) {
            got.add("error " + moveAngle + " " + headAngle);
        }

        @Override
        public void onProgress(int moveAngle, int headAngle) {
            got.add(moveAngle);
        }
    };

    @Before
    public void setUp() {
        Robot.reset();
        RobotMotors.serveList();
        Robot.serve("motor", "/readAbsoluteAngle", (request, reply) ->
                reply.respond(ProtoParam.create(Int32Value.of(neck()))));
        Robot.serve("motor", "/lockMotor", (request, reply) -> {
            Struct lock = struct(request);
            got.add("lock " + ints(lock.getFieldsOrThrow("ids").getListValue().getValuesList(), false)
                    + " p" + num(lock, "priority"));
            reply.respond(ProtoParam.create(BoolValue.of(true)));
        });
        Robot.serve("motor", "/moveToAbsoluteAngle", (request, reply) -> {
            Struct move = struct(request);
            // The longest run time among all motors sets how long the reply is held.
            long longest = 0;
            for (Value v : move.getFieldsOrThrow("motors").getListValue().getValuesList()) {
                Struct m = v.getStructValue();
                longest = Math.max(longest, num(m, "runTime"));
                if (num(m, "id") == 13) {
                    // Inside the lambda, this is the test instance, so the block locks the same
                    // monitor as neck() and setNeck, and the neck() call inside re-enters it.
                    synchronized (this) {
                        // Starting from the neck's current modelled angle keeps a move issued
                        // mid-turn continuous.
                        from = neck();
                        to = num(m, "angle");
                        start = System.currentTimeMillis();
                        runTime = num(m, "runTime");
                    }
                }
            }
            got.add("move " + ints(move.getFieldsOrThrow("motors").getListValue().getValuesList(), true)
                    + " p" + num(move, "priority"));
            try {
                Thread.sleep(longest + 300); // the motors turning, then settling (progress ticks end within the run time)
            } catch (InterruptedException e) {
                return;
            }
            // A nonzero moveFailure turns the reply into a failure with that code, sent after the
            // model has already reached its target.
            if (moveFailure != 0) {
                reply.fail(moveFailure, 0, null);
            } else {
                reply.respond(null);
            }
        });
    }

    private static Struct struct(Param request) {
        try {
            return ProtoParam.from(request, Struct.class).getProtoMessage();
        } catch (ProtoParam.InvalidProtoParamException e) {
            throw new AssertionError(e);
        }
    }

    /** The numbers, or the motors as id:angle:runTime. */
    private static List<String> ints(List<Value> values, boolean motors) {
        List<String> out = new ArrayList<>();
        for (Value v : values) {
            Struct m = v.getStructValue();
            // For example the neck's entry becomes "13:40:600"; plain numbers print as ints, so
            // the ids list as [11, 12, 13].
            out.add(motors ? num(m, "id") + ":" + num(m, "angle") + ":" + num(m, "runTime")
                    : String.valueOf((int) v.getNumberValue()));
        }
        return out;
    }

    private static int num(Struct struct, String key) {
        // Struct numbers are doubles and the cast truncates them; a missing key throws.
        return (int) struct.getFieldsOrThrow(key).getNumberValue();
    }

    private Object next() throws InterruptedException {
        Object o = got.poll(3, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", o);
        return o;
    }

    /** Checks the two requests (which may reach the robot in either order), both at Priority.HIGH. */
    private void lockedAndMoved(String move) throws Exception {
        // Sorting puts "lock ..." before "move ..." whatever order they arrived in.
        List<String> requests = new ArrayList<>(Arrays.asList((String) next(), (String) next()));
        Collections.sort(requests);
        assertEquals(Arrays.asList("lock [11, 12, 13] p3", "move " + move + " p3"), requests);
    }

    /**
     * Shakes the head toward the voice, checks the compensation and the move, waits for the end
     * report and the progress reports (one per 16° of the turn), and returns the end report. The
     * moves reported add up in moved.
     */
    private String shake(int wakeupAngle, int compensation, String move) throws Exception {
        assertEquals(compensation, TurnHeadApi.shakeHead(wakeupAngle, callback));
        lockedAndMoved(move);
        String end = null;
        moved = 0;
        // Keeps reading until the end report is in and at least |compensation| / 16 progress
        // reports are: -80 needs 5, -30 needs 1 and a turn of 0 needs none.
        for (int progress = 0; end == null || progress < Math.abs(compensation) / 16; ) {
            Object o = next();
            if (o instanceof Integer) {
                moved += (Integer) o;
                progress++;
            } else {
                end = (String) o;
                // The end report is "succ" or "error", then moveAngle and headAngle; its moveAngle
                // is added to moved too.
                moved += Integer.parseInt(end.split(" ")[1]);
            }
        }
        return end;
    }

    @Test
    public void headTurnsTowardTheSoundWithProgress() throws Exception {
        setNeck(120);
        // A voice at 90° asks 135° of neck: the turn is capped at 80°, and reported in 5 steps.
        assertEquals("succ", shake(90, -80, "[13:40:600, 12:120:600, 11:120:600]").split(" ")[0]);
        assertEquals(-80, moved);
        // The move reply was held past the run time, so the model has settled at 40.
        assertEquals(40, neck());
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void turnIsClampedToTheNeckLimitsAndSmallTurnsAreSkipped() throws Exception {
        setNeck(50);
        // The neck's lower limit (20) stops the turn after 30°.
        assertTrue(shake(90, -30, "[13:20:300, 12:120:300, 11:120:300]").endsWith(" 20"));
        // A voice on the other side turns the neck the other way.
        assertTrue(shake(200, 80, "[13:100:600, 12:120:600, 11:120:600]").endsWith(" 100"));
        // A turn of 10° or less, or an angle outside 0..360, moves only the other head motors.
        assertEquals("succ 0 100", shake(320, 0, "[12:120:500, 11:120:500]"));
        assertEquals("succ 0 100", shake(400, 0, "[12:120:500, 11:120:500]"));
    }

    @Test
    public void neckOutsideItsLimitsOrAFailedMoveIsReported() throws Exception {
        // A reading outside the neck's limits (as the -1 of a failed read) moves nothing.
        setNeck(RobotMotors.NECK_UPPER + 10);
        // shakeHead returns 0 and sends no request, as the empty queue below confirms.
        assertEquals(0, TurnHeadApi.shakeHead(90, callback));
        Robot.serve("motor", "/readAbsoluteAngle", (request, reply) -> reply.fail(500, 0, null));
        assertEquals(0, TurnHeadApi.shakeHead(90, callback));
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));

        // A failed move reports where the neck got to.
        Robot.serve("motor", "/readAbsoluteAngle", (request, reply) ->
                reply.respond(ProtoParam.create(Int32Value.of(neck()))));
        setNeck(100);
        // Stays set for the rest of this test, so this move's reply is a 503 failure.
        moveFailure = 503;
        String end = shake(0, -45, "[13:55:450, 12:120:450, 11:120:450]");
        // Even with the failure the head angle is 55, the target, because the model reached it
        // before the reply.
        assertTrue(end, end.startsWith("error ") && end.endsWith(" 55"));
    }
}

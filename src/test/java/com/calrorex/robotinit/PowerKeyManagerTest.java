package com.calrorex.robotinit;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.masterevent.protos.SysMasterEvent;
import com.calrorex.mini.SDKInit;
import com.calrorex.mini.properties.sdk.PropertiesApi;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.google.protobuf.Struct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerKeyManagerTest {

    static {
        // Set before PropertiesApi is used and only when unset, so the shutdown behavior file is
        // written under the temp directory.
        if (System.getProperty("mini.files.root") == null) {
            System.setProperty("mini.files.root", System.getProperty("java.io.tmpdir") + "/robot-files");
        }
    }

    /** What the robot shows on its face and its other calls, in arrival order. */
    private final BlockingQueue<Object> robot = new LinkedBlockingQueue<>();
    /**
     * Volatile because the route handlers read these on other threads. level 55 and plugged 0 (not
     * plugged) are the defaults for tests that leave them alone.
     */
    private volatile int level = 55;
    private volatile int plugged;
    /**
     * The gesture route polls the head only while more than one value is queued and otherwise
     * peeks. The last value therefore repeats, so 2, 0, 0 answers 2, 0, 0, 0 and so on.
     */
    private final BlockingQueue<Integer> gestures = new LinkedBlockingQueue<>();
    /** Progress animations the robot has answered (their end is then on its way to the SDK). */
    private final BlockingQueue<Object> answered = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        Robot.reset();
        // The face state is static in the SDK: start each test from IDLE, whatever an earlier test (of any
        // class) left behind or whatever of its animation ends never arrived.
        ReflectionHelpers.setStaticField(PowerKeyManager.class, "EXPRESS_STATE", 3);
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        Robot.serve("sys", "/getCurrentBatteryInfo", (request, reply) -> {
            robot.add("battery");
            // Each battery query records "battery" and answers with the current level and plug
            // state.
            reply.respond(ProtoParam.create(SysMasterEvent.BatteryStatusData.newBuilder()
                    .setLevel(level).setStatus(plugged).build()));
        });
        Robot.serve("express", "/doExpress", (request, reply) -> {
            try {
                String name = ProtoParam.from(request, Struct.class).getProtoMessage()
                        .getFieldsOrThrow("name").getStringValue();
                robot.add("face " + name);
                reply.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(400, 0, null);
            }
        });
        Robot.serve("fallclimb", "/getRobotGesture", (request, reply) -> reply.respond(ProtoParam.create(
                Int32Value.newBuilder().setValue(gestures.size() > 1 ? gestures.poll() : gestures.peek()).build())));
        // Subscribed only after the routes exist, so the first press finds them served.
        PowerKeyManager.get().subscribePowkeyEvent();
    }

    private void press(int click) {
        // The tests press with 1 click for a short press and 3 for a long one.
        Robot.publish("/sys/powerButton", ProtoParam.create(Int32Value.newBuilder().setValue(click).build()));
    }

    /** The robot's next record, while main's delayed work runs (its clock moves 100 ms a turn). */
    private Object next() throws InterruptedException {
        // Up to 250 turns of a 20 ms real wait, about five seconds, moving main's clock up to 25 s
        // in total.
        for (int i = 0; i < 250; i++) {
            Object o = robot.poll(20, TimeUnit.MILLISECONDS);
            if (o != null) {
                return o;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Null when nothing arrived, which fails the caller's assertion.
        return null;
    }

    /** The robot's next record, without moving main's clock (for records that come before any delayed work). */
    private Object now() throws InterruptedException {
        return robot.poll(5, TimeUnit.SECONDS);
    }

    private void serveProgress(final CountDownLatch animationEnds) {
        Robot.serve("express", "/doProgressExpress", (request, reply) -> {
            try {
                Struct s = ProtoParam.from(request, Struct.class).getProtoMessage();
                // Recorded once the animation start is on its way, so a later press comes after it.
                reply.stream(ProtoParam.create(Int32Value.newBuilder().setValue(0).build()));
                robot.add("progress " + (int) s.getFieldsOrThrow("type").getNumberValue() + " "
                        + (int) s.getFieldsOrThrow("progress").getNumberValue() + " "
                        + s.getFieldsOrThrow("keepLastFrame").getBoolValue());
                // The answer waits for the test to release the latch, for up to 20 s. A latch of 0
                // releases at once.
                animationEnds.await(20, TimeUnit.SECONDS);
                reply.respond(null);
                // Added only after the answer is sent, so a test polling this knows the end has
                // been sent.
                answered.add("progress");
            } catch (Exception e) {
                reply.fail(400, 0, null);
            }
        });
    }

    @Test
    public void aShortPressShowsTheBatteryThenTheNormalFaceUntilUnsubscribed() throws Exception {
        // A zero latch lets the animation end immediately.
        serveProgress(new CountDownLatch(0));
        press(1);
        // Main's clock stays put until the second press: the battery face's return to normal must not run yet.
        assertEquals(Arrays.asList("battery", "battery", "progress 0 55 false"), Arrays.asList(now(), now(), now()));
        // The battery face's animation has ended (its express freed) before the next press arrives.
        assertNotNull(answered.poll(5, TimeUnit.SECONDS));
        // Pressed again while the battery face shows: only the return to normal waits anew.
        press(1);
        assertEquals(Arrays.asList("battery", "battery", "face normal_1"), Arrays.asList(now(), now(), next()));
        PowerKeyManager.get().unsubscribePowkeyEvent();
        press(1);
        press(3);
        // After unsubscribing, neither a short nor a long press reaches the robot.
        assertNull(robot.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aShortPressWhileChargingShowsTheChargingFaceAndIgnoresPressesDuringIt() throws Exception {
        CountDownLatch animationEnds = new CountDownLatch(1);
        serveProgress(animationEnds);
        level = 80;
        // USB at 80% turns the face into type 1 with keepLastFrame true, where unplugged at 55%
        // gave type 0 and false.
        plugged = BatteryManager.BATTERY_PLUGGED_USB;
        press(1);
        assertEquals(Arrays.asList("battery", "battery", "progress 1 80 true"), Arrays.asList(next(), next(), next()));
        press(1);
        // The latch still holds the animation open, so this press produces no robot call.
        assertNull(robot.poll(500, TimeUnit.MILLISECONDS));
        animationEnds.countDown();
        // Ending the animation brings the normal face, once main's delayed work runs.
        assertEquals("face normal_1", next());
    }

    @Test
    public void onlyAcAndUsbCountAsCharging() {
        plugged = BatteryManager.BATTERY_PLUGGED_AC;
        // AC counts as charging, while wireless and unplugged (0) do not.
        assertTrue(PowerKeyManager.get().isRobotAcOrUbs());
        plugged = BatteryManager.BATTERY_PLUGGED_WIRELESS;
        assertFalse(PowerKeyManager.get().isRobotAcOrUbs());
        plugged = 0;
        assertFalse(PowerKeyManager.get().isRobotAcOrUbs());
    }

    private void serveShutdown() throws IOException {
        // The system behavior "shuttingdown_0001" is written to show the face shutdown_1.
        File behavior = new File(PropertiesApi.findSystemBehaviorPath("shuttingdown_0001"));
        behavior.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(behavior)) {
            out.write("<express name=\"shutdown_1\"/>".getBytes(StandardCharsets.UTF_8));
        }
        // Motor calls are recorded into the same robot queue as everything else.
        RobotInitApiTest.serveMotors(robot, 12);
        Robot.serve("action", "/playAction", (request, reply) -> {
            try {
                robot.add("action " + ProtoParam.from(request, StringValue.class).getProtoMessage().getValue());
                reply.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(400, 0, null);
            }
        });
        Robot.serve("sys", "/shutdown", (request, reply) -> {
            robot.add("shutdown");
            reply.respond(null);
        });
    }

    @Test
    public void aLongPressStandingSplitsUnlocksAndShutsDown() throws Exception {
        serveShutdown();
        // Gesture 1 repeats for every query.
        gestures.add(1);
        press(3);
        // Compared as sets because the four records may arrive in any order.
        assertEquals(new HashSet<>(Arrays.asList("face shutdown_1", "shutdown", "action 028", "unlock")),
                new HashSet<>(Arrays.asList(next(), next(), next(), next())));
        // The shutdown request follows the "shutdown" call on the framework thread: wait for it (up to 5 s).
        Intent intent = null;
        // Up to 500 rounds, each idling main by 10 ms and sleeping 10 ms in real time.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull("no shutdown request", intent);
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", intent.getAction());
        // getBooleanExtra defaults to true here, so false proves the extra is present and set to
        // false.
        assertFalse(intent.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
    }

    @Test
    public void aLongPressResetsABentRobotAndStraightensItsLegsFirst() throws Exception {
        serveShutdown();
        // BEND, then after the reset DEFAULT, then after the legs move still not standing.
        gestures.addAll(Arrays.asList(2, 0, 0));
        // Served again with handlers that record nothing, so only motor calls reach the queue.
        Robot.serve("sys", "/shutdown", (request, reply) -> reply.respond(null));
        Robot.serve("express", "/doExpress", (request, reply) -> reply.respond(null));
        press(3);
        // Order matters here: reset, then lock and move legs 5 to 10, then unlock.
        assertEquals(Arrays.asList("reset p4", "lock [5, 6, 7, 8, 9, 10] p4", "move [5, 6, 7, 8, 9, 10] p4", "unlock"),
                Arrays.asList(next(), next(), next(), next()));

        // Any other posture (here one the SDK does not know): the motors are just let go.
        gestures.clear();
        // With 3 as the only queued value, every gesture query answers 3.
        gestures.add(3);
        press(3);
        assertEquals("unlock", next());
    }
}

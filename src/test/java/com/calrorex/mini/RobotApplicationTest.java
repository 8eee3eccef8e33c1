package com.calrorex.mini;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;

import com.calrorex.master.component.ComponentBaseInfo;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.skill.SkillOpponent;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.google.protobuf.Any;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RobotApplicationTest {

    /** What an app's two callbacks saw: the info of onStartFailed (or NONE for null), or "interrupted". */
    static final BlockingQueue<Object> calls = new ArrayBlockingQueue<>(4);
    /**
     * Stands for a null info, because a BlockingQueue does not accept null elements.
     */
    static final Object NONE = new Object();

    /**
     * Static nested, so it holds no reference to a test instance and reaches the test only through
     * calls.
     */
    public static class App extends RobotApplication {
        @Override
        protected void onStartFailed(UbtSkillInfo ubtSkillInfo) {
            calls.add(ubtSkillInfo == null ? NONE : ubtSkillInfo);
        }

        @Override
        protected void onInterrupted() {
            calls.add("interrupted");
        }
    }

    /**
     * The value the start handler unpacked, or the text of the exception if the body was not an
     * Any holding a StringValue.
     */
    private final BlockingQueue<String> starts = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() {
        Robot.reset();
        calls.clear();
        // Without this, wasKilled could still see a kill recorded by an earlier test.
        ShadowProcess.clearKilledProcesses();
    }

    /** Starts the app as Android would: attached to a base context, then onCreate. */
    private App start() {
        App app = new App();
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // Application.attach is not public, so it is called through reflection; getPackageName and
        // sendBroadcast in the tests go through the base context set here.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        app.onCreate();
        return app;
    }

    private void conflictOn(final SkillOpponent opponent) {
        Robot.serve(Robot.SKILLS, "/customer/start", (request, reply) -> {
            // The opponent travels as the parcelled payload of a 403 with code 100, the shape the
            // app reads as a skill conflict.
            reply.fail(403, 100, ParcelableParam.create(opponent));
        });
    }

    private static Pair<ComponentBaseInfo, String> state(String name, String state) {
        return new Pair<>(new ComponentBaseInfo(name), state);
    }

    @Test
    public void startsAsSkillAndExitsWhenStopped() throws Exception {
        Robot.serve(Robot.SKILLS, "/customer/start", (request, reply) -> {
            try {
                Any any = ProtoParam.from(request, Any.class).getProtoMessage();
                starts.add(any.unpack(StringValue.class).getValue());
            } catch (Exception e) {
                starts.add(e.toString());
            }
            reply.respond(null);
        });
        App app = start();
        // The start request carries "<package>:<pid>" of the running process.
        assertEquals(app.getPackageName() + ":" + Process.myPid(), starts.poll(5, TimeUnit.SECONDS));

        // The stop broadcast is heard once the start call has succeeded.
        long end = System.currentTimeMillis() + 5000;
        // The stop receiver is registered only after the start call succeeds, so the test waits up
        // to 5 seconds, checking every 10 ms, before sending the broadcast.
        while (shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        app.sendBroadcast(new Intent("customer.skill.stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interrupted", calls.poll());
        // The kill is delayed: none right after delivery, and one once the main looper's clock has
        // moved 5 seconds.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void conflictReportsTheRunningSkill() throws Exception {
        // A running fall-climb service comes before the skill list.
        conflictOn(new SkillOpponent(Collections.singletonList(new ComponentBaseInfo("avatar")),
                Arrays.asList(state("power", "lowPower"), state("standup", "fallclimb")),
                Collections.<Pair<ComponentBaseInfo, String>>emptyList()));
        start();
        // A poll timeout gives null, and the test then fails at info.enName.
        RobotApplication.UbtSkillInfo info = (RobotApplication.UbtSkillInfo) calls.poll(5, TimeUnit.SECONDS);
        assertEquals("fallclimb", info.enName);

        // Else the first named skill: "avatar" gives an info, another name none.
        List<Pair<ComponentBaseInfo, String>> none = Collections.emptyList();
        conflictOn(new SkillOpponent(Arrays.asList(new ComponentBaseInfo("avatar"), new ComponentBaseInfo("dance")),
                none, none));
        start();
        info = (RobotApplication.UbtSkillInfo) calls.poll(5, TimeUnit.SECONDS);
        assertEquals("avatar", info.enName);

        // With "avatar" second the result is still NONE, so only the first listed skill is
        // considered.
        conflictOn(new SkillOpponent(Arrays.asList(new ComponentBaseInfo("dance"), new ComponentBaseInfo("avatar")),
                none, none));
        start();
        assertEquals(NONE, calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void otherFailureExitsWithoutReport() throws Exception {
        // One second passes without either callback.
        start(); // "/customer/start" is not served: 404
        assertNull(calls.poll(1, TimeUnit.SECONDS));
    }
}

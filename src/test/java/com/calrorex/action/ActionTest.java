package com.calrorex.action;

import android.support.annotation.NonNull;

import com.calrorex.action.receiver.ActionStoppedReceiver;
import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.Master;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.motion.protos.Motion;
import com.calrorex.transport.message.Param;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    private String next() throws InterruptedException {
        // Returns null after 5 s instead of failing, so a missing result shows up as a mismatch
        // with null in the assertion.
        return got.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void stoppedReceiverDecodesTheEvent() throws Exception {
        Master.get().getGlobalContext().subscribe(new ActionStoppedReceiver() {
            @Override
            protected void onActionStopped(String action, Cause cause) {
                got.add(action + " " + cause);
            }
        }, "/action/stopped");
        // 0 maps to FINISHED, and 10001 to 10005 map to the five causes after it, in the order
        // asserted below.
        int[] causes = {0, 10001, 10002, 10003, 10004, 10005};
        for (int cause : causes) {
            Robot.publish("/action/stopped", ProtoParam.create(Motion.ActionStoppedCause.newBuilder()
                    .setAction("wave").setCause(cause).build()));
        }
        assertEquals("wave FINISHED", next());
        assertEquals("wave INTERRUPTED_BY_STOP", next());
        assertEquals("wave INTERRUPTED_BY_BROKEN", next());
        assertEquals("wave INTERRUPTED_BY_PROTECTED", next());
        assertEquals("wave INTERRUPTED_BY_CONFLICT", next());
        assertEquals("wave ERROR", next());
        // Another payload on the topic is not an action-stopped event.
        Robot.publish("/action/stopped", ProtoParam.create(StringValue.of("wave")));
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void playHoldsTheActionAgainstLowerPrioritiesUntilStopped() throws Exception {
        // Replies to play requests the robot has not answered yet, oldest first, so the stop
        // handler or the test can finish them later.
        final BlockingQueue<Robot.Reply> playing = new LinkedBlockingQueue<>();
        for (final String path : new String[]{"/playAction", "/playCustomizeAction"}) {
            Robot.serve("action", path, new Robot.Handler() {
                @Override
                public void handle(Param request, Robot.Reply reply) {
                    // Kept before it is recorded: once the test sees the record, a stop finds it.
                    playing.add(reply);
                    got.add(path + " " + name(request));
                }
            });
        }
        Robot.serve("action", "/stopActionByName", new Robot.Handler() {
            @Override
            public void handle(Param request, Robot.Reply reply) {
                got.add("/stopActionByName " + name(request));
                // Fails the oldest held play with 10001, the code the receiver test reads as
                // INTERRUPTED_BY_STOP.
                playing.poll().fail(10001, 0, null);
            }
        });
        // The MAXHIGH play stays held on the robot without an answer.
        ActionApi.get().playAction("splits", Priority.MAXHIGH, listener("splits"));
        assertEquals("/playAction splits", next());
        ActionApi.get().playCustomizeAction("dance", Priority.LOW, listener("dance"));
        // The LOW play fails with 403 without reaching the robot: its failure is the next record,
        // with no /playCustomizeAction record ahead of it.
        assertEquals("dance failed 403", next());
        ActionApi.get().stopActionByName("splits");
        assertEquals("/stopActionByName splits", next());
        // Stopping fails the held play, and its listener gets 10001.
        assertEquals("splits failed 10001", next());
        ActionApi.get().playCustomizeAction("dance", Priority.LOW, listener("dance"));
        // With the MAXHIGH action stopped, the same LOW play now reaches the robot.
        assertEquals("/playCustomizeAction dance", next());
        // Answering the held reply completes the LOW play's listener.
        playing.poll(5, TimeUnit.SECONDS).respond(null);
        assertEquals("dance done", next());
    }

    private static String name(Param request) {
        try {
            return ProtoParam.from(request, StringValue.class).getProtoMessage().getValue();
        } catch (ProtoParam.InvalidProtoParamException e) {
            // A request that is not a StringValue fails the test.
            throw new AssertionError(e);
        }
    }

    private ResponseListener<Void> listener(final String action) {
        return new ResponseListener<Void>() {
            @Override
            public void onResponseSuccess(Void result) {
                got.add(action + " done");
            }

            @Override
            public void onFailure(int code, @NonNull String error) {
                got.add(action + " failed " + code);
            }
        };
    }
}

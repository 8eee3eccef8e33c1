/*
 * Tests LedApi's calls on the "led" service and its priority lock on individual LEDs. into adapts
 * a ResponseListener to a queue, so a success becomes "ok" or the returned data and a failure
 * becomes "fail CODE", and next waits five seconds for the next entry. The first test holds the
 * /setOn handler on a latch so that a HIGH request stays unanswered, then checks which later
 * requests are refused with 403 while it is pending and that the lock ends once the robot answers.
 */
package com.calrorex.led;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.led.protos.LedWrapper;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.google.protobuf.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LedApiTest {

    /**
     * LED payloads the handlers decoded, in the order they arrived.
     */
    private final BlockingQueue<Object> sent = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    /** Records what reaches a listener: "ok" (or the data) and "fail CODE". */
    static <T> ResponseListener<T> into(final BlockingQueue<Object> results) {
        return new ResponseListener<T>() {
            @Override
            public void onResponseSuccess(T data) {
                // Null data becomes "ok" because a LinkedBlockingQueue cannot hold null.
                results.add(data == null ? "ok" : data);
            }

            @Override
            public void onFailure(int errCode, String reason) {
                results.add("fail " + errCode);
            }
        };
    }

    static Object next(BlockingQueue<Object> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    private static LedWrapper.Led led(int id, int color) {
        return LedWrapper.Led.newBuilder().setLId(id).setColor(color).build();
    }

    @Test
    public void setOnHoldsTheLedsAgainstLowerPriorityUntilTheRobotAnswers() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Robot.serve("led", "/setOn", (request, reply) -> {
            try {
                sent.add(ProtoParam.from(request, LedWrapper.Leds.class).getProtoMessage());
                // Blocks every /setOn answer until release, keeping the HIGH request pending; the
                // five-second bound keeps a broken test from hanging.
                release.await(5, TimeUnit.SECONDS);
                reply.respond(null);
            } catch (Exception e) {
                reply.fail(500, 0, null);
            }
        });
        BlockingQueue<Object> high = new LinkedBlockingQueue<>();
        BlockingQueue<Object> low = new LinkedBlockingQueue<>();
        LedApi.get().setOn(Arrays.asList(led(1, 0xFF0000), led(3, 0x00FF00)), Priority.HIGH, into(high));
        // Both LEDs go out in one Leds message, in the order given.
        assertEquals(LedWrapper.Leds.newBuilder().addLeds(led(1, 0xFF0000)).addLeds(led(3, 0x00FF00)).build(),
                next(sent));

        // LED 3 is held by the HIGH call: LOW and an equal priority are refused, another LED is free.
        LedApi.get().setOn(Collections.singletonList(led(3, 1)), Priority.LOW, into(low));
        assertEquals("fail 403", next(low));
        // An equal priority is refused too, and setOff on a held LED is refused as well.
        LedApi.get().setOff(Collections.singletonList(3), Priority.HIGH, into(low));
        assertEquals("fail 403", next(low));
        LedApi.get().setOn(Collections.singletonList(led(2, 1)), Priority.MINLOW, into(low));
        // LED 2 is not held, so MINLOW goes through; it is the next item in sent, which shows the
        // refused LED 3 setOn never reached the handler.
        assertEquals(led(2, 1), ((LedWrapper.Leds) next(sent)).getLeds(0));
        release.countDown();
        // Releasing the latch answers both waiting /setOn requests, the LED 2 call and the HIGH
        // call.
        assertEquals("ok", next(low));
        assertEquals("ok", next(high));

        // Answered, the LEDs are free again for any priority.
        LedApi.get().setOn(Collections.singletonList(led(3, 7)), Priority.MINLOW, into(low));
        assertEquals(led(3, 7), ((LedWrapper.Leds) next(sent)).getLeds(0));
        assertEquals("ok", next(low));
    }

    @Test
    public void setOffSendsTheIdsAndPassesOnTheRobotsFailure() throws Exception {
        Robot.serve("led", "/setOff", (request, reply) -> {
            try {
                LedWrapper.LedIds ids = ProtoParam.from(request, LedWrapper.LedIds.class).getProtoMessage();
                sent.add(ids.getIdsList());
                // The handler succeeds for more than one id and fails with 404 for a single id.
                if (ids.getIdsCount() > 1) {
                    reply.respond(null);
                } else {
                    reply.fail(404, 0, null);
                }
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(500, 0, null);
            }
        });
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        LedApi.get().setOff(Arrays.asList(4, 5), Priority.NORMAL, into(results));
        assertEquals(Arrays.asList(4, 5), next(sent));
        assertEquals("ok", next(results));
        LedApi.get().setOff(Collections.singletonList(9), Priority.NORMAL, into(results));
        assertEquals(Collections.singletonList(9), next(sent));
        // The robot's 404 reaches the listener unchanged.
        assertEquals("fail 404", next(results));
    }

    @Test
    public void getListDecodesTheRobotsLedsAndReportsAnUnreadableReplyAs500() throws Exception {
        Robot.serve("led", "/getList", (request, reply) -> reply.respond(ProtoParam.create(
                LedWrapper.LedInfos.newBuilder()
                        .addLeds(LedWrapper.LedInfo.newBuilder().setLId(1))
                        .addLeds(LedWrapper.LedInfo.newBuilder().setLId(2)).build())));
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        LedApi.get().getList(into(results));
        // On success the listener receives the decoded LedInfos, with the LEDs in the order the
        // robot sent them.
        LedWrapper.LedInfos infos = (LedWrapper.LedInfos) next(results);
        assertEquals(2, infos.getLeds(1).getLId());

        Robot.serve("led", "/getList", (request, reply) -> reply.respond(
                ProtoParam.create(StringValue.newBuilder().setValue("leds").build())));
        LedApi.get().getList(into(results));
        // A reply of the wrong type is reported as 500.
        assertEquals("fail 500", next(results));
    }
}

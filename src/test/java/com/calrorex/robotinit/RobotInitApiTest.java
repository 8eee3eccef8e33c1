/*
 * Exercises RobotInitApi against handlers registered on Robot. init must call back only once both
 * the speech init result and the fall-climb service are up. The init-complete behavior must lock
 * all motors, reset them and then play a ready TTS, and it must stop after a failed lock. Each
 * test resets Robot and reinitializes SDKInit first, then records handler requests and callbacks
 * into one blocking queue, so assertions check the order of arrival. serveMotors is static and
 * takes its own queue, so any caller can answer the motor service this way.
 */
package com.calrorex.robotinit;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.mini.voice.VoiceListener;
import com.calrorex.speech.protos.Speech;
import com.google.protobuf.BoolValue;
import com.google.protobuf.ListValue;
import com.google.protobuf.StringValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RobotInitApiTest {

    /**
     * Handlers and callbacks append here from whatever thread runs them; the blocking queue lets
     * the test thread wait for each one in turn.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // Runs before SDKInit.initialize in every test, so each test starts from a reset Robot and
        // registers only its own handlers.
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns null after 5 seconds instead of blocking, so a missing event fails the following
     * assertEquals rather than hanging the test.
     */
    private Object next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Accepts list items that are plain numbers or structs with an "id" field, so [{id:1},{id:2}]
     * and [1, 2] both give [1, 2]; a struct without "id" makes getFieldsOrThrow throw.
     */
    private static List<Integer> ints(Value list) {
        List<Integer> ints = new ArrayList<>();
        for (Value v : list.getListValue().getValuesList()) {
            ints.add((int) (v.hasStructValue() ? v.getStructValue().getFieldsOrThrow("id") : v).getNumberValue());
        }
        return ints;
    }

    /**
     * Serves the motor service with motors 1..count and records its requests as "lock IDS pPRIORITY",
     * "move IDS pPRIORITY", "reset pPRIORITY" and "unlock".
     */
    static void serveMotors(final BlockingQueue<Object> record, int count) {
        // The list is built once and reused for every /getMotorList reply: motor ids run from 1 to
        // count, each with limits 0 and 180.
        final ListValue.Builder motors = ListValue.newBuilder();
        for (int id = 1; id <= count; id++) {
            motors.addValues(Value.newBuilder().setStructValue(Struct.newBuilder()
                    .putFields("id", Value.newBuilder().setNumberValue(id).build())
                    .putFields("upperLimitAngle", Value.newBuilder().setNumberValue(180).build())
                    .putFields("lowerLimitAngle", Value.newBuilder().setNumberValue(0).build())));
        }
        Robot.serve("motor", "/getMotorList", (request, reply) -> reply.respond(ProtoParam.create(motors.build())));
        // Each pair maps a request path to the word recorded for it, and the loop registers one
        // handler per pair.
        String[][] paths = {{"/lockMotor", "lock"}, {"/moveToAbsoluteAngle", "move"}, {"/reset", "reset"},
                {"/unlockAllMotor", "unlock"}};
        for (final String[] path : paths) {
            Robot.serve("motor", path[0], (request, reply) -> {
                try {
                    String name = path[1];
                    // An empty request is recorded as its bare word, e.g. "unlock"; otherwise the
                    // ids or motors list and the priority are appended, e.g. "lock [1, 2, 3] p3".
                    if (!request.isEmpty()) {
                        Struct s = ProtoParam.from(request, Struct.class).getProtoMessage();
                        name += s.containsFields("ids") ? " " + ints(s.getFieldsOrThrow("ids")) : "";
                        name += s.containsFields("motors") ? " " + ints(s.getFieldsOrThrow("motors")) : "";
                        // The priority is cast to int, so a number value of 3.0 records as "p3".
                        name += " p" + (int) s.getFieldsOrThrow("priority").getNumberValue();
                    }
                    record.add(name);
                    // Every request that parses is answered with BoolValue true.
                    reply.respond(ProtoParam.create(BoolValue.newBuilder().setValue(true).build()));
                } catch (ProtoParam.InvalidProtoParamException e) {
                    // A request that doesn't parse as a Struct records nothing and is failed with
                    // 400.
                    reply.fail(400, 0, null);
                }
            });
        }
    }

    @Test
    public void initCompletesOnceSpeechAndFallClimbAreBothUp() throws Exception {
        final CountDownLatch fallClimbUp = new CountDownLatch(1);
        // Answers the subscription and then publishes result code 0 at once, so speech reports
        // ready before fall-climb does.
        Robot.serve("speech", "/subscribeInitResult", (request, reply) -> {
            reply.respond(null);
            Robot.publish("/speech/initResult",
                    ProtoParam.create(Speech.InitResult.newBuilder().setResultCode(0).build()));
        });
        // The handler holds its reply until the test counts fallClimbUp down, or until 5 seconds
        // pass, which keeps fall-climb not yet up. If the wait is interrupted, it returns without
        // replying.
        Robot.serve("fallclimb", "/startFallclimbService", (request, reply) -> {
            events.add("fallclimb starting");
            try {
                fallClimbUp.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            reply.respond(null);
        });
        // The init callback is the only thing that adds "complete".
        RobotInitApi.get().init(() -> events.add("complete"));
        assertEquals("fallclimb starting", next());
        // Speech has reported; init waits for fall-climb.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        fallClimbUp.countDown();
        assertEquals("complete", next());
    }

    @Test
    public void initCompleteBehaviorPowersTheMotorsThenPlaysTheReadyTts() throws Exception {
        // Twelve motors, so the lock request must list ids 1 to 12.
        serveMotors(events, 12);
        Robot.serve("speech", "/playLocalTTs", (request, reply) -> {
            try {
                events.add("tts " + ProtoParam.from(request, StringValue.class).getProtoMessage().getValue());
                reply.respond(null);
            } catch (ProtoParam.InvalidProtoParamException e) {
                reply.fail(400, 0, null);
            }
        });
        // Records "spoken" on completion, or the error code, so the test sees whether the ready
        // TTS finished.
        VoiceListener voice = new VoiceListener() {
            @Override
            public void onCompleted() {
                events.add("spoken");
            }

            @Override
            public void onError(int errorCode, String message) {
                events.add("voice error " + errorCode);
            }
        };
        // The first pass gives null, and the expected "tts ready_001" shows it is replaced by that
        // name; the second pass gives ready_002 explicitly.
        for (String name : Arrays.asList(null, "ready_002")) {
            RobotInitApi.get().initCompleteBehavior(name, voice);
            // Locking comes first, at priority 3, for all twelve motors.
            assertEquals("lock [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12] p3", next());
            // The reset and the two voice events may interleave, so the next three are taken
            // together. The reset must be among them, and the others must be the TTS followed by
            // "spoken".
            List<Object> rest = Arrays.asList(next(), next(), next());
            assertTrue(rest.toString(), rest.contains("reset p3"));
            List<Object> voiceEvents = new ArrayList<>(rest);
            voiceEvents.remove("reset p3");
            assertEquals(Arrays.asList("tts " + (name == null ? "ready_001" : name), "spoken"), voiceEvents);
        }

        // Motors that can't be powered: no ready TTS.
        Robot.serve("motor", "/lockMotor", (request, reply) -> reply.fail(500, 0, null));
        // /lockMotor now fails with 500, and the silent half second shows that neither reset nor
        // TTS follows a failed lock.
        RobotInitApi.get().initCompleteBehavior("ready_003", voice);
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }
}

/*
 * Runs ExampleApp on the JVM against a scripted robot and prints both sides of the talk. The robot
 * handlers for the skill start, speech and LED paths are registered first. The app is then
 * attached and created the way Android does it. Then SpeechApi.playTTs and LedApi.getList are
 * called, and the test waits on a latch until each call has ended once. Each robot handler answers
 * through its reply object, either with respond, fail or a run of stream messages before respond.
 */
package example;

import android.app.Application;
import android.content.Context;

import com.calrorex.commons.ResponseListener;
import com.calrorex.led.LedApi;
import com.calrorex.led.protos.LedWrapper;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.speech.SpeechApi;
import com.calrorex.speech.listener.TTsListener;
import com.calrorex.speech.protos.Speech;
import com.google.protobuf.Any;
import com.google.protobuf.StringValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts ExampleApp under Robolectric (the Android host here), with the robot stand-in playing the robot, then
 * calls two APIs and prints what comes back. Run: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The robot: it accepts the skill start, speaks in two steps and lists three LEDs.
        Robot.serve(Robot.SKILLS, "/customer/start", (request, reply) -> {
            try {
                // The start param is an Any that should wrap a StringValue. If it wraps another
                // type, unpack throws, and the catch below only prints it.
                System.out.println("robot: skill start for " + ProtoParam.from(request, Any.class)
                        .getProtoMessage().unpack(StringValue.class).getValue());
            } catch (Exception e) {
                System.out.println("robot: bad start param " + e);
            }
            // Runs whether or not the param was readable, so this handler always accepts the skill
            // start.
            reply.respond(null);
        });
        Robot.serve("speech", "/playTTs", (request, reply) -> {
            try {
                System.out.println("robot: saying \"" + ProtoParam.from(request, StringValue.class)
                        .getProtoMessage().getValue() + "\"");
            } catch (ProtoParam.InvalidProtoParamException e) {
                // A param that is not a StringValue gets a 400 failure, and return skips both
                // stream messages and the final respond.
                reply.fail(400, 0, null);
                return;
            }
            // Two TTsCallbackData messages are streamed ahead of the final respond: BEGIN first,
            // then VOLUME with volume 60. The listener below prints one line for each callback it
            // receives.
            reply.stream(ProtoParam.create(Speech.TTsCallbackData.newBuilder().setState(Speech.TTsState.BEGIN).build()));
            reply.stream(ProtoParam.create(Speech.TTsCallbackData.newBuilder()
                    .setState(Speech.TTsState.VOLUME).setVolume(60).build()));
            reply.respond(null);
        });
        Robot.serve("led", "/getList", (request, reply) -> {
            LedWrapper.LedInfos.Builder infos = LedWrapper.LedInfos.newBuilder();
            // Ids 1, 2 and 3 are added, so the app's listener should print "3 LEDs".
            for (int id = 1; id <= 3; id++) {
                infos.addLeds(LedWrapper.LedInfo.newBuilder().setLId(id));
            }
            reply.respond(ProtoParam.create(infos.build()));
        });

        // The app starts as Android starts it: attached to its context, then onCreate.
        Application app = new ExampleApp();
        // Application.attach is not public, so it is called through reflection with the base
        // context of Robolectric's own application. onCreate then runs on an attached app.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class,
                        RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();

        // The count is 2: one count for the TTS call ending (completed or error) and one for
        // getList ending (success or failure). Each listener path counts down exactly once.
        final CountDownLatch done = new CountDownLatch(2);
        SpeechApi.get().playTTs("hello", new TTsListener() {
            @Override
            public void onTtsBegin() {
                System.out.println("app: tts begin");
            }

            @Override
            public void onTtsVolumeChange(int volume) {
                System.out.println("app: tts volume " + volume);
            }

            @Override
            public void onTtsCompleted() {
                System.out.println("app: tts completed");
                done.countDown();
            }

            @Override
            public void onError(int errorCode, String error) {
                System.out.println("app: tts error " + errorCode + " " + error);
                done.countDown();
            }
        });
        LedApi.get().getList(new ResponseListener<LedWrapper.LedInfos>() {
            @Override
            public void onResponseSuccess(LedWrapper.LedInfos data) {
                System.out.println("app: " + data.getLedsCount() + " LEDs");
                done.countDown();
            }

            @Override
            public void onFailure(int errCode, String reason) {
                System.out.println("app: getList failed " + errCode + " " + reason);
                done.countDown();
            }
        });
        // Returns once both counts are down or after 10 seconds, whichever comes first.
        done.await(10, TimeUnit.SECONDS);
    }
}

/*
 * Tests FaceApi across its routes: calls to the skills service, calls to the camera service, and
 * face records kept in a content provider. One recorder is both the callback and the request log:
 * rec.serve notes each request as "robot <path> <fields>", then its results follow in order, and
 * faces are shown as name/userId/last field. Handlers that stream several replies, or complete a
 * track session only when its stop call arrives, show how each session starts, reports faces and
 * ends. setUp resets the Robot, initialises the SDK and installs the face provider for every test.
 */
package com.velrerix.sauron.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.alderen.alphamini.facedetector.DetectConfig;
import com.calrorex.master.component.ComponentBaseInfo;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.skill.SkillOpponent;
import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.mini.SDKInit;
import com.calrorex.transport.message.Param;
import com.velrerix.sauron.FaceProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class FaceApiTest {

    /**
     * Camera service for the /api routes; the skill routes go through Robot.SKILLS.
     */
    private static final String CAMERA = "camera-common-service";
    /**
     * Faces are shown by the recorder as name/userId/last argument, e.g. "Ann/u1/1".
     */
    private static final FaceInfo ANN = new FaceInfo("1", "Ann", "u1", 1);
    private static final FaceInfo BOB = new FaceInfo("2", "Bob", "u2", 0);

    /**
     * Registered under the authority com.velrerix.sauron.face; FaceApi reads and edits enrolled
     * faces through it.
     */
    private FaceProviderStandIn provider;
    @SuppressWarnings("rawtypes")
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        provider = Robolectric.setupContentProvider(FaceProviderStandIn.class, "com.velrerix.sauron.face");
    }

    @Test
    public void enrolsAFaceBySkillAndByServiceAndStopsEnrolling() throws Exception {
        // The handler opens a registration on the provider for the requested userId, so
        // checkFaceInsertState later sees one in progress.
        rec.serve(Robot.SKILLS, "/face/register", (request, reply) -> {
            provider.beginRegistration(Rec.bundle(request).getString("userId"));
            reply.respond(new ParcelableParamBuilder().putInt("resultCode", 0).putString("id", "f1").build());
        });
        FaceApi.get().startRegister("u1", "Ann", rec);
        // startRegister sends type 2 along with the name and userId.
        assertEquals("robot /face/register name=Ann type=2 userId=u1", rec.next());
        // On success the callback gets the id from the reply.
        assertEquals("success f1", rec.next());
        FaceApi.get().checkFaceInsertState(rec);
        // While a registration is open, the check fails with code 5 and its register message;
        // after stopRegister the same check succeeds.
        assertEquals("failure 5 " + ErrorCode.getRegisterError(5), rec.next());
        FaceApi.get().stopRegister("u1", rec);
        assertEquals("success null", rec.next());
        FaceApi.get().checkFaceInsertState(rec);
        assertEquals("success null", rec.next());

        // The camera route also sends type 2 and hands back its own id, f2.
        rec.serve(CAMERA, "/api/face/register",
                Rec.respond(new ParcelableParamBuilder().putInt("resultCode", 0).putString("id", "f2").build()));
        FaceApi.get().apiFaceRegister("u2", "Bob", rec);
        assertEquals("robot /api/face/register name=Bob type=2 userId=u2", rec.next());
        assertEquals("success f2", rec.next());
    }

    @Test
    public void registerFailuresReportTheRegisterCodes() throws Exception {
        ComponentBaseInfo sys = new ComponentBaseInfo("sys");
        // 403/100: service states are looked up before the running skills; unmapped names give 10.
        Param[] opponents = {
                opponent(Collections.singletonList(new ComponentBaseInfo("avatar")), new Pair<>(sys, "lowPower")),
                opponent(Arrays.asList(new ComponentBaseInfo("x"), new ComponentBaseInfo("book_skills")),
                        new Pair<>(sys, "busy")),
                opponent(Collections.singletonList(new ComponentBaseInfo("x")))};
        // Following the rule above, the first case yields 8 and the second 11, and the third, with
        // only the unmapped skill x, yields 10.
        int[] codes = {8, 11, 10};
        for (int i = 0; i < codes.length; i++) {
            Robot.serve(Robot.SKILLS, "/face/register", Rec.fail(403, 100, opponents[i]));
            FaceApi.get().startRegister("u", "n", rec);
            assertEquals("failure " + codes[i] + " " + ErrorCode.getRegisterError(codes[i]), rec.next());
            // The camera route maps to the same codes but reports the plain message "fail" instead
            // of the register text.
            Robot.serve(CAMERA, "/api/face/register", Rec.fail(403, 100, opponents[i]));
            FaceApi.get().apiFaceRegister("u", "n", rec);
            assertEquals("failure " + codes[i] + " fail", rec.next());
        }
        // Another failure is 4; a reply's own resultCode is passed on; an empty reply is 4.
        Robot.serve(Robot.SKILLS, "/face/register", Rec.fail(403, 1, null));
        FaceApi.get().startRegister("u", "n", rec);
        assertEquals("failure 4 " + ErrorCode.getRegisterError(4), rec.next());
        // A successful reply whose resultCode is 2 is still a failure with code 2.
        Robot.serve(Robot.SKILLS, "/face/register", Rec.respond(new ParcelableParamBuilder().putInt("resultCode", 2).build()));
        FaceApi.get().startRegister("u", "n", rec);
        assertEquals("failure 2 " + ErrorCode.getRegisterError(2), rec.next());
        // An empty reply on the camera route reads as code 4.
        Robot.serve(CAMERA, "/api/face/register", Rec.respond(null));
        FaceApi.get().apiFaceRegister("u", "n", rec);
        assertEquals("failure 4 fail", rec.next());
    }

    /**
     * Builds a parcelable SkillOpponent from the running skills and the state pairs, with the
     * third list left empty; the generic varargs are what the class-level unchecked suppression
     * covers.
     */
    private static Param opponent(List<ComponentBaseInfo> skills, Pair<ComponentBaseInfo, String>... states) {
        return ParcelableParam.create(new SkillOpponent(skills, Arrays.asList(states),
                Collections.<Pair<ComponentBaseInfo, String>>emptyList()));
    }

    @Test
    public void managesEnrolledFacesThroughTheProvider() throws Exception {
        // Faces get ids "1", "2" and "3" in enrolment order, which the update and delete below
        // rely on.
        provider.enrol("Ann", "u1", 1);
        provider.enrol("Bob", "u2", 0);
        provider.enrol("Cid", "u3", 1);
        // Pages start at 1: with page size 2, page 1 holds Ann and Bob and page 2 holds Cid.
        FaceApi.get().query(1, 2, rec);
        assertEquals("success [Ann/u1/1, Bob/u2/0]", rec.next());
        FaceApi.get().query(2, 2, rec);
        assertEquals("success [Cid/u3/1]", rec.next());
        FaceApi.get().update("2", "Bea", rec);
        assertEquals("success null", rec.next());
        // The ids are passed in a mutable ArrayList.
        FaceApi.get().delete(new ArrayList<>(Arrays.asList("1", "3")), rec);
        assertEquals("success null", rec.next());
        // Only the renamed Bob, now Bea, is left.
        FaceApi.get().query(1, 10, rec);
        assertEquals("success [Bea/u2/0]", rec.next());
        // The provider's code is passed on.
        FaceApi.get().update("9", "Nobody", rec);
        assertEquals("failure 1 fail", rec.next());
        FaceApi.get().query(0, 10, rec);
        // Page 0 is rejected, and the provider's code 1800 is passed on.
        assertEquals("failure 1800 fail", rec.next());
    }

    @Test
    public void detectsAndRecognisesFaces() throws Exception {
        // A detect reply carries a face list for session c1; the timeout 12 is sent unchanged
        // because it is not below 7.
        rec.serve(CAMERA, "/api/face/detect", Rec.respond(Rec.faces("c1", ANN, BOB)));
        FaceApi.get().faceDetect(12, rec);
        assertEquals("robot /api/face/detect timeout=12", rec.next());
        assertEquals("success [Ann/u1/1, Bob/u2/0]", rec.next());
        rec.serve(CAMERA, "/api/face/recognize", Rec.respond(Rec.faces("c3", ANN)));
        FaceApi.get().faceRecognize(8, rec);
        assertEquals("robot /api/face/recognize timeout=8", rec.next());
        assertEquals("success [Ann/u1/1]", rec.next());

        // Still detection reports each streamed param and the completion as "detected <session>
        // [...]", then a "stop" with the session id.
        Robot.serve(CAMERA, "/api/face/detect", stream(Rec.faces("c4", ANN), Rec.faces("c4", ANN, BOB)));
        FaceApi.get().faceDetectStill(ProtoParam.create(DetectConfig.Config.newBuilder().setTimeout(20).build()), rec);
        assertEquals("robot timeout 20", rec.next());
        assertEquals("detected c4 [Ann/u1/1]", rec.next());
        assertEquals("detected c4 [Ann/u1/1, Bob/u2/0]", rec.next());
        assertEquals("stop c4", rec.next());
        // Still recognition reports streamed params as "recognized", and its completion, here with
        // no faces, as "success".
        Robot.serve(CAMERA, "/api/face/recognize", stream(Rec.faces("c5", BOB), Rec.faces("c5")));
        FaceApi.get().faceRecognizeStill(ProtoParam.create(DetectConfig.Config.newBuilder().setTimeout(30).build()), rec);
        assertEquals("robot timeout 30", rec.next());
        assertEquals("recognized c5 [Bob/u2/0]", rec.next());
        assertEquals("success c5 []", rec.next());
    }

    /** Records the DetectConfig timeout sent, streams the first param and completes with the last. */
    private Robot.Handler stream(final Param first, final Param last) {
        return (request, reply) -> {
            try {
                // A request that cannot be decoded is logged with the exception message instead of
                // a timeout.
                rec.add("robot timeout " + ProtoParam.from(request, DetectConfig.Config.class).getProtoMessage().getTimeout());
            } catch (ProtoParam.InvalidProtoParamException e) {
                rec.add("robot " + e.getMessage());
            }
            reply.stream(first);
            reply.respond(last);
        };
    }

    @Test
    public void detectionAndTrackingRules() throws Exception {
        // A timeout below 7 is raised to 7; an empty still param becomes timeout 7 at level LOW; a reply without
        // a Bundle is 500, but an empty completion of a still detection only stops it; failures pass on.
        rec.serve(CAMERA, "/api/face/detect", Rec.respond(null));
        // A timeout of 3 is sent as 7, and the empty reply is a 500 parse error.
        FaceApi.get().faceDetect(3, rec);
        assertEquals("robot /api/face/detect timeout=7", rec.next());
        assertEquals("failure 500 parse param error", rec.next());
        Robot.serve(CAMERA, "/api/face/detect", stream(null, null));
        // A still request with no message is sent with timeout 7; the null completion gives a 500
        // failure, and the session ends with "stop -1".
        FaceApi.get().faceDetectStill(ProtoParam.create(null), rec);
        assertEquals("robot timeout 7", rec.next());
        assertEquals("failure 500 parse param error", rec.next());
        assertEquals("stop -1", rec.next());
        Robot.serve(Robot.SKILLS, "/face/track", Rec.fail(403, 0, null));
        FaceApi.get().faceTrack(30, true, rec);
        // A failure on the skill track route reaches the callback as "fail 403".
        assertTrue(rec.next().startsWith("fail 403 "));
        // The service route's track keeps quiet on 504 (interrupted).
        Robot.serve(CAMERA, "/api/face/track", Rec.fail(504, 0, null));
        FaceApi.get().apiFaceTrack(30, true, rec);
        // The camera track route reports "start" before the reply is known, so even a failure is
        // preceded by it.
        assertEquals("start", rec.next());
        assertTrue(rec.quiet());
        Robot.serve(CAMERA, "/api/face/track", Rec.fail(500, 0, null));
        FaceApi.get().apiFaceTrack(30, true, rec);
        assertEquals("start", rec.next());
        // A failure other than 504 is passed on after the start.
        assertTrue(rec.next().startsWith("fail 500 "));
    }

    @Test
    public void tracksFacesBySkillRouteAndByServiceRoute() throws Exception {
        rec.serve(Robot.SKILLS, "/face/track", Rec.respond(null));
        FaceApi.get().faceTrack(30, true, rec);
        // On the skill route the request is logged first and "start" follows.
        assertEquals("robot /face/track needTrack=true timeout=30", rec.next());
        assertEquals("start", rec.next());
        rec.settle();
        Robot.publish("/event/face/track/onFaceChange", Rec.faces("t", ANN));
        assertEquals("faces [Ann/u1/1]", rec.next());
        // A finish event ends the session, and face changes published after it are ignored.
        Robot.publish("/event/face/track/onFinish", null);
        assertEquals("stop", rec.next());
        Robot.publish("/event/face/track/onFaceChange", Rec.faces("t", ANN));
        assertTrue(rec.quiet());
        rec.serve(Robot.SKILLS, "/face/track/stop", Rec.respond(null));
        FaceApi.get().stopFaceTrack(rec);
        assertEquals("robot /face/track/stop", rec.next());
        assertEquals("success null", rec.next());

        // Holds the track reply so that the stop handler can complete the still-open track
        // session.
        final Robot.Reply[] track = new Robot.Reply[1];
        rec.serve(CAMERA, "/api/face/track", (request, reply) -> {
            track[0] = reply;
            reply.stream(Rec.faces("t2", BOB));
        });
        rec.serve(CAMERA, "/api/face/track/stop", (request, reply) -> {
            reply.respond(null);
            track[0].respond(null);
        });
        FaceApi.get().apiFaceTrack(20, false, rec);
        // On the camera route "start" comes before the request log, and detect level 0 is sent
        // along with needTrack and the timeout.
        assertEquals("start", rec.next());
        assertEquals("robot /api/face/track detectLevel=0 needTrack=false timeout=20", rec.next());
        assertEquals("faces [Bob/u2/0]", rec.next());
        // Face changes on the shared event topic also reach a session started on the camera route.
        Robot.publish("/event/face/track/onFaceChange", Rec.faces("t2", ANN));
        assertEquals("faces [Ann/u1/1]", rec.next());
        FaceApi.get().apiStopFaceTrack(rec);
        assertEquals("robot /api/face/track/stop", rec.next());
        assertEquals("success null", rec.next());
        // "stop" comes after stop's own success, because the handler answers the stop call before
        // it completes the track reply.
        assertEquals("stop", rec.next());
    }

    @Test
    public void findsFacesWithPauseAndStop() throws Exception {
        rec.serve(CAMERA, "/api/face/find", Rec.respond(null));
        rec.serve(CAMERA, "/api/face/find/pause", Rec.respond(null));
        // The stop handler answers and then publishes a finish with code 0, which the session
        // reports as "stop".
        rec.serve(CAMERA, "/api/face/find/stop", (request, reply) -> {
            reply.respond(null);
            Robot.publish("/event/face/find/onFinish", new ParcelableParamBuilder().putInt("resultCode", 0).build());
        });
        FaceApi.get().findFace(15, rec);
        assertEquals("robot /api/face/find timeout=15", rec.next());
        assertEquals("start", rec.next());
        rec.settle();
        Robot.publish("/event/face/find/onFaceChange", Rec.faces("f", ANN));
        assertEquals("faces [Ann/u1/1]", rec.next());
        FaceApi.get().pauseFindFace(rec);
        assertEquals("robot /api/face/find/pause", rec.next());
        assertEquals("success null", rec.next());
        // The pause is reported to the session after the pause call's own success.
        assertEquals("pause", rec.next());
        FaceApi.get().stopFindFace(rec);
        assertEquals("robot /api/face/find/stop", rec.next());
        assertEquals("success null", rec.next());
        assertEquals("stop", rec.next());

        // A finish with another code fails with its message, and ends the session.
        FaceApi.get().findFace(15, rec);
        // Drops the request log line for the second session.
        rec.next();
        assertEquals("start", rec.next());
        rec.settle();
        Robot.publish("/event/face/find/onFinish", new ParcelableParamBuilder().putInt("resultCode", 1600).build());
        assertEquals("fail 1600 " + ErrorCode.getMessage(1600), rec.next());
        // With the session already ended by the failure, a later face change reaches no one.
        Robot.publish("/event/face/find/onFaceChange", Rec.faces("f"));
        assertTrue(rec.quiet());
    }
}

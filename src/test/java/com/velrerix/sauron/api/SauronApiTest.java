/*
 * Checks SauronApi and FaceApi wrappers against served replies: stop commands to the camera
 * service, and wrappers that reduce a reply to a count, a gender list, a fruit result, an insert
 * state or a tracking start. Steps served with Robot.serve instead of rec.serve expect no request
 * line, so the next line is the callback itself.
 */
package com.velrerix.sauron.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.velrerix.sauron.FaceProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SauronApiTest {

    private static final String CAMERA = "camera-common-service";

    @SuppressWarnings("rawtypes")
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void interruptsTheCameraAndStopsAll() throws Exception {
        rec.serve(CAMERA, "/api/command/stop", Rec.respond(null));
        // The given commandId goes through unchanged, and a reply with no param reaches the
        // listener as success true.
        FaceApi.get().interruptCamera(new ParcelableParamBuilder().putString("commandId", "c7").build(), rec);
        assertEquals("robot /api/command/stop commandId=c7", rec.next());
        assertEquals("success true", rec.next());
        // stopAll sends commandId -444 to the same path and also reads success true.
        SauronApi.get().stopAll(rec);
        assertEquals("robot /api/command/stop commandId=-444", rec.next());
        assertEquals("success true", rec.next());
        Robot.serve(CAMERA, "/api/command/stop", Rec.fail(404, 0, null));
        SauronApi.get().stopAll(rec);
        assertTrue(rec.next().startsWith("failure 404 "));
    }

    @Test
    public void wrappersAdaptTheResults() throws Exception {
        // Face count and genders from the list, timeout 7; fruits at 7; only the code of a failure.
        FaceInfo ann = new FaceInfo("1", "Ann", "u1", 1);
        FaceInfo bob = new FaceInfo("2", "Bob", "u2", 2);
        // Two faces give a count of 2; the request carries only timeout=7, which checkFaceCount
        // sets itself.
        rec.serve(CAMERA, "/api/face/detect", Rec.respond(Rec.faces("c", ann, bob)));
        SauronApi.get().checkFaceCount(rec);
        assertEquals("robot /api/face/detect timeout=7", rec.next());
        assertEquals("success 2", rec.next());
        Robot.serve(CAMERA, "/api/face/analyze", Rec.respond(Rec.faces("c", ann, bob)));
        SauronApi.get().checkFaceGender(rec);
        assertEquals("success [1, 2]", rec.next());
        // fruitDetect sends type FRUIT with objectMode=0 and timeout=7; a reply with no param
        // comes back as failure 500.
        rec.serve(CAMERA, "/api/object/detect", Rec.respond(null));
        SauronApi.get().fruitDetect(rec);
        assertEquals("robot /api/object/detect objectMode=0 timeout=7 type=FRUIT", rec.next());
        assertTrue(rec.next().startsWith("failure 500 "));
        // Begins registration of u2 in the provider under com.velrerix.sauron.face, after which
        // checkFaceInsertState reports error 5.
        Robolectric.setupContentProvider(FaceProviderStandIn.class, "com.velrerix.sauron.face").beginRegistration("u2");
        SauronApi.get().checkFaceInsertState(rec);
        assertEquals("error 5", rec.next());
        Robot.serve(Robot.SKILLS, "/face/track", Rec.respond(null));
        SauronApi.get().faceDetect(10, false, rec);
        assertEquals("start", rec.next());
        Robot.serve(Robot.SKILLS, "/face/track/stop", Rec.respond(null));
        SauronApi.get().stopFaceDetect(rec);
        assertEquals("success null", rec.next());
    }
}

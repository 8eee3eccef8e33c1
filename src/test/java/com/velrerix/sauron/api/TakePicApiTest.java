/*
 * Checks that TakePicApi's two capture calls send an empty request to their own camera path and
 * pass the "path" value of the reply to the listener, including the cases of no param, a param
 * without "path", and a failure.
 */
package com.velrerix.sauron.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class TakePicApiTest {

    private static final String CAMERA = "camera-common-service";

    @SuppressWarnings("rawtypes")
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void takesPicturesAndGetsTheirPaths() throws Exception {
        // The request has no params, so its line is only "robot PATH"; the reply's "path" becomes
        // the success data.
        rec.serve(CAMERA, "/api/camera/take_picture_Immediately",
                Rec.respond(new ParcelableParamBuilder().putString("path", "/sdcard/1.jpg").build()));
        TakePicApi.get().takePicImmediately(rec);
        assertEquals("robot /api/camera/take_picture_Immediately", rec.next());
        assertEquals("success /sdcard/1.jpg", rec.next());
        rec.serve(CAMERA, "/api/camera/take_a_picture",
                Rec.respond(new ParcelableParamBuilder().putString("path", "/sdcard/face.jpg").build()));
        TakePicApi.get().takePicWithFaceDetect(rec);
        assertEquals("robot /api/camera/take_a_picture", rec.next());
        assertEquals("success /sdcard/face.jpg", rec.next());
        // No param gives "", a Bundle without "path" null; a failure passes its code on.
        Robot.serve(CAMERA, "/api/camera/take_a_picture", Rec.respond(null));
        // No param at all gives an empty string, printed "success " with the trailing space.
        TakePicApi.get().takePicWithFaceDetect(rec);
        assertEquals("success ", rec.next());
        // An empty Bundle is a param without "path", so the result is null.
        Robot.serve(CAMERA, "/api/camera/take_picture_Immediately", Rec.respond(new ParcelableParamBuilder().build()));
        TakePicApi.get().takePicImmediately(rec);
        assertEquals("success null", rec.next());
        Robot.serve(CAMERA, "/api/camera/take_picture_Immediately", Rec.fail(2500, 0, null));
        TakePicApi.get().takePicImmediately(rec);
        assertTrue(rec.next().startsWith("failure 2500 "));
    }
}

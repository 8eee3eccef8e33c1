/*
 * Checks that ObjectDetectApi sends each detect or question call as a request on the robot bus and
 * reports the replies to its listener. Each step serves a reply for a path, calls the API, then
 * reads Rec's lines in order with rec.next(), which fails the test after five seconds without a
 * callback.
 */
package com.velrerix.sauron.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.transport.message.Param;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ObjectDetectApiTest {

    private static final String CAMERA = "camera-common-service";

    @SuppressWarnings("rawtypes")
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Reply param with the names under "result"; Rec prints such a plain list as "[apple, pear]",
     * which is what the success lines compare against.
     */
    private static Param result(String... names) {
        return new ParcelableParamBuilder().putStringArrayList("result", new ArrayList<>(Arrays.asList(names))).build();
    }

    @Test
    public void detectsObjectsOnlineAndOffline() throws Exception {
        // Streams a partial result before the final one, so two success lines follow the request
        // line: [apple], then [apple, pear].
        rec.serve(CAMERA, "/api/object/detect", (request, reply) -> {
            reply.stream(result("apple"));
            reply.respond(result("apple", "pear"));
        });
        // The call without a mode sends objectMode=0, and the request's keys print sorted:
        // objectMode, timeout, type.
        ObjectDetectApi.get().objectDetect(ObjectType.FRUIT, 5, rec);
        assertEquals("robot /api/object/detect objectMode=0 timeout=5 type=FRUIT", rec.next());
        assertEquals("success [apple]", rec.next());
        assertEquals("success [apple, pear]", rec.next());
        ObjectDetectApi.get().objectDetect(ObjectDetectApi.MODE_OFFLINE, ObjectType.FLOWER, 9, rec);
        assertEquals("robot /api/object/detect objectMode=1 timeout=9 type=FLOWER", rec.next());
        assertEquals("success [apple]", rec.next());
        assertEquals("success [apple, pear]", rec.next());
        // A reply without a Bundle is 500; the service's failure code is passed on.
        Robot.serve(CAMERA, "/api/object/detect", Rec.respond(null));
        // Robot.serve, unlike rec.serve, records no request line, so the failure is the very next
        // line read.
        ObjectDetectApi.get().objectDetect(ObjectType.HAND, 5, rec);
        assertTrue(rec.next().startsWith("failure 500 "));
        Robot.serve(CAMERA, "/api/object/detect", Rec.fail(2505, 0, null));
        ObjectDetectApi.get().objectDetect(ObjectDetectApi.MODE_ONLINE, ObjectType.ALL, 5, rec);
        assertTrue(rec.next().startsWith("failure 2505 "));
    }

    @Test
    public void asksWhatIsThisAndDoYouLike() throws Exception {
        // This reply reaches the listener through onResponse, so its line reads "response
        // name=rose" rather than "success".
        rec.serve(Robot.SKILLS, "/object/what_is_this", Rec.respond(new ParcelableParamBuilder().putString("name", "rose").build()));
        ObjectDetectApi.get().whatIsThis(ObjectType.FLOWER, 6, rec);
        assertEquals("robot /object/what_is_this timeout=6 type=FLOWER", rec.next());
        assertEquals("response name=rose", rec.next());
        // A reply with no param reaches doYouLike's listener as success with null data, printed
        // "success null".
        rec.serve(Robot.SKILLS, "/object/do_you_like", Rec.respond(null));
        ObjectDetectApi.get().doYouLike(ObjectType.FRUIT, 8, rec);
        assertEquals("robot /object/do_you_like timeout=8 type=FRUIT", rec.next());
        assertEquals("success null", rec.next());
        Robot.serve(Robot.SKILLS, "/object/do_you_like", Rec.fail(403, 100, null));
        ObjectDetectApi.get().doYouLike(ObjectType.FRUIT, 8, rec);
        assertTrue(rec.next().startsWith("failure 403 "));
    }
}

/*
 * Tests that BookDetectApi starts and stops book mode through the skills service and reports the
 * reply to its callback. Paths registered through rec.serve record a "robot <path>" line before
 * the result line, while the failure case is served straight on the Robot and so records only the
 * result.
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
public class BookDetectApiTest {

    /**
     * One recorder serves as the callback for every call; its entries are read back with next.
     */
    @SuppressWarnings("rawtypes")
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsAndStopsBookMode() throws Exception {
        // Both paths answer with an empty reply, which the callback reports as "success null".
        rec.serve(Robot.SKILLS, "/book/recognition", Rec.respond(null));
        rec.serve(Robot.SKILLS, "/book/exit", Rec.respond(null));
        BookDetectApi.get().startBookMode(rec);
        assertEquals("robot /book/recognition", rec.next());
        assertEquals("success null", rec.next());
        BookDetectApi.get().stopBookMode(rec);
        assertEquals("robot /book/exit", rec.next());
        assertEquals("success null", rec.next());
        // A 403 failure reaches the callback with its code; only the prefix is checked, so the
        // message text is not tied down.
        Robot.serve(Robot.SKILLS, "/book/recognition", Rec.fail(403, 100, null));
        BookDetectApi.get().startBookMode(rec);
        assertTrue(rec.next().startsWith("failure 403 "));
    }
}

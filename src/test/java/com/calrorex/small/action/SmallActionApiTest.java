/*
 * Drives SmallActionApi over the scene files and content provider set up by SceneTest. Listing
 * tells system scenes from custom ones. Playing runs the scene's action and raises the master's
 * favor and the scene's trigger count. Stop sends the name of the playing action to the robot.
 * setUpRobot returns the previous default time zone, which the finally block restores.
 */
package com.calrorex.small.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.libs.scenes.EmotionStore;
import com.calrorex.mini.libs.scenes.SceneStore;
import com.calrorex.mini.libs.scenes.SceneTest;
import com.google.protobuf.StringValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmallActionApiTest {

    /**
     * The only test that builds the singleton: its first get() adds the master's and the scenes'
     * emotion rows to this test's provider.
     */
    @Test
    public void listPlayAndStopSmallActions() throws Exception {
        final BlockingQueue<String> played = new LinkedBlockingQueue<>();
        // Each action the robot is asked to play arrives in played by name.
        TimeZone zone = SceneTest.setUpRobot(played);
        try {
            // The custom scene hugs in every category, so its part tells it from the system one.
            SceneTest.write("customize/scenes/p12_wave.xml", SceneTest.GREET.replace("p12_nod", "p12_hug"));
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

            SmallActionApi api = SmallActionApi.get();
            SmallAction greet = null;
            SmallAction wave = null;
            for (SmallAction sa : api.listSmallActions()) {
                if (sa.getName().equals("p12_greet")) {
                    greet = sa;
                } else if (sa.getName().equals("p12_wave")) {
                    wave = sa;
                }
            }
            assertEquals(SmallAction.Type.SYSTEM, greet.getType());
            assertEquals(SmallAction.Type.CUSTOM, wave.getType());
            // Polls for up to about 5 seconds (250 × 20 ms) until the provider holds a p12_greet
            // row; frequency returns -1 until then.
            for (int i = 0; i < 250 && frequency(resolver, "p12_greet") < 0; i++) {
                Thread.sleep(20);
            }

            // The master's favor 50: the "cool" category nods; 50 + factor 1 + overlay 2.
            api.play(greet);
            assertEquals("nod", played.poll(5, TimeUnit.SECONDS));
            // Runs pending main-looper tasks between polls until the favor leaves 50, giving up
            // after about 5 seconds.
            for (int i = 0; i < 250 && EmotionStore.queryFavorByUserId(resolver, 0) == 50; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A single play gives 50 + 1 + 2 = 53 favor and exactly one trigger of p12_greet.
            assertEquals(53, EmotionStore.queryFavorByUserId(resolver, 0));
            assertEquals(1, frequency(resolver, "p12_greet"));
            api.play(wave);
            assertEquals("hug", played.poll(5, TimeUnit.SECONDS));

            // A small action whose scene file is gone plays nothing.
            api.play(new SmallAction(new File(SceneTest.ROOT, "scenes/p12_gone.xml"), SmallAction.Type.SYSTEM));

            final BlockingQueue<Robot.Reply> pending = new LinkedBlockingQueue<>();
            // From here /playAction keeps each reply unanswered, so greet is still playing when
            // stop is called.
            Robot.serve("action", "/playAction", (request, reply) -> pending.add(reply));
            Robot.serve("action", "/stopActionByName", (request, reply) -> {
                try {
                    played.add("stop " + ProtoParam.from(request, StringValue.class).getProtoMessage().getValue());
                } catch (Exception e) {
                    played.add("bad request " + e);
                }
                reply.respond(null);
            });
            api.play(greet);
            // Null if the play request didn't reach the robot within 5 seconds.
            Robot.Reply reply = pending.poll(5, TimeUnit.SECONDS);
            api.stop(greet);
            // Stop names the action being played, "nod", not the small action's name p12_greet.
            assertEquals("stop nod", played.poll(5, TimeUnit.SECONDS));
            // Failing the held play after the stop adds nothing to played, which isEmpty checks
            // right away.
            reply.fail(10001, 0, null);
            assertTrue(played.isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The scene's trigger count, -1 without a row. */
    private static int frequency(ContentResolver resolver, String sceneNo) {
        // Queries only the frequency column for one scene number, and the cursor is closed before
        // returning.
        Cursor c = resolver.query(SceneStore.SceneInfo.getContentUri(), new String[]{"frequency"},
                "sceneNo = ?", new String[]{sceneNo}, null);
        int frequency = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return frequency;
    }
}

package com.calrorex.mini.libs.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.os.Looper;

import com.calrorex.commons.Priority;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.mini.emotion.EmotionProviderStandIn;
import com.calrorex.mini.libs.behaviors.BehaviorStopCaused;
import com.google.protobuf.StringValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * BehaviorTest sets the same property to the same path, so whichever class loads first, both
     * use one folder.
     */
    public static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "robot-files");

    static {
        // Scene, SceneUtils and SceneScaner read the root once, when they load.
        System.setProperty("mini.files.root", ROOT.getPath());
    }

    /** Two categories: favor above 60 plays p12_hug ("hug"), else p12_nod ("nod"). */
    public static final String GREET = "<scene category=\"1\">"
            + "<favor-strategy name=\"limit+overlay\"><limit-time-period>0-24</limit-time-period>"
            + "<limit-time-unit>h</limit-time-unit><limit-frequency>5</limit-frequency>"
            + "<overlay-initial-value>2</overlay-initial-value><overlay-delta>3</overlay-delta>"
            + "<overlay-period>3</overlay-period><overlay-expand-factor>2</overlay-expand-factor>"
            + "</favor-strategy>"
            + "<call-category name=\"fond\"><favor-value>60</favor-value><fitness-value>50</fitness-value>"
            + "<factor>4</factor><behavior>p12_hug</behavior></call-category>"
            + "<call-category name=\"cool\"><favor-value>20</favor-value><fitness-value>10</fitness-value>"
            + "<factor>1</factor><behavior>p12_nod</behavior></call-category></scene>";

    /**
     * Action names sent to "/playAction", in order.
     */
    private final BlockingQueue<String> played = new LinkedBlockingQueue<>();
    /**
     * The default zone before setUp changed it; restoring it keeps the noon zone from leaking into
     * other tests.
     */
    private TimeZone zone;
    private ContentResolver resolver;

    /**
     * Paths are relative to ROOT; an existing file is replaced, and files persist across tests.
     */
    public static void write(String path, String text) throws IOException {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /**
     * Behaviors of one action each, the greet scene, the emotion provider and the robot's action
     * service; the local time is set to noon, as the strategies' hour window excludes hour 0.
     *
     * @return the time zone to restore
     */
    public static TimeZone setUpRobot(final BlockingQueue<String> played) throws IOException {
        write("behaviors/p12_hug.xml", "<action name=\"hug\"/>");
        write("behaviors/p12_nod.xml", "<action name=\"nod\"/>");
        write("scenes/p12_greet.xml", GREET);
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(EmotionProviderStandIn.class, EmotionStore.AUTHORITY);
        Robot.serve("action", "/playAction", (request, reply) -> {
            try {
                played.add(ProtoParam.from(request, StringValue.class).getProtoMessage().getValue());
            } catch (Exception e) {
                played.add("bad request " + e);
            }
            reply.respond(null);
        });
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the zone so the local hour is 12: at UTC hour 5 the zone is "GMT+7", at UTC hour
        // 20 it is "GMT-8"; the offset stays within -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        return zone;
    }

    @Before
    public void setUp() throws IOException {
        zone = setUpRobot(played);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Displays the scene and waits for its listener on the main thread. */
    private BehaviorStopCaused display(Scene scene) throws Exception {
        final BlockingQueue<BehaviorStopCaused> caused = new LinkedBlockingQueue<>();
        // The listener also checks that display calls it on the main thread.
        scene.display(Priority.NORMAL, c -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            caused.add(c);
        });
        return idlePoll(caused);
    }

    /** Runs the main looper until the queue has an element (5 s at most) and takes it. */
    private static <T> T idlePoll(BlockingQueue<T> queue) throws InterruptedException {
        // 250 rounds of a 20 ms poll give about 5 seconds.
        for (int i = 0; i < 250; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T t = queue.poll(20, TimeUnit.MILLISECONDS);
            if (t != null) {
                return t;
            }
        }
        throw new AssertionError("timed out");
    }

    private int favor() {
        return EmotionStore.queryFavorByUserId(resolver, 0);
    }

    private int frequency(String sceneNo) {
        return SceneStore.querySceneFrequency(resolver, sceneNo);
    }

    @Test
    public void loadSceneFromFilesAndAssets() throws Exception {
        // The name is looked up as scenes/<name>.xml under ROOT, where setUp wrote p12_greet.
        Scene scene = SceneUtils.loadScene("p12_greet");
        assertEquals("p12_greet", scene.sceneNo);
        assertEquals(1, scene.category);
        assertEquals("limit+overlay", scene.strategy.name);
        assertEquals("0-24", scene.strategy.limitTimePeriod);
        assertEquals(5, scene.strategy.limitFrequency);
        assertEquals(3, scene.strategy.overlayDelta);
        assertEquals(2, scene.categoryList.size());
        // Categories keep their order in the file, "fond" first.
        CallCategory fond = scene.categoryList.get(0);
        assertEquals("fond", fond.name);
        assertEquals(60, fond.favorThreshold);
        assertEquals(50, fond.fitnessThreshold);
        assertEquals(4, fond.factor);
        assertEquals("[p12_hug]", fond.behaviors.toString());

        final BlockingQueue<Object> loaded = new LinkedBlockingQueue<>();
        SceneLoadListener listener = s -> loaded.add(s == null ? "null" : s.sceneNo);
        // The load overloads take a path string, a File or an asset name; each reports null
        // through the listener when the source is missing.
        SceneInflater.loadSceneFromXml(new File(ROOT, "scenes/p12_greet.xml").getPath(), listener);
        assertEquals("p12_greet", loaded.poll(5, TimeUnit.SECONDS));
        SceneInflater.loadSceneFromXml(new File(ROOT, "scenes/p12_none.xml"), listener);
        assertEquals("null", loaded.poll(5, TimeUnit.SECONDS));
        SceneInflater.loadSceneFromXml(RuntimeEnvironment.getApplication().getAssets(), "p12/none.xml", listener);
        assertEquals("null", loaded.poll(5, TimeUnit.SECONDS));
        // Malformed XML, in a file and in an asset, also ends in null.
        write("p12_bad.xml", "<dance/>");
        // A root element other than scene is enough for the load to report null.
        File bad = new File(ROOT, "p12_bad.xml");
        SceneInflater.loadSceneFromXml(bad.getPath(), listener);
        assertEquals("null", loaded.poll(5, TimeUnit.SECONDS));
        SceneInflater.loadSceneFromXml(bad, listener);
        assertEquals("null", loaded.poll(5, TimeUnit.SECONDS));
        // The zip puts the same content under assets/, so an AssetManager given the zip sees it as
        // "bad.xml".
        File zip = new File(ROOT, "p12_bad.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/bad.xml"));
            out.write("<dance/>".getBytes("UTF-8"));
        }
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, zip.getPath()));
        SceneInflater.loadSceneFromXml(assets, "bad.xml", listener);
        assertEquals("null", loaded.poll(5, TimeUnit.SECONDS));
        try {
            // Unlike the listener overloads, the synchronous load by name throws for a missing
            // file.
            SceneUtils.loadScene("p12_none");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void displayPlaysCategoryBehaviorAndUpdatesFavorAndCount() throws Exception {
        // setMaster gives a favor of 50 to a user with no stored favor, as the emotion test shows.
        EmotionStore.setMaster(EmotionStore.getMasterId());
        // The scene needs a record for its display count to be stored.
        SceneStore.tryToAddSceneRecord(resolver, "p12_greet");

        BehaviorStopCaused caused = display(SceneUtils.loadScene("p12_greet"));

        // Cause 0 is a completed play.
        assertEquals(0, caused.cause);
        // Favor 50 is not above 60: the "cool" category. Fitness 0 takes the lowest factor (1),
        // plus the overlay's initial value 2.
        assertEquals("nod", played.poll(1, TimeUnit.SECONDS));
        // 50 + factor 1 + overlay 2 = 53.
        assertEquals(53, favor());
        assertEquals(1, frequency("p12_greet"));
    }

    @Test
    public void displayChoosesCategoryByFavorAndFitnessAndOverlaysItsScore() throws Exception {
        EmotionStore.setMaster(0);
        SceneStore.tryToAddSceneRecord(resolver, "p12_greet");
        int[][] cases = {
                // favor, fitness, expected favor: score = factor + overlay (2, 5, 16 by count, then 2 again)
                {80, 70, 80 + 4 + 2},  // above 60 and fitness above 50: "fond", factor 4
                {60, 30, 60 + 1 + 5},  // 60 is not above 60: "cool"; fitness 30 takes factor 1
                {10, 5, 10 + 1 + 16},  // below every threshold: the lowest ones; third call doubles
                {95, 70, 100},         // 95 + 4 + 2, kept at 100
        };
        String[] actions = {"hug", "nod", "nod", "hug"};
        for (int i = 0; i < cases.length; i++) {
            // Favor and fitness are set before every display, so each case starts from its own
            // values while the display count keeps growing, which drives the overlay sequence.
            EmotionStore.updateFavorByUserId(resolver, 0, cases[i][0]);
            EmotionStore.updateFitnessByUserId(resolver, 0, cases[i][1]);
            display(SceneUtils.loadScene("p12_greet"));
            assertEquals(actions[i], played.poll(1, TimeUnit.SECONDS));
            assertEquals("case " + i, cases[i][2], favor());
            assertEquals(i + 1, frequency("p12_greet"));
        }
    }

    @Test
    public void systemSceneTakesFirstCategoryAndLimitStrategyCountsPerDay() throws Exception {
        // Category 0 marks a system scene; this limit-only strategy allows one score per day and
        // has no overlay.
        write("scenes/p12_wake.xml", "<scene category=\"0\">"
                + "<favor-strategy name=\"limit\"><limit-time-period>0-24</limit-time-period>"
                + "<limit-time-unit>h</limit-time-unit><limit-frequency>1</limit-frequency></favor-strategy>"
                + "<call-category name=\"a\"><favor-value>90</favor-value><fitness-value>90</fitness-value>"
                + "<factor>7</factor><behavior>p12_nod</behavior></call-category>"
                + "<call-category name=\"b\"><favor-value>10</favor-value><fitness-value>10</fitness-value>"
                + "<factor>3</factor><behavior>p12_hug</behavior></call-category></scene>");
        EmotionStore.setMaster(0);
        SceneStore.tryToAddSceneRecord(resolver, "p12_wake");

        // Favor 50 would pick "b"; a system scene plays the first one. Fitness 0 gives factor 3.
        display(SceneUtils.loadScene("p12_wake"));
        assertEquals("nod", played.poll(1, TimeUnit.SECONDS));
        // 50 + factor 3 = 53, with no overlay added.
        assertEquals(53, favor());
        // Limit of 1 a day reached: no score, but the count still goes up.
        display(SceneUtils.loadScene("p12_wake"));
        assertEquals(53, favor());
        assertEquals(2, frequency("p12_wake"));
        // A count from another day is reset before the limit is checked.
        ContentValues old = new ContentValues();
        // Moves the record's modify time back two days, 2 × 86400000 ms.
        old.put(SceneStore.SceneInfo.Columns.MODIFY_TIME, System.currentTimeMillis() - 2 * 86400000L);
        resolver.update(SceneStore.SceneInfo.getContentUri(), old, "sceneNo = ?", new String[]{"p12_wake"});
        display(SceneUtils.loadScene("p12_wake"));
        // 53 + 3 = 56, and the count restarts at 1.
        assertEquals(56, favor());
        assertEquals(1, frequency("p12_wake"));
    }

    @Test
    public void displayEndsOnRobotFailureOrClose() throws Exception {
        EmotionStore.setMaster(0);
        final BlockingQueue<Robot.Reply> pending = new LinkedBlockingQueue<>();
        // Replaces the setUp handler: play replies are held, so the test decides how each play
        // ends.
        Robot.serve("action", "/playAction", (request, reply) -> pending.add(reply));
        Robot.serve("action", "/stopActionByName", (request, reply) -> {
            try {
                played.add("stop " + ProtoParam.from(request, StringValue.class).getProtoMessage().getValue());
            } catch (Exception e) {
                played.add("bad request " + e);
            }
            reply.respond(null);
        });

        final BlockingQueue<Integer> causes = new LinkedBlockingQueue<>();
        SceneUtils.loadScene("p12_greet").display(Priority.NORMAL, c -> causes.add(c.cause));
        Robot.Reply reply = pending.poll(5, TimeUnit.SECONDS);
        // The robot's failure code passes through as the display's cause.
        reply.fail(10005, 0, null);
        assertEquals(Integer.valueOf(10005), idlePoll(causes));

        Scene scene = SceneUtils.loadScene("p12_greet");
        scene.display(Priority.NORMAL, c -> causes.add(c.cause));
        reply = pending.poll(5, TimeUnit.SECONDS);
        // With favor 50 the "cool" category plays "nod", which close stops by name.
        scene.close();
        assertEquals("stop nod", played.poll(5, TimeUnit.SECONDS));
        // The robot then ends the play call with its stop cause: the listener has had its one call.
        reply.fail(10001, 0, null);
        // About a second of looper runs gives any late second call time to arrive.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only the close's cause 1 is left, the 10005 having been polled earlier.
        assertEquals("[1]", causes.toString());
    }

    @Test
    public void displayRejectsScenesWithoutBehaviors() throws Exception {
        // A scene with no categories fails display with IllegalArgumentException, and one whose
        // behavior file is missing fails with FileNotFoundException; neither plays anything.
        write("scenes/p12_empty.xml", "<scene category=\"1\"/>");
        write("scenes/p12_lost.xml", "<scene category=\"0\"><call-category name=\"x\">"
                + "<behavior>p12_missing</behavior></call-category></scene>");
        try {
            SceneUtils.loadScene("p12_empty").display(Priority.NORMAL, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            SceneUtils.loadScene("p12_lost").display(Priority.NORMAL, null);
            fail();
        } catch (FileNotFoundException expected) {
        }
        assertTrue(played.isEmpty());
    }

    @Test
    public void emotionStoreKeepsMasterAndScanRegistersScenes() throws Exception {
        // Before any master is set the favor reads 0; setMaster then gives 50, and calling it
        // again keeps the 70 already stored.
        assertEquals(0, favor());
        EmotionStore.setMaster(0);
        assertEquals(50, favor());
        EmotionStore.updateFavorByUserId(resolver, 0, 70);
        EmotionStore.setMaster(0);
        assertEquals(70, favor());

        long before = System.currentTimeMillis();
        EmotionStore.updateFitnessByUserId(resolver, 0, 42.5f);
        assertEquals(42.5f, EmotionStore.queryFitnessByUserId(resolver, 0), 0f);
        assertTrue(EmotionStore.queryFitnessModifyTime(resolver, 0).getTime() >= before);
        // A user with no record reads fitness 0.
        assertEquals(0f, EmotionStore.queryFitnessByUserId(resolver, 7), 0f);

        write("scenes/p12_notes.txt", "not a scene");
        // The scan runs in the background, so the test polls for up to 5 seconds until the record
        // appears.
        SceneScaner.scan();
        for (int i = 0; i < 250 && count("p12_greet") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, count("p12_greet"));
        // The .txt file in the scenes folder is not registered.
        assertEquals(0, count("p12_notes"));
        SceneStore.tryToAddSceneRecord(resolver, "p12_greet");
        // Adding a record that already exists leaves one row.
        assertEquals(1, count("p12_greet"));
    }

    private int count(String sceneNo) {
        // Counts the SceneStore rows with that sceneNo.
        android.database.Cursor c = resolver.query(SceneStore.SceneInfo.getContentUri(), null,
                "sceneNo = ?", new String[]{sceneNo}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}

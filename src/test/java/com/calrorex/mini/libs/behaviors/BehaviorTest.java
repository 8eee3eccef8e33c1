package com.calrorex.mini.libs.behaviors;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;

import com.calrorex.commons.Priority;
import com.calrorex.led.protos.LedWrapper;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.mini.SDKInit;
import com.calrorex.mini.properties.sdk.PropertiesApi;
import com.calrorex.transport.message.Param;
import com.google.protobuf.StringValue;
import com.google.protobuf.Struct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BehaviorTest {

    static {
        // The same root as SceneTest's, whichever loads the files root first.
        System.setProperty("mini.files.root", new File(System.getProperty("java.io.tmpdir"), "robot-files").getPath());
    }

    /** "path value" of each request that reaches the robot. */
    private final BlockingQueue<String> robot = new LinkedBlockingQueue<>();
    /**
     * One entry per end of a behavior; tests check both the cause and, through assertQuiet, that
     * no second end follows.
     */
    private final BlockingQueue<BehaviorStopCaused> ended = new LinkedBlockingQueue<>();
    /**
     * Results of the asynchronous loads; a null result is stored as "null", as the queue does not
     * accept null.
     */
    private final BlockingQueue<Object> loaded = new LinkedBlockingQueue<>();
    private final BehaviorLoadListener loadListener = new BehaviorLoadListener() {
        @Override
        public void onLoadCompleted(Behavior behavior) {
            loaded.add(behavior == null ? "null" : behavior);
        }
    };

    @Before
    public void setUp() throws Exception {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        // Every path a behavior in these tests calls is served, and requests to any of them follow
        // the value rules of serve.
        serve("action", "/playAction", "/playCustomizeAction", "/stopActionByName",
                "/stopCustomizeActionByName");
        serve("express", "/doExpress", "/doCustomizeExpress", "/stopExpress");
        serve("speech", "/playTTs", "/playLocalTTs", "/stopTTs");
        serve("led", "/setOn", "/setOff");
        // An empty file at the system music path of "song", registered with the shadow media
        // player as lasting 100 ms, lets MusicBehavior prepare and complete without real audio.
        File song = new File(PropertiesApi.findSystemMusicPath("song"));
        song.getParentFile().mkdirs();
        song.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + song.getPath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * The robot records each request; a value "failN" fails with code N, "hold…" is never
     * answered, anything else is answered at once.
     */
    private void serve(String service, String... paths) {
        for (final String path : paths) {
            Robot.serve(service, path, new Robot.Handler() {
                @Override
                public void handle(Param request, Robot.Reply reply) {
                    String value = decode(request);
                    robot.add(path + " " + value);
                    if (value.startsWith("fail")) {
                        // For example "fail10002" gives substring(4) "10002", so the play fails
                        // with code 10002.
                        reply.fail(Integer.parseInt(value.substring(4)), 0, null);
                    } else if (!value.startsWith("hold")) {
                        reply.respond(null);
                    }
                }
            });
        }
    }

    /**
     * Tries the request formats in turn and keeps the first that parses: a StringValue for actions
     * and speech, a Struct whose "name" field holds the expression, then Leds, given as "id color
     * duration".
     */
    private static String decode(Param p) {
        try {
            return ProtoParam.from(p, StringValue.class).getProtoMessage().getValue();
        } catch (ProtoParam.InvalidProtoParamException notText) {
        }
        try {
            return ProtoParam.from(p, Struct.class).getProtoMessage().getFieldsOrThrow("name")
                    .getStringValue();
        } catch (ProtoParam.InvalidProtoParamException notExpress) {
        }
        try {
            LedWrapper.Led led = ProtoParam.from(p, LedWrapper.Leds.class).getProtoMessage().getLeds(0);
            // For a red LED with no set duration this yields "2 " + Color.RED + " 4000", the
            // default checked in the first test.
            return led.getLId() + " " + led.getColor() + " " + led.getEffectMap().get("duration");
        } catch (ProtoParam.InvalidProtoParamException noParam) {
            return "";
        }
    }

    /** Waits for the next item while the main looper runs, its clock going 5x faster. */
    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // 400 rounds, each of 50 ms of looper time against at least 10 ms of real waiting: up to
        // 20 seconds of looper time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing came");
    }

    private static void assertQuiet(BlockingQueue<?> queue) throws InterruptedException {
        // A whole second of looper time runs first, so any delayed request or end would already be
        // queued when the 200 ms poll looks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(queue.poll(200, TimeUnit.MILLISECONDS));
    }

    private Behavior start(Behavior behavior) {
        // The listener is set before start, so an end reported during start itself is still
        // recorded.
        behavior.setBehaviorListener(new Behavior.BehaviorListener() {
            @Override
            public void onCompleted(BehaviorStopCaused cause) {
                ended.add(cause);
            }
        });
        behavior.start();
        return behavior;
    }

    private static File write(String path, String xml) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void buildsBehaviorsAndPlaysThemOnTheRobot() throws Exception {
        // Loop count 2 gives two identical play requests and then a single completed end.
        start(new ActionBehavior.Builder("wave").setLoopCount(2).setPriority(Priority.HIGH).build());
        assertEquals("/playAction wave", next(robot));
        assertEquals("/playAction wave", next(robot));
        assertTrue(next(ended).isStoppedByCompleted());

        // The "hold" prefix keeps the expression playing, so the later stop has something to stop.
        Behavior express = start(new ExpressBehavior.Builder("hold_smile").setDelayTime(2000).build());
        // 1900 ms of looper time is still inside the 2000 ms delay, so nothing has been sent yet;
        // next then moves the clock past it.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertNull(robot.poll(200, TimeUnit.MILLISECONDS));
        assertEquals("/doExpress hold_smile", next(robot));
        express.stop();
        assertEquals("/stopExpress hold_smile", next(robot));
        assertTrue(next(ended).isStoppedBySelf());
        // Stopped before its delay ends: it never plays and ends once.
        start(new ActionBehavior.Builder("late").setDelayTime(500).build()).stop();
        assertTrue(next(ended).isStoppedBySelf());
        assertQuiet(ended);

        start(new TtsBehavior.Builder(false).setTTs("hello").build());
        assertEquals("/playTTs hello", next(robot));
        assertTrue(next(ended).isStoppedByCompleted());
        start(new TtsBehavior.Builder(true).setTTs("hi.mp3").build());
        // Local TTS takes a file name: "hi.mp3" is sent as the system TTS path of "hi", without
        // the extension.
        assertEquals("/playLocalTTs " + PropertiesApi.findSystemTTsPath("hi"), next(robot));
        assertTrue(next(ended).isStoppedByCompleted());

        start(new LedBehavior.Builder(Color.RED).build());
        assertEquals("/setOn 2 " + Color.RED + " 4000", next(robot));
        assertTrue(next(ended).isStoppedByCompleted());

        // Through the media player, on the system music file of that name.
        start(new MusicBehavior.Builder("song.mp3").build());
        assertTrue(next(ended).isStoppedByCompleted());
        // With or without the .mp3 extension the name leads to the same file created in setUp.
        start(new MusicBehavior.Builder("song").build());
        assertTrue(next(ended).isStoppedByCompleted());
        try {
            // The rejection comes from setTTs itself, before build.
            new TtsBehavior.Builder(true).setTTs("hi.wav");
            fail("local TTs must be an mp3");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void loadsBehaviorFilesAndPlaysChildrenStepByStep() throws Exception {
        // Elements without seqNo join step 1 with the seqNo 1 express, whose loopCount 2 sends it
        // twice; step 3 runs music and led together, and the led's runTime 1000 is what arrives as
        // its duration.
        File file = write(PropertiesApi.findSystemBehaviorPath("greet"), "<behaviorSet>"
                + "<express seqNo=\"1\" name=\"blink\" loopCount=\"2\"/><action name=\"wave\"/>"
                + "<tts seqNo=\"2\" delayTime=\"500\" text=\"hello\"/>"
                + "<music seqNo=\"3\" uri=\"file:///song.mp3\"/>"
                + "<led seqNo=\"3\" color=\"#00FF00\" ontime=\"500\" runTime=\"1000\"/></behaviorSet>");
        start(BehaviorInflater.loadBehaviorFromXml(file.getPath()));
        // The three step-1 requests arrive in no fixed order, so they are sorted before the
        // comparison.
        String[] first = {next(robot), next(robot), next(robot)};
        Arrays.sort(first);
        assertEquals("[/doExpress blink, /doExpress blink, /playAction wave]", Arrays.toString(first));
        assertEquals("/playTTs hello", next(robot));
        // "#00FF00" is parsed to the same int as Color.GREEN.
        assertEquals("/setOn 2 " + Color.GREEN + " 1000", next(robot));
        assertTrue(next(ended).isStoppedByCompleted());
        // Music sends nothing to these paths, so after the end nothing more arrives.
        assertQuiet(robot);

        // Async from a file and from an asset; stop stops the children running.
        File zip = new File(file.getParent(), "assets.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/b/hold.xml"));
        out.write(("<behaviorSet><action name=\"hold_wave\"/><express name=\"hold_blink\"/>"
                + "<tts seqNo=\"2\" text=\"bye\"/></behaviorSet>").getBytes("UTF-8"));
        out.close();
        // The AssetManager constructor and addAssetPath are not public, hence reflection.
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, zip.getPath()));
        // The greet file loaded again asynchronously; only its type is checked, and it is not
        // started.
        BehaviorInflater.loadBehaviorFromXml(file, loadListener);
        assertTrue(next(loaded) instanceof BehaviorSet);
        BehaviorInflater.loadBehaviorFromXml(assets, "b/hold.xml", loadListener);
        Behavior hold = start((Behavior) next(loaded));
        // Neither "hold" request is answered, so step 1 never finishes and the step 2 tts "bye"
        // never plays.
        String[] running = {next(robot), next(robot)};
        hold.stop();
        String[] stops = {next(robot), next(robot)};
        Arrays.sort(running);
        Arrays.sort(stops);
        assertEquals("[/doExpress hold_blink, /playAction hold_wave]", Arrays.toString(running));
        // Each running child gets its own stop: the action by name, the expression through
        // "/stopExpress".
        assertEquals("[/stopActionByName hold_wave, /stopExpress hold_blink]", Arrays.toString(stops));
        assertTrue(next(ended).isStoppedBySelf());
        assertQuiet(robot);
        // The synchronous asset overload returns the behavior directly.
        assertTrue(BehaviorInflater.loadBehaviorFromXml(assets, "b/hold.xml") instanceof BehaviorSet);
    }

    @Test
    public void loadsByNameFromSystemAndCustomizeFolders() throws Exception {
        // A file holding one action element without a behaviorSet also loads.
        write(PropertiesApi.findSystemBehaviorPath("nod"), "<action name=\"nod\"/>");
        String custom = write(PropertiesApi.findCustomizeBehaviorPath("mine"),
                "<behaviorSet dangerous=\"true\"><action name=\"spin\"/>"
                        + "<tts seqNo=\"2\" text=\"file:///hi.mp3\"/></behaviorSet>").getPath();
        start(BehaviorUtils.loadBehavior("nod"));
        assertEquals("/playAction nod", next(robot));
        assertTrue(next(ended).isStoppedByCompleted());
        start(BehaviorUtils.loadCustomizeBehavior("mine"));
        assertEquals("/playCustomizeAction spin", next(robot));
        assertEquals("/playLocalTTs " + new File(PropertiesApi.getCustomizeLocalTTSDir(), "hi.mp3"),
                next(robot));
        assertTrue(next(ended).isStoppedByCompleted());

        // Only a file whose root has dangerous="true" counts; a file without the attribute and a
        // missing file both give false.
        assertTrue(BehaviorUtils.isDangerousBehaviorFile(custom));
        assertFalse(BehaviorUtils.isDangerousBehaviorFile(PropertiesApi.findSystemBehaviorPath("nod")));
        assertFalse(BehaviorUtils.isDangerousBehaviorFile(PropertiesApi.findSystemBehaviorPath("none")));
    }

    @Test
    public void stopCauseTellsWhyTheBehaviorEnded() throws Exception {
        // Each failure code of the play maps to one cause query; 10004 is an interruption not
        // counted as an error, 10005 one that is.
        start(new ActionBehavior.Builder("fail10001").build());
        assertTrue(next(ended).isInturreptedByStopAction());
        start(new ActionBehavior.Builder("fail10002").build());
        assertTrue(next(ended).isInturreptedByMotorBroken());
        start(new ActionBehavior.Builder("fail10003").build());
        assertTrue(next(ended).isInturreptedByMotorProtected());
        start(new ActionBehavior.Builder("fail10004").build());
        BehaviorStopCaused other = next(ended);
        assertTrue(other.isInturreptedByOtherAction() && !other.isStoppedByError());
        start(new ActionBehavior.Builder("fail10005").build());
        BehaviorStopCaused missing = next(ended);
        assertTrue(missing.isStopppedByActionFileNotFound() && missing.isStoppedByError());

        // Drops the five recorded plays so later checks see only new requests.
        robot.clear();
        // Nothing to play fails the start; a stopped behavior does not play again.
        start(new ActionBehavior.Builder("").build());
        // The empty name sends nothing: the next request seen is the one for "wave".
        assertEquals(2, next(ended).cause);
        Behavior stopped = start(new ActionBehavior.Builder("wave").build());
        assertEquals("/playAction wave", next(robot));
        assertTrue(next(ended).isStoppedByCompleted());
        // Stopping a behavior that has already completed still reports a stop by self.
        stopped.stop();
        assertTrue(next(ended).isStoppedBySelf());
        // Starting it again reports completed at once without a new request, as assertQuiet on
        // robot confirms.
        stopped.start();
        assertTrue(next(ended).isStoppedByCompleted());
        assertQuiet(robot);

        // The cause survives a parcel round trip: written, rewound to position 0 and read back
        // through CREATOR.
        Parcel parcel = Parcel.obtain();
        missing.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(10005, BehaviorStopCaused.CREATOR.createFromParcel(parcel).cause);
        parcel.recycle();
    }

    @Test
    public void setLoopsItsStepsAndEndsAfterAFailedStep() throws Exception {
        // The outer set loops twice over two steps, the inner set (a, then b in its step 2) and
        // then c; c's loopCount 0 still plays it once, giving a, b, c, a, b, c.
        start(BehaviorInflater.loadBehaviorFromXml(write(PropertiesApi.findSystemBehaviorPath("loop"),
                "<behaviorSet loopCount=\"2\"><behaviorSet><action name=\"a\"/>"
                        + "<action seqNo=\"2\" name=\"b\"/></behaviorSet>"
                        + "<action seqNo=\"2\" name=\"c\" loopCount=\"0\"/></behaviorSet>")));
        for (String name : new String[]{"a", "b", "c", "a", "b", "c"}) {
            assertEquals("/playAction " + name, next(robot));
        }
        assertTrue(next(ended).isStoppedByCompleted());

        // fail10002 fails in step 1 next to the tts; the set ends with that cause, so "next" in
        // step 2 and the other two loops never play.
        start(BehaviorInflater.loadBehaviorFromXml(write(PropertiesApi.findSystemBehaviorPath("broken"),
                "<behaviorSet loopCount=\"3\"><action name=\"fail10002\"/><tts text=\"ok\"/>"
                        + "<action seqNo=\"2\" name=\"next\"/></behaviorSet>")));
        String[] step = {next(robot), next(robot)};
        Arrays.sort(step);
        assertEquals("[/playAction fail10002, /playTTs ok]", Arrays.toString(step));
        assertTrue(next(ended).isInturreptedByMotorBroken());
        assertQuiet(robot);
    }

    @Test
    public void rejectedValuesFailTheLoad() throws Exception {
        // Each pair is a rejected XML and the bracketed name its SAXException message must
        // contain: a music uri without a scheme, a non-numeric seqNo, a tts inside an action and
        // an unknown element.
        String[][] bad = {
                {"<behaviorSet><music uri=\"song.mp3\"/></behaviorSet>", "[uri]"},
                {"<action seqNo=\"first\" name=\"a\"/>", "[seqNo]"},
                {"<behaviorSet><action name=\"a\"><tts text=\"b\"/></action></behaviorSet>", "[tts]"},
                {"<dance name=\"a\"/>", "[dance]"},
        };
        for (String[] each : bad) {
            File file = write(PropertiesApi.findSystemBehaviorPath("bad"), each[0]);
            try {
                // Loading by name wraps the parse error as the cause of a FileNotFoundException.
                BehaviorUtils.loadBehavior("bad");
                fail(each[0]);
            } catch (FileNotFoundException e) {
                assertTrue(e.getCause() instanceof SAXException);
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(each[1]));
            }
            // The asynchronous load of the same file reports null instead of throwing.
            BehaviorInflater.loadBehaviorFromXml(file, loadListener);
            assertEquals("null", next(loaded));
        }
        try {
            BehaviorUtils.loadBehavior("none");
            fail();
        } catch (FileNotFoundException e) {
            // A missing file is also a FileNotFoundException, with another FileNotFoundException
            // as its cause.
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
        try {
            BehaviorInflater.loadBehaviorFromXml(RuntimeEnvironment.getApplication().getAssets(), "none.xml");
            fail();
        } catch (Resources.NotFoundException e) {
            // A missing asset gives Resources.NotFoundException instead, again caused by a
            // FileNotFoundException.
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
        BehaviorInflater.loadBehaviorFromXml(RuntimeEnvironment.getApplication().getAssets(), "none.xml",
                loadListener);
        assertEquals("null", next(loaded));
        // A missing music file fails the start.
        start(new MusicBehavior.Builder("nosong.mp3").build());
        // No file exists for "nosong", and the start fails with cause 2, as for an empty action
        // name.
        assertEquals(2, next(ended).cause);
    }
}

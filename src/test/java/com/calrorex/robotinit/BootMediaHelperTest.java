package com.calrorex.robotinit;

import android.os.Bundle;

import com.calrorex.master.standin.Robot;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.mini.SDKInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BootMediaHelperTest {

    /** Stands in for the robot's /data/local, where the boot_media service keeps the boot audio. */
    private static final File DATA_LOCAL = new File(System.getProperty("java.io.tmpdir"), "robot-data-local");

    /**
     * The callback may arrive on another thread, so outcomes are queued and read with a timed
     * poll. A poll that times out returns null and fails the assertion.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /**
     * Turns each callback into a string so a test can compare outcomes, for example "fail 400".
     */
    private final BootMediaHelper.Callback callback = new BootMediaHelper.Callback() {
        @Override
        public void onComplete() {
            results.add("complete");
        }

        @Override
        public void onFailure(int code, String error) {
            results.add("fail " + code);
        }
    };

    /**
     * The hex digest of the bytes, two lowercase digits per byte, so 32 characters for an MD5. It
     * must be in the same form as the helper's KEY_MD5 to compare equal.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Before
    public void setUp() {
        Robot.reset();
        SDKInit.initialize(RuntimeEnvironment.getApplication());
        // The install target directory must exist before Files.copy writes into it.
        DATA_LOCAL.mkdirs();
        // The robot takes the audio when its md5 is the one sent.
        Robot.serve("boot_media", "/boot/updateBootAudio", (request, reply) -> {
            try {
                // The request carries a Bundle holding the audio's path under KEY_PATH and its
                // digest under KEY_MD5.
                Bundle b = ParcelableParam.from(request, Bundle.class).getParcelable();
                File audio = new File(b.getString("KEY_PATH"));
                // A missing file or a wrong digest answers 400 and copies nothing.
                if (audio.isFile() && md5(Files.readAllBytes(audio.toPath())).equals(b.getString("KEY_MD5"))) {
                    Files.copy(audio.toPath(), new File(DATA_LOCAL, "boot_audio.mp3").toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    reply.respond(null);
                } else {
                    reply.fail(400, 0, null);
                }
            } catch (Exception e) {
                // Any other failure, for example a request that is not a Bundle, answers 500.
                reply.fail(500, 0, null);
            }
        });
        Robot.serve("boot_media", "/boot/removeBootAudio", (request, reply) -> {
            // Deleting answers success even when no audio was installed.
            new File(DATA_LOCAL, "boot_audio.mp3").delete();
            reply.respond(null);
        });
    }

    @Test
    public void updatesAndDeletesTheBootAudio() throws Exception {
        File audio = File.createTempFile("boot", ".mp3");
        Files.write(audio.toPath(), "hello robot".getBytes(StandardCharsets.UTF_8));
        BootMediaHelper.get().updateBootAudio(audio.getPath(), callback);
        assertEquals("complete", results.poll(5, TimeUnit.SECONDS));
        File installed = new File(DATA_LOCAL, "boot_audio.mp3");
        // The installed copy holds exactly the bytes written, showing the digest matched.
        assertEquals("hello robot", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));

        BootMediaHelper.get().deleteBootAudio(callback);
        assertEquals("complete", results.poll(5, TimeUnit.SECONDS));
        // The removeBootAudio route deleted the installed file.
        assertFalse(installed.exists());
    }

    @Test
    public void aMissingAudioFileIsRefusedByTheRobot() throws Exception {
        BootMediaHelper.get().updateBootAudio(new File(DATA_LOCAL, "missing.mp3").getPath(), callback);
        // missing.mp3 is never created, so the robot refuses it with 400.
        assertEquals("fail 400", results.poll(5, TimeUnit.SECONDS));
        // With a null callback this call must add nothing to results, or the next poll would read
        // its outcome.
        BootMediaHelper.get().updateBootAudio(new File(DATA_LOCAL, "missing.mp3").getPath(), null);
        Robot.reset();
        // After the reset the boot_media routes are gone, and the test expects the delete to be
        // reported as 404.
        BootMediaHelper.get().deleteBootAudio(callback);
        assertEquals("fail 404", results.poll(5, TimeUnit.SECONDS));
    }
}

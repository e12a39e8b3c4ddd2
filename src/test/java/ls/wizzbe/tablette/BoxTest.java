package ls.wizzbe.tablette;

import android.content.Context;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.box.BoxServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-in box on loopback for a test class, and points the app's saved settings at it. */
public abstract class BoxTest {

    protected static BoxServer box;

    @BeforeClass
    public static void startBox() throws IOException {
        box = BoxServer.start(0, new File("stubs/box/data"), Files.createTempDirectory(new File("target").toPath(), "box-kept").toFile(), 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /** servers.json as the settings screen saves it: the box's host and port, no UDP discovery. */
    @Before
    public void pointAppAtBox() throws IOException {
        File dir = new File(context().getExternalCacheDir(), ".wizzbe");
        dir.mkdirs();
        Files.write(new File(dir, "servers.json").toPath(),
                ("{\"host\":\"http://127.0.0.1\",\"port\":" + box.getPort() + ",\"broadcastUp\":false}").getBytes(StandardCharsets.UTF_8));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

package ls.wizzbe.tablette;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import ls.wizzbe.tablette.bo.ConnectionUserVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ScreenBroadcastingActivity;
import ls.wizzbe.tablette.tasks.InitiateAmsipAndConnectionTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pupil's session on the box: the pings with the connection and, when the box asks, a screenshot;
 * the box's answer applied; the teacher's screen broadcast opened on the box's word and left by its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionPingTest extends BoxTest {

    /** The box on a copy of its data, which a test may change as the box's console would. */
    @BeforeClass
    public static void copyData() throws IOException {
        boxOnDataCopy();
    }

    @Before
    public void endEarlierSession() throws Exception {
        if (AppData.getInitiateAmsipAndConnectionTask() != null) {
            AppData.getInitiateAmsipAndConnectionTask().cancel(true);
            AppData.setInitiateAmsipAndConnectionTask(null);
        }
        new File(data, "screenBroadcasting.txt").delete();
        boxAsksForScreenshots(false);
    }

    @Test
    public void connectedPupilPingsBoxWithScreenshotsAndAppliesAnswer() throws Exception {
        int before = box.kept("connections").size();
        boxAsksForScreenshots(true);
        logIn();

        waitFor("a ping with a screenshot", () -> screenPing(before) != null);
        JsonObject ping = screenPing(before);
        assertEquals(1, ping.get("code_personne").getAsInt());
        byte[] screen = Files.readAllBytes(new File(box.getKeptDir(), "screens/" + ping.get("screen").getAsString()).toPath());
        assertEquals("PNG", new String(screen, 1, 3, StandardCharsets.US_ASCII));
        // the box's answer: the pupil's SIP user
        assertEquals("0001", ConnectionUserVO.getInstance().getFormatedIdAsterisk());
    }

    @Test
    public void pingBeforeTheScreenIsLaidOutIsAPlainConnection() throws Exception {
        boxAsksForScreenshots(true);
        logIn();
        int before = box.kept("connections").size();
        // a screen just opened: its view measures 0 x 0 until the first layout
        AppData.setSelectedView(new View(context()));

        waitFor("a plain ping", () -> ping(before, p -> p.get("kind").getAsString().equals("connection")) != null);
    }

    @Test
    public void backOnLoginScreenEndsThePings() {
        ActivityController<LoginActivity> login = logIn();
        InitiateAmsipAndConnectionTask session = AppData.getInitiateAmsipAndConnectionTask();

        login.pause().resume();

        waitFor("the session's end", () -> session.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void broadcastOverlayOpensOnBoxWordAndLeavesOnlyByButtonSequence() throws Exception {
        logIn();
        String url = "http://127.0.0.1:" + box.getPort() + "/diffusion";
        FileUtils.writeStringToFile(new File(data, "screenBroadcasting.txt"), url, StandardCharsets.UTF_8);

        Intent started = waitForStart(ScreenBroadcastingActivity.class);
        ScreenBroadcastingActivity overlay = Robolectric.buildActivity(ScreenBroadcastingActivity.class, started).setup().get();
        ViewGroup shown = (ViewGroup) AppData.getSelectedView();
        WebView browser = (WebView) ((ViewGroup) shown.getChildAt(shown.getChildCount() - 1)).getChildAt(0);
        assertEquals(url, shadowOf(browser).getLastLoadedUrl());

        View one = shown.findViewWithTag("1");
        View two = shown.findViewWithTag("2");
        for (View button : new View[]{one, two, one, two}) {
            button.performClick();
        }
        assertFalse(overlay.isFinishing());
        for (View button : new View[]{one, two, two, one}) {
            button.performClick();
        }
        assertTrue(overlay.isFinishing());
        assertFalse(ScreenBroadcastingActivity.isExeInProgress());
    }

    /** eleve1 logged in on the launcher screen, once its search for the box has ended; returns with the session running. */
    private static ActivityController<LoginActivity> logIn() {
        ActivityController<LoginActivity> controller = openLoginScreen();
        typeAndConnect(controller.get(), "eleve1", "soleil");
        waitFor("the session", () -> AppData.getInitiateAmsipAndConnectionTask() != null);
        return controller;
    }

    /** The box's parameters: a ping every second, with a screenshot or not. */
    private static void boxAsksForScreenshots(boolean screenService) throws IOException {
        editJson(new File(data, "parameters.json"), "delayScreen", 1);
        editJson(new File(data, "parameters.json"), "screenServiceActivated", screenService);
    }

    /** The first ping after the first n kept that carries a screenshot, or null. */
    private static JsonObject screenPing(int n) {
        return ping(n, p -> !p.get("screen").getAsString().isEmpty());
    }

    /** The first ping after the first n kept that matches, or null. */
    private static JsonObject ping(int n, Predicate<JsonObject> wanted) {
        try {
            return box.kept("connections").stream().skip(n).filter(wanted).findFirst().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Runs the login screen against a box whose copied data has automatic enrolment turned off, then
 * checks three exchanges between tablet and box: enrolling a tablet the box does not know, an
 * orphan tablet taking back its host and port, and tracking queued offline then sent. The tests
 * share the static box from BoxTest and the singletons EquipementVO, TrackingList and ServerVO.
 * startLogin resets the box's tablet list, the tablet's identity and the tracking queue before
 * each test, so each one begins as an unknown tablet with nothing queued. Results are read from
 * what the box kept and from the files the app saves, and waitFor polls for them instead of
 * asserting right after execute().
 */
package ls.wizzbe.tablette;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.TrackingVO;
import ls.wizzbe.tablette.bo.lists.TrackingList;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.EnrollmentActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.tasks.CheckDatasFromMajlogForOrphanTabTask;
import ls.wizzbe.tablette.tasks.GetDatasForOrphanTabTask;
import ls.wizzbe.tablette.tasks.LoadServersTask;
import ls.wizzbe.tablette.tasks.senders.SendTrackingTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tablet and the box: enrolment of an unknown tablet, the addresses an
 * orphan tablet takes back from the box, tracking kept offline then sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest extends BoxTest {

    /**
     * Opened fresh for each test; it is the screen typed into and also the Context handed to
     * Storage and the tasks.
     */
    private LoginActivity login;

    /** The box on a copy of its data with automatic enrolment off, so an unknown tablet has to ask for it. */
    @BeforeClass
    public static void enrolmentByHand() throws IOException {
        // The edit runs on the copied data directory once for the class, so every test here sees
        // enrolment done by hand.
        boxOnDataCopy();
        editJson(new File(data, "parameters.json"), "automatiqueEnrollment", false);
    }

    @Before
    public void startLogin() throws IOException {
        // Makes the box forget tablets enrolled by earlier tests; the enrolment test's check for
        // exactly one known tablet relies on this.
        Files.deleteIfExists(new File(box.getKeptDir(), "equipements.json").toPath());
        // Drops the tablet's in-memory identity so an enrolment made earlier in the same run does
        // not carry over.
        EquipementVO.setInstance(null);
        // Empties the queue so the tracking test's count of one holds only its own entry.
        TrackingList.getInstance().clear();
        login = openLoginScreen().get();
    }

    @Test
    public void unknownTabletIsEnrolledOnTheBox() throws IOException {
        assertTrue(EquipementVO.getInstance().isNeedToBeEnroled());
        typeAndConnect(login, "eleve1", "soleil");
        // With enrolment by hand and an unknown tablet, the login leads to EnrollmentActivity
        // instead of the dashboard.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(EnrollmentActivity.class.getName(), intent.getComponent().getClassName());

        EnrollmentActivity enrollment = Robolectric.buildActivity(EnrollmentActivity.class, intent).setup().get();
        enrollment.findViewById(R.id.enrollment_bt_enroll).performClick();
        waitForDialog(login.getString(R.string.enrollment_alertView_succes_title));
        assertTrue(enrollment.isFinishing());
        assertFalse(EquipementVO.getInstance().isNeedToBeEnroled());

        // The box's list holds exactly one tablet, and its id and MAC match the tablet's record,
        // so the id the tablet keeps is the one the box gave it.
        JsonArray known = JsonParser.parseString(Files.readString(new File(box.getKeptDir(), "equipements.json").toPath())).getAsJsonArray();
        assertEquals(1, known.size());
        assertEquals(known.get(0).getAsJsonObject().get("id").getAsInt(), EquipementVO.getInstance().getId());
        assertEquals(EquipementVO.getInstance().getAdressMac(), known.get(0).getAsJsonObject().get("adressMac").getAsString());
    }

    @Test
    public void orphanTabletTakesBackItsAddressesFromTheBox() throws IOException {
        // While connected, the tablet leaves its addresses on the box.
        int before = box.kept("majlog").size();
        // The new entry is appended, so it sits at index before.
        new CheckDatasFromMajlogForOrphanTabTask().execute();
        waitFor("the addresses kept by the box", () -> keptCount("majlog") == before + 1);
        assertEquals(String.valueOf(box.getPort()), box.kept("majlog").get(before).get("port").getAsString());

        // Orphan: its own host no longer answers, the box is reached as the cloud address.
        ServerVO server = ServerVO.getInstance();
        // Nothing answers on localhost port 1, so the tablet's own host fails and only the cloud
        // address, which points at the box, is reached.
        server.setHost("localhost");
        server.setPort(1);
        server.setCloudHost("http://127.0.0.1:" + box.getPort());
        server.setSelectedHost(server.getCloudHost());
        server.setIsOrpheline(true);
        // Saved so that servers.json starts out orphaned; the wait below then sees the flag turn
        // false once the task has written the file again.
        Storage.saveServer(login);
        new GetDatasForOrphanTabTask().execute();
        File servers = new File(Storage.getServerJsonPath(login));
        waitFor("the addresses taken back and saved", () -> read(servers).contains("\"isOrpheline\":false"));

        // servers.json, read back as the next start reads it.
        ServerVO.setInstance(null);
        new LoadServersTask(context()).loadServerList();
        // Host and port come back as separate values, the host without the port.
        assertEquals("http://127.0.0.1", ServerVO.getInstance().getHost());
        assertEquals(box.getPort(), ServerVO.getInstance().getPort());
        assertFalse(ServerVO.getInstance().isOrpheline());
    }

    @Test
    public void trackingKeptOfflineIsSentToTheBox() throws IOException {
        int before = box.kept("tracking").size();
        // Offline, a content opened is only queued (and saved in waitingTracking.json).
        ServerVO.getInstance().setDisconnectedMode(true);
        TrackingVO.addAppTracking(login, null, 0);

        // The app restarts: the queue comes back from the file, as the next login reads it.
        TrackingList.setInstance(null);
        Storage.getSavedTracking(login);
        assertEquals(1, TrackingList.getInstance().size());
        // The box has received nothing yet.
        assertEquals(before, box.kept("tracking").size());

        // Online again, the login sends it.
        new SendTrackingTask(login).execute();
        waitFor("the tracking kept by the box", () -> keptCount("tracking") == before + 1);
        JsonObject sent = box.kept("tracking").get(before);
        // The values the app set for this entry, as the box received them.
        assertEquals("AP", sent.get("univers").getAsString());
        assertEquals("MDC", sent.get("mode_cnx_work").getAsString());
        File waiting = new File(Storage.getWaitingTrackingDirPath(login));
        // The file is trimmed before the comparison, so "[]" followed by a newline also counts as
        // empty.
        waitFor("the queue emptied", () -> "[]".equals(read(waiting)));
        assertTrue(TrackingList.getInstance().isEmpty());
    }

    /**
     * Wraps the checked IOException so the count can be used inside the waitFor conditions.
     */
    private static int keptCount(String name) {
        try {
            return box.kept(name).size();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same wrapping as keptCount; the result is trimmed so that trailing whitespace does not
     * affect comparisons.
     */
    private static String read(File file) {
        try {
            return Files.readString(file.toPath()).trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

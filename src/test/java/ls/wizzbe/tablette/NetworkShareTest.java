package ls.wizzbe.tablette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.adapters.FileContentAdapter;
import ls.wizzbe.tablette.gui.dialogActivity.NetworkDeleteActivity;
import ls.wizzbe.tablette.gui.dialogActivity.NetworkSendActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import stubs.box.BoxServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network share (the network universe, download, send, delete, share manager) against the real
 * Samba server of stubs/samba/start.sh, started before the tests (CI: .ci/run). Its folder for
 * eleve1 is target/samba/share/eleve1 under the working directory (the repo root under Maven).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkShareTest extends BoxTest {

    private static final File SHARE = new File("target/samba/share/eleve1");

    @Before
    public void emptyShare() throws IOException {
        assertTrue("Samba stand-in not started (stubs/samba/start.sh)", SHARE.isDirectory());
        for (File f : SHARE.listFiles()) {
            deleteTree(f);
        }
        AppData.setDownloadInProgress(false);
    }

    /** The network universe lists the share's folders then files, and flags a local copy whose file is gone from the share. */
    @Test
    public void networkUniverseListsShareAndFlagsFilesDeletedOnShare() throws Exception {
        new File(SHARE, "Cours").mkdir();
        write(new File(SHARE, "poeme.txt"), "Le corbeau");
        Activity dashboard = login("soleil");
        File gone = new File(localCopy(), "ancien.txt");
        write(gone, "supprimé du partage");

        ExercicesActivity network = openNetwork(dashboard);
        assertEquals("Cours", name(network, 0));
        assertEquals("poeme.txt", name(network, 1));
        assertTrue(new File(localCopy(), "Cours").isDirectory());

        AlertDialog alert = waitForDialog(network.getString(R.string.adapter_network_local_deleted_network_file_title));
        assertTrue(shadowOf(alert).getMessage().toString().contains("ancien.txt"));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the local copy deleted", () -> !gone.exists());

        // In a folder of the share, the folder's local copy is the one compared.
        write(new File(localCopy(), "Cours/vieux.txt"), "supprimé du partage");
        network.getLvExercices().performItemClick(row(network.getLvExercices(), 0), 0, 0);
        alert = waitForDialog(network.getString(R.string.adapter_network_local_deleted_network_file_title));
        assertTrue(shadowOf(alert).getMessage().toString().contains("vieux.txt"));
    }

    /** Without the box (disconnected mode), the network universe lists the tablet's offline copy of the share. */
    @Test
    public void networkUniverseListsOfflineCopyWithoutBox() throws Exception {
        login("soleil"); // a first login on the box keeps the user for the offline login
        File copy = new File(localCopy(), "poeme.txt");
        write(copy, "Le corbeau");
        int port = box.getPort();
        box.stop();
        try {
            Activity dashboard = login("soleil");
            assertTrue(ServerVO.getInstance().isDisconnectedMode());
            assertEquals("poeme.txt", name(openNetwork(dashboard, 1), 0));
        } finally {
            // Back on the port that this test's servers.json names.
            box = BoxServer.start(port, data, Files.createTempDirectory(new File("target").toPath(), "box-kept").toFile(), 0);
        }
    }

    /** A click on a file not yet on the tablet downloads it (its bytes) and opens it. */
    @Test
    public void clickDownloadsFileAndOpensIt() throws Exception {
        byte[] bytes = new byte[150000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Files.write(new File(SHARE, "cours.pdf").toPath(), bytes);
        ExercicesActivity network = openNetwork(login("soleil"));

        GridView grid = network.getLvExercices();
        grid.performItemClick(row(grid, 0), 0, 0);
        AtomicReference<Intent> opened = new AtomicReference<>();
        waitFor("the downloaded file opened", () -> {
            Intent next = shadowOf(network).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                opened.set(next);
            }
            return opened.get() != null;
        });
        File local = new File(localCopy(), "cours.pdf");
        assertEquals(Uri.fromFile(local), opened.get().getData());
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        assertFalse(AppData.isDownloadInProgress());
    }

    /** The synchro button sends the local copy over the share's file, then the copy choice adds it under "(1)". */
    @Test
    public void sendReplacesShareFileThenCopyLandsUnderOne() throws Exception {
        write(new File(SHARE, "poeme.txt"), "version du partage");
        Activity dashboard = login("soleil");
        File local = new File(localCopy(), "poeme.txt");
        write(local, "version de la tablette");
        ExercicesActivity network = openNetwork(dashboard);

        sendThroughDialog(network, R.id.adapter_network_bt_network_send);
        assertEquals("version de la tablette", read(new File(SHARE, "poeme.txt")));

        sendThroughDialog(network, R.id.adapter_network_bt_network_copy);
        assertEquals("version de la tablette", read(new File(SHARE, "poeme(1).txt")));
        assertEquals("version de la tablette", read(new File(SHARE, "poeme.txt")));
    }

    /** A long click then "delete on the network" removes the file from the share and its local copy. */
    @Test
    public void longClickDeletesOnShareAndLocally() throws Exception {
        write(new File(SHARE, "poeme.txt"), "à supprimer");
        Activity dashboard = login("soleil");
        File local = new File(localCopy(), "poeme.txt");
        write(local, "à supprimer");
        ExercicesActivity network = openNetwork(dashboard);

        GridView grid = network.getLvExercices();
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 0), 0, 0);
        NetworkDeleteActivity chooser = Robolectric.buildActivity(NetworkDeleteActivity.class,
                waitForStart(NetworkDeleteActivity.class)).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.adapter_network_layout_local_delete).getVisibility());
        chooser.findViewById(R.id.adapter_network_bt_network_delete).performClick();
        waitForDialog(network.getString(R.string.adapter_exercice_delete_network_content_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the file gone from the share and the tablet", () -> !new File(SHARE, "poeme.txt").exists() && !local.exists());
        waitFor("the list refreshed", () -> network.getLvExercices().getAdapter().getCount() == 0);
    }

    /** The share manager's network button sends a document once (no production: one upload for the content). */
    @Test
    public void shareManagerUploadsDocumentOnce() throws Exception {
        Activity dashboard = login("soleil");
        File first = new File(context().getFilesDir(), "resume.txt");
        File second = new File(context().getFilesDir(), "annexe.txt");
        write(first, "mon résumé");
        write(second, "mon annexe");
        ExerciceVO content = ExerciceVO.serializeLocalFileToExerciceVO(first);
        DocumentVO annexe = ExerciceVO.serializeLocalFileToExerciceVO(second).getDocuments().get(0);
        content.getDocuments().add(annexe);

        ShareManagerActivity.setSelectedExercice(content);
        ShareManagerActivity share = Robolectric.buildActivity(ShareManagerActivity.class, new Intent(dashboard, ShareManagerActivity.class)).setup().get();
        assertEquals(View.VISIBLE, share.findViewById(R.id.adapter_share_send_dialog_network_layout).getVisibility());
        share.findViewById(R.id.adapter_share_bt_network).performClick();

        waitFor("the share manager closed after the upload", share::isFinishing);
        assertEquals(Arrays.asList("resume.txt"), Arrays.asList(SHARE.list()));
        assertEquals("mon résumé", read(new File(SHARE, "resume.txt")));
    }

    /** Back in the share manager after leaving it, its share button still offers the content to other apps, in one chooser. */
    @Test
    public void shareManagerSharesAfterComingBack() throws Exception {
        Activity dashboard = login("soleil");
        File file = new File(context().getFilesDir(), "resume.txt");
        write(file, "mon résumé");
        ShareManagerActivity.setSelectedExercice(ExerciceVO.serializeLocalFileToExerciceVO(file));
        ActivityController<ShareManagerActivity> controller = Robolectric.buildActivity(ShareManagerActivity.class, new Intent(dashboard, ShareManagerActivity.class)).setup();
        controller.pause().stop().restart().start().resume();

        controller.get().findViewById(R.id.adapter_share_bt_share).performClick();

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals(Uri.fromFile(file), shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    /** Error path: the share refuses the password, the network tile shows the SMB connection alert and opens nothing. */
    @Test
    public void wrongPasswordShowsSmbConnectionFailed() throws Exception {
        Activity dashboard = login("soleil");
        // The password the pupil typed, kept for the share, is not the one the share knows.
        UserVO.setSmbPassword("pluie");
        clickNetworkTile(dashboard);
        AlertDialog alert = waitForDialog(dashboard.getString(R.string.alertView_smb_login_error_title));
        assertEquals(dashboard.getString(R.string.alertView_smb_login_error_message), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- the user's path

    /** Types eleve1's login and the password on the login screen, and returns the dashboard it opens. */
    private static Activity login(String password) {
        LoginActivity login = openLoginScreen().get();
        // The server search shows the connection banner (connected, or disconnected without the box),
        // then puts the last login back in the form: the pupil types once it has ended.
        View banner = login.findViewById(R.id.login_connection_status_notification);
        waitFor("the connection banner", () -> banner.getVisibility() == View.VISIBLE);
        typeAndConnect(login, "eleve1", password);
        return Robolectric.buildActivity(DashboardActivity.class, waitForStart(DashboardActivity.class)).setup().get();
    }

    private static void clickNetworkTile(Activity dashboard) {
        GridView tiles = dashboard.findViewById(R.id.dashboard_grid);
        View tile = row(tiles, 1);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.findViewById(R.id.adapter_dashboard_univers_button).performClick();
    }

    /** Opens the network tile of the dashboard and waits for the listing of the share's entries. */
    private static ExercicesActivity openNetwork(Activity dashboard) {
        return openNetwork(dashboard, SHARE.list().length);
    }

    private static ExercicesActivity openNetwork(Activity dashboard, int entries) {
        clickNetworkTile(dashboard);
        Intent universe = waitForStart(ExercicesActivity.class);
        assertEquals(7, universe.getIntExtra("selected_univers", -1));
        ExercicesActivity network = Robolectric.buildActivity(ExercicesActivity.class, universe).setup().get();
        waitFor("the listing", () -> network.getLvExercices().getAdapter() instanceof FileContentAdapter
                && network.getLvExercices().getAdapter().getCount() == entries);
        return network;
    }

    /** Opens the row's synchro button, then the given choice of the send dialog, and waits for the upload to end. */
    private static void sendThroughDialog(ExercicesActivity network, int choice) {
        GridView grid = network.getLvExercices();
        View synchro = row(grid, 0).findViewById(R.id.adapter_file_network_synchro);
        assertEquals(View.VISIBLE, synchro.getVisibility());
        synchro.performClick();
        NetworkSendActivity send = Robolectric.buildActivity(NetworkSendActivity.class,
                waitForStart(NetworkSendActivity.class)).setup().get();
        send.findViewById(choice).performClick();
        waitFor("the send dialog closed after the upload", send::isFinishing);
    }

    /** The name a row of the network universe shows. */
    private static String name(ExercicesActivity network, int position) {
        return ((TextView) row(network.getLvExercices(), position).findViewById(R.id.adapter_file_content_name)).getText().toString();
    }

    private static View row(GridView grid, int position) {
        waitFor("row " + position + " laid out", () -> grid.getChildAt(position) != null);
        return grid.getChildAt(position);
    }

    /** The tablet's copy of eleve1's share (the offline copy the network universe keeps). */
    private static File localCopy() {
        return new File(Storage.getAppCacheDir(context()) + "/stock/" + AppData.getConnectedUserVo().getId() + "-127.0.0.1/reseau/eleve1");
    }

    /** Writes the file, making its folders first. */
    private static void write(File file, String text) throws IOException {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}

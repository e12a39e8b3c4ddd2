package ls.wizzbe.tablette;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.MgtExercice;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Productions of an exercise opened as the exercise list opens it (AppData's selected exercise, its
 * document in place, the user logged in through the login screen): oral and text production,
 * recording while the document plays, sending to the box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductionTest extends BoxTest {

    /** AudioRecorder's format: 11025 Hz, stereo, 16 bit. */
    private static final int BYTE_RATE = 11025 * 2 * 2;

    /**
     * The device: free storage (checked before recording), a microphone giving silence in real time
     * (Robolectric's own fills each buffer at once), a player that knows a WAV's length.
     */
    @Before
    public void device() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / BYTE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(ProductionTest::decode);
    }

    /** MD on a text document: a take recorded and replayed, the text saved as HTML and loaded again, all cleared. */
    @Test
    public void oralAndTextProduction() throws Exception {
        long t0 = System.currentTimeMillis();
        login("eleve1", "soleil");
        System.out.println("TIME login " + (System.currentTimeMillis() - t0));
        ExerciceVO exercice = exercice("MD", "txt", Files.readAllBytes(new File("stubs/box/data/documents/201.txt").toPath()));
        ActivityController<ExerciceActivity> controller = open(exercice);
        ExerciceActivity activity = controller.get();
        ProductionVO production = new ProductionVO(activity, exercice);
        EditText text = AppData.getExerciceProductionTextEdit().getView().findViewById(R.id.exercice_production_text_edit);
        waitFor("the document's text", () -> text.getText().toString().startsWith("Calcul mental"));

        System.out.println("TIME open " + (System.currentTimeMillis() - t0));
        long recorded = record(activity, 1);
        System.out.println("TIME rec " + (System.currentTimeMillis() - t0));
        assertWav(production.getAudioFile(), recorded);
        MediaPlayer player = AppData.getLecteurProd().getmMediaPlayer();
        assertEquals(wavMs(production.getAudioFile()), player.getDuration());
        activity.findViewById(R.id.exercice_production_btn_play).performClick();
        assertTrue(player.isPlaying());

        text.setText("Douze et vingt-sept");
        controller.pause();
        assertTrue(new String(Files.readAllBytes(production.getHtmlFile().toPath()), StandardCharsets.UTF_8).contains("Douze et vingt-sept"));
        text.setText("");
        controller.resume();
        waitFor("the saved text", () -> text.getText().toString().trim().equals("Douze et vingt-sept"));

        activity.findViewById(R.id.exercice_production_btn_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the document's text again", () -> text.getText().toString().startsWith("Calcul mental"));
        assertFalse(production.getHtmlFile().exists());
        assertFalse(production.getAudioFile().exists());
        assertEquals(activity.getString(R.string.exercice_delete_prod_down), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the login screen, against the box. */
    private static void login(String user, String password) {
        // What the system keeps for any device: the last battery state (read by EquipementVO)
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView equipment = login.findViewById(R.id.login_num_equipment);
        waitFor("the box's equipment id", () -> equipment.getText().length() > 0);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
        boolean[] dashboard = {false};
        waitFor("the dashboard", () -> {
            for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
                dashboard[0] |= next.getComponent() != null && next.getComponent().getClassName().equals(DashboardActivity.class.getName());
            }
            return dashboard[0];
        });
    }

    /** The box's exercise 102 as MgtExercice reads it, with the protocol and document under test in place. */
    private static ExerciceVO exercice(String protocol, String extension, byte[] document) throws Exception {
        JSONArray contents = new JSONArray(new String(Files.readAllBytes(new File("stubs/box/data/contents.json").toPath()), StandardCharsets.UTF_8));
        JSONObject content = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.getJSONObject(i).getInt("id") == 102) {
                content = contents.getJSONObject(i);
            }
        }
        content.put("protocoleExo", protocol);
        content.getJSONArray("docs").getJSONObject(0).put("extensionDoc", extension);
        ExerciceVO exercice = MgtExercice.serializeExerciceVOs(new JSONArray().put(content), context()).get(0);
        File file = new File(exercice.getDocuments().get(0).getFilePath(context()));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), document);
        return exercice;
    }

    private static ActivityController<ExerciceActivity> open(ExerciceVO exercice) {
        AppData.setSelectedExercice(exercice);
        return Robolectric.buildActivity(ExerciceActivity.class, new Intent(context(), ExerciceActivity.class)).setup();
    }

    /** Records a take of about the given seconds with the record button; returns its length in ms. */
    private static long record(Activity activity, int seconds) {
        View button = activity.findViewById(R.id.exercice_production_btn_record);
        TextView timer = activity.findViewById(R.id.exercice_rec_timer);
        long start = System.nanoTime();
        button.performClick();
        waitFor("the take", () -> timer.getText().toString().equals(String.format("00:%02d", seconds)));
        button.performClick();
        return (System.nanoTime() - start) / 1000000;
    }

    /** A 16 bit PCM WAV of AudioRecorder's format whose samples last about the given time. */
    private static void assertWav(File file, long ms) throws Exception {
        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(11025, header.getInt(24));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(wav.length - 44, header.getInt(40));
        assertEquals(ms, wavMs(file), 250);
    }

    /** The WAV file of the app's storage that the player was given, with its length. */
    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try (Stream<Path> files = Files.walk(new File(Storage.getAppCacheDir(context())).toPath())) {
            return files.filter(file -> DataSource.toDataSource(file.toString()).equals(source)).findFirst()
                    .map(file -> new ShadowMediaPlayer.MediaInfo(wavMs(file.toFile()), 0)).orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int wavMs(File file) {
        return (int) ((file.length() - 44) * 1000 / BYTE_RATE);
    }
}

package ls.wizzbe.tablette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.MgtExercice;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;

import stubs.box.BoxServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Productions of an exercise opened as the exercise list opens it (AppData's selected exercise, its
 * document in place, the pupil logged in on the login screen): oral and text production (MD),
 * recording on the document (F3), sending to the box and, while the box is down, at the next login.
 */
@RunWith(RobolectricTestRunner.class)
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
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            final long start = System.nanoTime();
            long given = 0;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                long due = (System.nanoTime() - start) * BYTE_RATE / 1000000000L / 4 * 4;
                int read = (int) Math.min(sizeInBytes, due - given);
                given += read;
                return read;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(ProductionTest::decode);
    }

    /** MD on a text document: a take recorded and replayed, the text saved as HTML and loaded again, all cleared. */
    @Test
    public void oralAndTextProduction() throws Exception {
        login(this);
        ExerciceVO exercice = mdOnText();
        ActivityController<ExerciceActivity> controller = open(exercice);
        ExerciceActivity activity = controller.get();
        ProductionVO production = new ProductionVO(activity, exercice);
        EditText text = AppData.getExerciceProductionTextEdit().getView().findViewById(R.id.exercice_production_text_edit);
        waitFor("the document's text", () -> text.getText().toString().startsWith("Calcul mental"));

        long recorded = record(activity, 1);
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
        confirm(activity, R.string.exercice_delete_prod_title);
        waitFor("the document's text again", () -> text.getText().toString().startsWith("Calcul mental"));
        assertFalse(production.getHtmlFile().exists());
        assertFalse(production.getAudioFile().exists());
        assertEquals(activity.getString(R.string.exercice_delete_prod_down), ShadowToast.getTextOfLatestToast());
    }

    /**
     * F3 on an audio document: the document's player and the recording bar, a take recorded after the
     * document was played, the bar's balance between the document's volume and the take's.
     */
    @Test
    public void recordingOnDocument() throws Exception {
        login(this);
        ExerciceVO exercice = exercice("F3", null, "wav", wav(3000));
        ExerciceActivity activity = open(exercice).get();
        ProductionVO production = new ProductionVO(activity, exercice);
        MediaPlayer document = AppData.getLecteurDoc().getmMediaPlayer();
        activity.findViewById(R.id.exercice_player_play).performClick();
        assertTrue(document.isPlaying());

        long recorded = record(activity, 1);
        assertWav(production.getAudioFile(), recorded);
        MediaPlayer take = AppData.getLecteurProd().getmMediaPlayer();
        assertEquals(DataSource.toDataSource(production.getAudioFile().getAbsolutePath()), shadowOf(take).getDataSource());

        SeekBar balance = activity.findViewById(R.id.exercice_production_seekbar);
        balance.setProgress(30);
        balance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0.3f, shadowOf(document).getLeftVolume(), 0.001f);
        assertEquals(0.7f, shadowOf(take).getLeftVolume(), 0.001f);

        // Opened again, the exercise prepares the kept take in the bar's player.
        open(exercice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(production.getAudioFile().getAbsolutePath()), shadowOf(AppData.getLecteurProd().getmMediaPlayer()).getDataSource());
    }

    /** The send button, confirmed: the box receives the production's files with the pupil's and the exercise's ids. */
    @Test
    public void sentProductionReachesBox() throws Exception {
        login(this);
        ExerciceVO exercice = mdOnText();
        ExerciceActivity activity = open(exercice).get();
        ProductionVO production = new ProductionVO(activity, exercice);
        record(activity, 1);
        EditText text = AppData.getExerciceProductionTextEdit().getView().findViewById(R.id.exercice_production_text_edit);
        text.setText("Douze et vingt-sept");

        send(activity);
        waitFor("the message that the production is sent", () -> isLatestDialog(activity, R.string.alertView_prod_send_title));
        File sent = new File(box.getKeptDir(), "productions/1");
        JsonObject params = received(1);
        assertEquals("102", params.get("codeContent").getAsString());
        assertEquals("1", params.get("code_personne").getAsString());
        assertEquals("MD", params.get("code_activite").getAsString());
        assertEquals("1", params.get("prodType").getAsString());
        assertEquals(String.valueOf(EquipementVO.getInstance().getId()), params.get("code_equipement").getAsString());
        assertArrayEquals(Files.readAllBytes(production.getAudioFile().toPath()), Files.readAllBytes(new File(sent, "audio.wav").toPath()));
        assertTrue(new String(Files.readAllBytes(new File(sent, "html.html").toPath()), StandardCharsets.UTF_8).contains("Douze et vingt-sept"));
    }

    /** Sent while the box is down: the production waits (AppData, waitingProd.json) and goes at the next login. */
    @Test
    public void productionQueuedWhileBoxDownIsSentAtNextLogin() throws Exception {
        LoginActivity login = login(this);
        ExerciceVO exercice = mdOnText();
        ExerciceActivity activity = open(exercice).get();
        ProductionVO production = new ProductionVO(activity, exercice);
        record(activity, 1);
        int port = box.getPort();
        box.stop();

        send(activity);
        waitFor("the message that the production waits", () -> isLatestDialog(activity, R.string.alertView_prod_wainting_title));
        assertEquals(1, AppData.getProductions().length());
        assertEquals("102", AppData.getProductions().getJSONObject(0).getString("codeContent"));
        File waiting = new File(Storage.getWaitingProdDirPath(activity));
        assertEquals(AppData.getProductions().toString(), new String(Files.readAllBytes(waiting.toPath()), StandardCharsets.UTF_8));

        box = BoxServer.start(port, data, box.getKeptDir(), 0);
        typeAndConnect(login, "eleve1", "soleil");
        waitForStart(DashboardActivity.class);
        File sent = new File(box.getKeptDir(), "productions/1");
        waitFor("the production at the box", () -> new File(sent, "params.json").exists());
        assertArrayEquals(Files.readAllBytes(production.getAudioFile().toPath()), Files.readAllBytes(new File(sent, "audio.wav").toPath()));
        assertFalse(waiting.exists());
    }

    // ---------------------------------------------------------------- helpers

    /** The pupil logged in on the login screen, against a fresh box and tablet. */
    static LoginActivity login(BoxTest test) throws Exception {
        test.freshBoxAndTablet();
        LoginActivity login = openLoginScreen().get();
        typeAndConnect(login, "eleve1", "soleil");
        waitForStart(DashboardActivity.class);
        return login;
    }

    /**
     * The box's exercise 102 as MgtExercice reads it, with the protocol (and activity code, when given)
     * under test, its document of that extension in place.
     */
    static ExerciceVO exercice(String protocol, String activity, String extension, byte[] document) throws Exception {
        JSONArray contents = new JSONArray(new String(Files.readAllBytes(new File("stubs/box/data/contents.json").toPath()), StandardCharsets.UTF_8));
        JSONObject content = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.getJSONObject(i).getInt("id") == 102) {
                content = contents.getJSONObject(i);
            }
        }
        content.put("protocoleExo", protocol);
        if (activity != null) {
            content.put("activiteExo", activity);
        }
        content.getJSONArray("docs").getJSONObject(0).put("extensionDoc", extension);
        ExerciceVO exercice = MgtExercice.serializeExerciceVOs(new JSONArray().put(content), context()).get(0);
        File file = new File(exercice.getDocuments().get(0).getFilePath(context()));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), document);
        return exercice;
    }

    /** The ids the box received with its production of that number (params.json, written after the files). */
    static JsonObject received(int codeProd) throws IOException {
        File params = new File(box.getKeptDir(), "productions/" + codeProd + "/params.json");
        return JsonParser.parseString(new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** MD on the box's text document 201. */
    private static ExerciceVO mdOnText() throws Exception {
        return exercice("MD", null, "txt", Files.readAllBytes(new File("stubs/box/data/documents/201.txt").toPath()));
    }

    static ActivityController<ExerciceActivity> open(ExerciceVO exercice) {
        AppData.setSelectedExercice(exercice);
        return Robolectric.buildActivity(ExerciceActivity.class, new Intent(context(), ExerciceActivity.class)).setup();
    }

    /** The send button, then Yes in the confirmation. */
    static void send(Activity activity) {
        activity.findViewById(R.id.exercice_production_btn_send).performClick();
        confirm(activity, R.string.exercice_prod_send_title);
    }

    /** Yes in the confirmation of that title. */
    static void confirm(Activity activity, int title) {
        waitFor("the confirmation", () -> isLatestDialog(activity, title));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean isLatestDialog(Activity activity, int title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && activity.getString(title).equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Records a take with the record button until its timer shows the given seconds; returns its length in ms. */
    private static long record(Activity activity, int seconds) {
        View button = activity.findViewById(R.id.exercice_production_btn_record);
        TextView timer = activity.findViewById(R.id.exercice_rec_timer);
        long start = System.nanoTime();
        button.performClick();
        waitFor("the take", () -> timer.getText().toString().compareTo(String.format("00:%02d", seconds)) >= 0);
        button.performClick();
        return (System.nanoTime() - start) / 1000000;
    }

    /** A WAV of silence, of AudioRecorder's format. */
    private static byte[] wav(int ms) {
        int size = ms * BYTE_RATE / 1000;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 2).putInt(11025).putInt(BYTE_RATE).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        return wav.array();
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
        assertEquals(ms, wavMs(file), 300);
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

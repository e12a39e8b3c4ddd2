/*
 * Opens ExerciceActivity the way the content list does: the content is selected in AppData, its
 * document file is written at the path getFilePath gives, then the activity is built with a bare
 * intent. Each test checks the viewer picked from the document's extension. A png goes to the
 * image viewer, mp3 to the audio player, mp4 to the video player, and html or url to the web
 * viewer. Further tests cover the drawer shown for a web page beside an image, and proxy logins
 * that are asked for, saved in ServerVO and reused. NATIVE graphics mode lets Bitmap encode and
 * decode real pixels. ShadowMediaPlayer's info provider fixes the duration of each media file.
 * ServerVO is replaced before every test.
 */
package ls.wizzbe.tablette;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.component.ScaleImageView;
import ls.wizzbe.tablette.gui.fragment.ExerciceImageViewerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceMediaPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceVideoPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceWebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exercise screen's image, audio, video and web viewers, each opened as the content list opens
 * a downloaded content: the exercise selected in AppData, its document in place where Storage keeps
 * it, then ExerciceActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciceViewerTest {

    /**
     * Opens ExerciceActivity on a content of one document (its JSON as the box's content list gives
     * it), the document's file written where the app looks for it.
     */
    static ExerciceActivity open(String ext, String urlDoc, byte[] file) throws Exception {
        // The content is parsed by Gson from JSON in the shape of the box's content list; ext
        // picks the viewer, and urlDoc is used only by the "url" type.
        Context context = RuntimeEnvironment.getApplication();
        ExerciceVO exercice = new Gson().fromJson("{\"id\": 501, \"libContents\": \"Document\", \"keywords\": \"lecture\", \"docs\": [{\"id\": 601,"
                + " \"libContents\": \"Document\", \"keywords\": \"lecture\", \"extensionDoc\": \"" + ext + "\", \"urlDoc\": \"" + urlDoc + "\", \"typeDoc\": 1}]}", ExerciceVO.class);
        File path = new File(exercice.getDocuments().get(0).getFilePath(context));
        // Files.write fails if the parent directory does not exist, so it is created first.
        path.getParentFile().mkdirs();
        Files.write(path.toPath(), file);
        // Set before setup(), which runs the activity's creation; the intent carries no extras, so
        // the selection is what tells the activity which content to show.
        AppData.setSelectedExercice(exercice);
        return Robolectric.buildActivity(ExerciceActivity.class, new Intent(context, ExerciceActivity.class)).setup().get();
    }

    @Before
    public void resetServer() {
        // What the login leaves: the box's parameters (no saved proxy logins, no downloads in the browser).
        ServerVO.setInstance(new ServerVO());
    }

    @Test
    public void imageShowsDecodedBitmap() throws Exception {
        // A 40 by 30 bitmap filled with red; PNG is lossless, so the decoded centre pixel must
        // still be exactly red.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        ExerciceActivity activity = open("png", "", png.toByteArray());

        assertTrue(activity.getFragmentExercice() instanceof ExerciceImageViewerFragment);
        ScaleImageView view = activity.findViewById(R.id.exercice_image_viewer);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // (20, 15) is the centre of the 40 by 30 image.
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void audioPlaysSeeksAndRepeatsTwoSeconds() throws Exception {
        // Every data source reports 10000 ms and no preparation delay, so the seek bar's maximum
        // must be 10000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The 16 bytes are never decoded by the shadow player; only the file's path matters.
        ExerciceActivity activity = open("mp3", "", new byte[16]);
        assertTrue(activity.getFragmentExercice() instanceof ExerciceMediaPlayerFragment);
        String path = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Audio).getFilePath(activity);
        MediaPlayer player = AppData.getLecteurDoc().getmMediaPlayer();
        // The audio player is given the plain path string, while the video player is given a Uri;
        // the expected DataSource is built to match each.
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        SeekBar seekBar = activity.findViewById(R.id.exercice_player_progressbar);
        assertEquals(10000, seekBar.getMax());
        // Without an image, the viewer slot shows the audio placeholder.
        ScaleImageView placeholder = activity.findViewById(R.id.exercice_image_viewer);
        assertEquals(R.drawable.image_audio, shadowOf(placeholder.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.exercice_player_play).performClick();
        assertTrue(player.isPlaying());
        assertTrue(activity.findViewById(R.id.exercice_player_play).isSelected());

        // The user lets go of the seek bar at 6 s, then asks for a quick repeat: 2 s back.
        seekBar.setProgress(6000);
        // setProgress alone does not seek; the listener's stop-tracking call does, invoked by hand
        // because no touch happens.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Runs the main looper so the seek posted to the player completes before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6000, player.getCurrentPosition());
        activity.findViewById(R.id.exercice_player_quickrepeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Quick repeat goes 2 s back: 6000 - 2000 = 4000.
        assertEquals(4000, player.getCurrentPosition());

        // Pause.
        activity.findViewById(R.id.exercice_player_play).performClick();
        assertFalse(player.isPlaying());
        assertFalse(activity.findViewById(R.id.exercice_player_play).isSelected());
    }

    @Test
    public void videoPreparesFileUriAndRepeatsFiveSeconds() throws Exception {
        // 8000 ms of duration, which the total timer shows as 00:00:08.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        ExerciceActivity activity = open("mp4", "", new byte[16]);
        assertTrue(activity.getFragmentExercice() instanceof ExerciceVideoPlayerFragment);
        String path = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Video).getFilePath(activity);
        MediaPlayer player = AppData.getPlayerVideo().getmMediaPlayer();
        assertEquals(DataSource.toDataSource(activity, Uri.parse(path)), shadowOf(player).getDataSource());

        // Lets the player's preparation finish so the total time is filled in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:08", ((TextView) activity.findViewById(R.id.exercice_player_timer_total)).getText().toString());

        activity.findViewById(R.id.exercice_player_play).performClick();
        assertTrue(player.isPlaying());
        SeekBar seekBar = activity.findViewById(R.id.exercice_player_progressbar);
        seekBar.setProgress(7000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.exercice_player_quickrepeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Quick repeat in the video goes 5 s back: 7000 - 5000 = 2000.
        assertEquals(2000, player.getCurrentPosition());
    }

    @Test
    public void localHtmlLoadsItsFile() throws Exception {
        ExerciceActivity activity = open("html", "", "<html><body>Le loup</body></html>".getBytes(StandardCharsets.UTF_8));
        assertTrue(activity.getFragmentExercice() instanceof ExerciceWebViewFragment);
        String path = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Web).getFilePath(activity);
        WebView webView = activity.findViewById(R.id.exercice_web_viewer);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The local page loads as a file: URL ending with the document's path.
        assertTrue(loaded, loaded.startsWith("file:") && loaded.endsWith(path));
    }

    @Test
    public void webPageLoadsItsUrlThenGoesBackForwardAndReloads() throws Exception {
        String first = "http://127.0.0.1/cours/fable.html";
        String second = "http://127.0.0.1/cours/morale.html";
        // A "url" document has an empty file; the page comes from urlDoc.
        ExerciceActivity activity = open("url", first, new byte[0]);
        WebView webView = activity.findViewById(R.id.exercice_web_viewer);
        EditText urlField = activity.findViewById(R.id.exercices_web_view_url);
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        assertEquals(first, urlField.getText().toString());

        // The pupil follows a link: the WebView asks its client, which loads it and shows it in the URL field.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Called directly on the client because the shadow WebView never follows links on its own.
        client.shouldOverrideUrlLoading(webView, second);
        assertEquals(second, shadowOf(webView).getLastLoadedUrl());
        assertEquals(second, urlField.getText().toString());
        // The WebView's own history of the two pages (Robolectric's WebView keeps none by itself).
        shadowOf(webView).pushEntryToHistory(first);
        shadowOf(webView).pushEntryToHistory(second);

        // The first press goes back to the first page.
        activity.findViewById(R.id.exercice_previous_page_web_view).performClick();
        assertEquals(first, webView.getUrl());
        // The invocation count stays at 1: at the first page, the button does not call goBack
        // again.
        activity.findViewById(R.id.exercice_previous_page_web_view).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Forward returns to the second page; refresh then reloads exactly once.
        activity.findViewById(R.id.exercice_next_page_web_view).performClick();
        assertEquals(second, webView.getUrl());
        activity.findViewById(R.id.exercice_refresh_web_view).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    /** A web page beside an image, without a production: the menu's browser button opens the drawer. */
    @Test
    public void webPageBesideImageOpensTheDrawerFromTheMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two documents, a png and a url, so the page sits beside an image.
        ExerciceVO exercice = new Gson().fromJson("{\"id\": 502, \"libContents\": \"Document\", \"keywords\": \"lecture\", \"docs\": ["
                + "{\"id\": 602, \"keywords\": \"lecture\", \"extensionDoc\": \"png\", \"urlDoc\": \"\", \"typeDoc\": 1},"
                + " {\"id\": 603, \"keywords\": \"lecture\", \"extensionDoc\": \"url\", \"urlDoc\": \"http://127.0.0.1/cours/fable.html\", \"typeDoc\": 1}]}", ExerciceVO.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The same PNG bytes are written at both documents' paths so that each has a file in
        // place.
        for (DocumentVO document : exercice.getDocuments()) {
            File path = new File(document.getFilePath(context));
            path.getParentFile().mkdirs();
            Files.write(path.toPath(), png.toByteArray());
        }
        AppData.setSelectedExercice(exercice);
        ExerciceActivity activity = Robolectric.buildActivity(ExerciceActivity.class, new Intent(context, ExerciceActivity.class)).setup().get();

        // Clicks the menu item as if pressed; the drawer must end up visible.
        shadowOf(activity).clickMenuItem(R.id.exercice_web_view_show_drawer);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.exercice_right_drawer).getVisibility());
    }

    /** An HttpAuthHandler that keeps what the page was answered. */
    static class KeptAnswers extends HttpAuthHandler {
        /**
         * Each proceed is kept as "username/password" and each cancel as "cancel"; neither calls
         * the parent handler.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void proceed(String username, String password) {
            answers.add(username + "/" + password);
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    }

    @Test
    public void proxyLoginReachesHandlerAndIsSavedForNextChallenge() throws Exception {
        // The tablet's Wi-Fi goes through a proxy, and the box lets the app keep proxy logins.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"ecole\"";
        network.setHttpProxy(ProxyInfo.buildDirectProxy("proxy.ecole.lan", 3128));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection's network id is the one addNetwork returned, so the current connection
        // resolves to this proxied network.
        shadowOf(info).setNetworkId(wifi.addNetwork(network));
        shadowOf(wifi).setConnectionInfo(info);
        // Saving proxy logins is only switched on here; the @Before reset leaves it off.
        ServerVO.getInstance().setSaveAuthProxy(true);

        ExerciceActivity activity = open("url", "http://127.0.0.1/cours/fable.html", new byte[0]);
        WebView webView = activity.findViewById(R.id.exercice_web_viewer);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        KeptAnswers first = new KeptAnswers();
        // A first challenge from that proxy with nothing saved yet opens the login dialog.
        client.onReceivedHttpAuthRequest(webView, first, "proxy.ecole.lan", "Ecole");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.proxy_authentication_username)).setText("eleve1");
        ((TextView) dialog.findViewById(R.id.proxy_authentication_password)).setText("soleil");
        ((CheckBox) dialog.findViewById(R.id.proxy_authentication_remember)).setChecked(true);
        // Confirmed with "remember" checked, so the login is also saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The handler got the typed login, the page was reloaded once, and the login is held in
        // ServerVO and written to servers.json.
        assertEquals(List.of("eleve1/soleil"), first.answers);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(1, ServerVO.getInstance().getListProxyAuthentication().size());
        assertTrue(new String(Files.readAllBytes(new File(Storage.getServerJsonPath(activity)).toPath()), StandardCharsets.UTF_8).contains("eleve1"));

        // The next challenge of that proxy is answered with the saved login, without a dialog.
        ShadowAlertDialog.reset();
        KeptAnswers second = new KeptAnswers();
        client.onReceivedHttpAuthRequest(webView, second, "proxy.ecole.lan", "Ecole");
        assertEquals(List.of("eleve1/soleil"), second.answers);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The page loads, so the saved login was accepted: a later challenge is answered with it again.
        client.onPageFinished(webView, "http://127.0.0.1/cours/fable.html");
        KeptAnswers later = new KeptAnswers();
        client.onReceivedHttpAuthRequest(webView, later, "proxy.ecole.lan", "Ecole");
        assertEquals(List.of("eleve1/soleil"), later.answers);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Challenged again after that: the saved login was refused, so it is dropped and the dialog comes back.
        KeptAnswers third = new KeptAnswers();
        // This challenge follows the last saved answer with no page finished in between, so the
        // login counts as refused: it is removed, the handler gets no answer, and the dialog is
        // shown again.
        client.onReceivedHttpAuthRequest(webView, third, "proxy.ecole.lan", "Ecole");
        assertTrue(third.answers.isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, ServerVO.getInstance().getListProxyAuthentication().size());
    }
}

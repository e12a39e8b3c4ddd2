package ls.wizzbe.tablette.gui.dialogActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.fragment.MessageDialogFragment;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbFunction;
import ls.wizzbe.tablette.utils.samba.SmbUpload;

/**
 * Cette classe va gérer la boite de partage de fichiers entre l'application Subvids et les autres applications installées sur la tablette.
 * <p/>
 * Ce choix permet un dialogue de déclenchement des partages plus homogène et rend le partage disponible dans tous les types d'activité de plsseur types de contenus l'application.
 * <p/>
 * En cas de partage vers l'appli subvids, un choix d'upload vers soi ou vers le réseau Univ sera proposé
 */
public class ShareManagerActivity extends Activity implements MessageDialogFragment.MessageDialogListener {

    /**
     * Static so a caller can set it before launching; onCreate uploads it once and clears it, and
     * onStop clears it as well.
     */
    private static FileBrowserItemVO selectedBrowserItemVO = null;

    /**
     * Points to the latest created instance; used by the upload thread, click listeners and the
     * tasks that receive it.
     */
    private static ShareManagerActivity INSTANCE;                       // L'instance de cette activité
    private RelativeLayout menuLayout;                                   // Le layout contenant le menu
    private LinearLayout progressLayout;                                 // Layout de la barre de progression
    private TextView tvProgressPourCent;
    private ProgressBar progressBarFileTranfert;                          // Barre de progression du transfert
    private ImageButton btNetwork;                                       // Bouton d'envoi vers le réseau
    private ImageButton btShare;                                         // Bouton de partage vers les autres applications
    private ImageButton btSendProd;                                      // Bouton de soumission de la production
    /**
     * Static and set by callers before launching; onStop clears it, but prodEvalVO is never
     * cleared here.
     */
    private static ExerciceVO selectedExercice = null;                   // Le exercice sélectionné à partager, partage, ...
    private static ProdEvalVO prodEvalVO = null;
    private ContentTypeMediatheque lastContentTypeMediatheque;           // Ce type de contenu permet de restaurer l'état de l'appli;
    private ExerciceVO previousSelectedContent = null;                   // Ce contenu permet de restaurer l'état de l'appli;
    private ExerciceVO stoppedSelectedExercice = null;                   // Exercice remis en place au retour de la dialog

    private static final String DIALOG_SEND_MEDIATHEQUE_DOC = "SendMediathequeDoc";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Empêche le lancement de cette classe si elle est ramenée au premier plan sans être la racine de la tâche.
        Intent intent = getIntent();
        // Same guard as the other dialog activities: a copy brought to the front that is not the
        // task root finishes before any setup.
        if (((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) && !isTaskRoot()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        ShareManagerActivity.INSTANCE = this;
        setContentView(R.layout.adapter_share_send_dialog);
        setTitle(getString(R.string.adapter_share_send_dialog_title));

        // Sauvegarde du contenu précédent à restaurer
        this.previousSelectedContent = (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Application) ? null : AppData.getSelectedExercice();
        this.lastContentTypeMediatheque = AppData.getContentTypeLoaded();

        this.btNetwork = findViewById(R.id.adapter_share_bt_network);
        // Uploads only when not in disconnected mode, not on cloud, and the network check returns
        // 1; every other case shows the connection-failure message.
        this.btNetwork.setOnClickListener(v -> new Thread(() -> {
            if ((!ServerVO.getInstance().isDisconnectedMode()) && (!ServerVO.getInstance().isOnCloud()) && (SmbFunction.checkNetWorkUniversAvailability(ShareManagerActivity.INSTANCE) == 1)) {
                try {
                    // Falls back to the content saved at launch when no exercice was passed for
                    // this share; with a prodEvalVO each document starts its own SmbUpload.
                    for (DocumentVO documentVO : selectedExercice == null ? previousSelectedContent.getDocuments() : selectedExercice.getDocuments()) {
                        FileBrowserItemVO fileBrowserItemVO;
                        // With a prodEvalVO the item is built per document with the evaluation;
                        // without it, it is built once from the whole exercice and sent once.
                        if (prodEvalVO != null) {
                            fileBrowserItemVO = new FileBrowserItemVO(selectedExercice == null ? previousSelectedContent : selectedExercice, documentVO, prodEvalVO, getApplicationContext());
                        } else {
                            fileBrowserItemVO = new FileBrowserItemVO(selectedExercice == null ? previousSelectedContent : selectedExercice, getApplicationContext());
                        }

                        new SmbUpload(ShareManagerActivity.INSTANCE, fileBrowserItemVO, true).execute(1);
                        if (prodEvalVO == null) break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDispatcher.showSmbConnectionFailed(ShareManagerActivity.INSTANCE);
                }
            } else {
                MessageDispatcher.showSmbConnectionFailed(ShareManagerActivity.INSTANCE);
            }
        }).start());
        // The network option is hidden when the connected user's UNC link is an empty string, and
        // also in disconnected mode.
        if ((AppData.getConnectedUserVo() != null) && (AppData.getConnectedUserVo().getLienUnc() != null) && (AppData.getConnectedUserVo().getLienUnc().equals(""))) {
            findViewById(R.id.adapter_share_send_dialog_network_layout).setVisibility(View.GONE);
        }
        if (ServerVO.getInstance().isDisconnectedMode()) {
            findViewById(R.id.adapter_share_send_dialog_network_layout).setVisibility(View.GONE);
        }
        this.btShare = findViewById(R.id.adapter_share_bt_share);
        this.btShare.setOnClickListener(v -> {
            ArrayList<Uri> files = new ArrayList<>();
            // Each document is shared as a file URI built from its local path.
            for (DocumentVO document : selectedExercice.getDocuments()) {
                File file = new File(document.getFilePath(getApplicationContext()));
                Uri uri = Uri.fromFile(file);
                files.add(uri);
            }
            Intent multipleIntent = new Intent();
            multipleIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            multipleIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            multipleIntent = RessourcesUtils.setIntentMimeTypeForContent(multipleIntent, selectedExercice, getApplicationContext());
            multipleIntent = Intent.createChooser(multipleIntent, getString(R.string.my_works_share_label));
            startActivity(multipleIntent);

            // The dialog closes as soon as the chooser is started.
            ShareManagerActivity.INSTANCE.finish();
        });
        this.btSendProd = findViewById(R.id.adapter_share_bt_send_prod);
        this.btSendProd.setOnClickListener(v -> {
            // Sending the production is refused while a download is in progress.
            if (!AppData.isDownloadInProgress()) {
                ShareManagerActivity.INSTANCE.showSendProd();
            } else {
                MessageDispatcher.showAlertDownloadInProgress(ShareManagerActivity.INSTANCE);
            }
        });
        Button cancel_bt = findViewById(R.id.adapter_share_cancel_bt);
        cancel_bt.setOnClickListener(v -> finish());
        this.menuLayout = findViewById(R.id.adapter_share_send_dialog_menu_layout);
        this.progressLayout = findViewById(R.id.adapter_share_send_dialog_progressbar_layout);
        this.progressBarFileTranfert = findViewById(R.id.adapter_share_send_dialog_progressbar);
        this.tvProgressPourCent = findViewById(R.id.adapter_share_send_dialog_progress_label);
        this.setButtonImageByScreenDensity();
        super.onCreate(savedInstanceState);

        // Envoi de l'élément du navigateur de fichiers sélectionné
        FileBrowserItemVO browserItemToSend = selectedBrowserItemVO;
        if (selectedBrowserItemVO != null) {
            new SmbUpload(ShareManagerActivity.INSTANCE, selectedBrowserItemVO, true).execute(1);
            selectedBrowserItemVO = null;
        }

        if ((selectedExercice == null) && (browserItemToSend == null)) {
            if (AppData.getConnectedUserVo() != null) {
                // An incoming file is parsed only when nothing was selected before, or when the
                // previous content has an activity code other than "21". Previous content with no
                // activity code skips parsing.
                if ((this.previousSelectedContent == null) || ((this.previousSelectedContent != null) && (this.previousSelectedContent.getActiviteExo() != null) && (!previousSelectedContent.getActiviteExo().equalsIgnoreCase("21")))) {
                    Uri fileUri = null;
                    Bundle extras = intent.getExtras();
                    try {
                        // EXTRA_STREAM is tried first, then the intent data; the data is also used
                        // if reading the extras throws.
                        fileUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (fileUri == null) {
                            fileUri = intent.getData();
                        }
                    } catch (Exception e) {
                        if (fileUri == null) {
                            fileUri = intent.getData();
                        }
                    }
                    if (fileUri != null) {
                        this.parseUriToFilename(fileUri);
                    }
                }
                // In this branch the send-production button replaces the share button and is sized
                // to the network icon plus 10 px each way.
                findViewById(R.id.adapter_share_send_dialog_share_layout).setVisibility(View.GONE);
                findViewById(R.id.adapter_share_send_dialog_send_prod_layout).setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = this.btSendProd.getLayoutParams();
                params.width = this.btNetwork.getDrawable().getIntrinsicWidth() + 10;
                params.height = this.btNetwork.getDrawable().getIntrinsicHeight() + 10;
                this.btSendProd.setLayoutParams(params);
            } else {
                // Without a connected user the dialog closes, the app is brought forward and a
                // toast asks the user to connect.
                this.finish();
                RessourcesUtils.bringAppToForeGroundIfItsNeeded(this);
                Toast.makeText(this, this.getString(R.string.share_connect_for_send_file), Toast.LENGTH_LONG).show();
            }
        } else {

            // When an exercice was supplied, only the share and network options remain; a browser
            // item keeps the network option alone.
            findViewById(R.id.adapter_share_send_dialog_send_prod_layout).setVisibility(View.GONE);
            if (selectedExercice == null) {
                findViewById(R.id.adapter_share_send_dialog_share_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Construit un exercice depuis un Uri
     *
     * @param uri
     */
    private void parseUriToFilename(Uri uri) {
        String selectedImagePath;
        String[] filePathColumn = {MediaStore.Audio.Media.DATA, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATA, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                selectedImagePath = (column_index != -1 && cursor.moveToFirst()) ? cursor.getString(column_index) : null;
            } finally {
                cursor.close();
            }
        } else {
            selectedImagePath = uri.toString().replace("file://", "");
        }
        if (selectedImagePath != null) {
            // Decoded because a path taken from the URI string keeps escapes, e.g. "%20" becomes a
            // space.
            File toShareFile = new File(Uri.decode(selectedImagePath));
            // A file inside the app's private data directory never becomes a shared exercice.
            if (isInAppDataDir(toShareFile)) {
                return;
            }
            // Published to AppData as MyMediatheque content; onPause and onStop restore the
            // selection saved at launch.
            selectedExercice = ExerciceVO.serializeLocalFileToExerciceVO(toShareFile);
            AppData.setSelectedExercice(selectedExercice);
            AppData.setContentTypeLoaded(ContentTypeMediatheque.MyMediatheque);
        }
    }

    /**
     * Indique si le fichier se trouve dans le répertoire de données privé de l'application
     *
     * @param file
     * @return
     */
    private boolean isInAppDataDir(File file) {
        try {
            // Canonical paths resolve symlinks and "..", and the separator stops a sibling like
            // "/data/app.x2" from matching "/data/app.x". If either path cannot be resolved, the
            // file counts as inside.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Définit les images des boutons en fonction de la densité ecran
     */
    @SuppressLint("NewApi")
    private void setButtonImageByScreenDensity() {
        RessourcesUtils.setButtonImageByScreenDensity(INSTANCE, R.drawable.ic_network, this.btNetwork, null);
        RessourcesUtils.setButtonImageByScreenDensity(INSTANCE, R.drawable.ic_share, this.btShare, null);
    }

    /**
     * @return the selectedBrowserItemVO
     */
    public static FileBrowserItemVO getSelectedBrowserItemVO() {
        return selectedBrowserItemVO;
    }

    /**
     * @param selectedBrowserItemVO the selectedBrowserItemVO to set
     */
    public static void setSelectedBrowserItemVO(FileBrowserItemVO selectedBrowserItemVO) {
        ShareManagerActivity.selectedBrowserItemVO = selectedBrowserItemVO;
    }


    /**
     * Asks for confirmation; the yes button leads to onDialogPositiveClick.
     */
    private void showSendProd() {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setMessages(R.string.exercice_prod_send_title, R.string.exercice_doc_mediatheque_send_message, R.string.alert_dialog_yes_button);
        fragment.show(getFragmentManager(), DIALOG_SEND_MEDIATHEQUE_DOC);
    }

    /**
     * @return the selectedExercice
     */
    public static ExerciceVO getSelectedExercice() {
        return selectedExercice;
    }

    /**
     * @param selectedExercice the selectedExercice to set
     */
    public static void setSelectedExercice(ExerciceVO selectedExercice) {
        ShareManagerActivity.selectedExercice = selectedExercice;
    }

    /**
     * Retourne l'instance actuelle de cette activité
     *
     * @return
     */
    public static ShareManagerActivity getINSTANCE() {
        return INSTANCE;
    }

    /**
     * @return the menuLayout
     */
    public RelativeLayout getMenuLayout() {
        return menuLayout;
    }

    /**
     * @param menuLayout the menuLayout to set
     */
    public void setMenuLayout(RelativeLayout menuLayout) {
        this.menuLayout = menuLayout;
    }

    /**
     * @return the progressBarFileTranfert
     */
    public ProgressBar getProgressBarFileTranfert() {
        return progressBarFileTranfert;
    }

    /**
     * @return the prodEvalVO
     */
    public static ProdEvalVO getProdEvalVO() {
        return prodEvalVO;
    }

    /**
     * @param prodEvalVO the prodEvalVO to set
     */
    public static void setProdEvalVO(ProdEvalVO prodEvalVO) {
        ShareManagerActivity.prodEvalVO = prodEvalVO;
    }

    /**
     * @param progressBarFileTranfert the progressBarFileTranfert to set
     */
    public void setProgressBarFileTranfert(ProgressBar progressBarFileTranfert) {
        this.progressBarFileTranfert = progressBarFileTranfert;
    }

    /**
     * @return the progressLayout
     */
    public LinearLayout getProgressLayout() {
        return progressLayout;
    }

    /**
     * @param progressLayout the progressLayout to set
     */
    public void setProgressLayout(LinearLayout progressLayout) {
        this.progressLayout = progressLayout;
    }

    /**
     * @return the tvProgressPourCent
     */
    public TextView getTvProgressPourCent() {
        return tvProgressPourCent;
    }

    /**
     * @param tvProgressPourCent the tvProgressPourCent to set
     */
    public void setTvProgressPourCent(TextView tvProgressPourCent) {
        this.tvProgressPourCent = tvProgressPourCent;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // AppData gets back the selection saved in onCreate whenever the dialog leaves the
        // foreground.
        AppData.setSelectedExercice(this.previousSelectedContent);
        AppData.setContentTypeLoaded(this.lastContentTypeMediatheque);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ShareManagerActivity.selectedExercice = this.stoppedSelectedExercice;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Clears the static selections so the next launch does not reuse them; onRestart puts the
        // exercice back if this dialog returns.
        this.stoppedSelectedExercice = ShareManagerActivity.selectedExercice;
        ShareManagerActivity.selectedExercice = null;
        ShareManagerActivity.selectedBrowserItemVO = null;
        AppData.setSelectedExercice(this.previousSelectedContent);
        AppData.setContentTypeLoaded(this.lastContentTypeMediatheque);
        super.onStop();
    }

    /**
     * Listener du clic sur le bouton ok de la dialog de confirmation d'envoi de la production
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        File zipFile = null;
        SendProductionTask sendProdTask;

        // For activity code "21" the zip in the production directory named after the first
        // document is sent; if building that path throws, zipFile stays null and is still passed.
        // Other content sends with no file.
        if (previousSelectedContent != null && previousSelectedContent.getActiviteExo() != null && previousSelectedContent.getActiviteExo().equalsIgnoreCase("21")) {
            try {
                zipFile = new File(String.format(Locale.getDefault(), "%s/%s", Storage.getProductionDirPath(this, AppData.getSelectedExercice()), AppData.getSelectedExercice().getDocuments().get(0).toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendProdTask = new SendProductionTask(this, zipFile, false, true, AppData.getSelectedExercice());
        } else {
            sendProdTask = new SendProductionTask(this, null, false, false, AppData.getSelectedExercice());
        }

        sendProdTask.execute();
    }

}

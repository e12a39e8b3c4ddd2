package ls.wizzbe.tablette.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.tasks.DeleteRecursiveNetworkAndLocalContentTask;
import ls.wizzbe.tablette.utils.httpTools.HttpsTools;

/**
 * Central place for alerts, progress dialogs and toasts. Static fields keep the last instance of
 * each kind so later calls can test isShowing or close it. Every dialog must be created and shown
 * on the UI thread: methods that take an Activity post through runOnUiThread, the others expect
 * the caller to be on the UI thread.
 */
public class MessageDispatcher {

    /**
     * Kept between calls so dismissWifiConfigInProgress and the 10 s timer can close it.
     */
    private static ProgressDialog progressDialogWifiConfigInProgress;
    private static ProgressDialog progressSambaLoading;
    private static AlertDialog wifiProxyErrorAlertDialog; //Alerte si erreur application proxy android 6.0

    private static AlertDialog alertCloud = null;
    private static AlertDialog alertDisconnected = null;
    /**
     * Set by showUpdateCheckProgress and read by dismissDownloadVersionWizzbe.
     */
    private static ProgressDialog progressDialogUpdateCheck = null;
    private static ProgressDialog progressDialogThreadDetectServeur = null;
    private static ProgressDialog progressDialogSavePaintProd = null;
    private static ProgressDialog progressDialogSendProd = null;
    static AlertDialog alertExerciceStatement = null;
    private static AlertDialog alertShowNetworUniversDeleteFailed = null;
    /**
     * True from the moment the usage access alert is queued until its button is pressed. It keeps
     * at most one such alert at a time.
     */
    private static boolean NeedToActivateWizzbeAccesUsageStatsDisplayInprogress = false;
    private static Toast toastRefreshInProgress = null;
    private static AlertDialog alertOneShotDisableHTTPS; //Alerte check https dans preference
    private static AlertDialog alertOneShotDisableHTTPSCertVerif; //Alerte check https cert verif dans preference

    /**
     * Clique sur le Cancel (NEGATIVE BUTTON) du dialogue de suppression de contenu reseau
     *
     * @param dialog
     * @param which
     */
    static void onNetworkDeleteCancelClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue de passage en mode deconnecte
     *
     * @param dialog
     * @param which
     */
    static void onDisconnectedModeOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Suppression locale d un fichier qui n existe plus sur le reseau
     *
     * @param file
     * @param dialog
     * @param which
     */
    static void deleteFileOnYes(final File file, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        try {
            // A failed delete returns false and the result is not checked. The catch only covers
            // exceptions thrown by delete, such as SecurityException.
            file.delete();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Partage d un fichier local via le gestionnaire de partage
     *
     * @param file
     * @param activity
     * @param dialog
     * @param which
     */
    static void shareLocalFile(final File file, final Activity activity, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final List<DocumentVO> documents = new ArrayList<>();
        final DocumentVO documentVO = new DocumentVO();
        documentVO.setLocalFilePath(file.getAbsolutePath());
        documentVO.setLib(file.getName());
        // The "localDoc" keyword marks the document as local; the same value is set on the browser
        // item.
        documentVO.setKeyWords("localDoc");
        String ext = "";
        // The extension is what follows the last dot of the file name, e.g.
        // "/sdcard/docs/cours.pdf" gives "pdf". When the name has no dot the extension stays
        // empty.
        if (file.getName().lastIndexOf('.') > 0) {
            ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        }
        documentVO.setExt(ext);
        final FileBrowserItemVO fileBrowserItemVO = new FileBrowserItemVO();
        fileBrowserItemVO.setKeyWords("localDoc");
        fileBrowserItemVO.setDocuments(documents);
        fileBrowserItemVO.setLib(documentVO.getLib());
        fileBrowserItemVO.setExtDoc(documentVO.getExt());
        // Marked as not network content with protocol OUT so the share screen treats it as a local
        // document.
        fileBrowserItemVO.setProtocol(ExerciceProtocolEnum.OUT);
        fileBrowserItemVO.setIsDocument(1);
        fileBrowserItemVO.setIsNetworkContent(false);
        documents.add(documentVO);
        fileBrowserItemVO.setLocalPath(file.getAbsolutePath());
        fileBrowserItemVO.setName(file.getName());
        try {
            // The share screen reads the selected item from a static field, so it must be set
            // before startActivity. The copy constructor can throw MalformedURLException, in which
            // case the screen is not started and the error is shown.
            ShareManagerActivity.setSelectedBrowserItemVO(new FileBrowserItemVO(fileBrowserItemVO, activity));  // affectation de l'itemBrowserVO en cours
            activity.startActivity(new Intent(activity, ShareManagerActivity.class));
        } catch (final MalformedURLException mfe) {
            mfe.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.MalformedURLException, PlaceLogEnum.Tools,
                    activity, mfe);
        }
    }

    /**
     * Clique sur bouton Ok du dialogue de prod inexistante
     *
     * @param dialog
     * @param which
     */
    static void onMissingProdOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Lancement du telechargement de la nouvelle version de wizzbe
     *
     * @param loginActivity
     * @param dialog
     * @param which
     */
    static void downloadUpdateOnYes(final LoginActivity loginActivity, final DialogInterface dialog, final int which) {
        // Starts the download through the login activity; the dialog is left to close on its own.
        loginActivity.downloadLastUpdate();
    }

    /**
     * Clique sur Cancel du dialogue de probleme de mise a jour : lance aussi le telechargement de la nouvelle version
     *
     * @param loginActivity
     * @param dialog
     * @param which
     */
    static void downloadUpdateOnCancel(final LoginActivity loginActivity, final DialogInterface dialog, final int which) {
        loginActivity.downloadLastUpdate();
    }

    /**
     * Annulation de tache de détéction auto de serveur
     *
     * @param loginActivity
     * @param dialog
     * @param which
     */
    static void cancelServerDetect(final LoginActivity loginActivity, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The detection thread may not exist yet. cancel(true) also interrupts it if it is
        // running.
        if (loginActivity.getAutoDetectWizzbeBoxThread() != null) {
            loginActivity.getAutoDetectWizzbeBoxThread().cancel(true);
        }
    }

    /**
     * Demarage de l'activity des paramètres WIFI de la tablette
     *
     * @param loginActivity
     * @param dialog
     * @param which
     */
    static void startWifiPicker(final Activity loginActivity, final DialogInterface dialog, final int which) {
        loginActivity.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }

    /**
     * Clique sur bouton Ok du dialogue d envoi de prod en attente
     *
     * @param dialog
     * @param which
     */
    static void onWaitingProdSendOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue de succes d un enrollment
     *
     * @param dialog
     * @param which
     */
    static void onEnrollmentSuccessOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d erreur d envoi reseau
     *
     * @param dialog
     * @param which
     */
    static void onNetworkSendErrorOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d envoi de prod
     *
     * @param dialog
     * @param which
     */
    static void onProdSendOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue de suppression en echec du sharedUnivers
     *
     * @param dialog
     * @param which
     */
    static void onSharedUniversDeleteFailedOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d indisponibilite du sharedUnivers
     *
     * @param dialog
     * @param which
     */
    static void onSharedUniversUnavailableOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur le Cancel (NEGATIVE BUTTON) du dialogue de suppression de contenu local
     *
     * @param dialog
     * @param which
     */
    static void onLocalDeleteCancelClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur le Cancel (NEGATIVE BUTTON) du dialogue de contenu reseau modifie non envoye
     *
     * @param dialog
     * @param which
     */
    static void onUnsentNetworkChangeCancelClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d echec de connexion samba
     *
     * @param dialog
     * @param which
     */
    static void onSmbConnectionFailedOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur le Cancel (NEGATIVE BUTTON) du dialogue de configuration wifi
     *
     * @param dialog
     * @param which
     */
    static void onWifiConfigCancelClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d erreur de chargement du docModel
     *
     * @param dialog
     * @param which
     */
    static void onDocModelLoadErrorOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d echec d un enrollment
     *
     * @param dialog
     * @param which
     */
    static void onEnrollmentFailedOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue de media web d exercice sans connexion
     *
     * @param dialog
     * @param which
     */
    static void onOfflineWebMediaOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue apres envoi de prod
     *
     * @param dialog
     * @param which
     */
    static void onProdSentOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d'impossibilite d'ouvrir un document externe en mode examen
     *
     * @param dialog
     * @param which
     */
    static void onExamExternalDocOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Fermeture forcee du dialogue de configuration wifi s il est encore affiche
     */
    static void closeWifiConfigIfShown() {
        // Called by the timer in showWifiConfigProgress. The dialog is closed through the login
        // activity held in AppData, not the activity that opened it.
        if (isWifiConfigInProgressShow()) {
            dismissWifiConfigInProgress(AppData.getLoginActivity());
        }
    }

    /**
     * Fermeture du dialogue de configuration wifi
     */
    static void closeWifiConfig() {
        // Safe before any dialog was created. The reference is kept after dismiss, so
        // isWifiConfigInProgressShow then reports false through isShowing.
        if (progressDialogWifiConfigInProgress != null) {
            progressDialogWifiConfigInProgress.dismiss();
        }
    }

    /**
     * Clique sur bouton Ok du dialogue d echec de telechargement de contenu
     *
     * @param dialog
     * @param which
     */
    static void onDownloadFailedOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur Cancel (NEGATIVE BUTTON) du dialogue d erreur d application du proxy
     *
     * @param dialog
     * @param which
     */
    static void onProxyErrorCancelClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d enonce d exercice
     *
     * @param dialog
     * @param which
     */
    static void onInstructionOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Lancement de l'activité d'autorisation des accès à l'usage de la tablette
     *
     * @param loginActivity
     * @param dialog
     * @param which
     */
    static void openUsageAccessSettings(final Activity loginActivity, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The flag is cleared before leaving for the settings screen, so a later check can ask
        // again if access is still missing.
        NeedToActivateWizzbeAccesUsageStatsDisplayInprogress = false;
        Intent myIntent = new Intent();
        myIntent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginActivity.startActivity(myIntent);
    }

    /**
     * Clique sur bouton Ok du dialogue d erreur de chargement de document
     *
     * @param dialog
     * @param which
     */
    static void onDismissClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue de passage en mode cloud
     *
     * @param dialog
     * @param which
     */
    static void onCloudModeOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Clique sur bouton Ok du dialogue d erreur generale d enrollment
     *
     * @param dialog
     * @param which
     */
    static void onEnrollmentErrorOkClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Accès au dialogue de chargement samba
     *
     * @return
     */
    public static ProgressDialog getProgressSambaLoading() {
        return MessageDispatcher.progressSambaLoading;
    }

    /**
     * Suppression du message d'alerte de passage en mode cloud, s'il est affiché
     */
    public static void dismissChangeServToCloud() {
        if (alertCloud != null && alertCloud.isShowing()) {
            alertCloud.dismiss();
        }
    }

    /**
     * Suppression du message d'alerte de passage en mode déconnecté, s'il est affiché
     */
    public static void dismissChangeServToDisconnected() {
        if (alertDisconnected != null && alertDisconnected.isShowing()) {
            alertDisconnected.dismiss();
        }
    }

    /**
     * Suppression du progress dialog de mise a jour de l'app Wizzbe
     *
     * @param loginActivity
     */
    public static void dismissDownloadVersionWizzbe(final LoginActivity loginActivity) {
        // Precondition: showCheckVersionWizzbe must have run first. The dialog field is read on
        // the UI thread without a null test.
        loginActivity.runOnUiThread(() -> progressDialogUpdateCheck.dismiss());
    }

    /**
     * Suppression d'un message progress dialog de chargement de fichier samba
     */
    public static void dismissSambaLoadingInProgress(final Activity activity) {
        if (progressSambaLoading != null) {
            activity.runOnUiThread(() -> progressSambaLoading.dismiss());
        }
    }

    /**
     * Suppression du message d'alerte de sauvegarde de prod
     */
    public static void dismissSavePaintProd() {
        try {
            // The outer test avoids posting when there is nothing to close. The field is read
            // again inside the posted code, where it runs on the UI thread.
            if (progressDialogSavePaintProd != null && AppData.getExercicesActivity() != null && progressDialogSavePaintProd.isShowing()) {
                AppData.getExercicesActivity().runOnUiThread(() -> {
                    if (progressDialogSavePaintProd != null) {
                        progressDialogSavePaintProd.dismiss();
                    }
                });
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Context must be an Activity; it is cast to reach runOnUiThread.
     */
    public static void dismissSendProd(final Context mainActivity) {
        ((Activity) mainActivity).runOnUiThread(() -> dismissSendProdProgress());
    }

    static void dismissSendProdProgress() {
        if (MessageDispatcher.progressDialogSendProd != null) {
            MessageDispatcher.progressDialogSendProd.dismiss();
        }
    }

    /**
     * Suppression d'un message progress dialog de tache de callback force si pas de setting wifi de la tablette
     */
    public static void dismissThreadDetectServeur(final Activity loginActivity) {
        loginActivity.runOnUiThread(() -> dismissServerDetectProgress());
    }

    static void dismissServerDetectProgress() {
        try {
            if (MessageDispatcher.progressDialogThreadDetectServeur != null) {
                MessageDispatcher.progressDialogThreadDetectServeur.dismiss();
                // Cleared so that showThreadDetectServeur sees no dialog and creates a new one
                // next time.
                MessageDispatcher.progressDialogThreadDetectServeur = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suppression d'un message progress dialog de configuration wifi tablette
     */
    public static void dismissWifiConfigInProgress(final Activity context) {
        try {
            context.runOnUiThread(() -> {
                closeWifiConfig();
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getProgressSambaLoadingIsShowing() {
        // True only when a loading dialog exists and is on screen.
        return progressSambaLoading != null && progressSambaLoading.isShowing();
    }

    public static boolean isAlertOneShotDisableHTTPSCertVerif() {
        return alertOneShotDisableHTTPSCertVerif != null && alertOneShotDisableHTTPSCertVerif.isShowing();
    }

    public static boolean isAlertOneShotDisableHTTPSShow() {
        return alertOneShotDisableHTTPS != null && alertOneShotDisableHTTPS.isShowing();
    }

    public static boolean isWifiConfigInProgressShow() {
        // A dialog never created counts as not shown.
        if (progressDialogWifiConfigInProgress != null) {
            return progressDialogWifiConfigInProgress.isShowing();
        } else {
            return false;
        }
    }

    public static void showAlertCantOpenContentRefreshInProgress(final Activity contextActivity) {
        // No runOnUiThread here, unlike showAlertDownloadInProgress. The caller must be on the UI
        // thread.
        final Toast cantOpenContentRefreshInProgressToast = Toast.makeText(contextActivity, R.string.exercices_dont_open_exercice_on_refresh, Toast.LENGTH_LONG);
        cantOpenContentRefreshInProgressToast.show();
    }

    public static void showAlertDownloadInProgress(final Activity contextActivity) {
        contextActivity.runOnUiThread(() -> {
            final Toast cantOpenContentOnDownloadToast = Toast.makeText(contextActivity, R.string.exercices_dont_open_exercice_on_download, Toast.LENGTH_LONG);
            cantOpenContentOnDownloadToast.show();
        });
    }

    public static void showChangeServToCloud(final LoginActivity loginActivity) {
        // Order matters: first close the detection progress, then post the cloud alert, then
        // switch the app mode. Any running AMSIP connection task is cancelled and its reference
        // cleared so it is not cancelled twice.
        dismissThreadDetectServeur(loginActivity);
        loginActivity.runOnUiThread(() -> showCloudAlert(loginActivity));
        ServerVO.getInstance().setStateGestionModeApp();
        // The notification is updated through the login activity held in AppData, not through the
        // parameter.
        AppData.getLoginActivity().setConnectionStatusNotification(true);
        // Arret de la tache de connexion AMSIP en cours
        if (AppData.getInitiateAmsipAndConnectionTask() != null) {
            AppData.getInitiateAmsipAndConnectionTask().cancel(true);
            // Cleared after cancel so the next check sees no running task and a new one can be
            // stored.
            AppData.setInitiateAmsipAndConnectionTask(null);
        }
    }

    /**
     * Passage en mode deconnecte
     *
     * @param loginActivity
     */
    public static void showChangeServToDisconnected(final LoginActivity loginActivity) {
        // Same sequence as the cloud switch. Here disconnected mode is set right after the mode
        // state, and the notification is updated last.
        dismissThreadDetectServeur(loginActivity);
        loginActivity.runOnUiThread(() -> showDisconnectedAlert(loginActivity));
        ServerVO.getInstance().setStateGestionModeApp();
        ServerVO.getInstance().setDisconnectedMode(true);
        // Arret de la tache de connexion AMSIP en cours
        if (AppData.getInitiateAmsipAndConnectionTask() != null) {
            AppData.getInitiateAmsipAndConnectionTask().cancel(true);
            AppData.setInitiateAmsipAndConnectionTask(null);
        }
        AppData.getLoginActivity().setConnectionStatusNotification(true);
    }

    /**
     * Affichage du progress dialog de mise a jour vers la nouvelle version
     *
     * @param latestVersionName
     * @param loginActivity
     */
    public static void showCheckVersionWizzbe(final String latestVersionName, final LoginActivity loginActivity) {
        loginActivity.runOnUiThread(() -> showUpdateCheckProgress(loginActivity, latestVersionName));
    }

    /**
     * Alerte d'echec de telechargement de contenu
     *
     * @param mainActivity
     */
    public static void showDownloadContentHaveFailed(final Activity mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_exercice_download_content_failed_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_exercice_download_content_failed_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onDownloadFailedOkClick(dialog, which));
        mainActivity.runOnUiThread(() -> builder.create().show());
    }

    /**
     * alerte d'echec d un enrollment
     *
     * @param mainActivity
     */
    public static void showErrorEnrollment(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.enrollment_alertView_error_title));
        builder.setMessage(mainActivity.getString(R.string.enrollment_alertView_error_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onEnrollmentFailedOkClick(dialog, which));
        // Shown on the calling thread, so the caller must be on the UI thread. The same holds for
        // the other alerts here that do not use runOnUiThread.
        builder.create().show();
    }

    /**
     * Affichage de l enonce de l exercice
     *
     * @param activity
     * @param exerciceVO
     */
    public static void showExerciceStatement(final Context activity, final ExerciceVO exerciceVO) {
        // Création pop up
        if (alertExerciceStatement == null || alertExerciceStatement != null && !alertExerciceStatement.isShowing()) {
            ((Activity) activity).runOnUiThread(() -> {
                final AlertDialog.Builder alertCGUDialog = new AlertDialog.Builder(activity);
                alertCGUDialog.setTitle(activity.getString(R.string.exercice_dialog_show_exercice_statement));
                alertCGUDialog.setMessage(exerciceVO.getStatement());
                alertCGUDialog.setNegativeButton(activity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onInstructionOkClick(dialog, which));
                alertExerciceStatement = alertCGUDialog.create();
                alertExerciceStatement.show();
            });
        }
    }

    /**
     * Alerte lorsqu'on demande d'ouvrir un media d'exercice sur web sans connexion
     *
     * @param mainActivity
     */
    public static void showExerciceWebMediaOnlyWithConnection(final ExerciceVO exerciceVO, final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(String.format(mainActivity.getString(R.string.alertView_media_web_exercice_title), exerciceVO.getLib()));
        builder.setMessage(mainActivity.getString(R.string.alertView_media_web_exercice_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onOfflineWebMediaOkClick(dialog, which));
        builder.create().show();
    }

    /**
     * alerte d'echec d un enrollment
     *
     * @param mainActivity
     */
    public static void showGeneralErrorEnrollment(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.enrollment_alertView_error_title));
        builder.setMessage(mainActivity.getString(R.string.enrollment_alertView_generale_error_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onEnrollmentErrorOkClick(dialog, which));
        builder.create().show();
    }

    /**
     * Proposition de la suppression ou de l envoi d un fichier local qui n existe plus sur le reseau
     *
     * @param activity
     * @param file
     */
    public static void showHaveNetworkDeletedFileLocaly(final Activity activity, final File file) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.adapter_network_local_deleted_network_file_title));
        builder.setMessage(String.format(activity.getString(R.string.adapter_network_local_deleted_network_file_message), file.getName()));
        // Negative button deletes the local file, positive button opens the share screen for it.
        builder.setNegativeButton(activity.getString(R.string.adapter_network_local_deleted_network_file_action_delete), (final DialogInterface dialog, final int which) -> deleteFileOnYes(file, dialog, which));
        builder.setPositiveButton(activity.getString(R.string.adapter_network_local_deleted_network_file_action_send), (final DialogInterface dialog, final int which) -> shareLocalFile(file, activity, dialog, which));
        activity.runOnUiThread(() -> builder.create().show());
    }


    /**
     * Alerte d'erreur de chargement de document
     *
     * @param mainActivity
     */
    public static void showLoadDocError(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_share_load_doc_error_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_share_load_doc_error_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onDismissClick(dialog, which));
        builder.create().show();
    }

    /**
     * Alerte d'erreur de chargement du docModel
     *
     * @param mainActivity
     */
    public static void showLoadDocModelError(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_exercice_load_doc_error_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_exercice_load_doc_error_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onDocModelLoadErrorOkClick(dialog, which));
        builder.create().show();
    }

    /**
     * Alerte de d'impossibilité d'ouvrir un contenu externe en mode examen
     *
     * @param mainActivity
     */
    public static void showModeExamenCantOpenContent(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_exercice_launch_external_doc_examen_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_exercice_launch_external_doc_examen_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onExamExternalDocOkClick(dialog, which));
        builder.create().show();
    }

    /**
     * Invitation à activer le GPS
     */
    public static void showNeedToActivateGPS(final Activity activity) {
        activity.runOnUiThread(() -> showGpsNeededToast(activity));
    }

    /**
     * Invitation à autoriser l'accès de Wizzbe aux statistiques d'usage
     */
    public static void showNeedToActivateWizzbeAccesUsageStats(final Activity activity) {
        // The flag is tested and set on the calling thread before posting. Repeated calls made
        // before the alert appears therefore queue only one alert. The flag is cleared only in
        // openUsageAccessSettings.
        if (!NeedToActivateWizzbeAccesUsageStatsDisplayInprogress) {
            NeedToActivateWizzbeAccesUsageStatsDisplayInprogress = true;
            activity.runOnUiThread(() -> {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.login_alertView_box_app_permission_needed_title));
                builder.setMessage(activity.getString(R.string.login_alertView_box_usage_state_access_needed_message));
                builder.setNegativeButton(activity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> openUsageAccessSettings(activity, dialog, which));
                final AlertDialog alert = builder.create();
                // Not cancelable, so back or an outside tap cannot close it. The button is the
                // only way out and the only path that clears the in-progress flag. Without this
                // the alert could never be shown again.
                alert.setCancelable(false);
                alert.show();
            });
        }
    }

    /**
     * Invitation à autoriser la superposition pour Wizzbe
     *
     * @param activity
     */
    public static void showNeedToActivateWizzbeSuperpositionProperty(final Activity activity) {
        activity.runOnUiThread(() -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.login_alertView_box_app_permission_needed_title));
            builder.setMessage(activity.getString(R.string.login_alertView_box_superposition_parameters_access_needed_message));
            builder.setNegativeButton(activity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> openSuperpositionOnYes(activity, dialog, which));
            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        });
    }

    /**
     * Invitation à autoriser l'accès de Wizzbe aux paramètres système
     */
    public static void showNeedToActivateWizzbeSystemProperty(final Activity activity) {
        activity.runOnUiThread(() -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.login_alertView_box_app_permission_needed_title));
            builder.setMessage(activity.getString(R.string.login_alertView_box_system_parameters_access_needed_message));
            builder.setNegativeButton(activity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> openSystemPermissionsOnYes(activity, dialog, which));
            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        });
    }

    /**
     * Alerte de d'impossibilité d'effacer un fichier sur le share
     *
     * @param mainActivity
     */
    public static void showNetworUniversDeleteFailed(final Activity mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_smb_delete_error_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_smb_delete_error_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onSharedUniversDeleteFailedOkClick(dialog, which));
        mainActivity.runOnUiThread(() -> {
            showNetworkDeleteFailedOnce(builder);
        });

    }

    /**
     * Alerte d'indisponibilité du share
     *
     * @param mainActivity
     */
    public static void showNetworUniversUnavailable(final Activity mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_smb_login_error_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_smb_network_univers_unavailable));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onSharedUniversUnavailableOkClick(dialog, which));
        mainActivity.runOnUiThread(() -> {
            builder.create().show();
        });
    }

    /**
     * Alerte de contenu reseau modifie non envoye
     */
    public static void showNetworkModifiedContentNotSend(final Activity mainActivity) {
        // A null activity shows nothing.
        if (mainActivity != null) {
            mainActivity.runOnUiThread(() -> {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(mainActivity.getString(R.string.alertview_smb_modified_content_not_send_title));
                builder.setMessage(mainActivity.getString(R.string.alertview_smb_modified_content_not_send_message));
                builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> onUnsentNetworkChangeCancelClick(dialog, which));
                // Yes closes the alert and finishes the activity without sending the modified
                // content.
                builder.setPositiveButton(mainActivity.getString(R.string.alert_dialog_yes_button), (dialog, which) -> finishActivityOnOk(mainActivity, dialog, which));
                builder.create().show();
            });
        }
    }

    /**
     * Alerte d'erreur d'envoi sur le reseau
     *
     * @param mainActivity
     */
    public static void showNetworkSendError(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_network_send_dialog_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_network_send_dialog_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onNetworkSendErrorOkClick(dialog, which));
        builder.create().show();
    }

    /**
     * Confirmation d'activation ou de desactivation du https
     *
     * @param mainActivity
     * @param httpsValue
     * @param checkBoxPreference
     */
    public static void showOneShotDisableHTTPS(final Context mainActivity, final boolean httpsValue, final CheckBoxPreference checkBoxPreference) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(httpsValue ? mainActivity.getString(R.string.preference_one_shot_enable_https) : mainActivity.getString(R.string.preference_one_shot_enable_https));
        builder.setMessage(httpsValue ? mainActivity.getString(R.string.preference_one_shot_enable_https_alert_message) : mainActivity.getString(R.string.preference_one_shot_disable_https_alert_message));
        // The preference has already been toggled to httpsValue when this dialog opens. No puts
        // the checkbox back to !httpsValue, the state before the change.
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_no_button), (dialog, which) -> revertHttpsPreferenceOnNo(checkBoxPreference, httpsValue, dialog, which));
        builder.setPositiveButton(mainActivity.getString(R.string.alert_dialog_yes_button), (final DialogInterface dialog, final int which) -> applyHttpsOnYes(httpsValue, dialog, which));
        alertOneShotDisableHTTPS = builder.create();
        // Not cancelable, so the user must answer Yes or No. Dismissing any other way would leave
        // the checkbox changed without updating the server setting.
        alertOneShotDisableHTTPS.setCancelable(false);
        alertOneShotDisableHTTPS.show();
    }

    /**
     * Confirmation d'activation ou de desactivation de la verification du certificat https
     *
     * @param mainActivity
     * @param httpsCheckCertValue
     * @param checkBoxPreference
     */
    public static void showOneShotDisableHTTPSCertVerif(final Context mainActivity, final boolean httpsCheckCertValue, final CheckBoxPreference checkBoxPreference) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(httpsCheckCertValue ? mainActivity.getString(R.string.preference_one_shot_enable_https_cert_check) : mainActivity.getString(R.string.preference_one_shot_enable_https_cert_check));
        builder.setMessage(httpsCheckCertValue ? mainActivity.getString(R.string.preference_one_shot_enable_https_cert_check_alert_message) : mainActivity.getString(R.string.preference_one_shot_disable_https_cert_check_alert_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_no_button), (dialog, which) -> revertCertPreferenceOnNo(checkBoxPreference, httpsCheckCertValue, dialog, which));
        builder.setPositiveButton(mainActivity.getString(R.string.alert_dialog_yes_button), (final DialogInterface dialog, final int which) -> applyHttpsCertCheckOnYes(httpsCheckCertValue, dialog, which));
        alertOneShotDisableHTTPSCertVerif = builder.create();
        // Not cancelable for the same reason as the HTTPS dialog: only Yes or No may close it.
        alertOneShotDisableHTTPSCertVerif.setCancelable(false);
        alertOneShotDisableHTTPSCertVerif.show();
    }

    /**
     * Clique sur Non : retour de la preference https a sa valeur precedente
     *
     * @param checkBoxPreference
     * @param httpsValue
     * @param dialog
     * @param which
     */
    static void revertHttpsPreferenceOnNo(final CheckBoxPreference checkBoxPreference, final boolean httpsValue, final DialogInterface dialog, final int which) {
        checkBoxPreference.setChecked(!httpsValue);
        dialog.dismiss();
    }

    /**
     * Clique sur Oui : application du https et reinitialisation des outils https
     *
     * @param httpsValue
     * @param dialog
     * @param which
     */
    static void applyHttpsOnYes(final boolean httpsValue, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The value is stored first and HttpsTools is re-initialised after, so the new setting is
        // read by the re-initialisation.
        ServerVO.getInstance().setUseHttps(httpsValue);
        HttpsTools.getInstance().init();
    }

    /**
     * Clique sur Non : retour de la preference de verification du certificat a sa valeur precedente
     *
     * @param checkBoxPreference
     * @param httpsCheckCertValue
     * @param dialog
     * @param which
     */
    static void revertCertPreferenceOnNo(final CheckBoxPreference checkBoxPreference, final boolean httpsCheckCertValue, final DialogInterface dialog, final int which) {
        // Restores the certificate-check checkbox to its value before the change shown in the
        // dialog.
        checkBoxPreference.setChecked(!httpsCheckCertValue);
        dialog.dismiss();
    }

    /**
     * Clique sur Oui : application de la verification du certificat et reinitialisation des outils https
     *
     * @param httpsCheckCertValue
     * @param dialog
     * @param which
     */
    static void applyHttpsCertCheckOnYes(final boolean httpsCheckCertValue, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // Same order as applyHttpsOnYes: store the flag, then re-initialise so it takes effect.
        ServerVO.getInstance().setHttpsCheckCert(httpsCheckCertValue);
        HttpsTools.getInstance().init();
    }

    /**
     * Alerte apres envoi de prod
     *
     * @param mainActivity
     */
    public static void showPostSendProd(final Activity mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.alertView_post_send_prod_title));
        builder.setMessage(mainActivity.getString(R.string.alertView_post_send_prod_message));
        builder.setNegativeButton("OK", (dialog, which) -> onProdSentOkClick(dialog, which));
        // The post-send state is cleared only once the alert has been shown, on the UI thread.
        mainActivity.runOnUiThread(() -> showBuilderAndClearPostSendState(builder));
    }

    /**
     * Problème de lancement du processus de mise a jour wizzbe
     *
     * @param loginActivity
     */
    public static void showProblemUpdateWizzbe(final LoginActivity loginActivity) {
        loginActivity.runOnUiThread(() -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
            builder.setTitle(loginActivity.getString(R.string.login_update_problem_dialog_title));
            builder.setMessage(loginActivity.getString(R.string.login_update_problem_dialog_message));
            builder.setPositiveButton(loginActivity.getString(R.string.alert_dialog_yes_button), (dialog, which) -> downloadUpdateOnYes(loginActivity, dialog, which));
            builder.setNegativeButton(loginActivity.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> downloadUpdateOnCancel(loginActivity, dialog, which));
            builder.show();
        });
    }

    /**
     * Alerte de prod inexistante
     *
     * @param mainActivity
     */
    public static void showProdDontExist(final Context mainActivity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(mainActivity.getString(R.string.alertView_prod_dont_exist_title));
            builder.setMessage(mainActivity.getString(R.string.alertView_prod_dont_exist_message));
            builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onMissingProdOkClick(dialog, which));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerte de prod envoyee
     *
     * @param mainActivity
     */
    public static void showProdSend(final Context mainActivity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(mainActivity.getString(R.string.alertView_prod_send_title));
            builder.setMessage(mainActivity.getString(R.string.alertView_prod_send_message));
            builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onProdSendOkClick(dialog, which));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerte d'envoi de prod en attente
     *
     * @param mainActivity
     */
    public static void showProdSendIsWaiting(final Context mainActivity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(mainActivity.getString(R.string.alertView_prod_wainting_title));
            builder.setMessage(mainActivity.getString(R.string.alertView_prod_wainting_message));
            builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onWaitingProdSendOkClick(dialog, which));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progression de la reinitialisation usine
     *
     * @param mainActivity
     */
    public static void showResetFactoryInProgress(final Context mainActivity) {
        // The dialog is not stored, so nothing in this class can close it.
        final ProgressDialog progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setTitle(mainActivity.getString(R.string.alertView_reset_factory_title));
        progressDialog.setMessage(mainActivity.getString(R.string.alertView_reset_factory_message));
        progressDialog.show();
    }

    /**
     * Affichage d'un message progress dialog de chargement de fichier samba
     */
    public static void showSambaLoadingInProgress(final Activity activity) {
        activity.runOnUiThread(() -> showSmbLoadingProgress(activity));
    }

    public static void showSavePaintProd() {
        try {
            AppData.getExercicesActivity().runOnUiThread(() -> showSavePaintProdProgress());
            // new Handler() binds to the calling thread's Looper. On a thread without one it
            // throws, and the catch below takes it, so the dismiss is never scheduled. The save
            // dialog is closed 2000 ms (2 s) after this call whatever the state of the save.
            final Handler mHandle = new Handler();
            mHandle.postDelayed(() -> dismissSavePaintProdFromUi(), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showSavePaintProdProgress() {
        try {
            // The dialog is rebuilt with the current exercises activity whenever it is not
            // showing.
            if (progressDialogSavePaintProd == null || !progressDialogSavePaintProd.isShowing()) {
                progressDialogSavePaintProd = new ProgressDialog(AppData.getExercicesActivity());
                progressDialogSavePaintProd.setTitle(AppData.getExercicesActivity().getString(R.string.save_paint_prod_pg_dialogue_title));
                progressDialogSavePaintProd.setMessage(AppData.getExercicesActivity().getString(R.string.save_paint_prod_pg_dialogue_message));
                progressDialogSavePaintProd.setCancelable(false);
            }
            // Shown only if hidden, so two saves close together do not call show twice on the same
            // dialog.
            if (!progressDialogSavePaintProd.isShowing()) {
                progressDialogSavePaintProd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void dismissSavePaintProdFromUi() {
        dismissSavePaintProd();
    }

    /**
     * The Context must be an Activity. The dialog is created on its UI thread.
     */
    public static void showSendProd(final Context alfrescoProdActivity) {
        ((Activity) alfrescoProdActivity).runOnUiThread(() -> showSendProdProgress(alfrescoProdActivity));
    }

    /**
     * Alerte d'echec de connexion samba
     *
     * @param activity
     */
    public static void showSmbConnectionFailed(Activity activity) {
        activity.runOnUiThread(() -> showSmbLoginError(activity));
    }

    /**
     * alert de succes d un enrollment
     *
     * @param mainActivity
     */
    public static void showSuccesEnrollment(final Context mainActivity) {
        // Posted on the login activity's UI thread, while the dialog is built with the given
        // context.
        AppData.getLoginActivity().runOnUiThread(() -> showSuccesEnrollmentDialog(mainActivity));
    }

    /**
     * Affichage d'un message progress dialog de tache de callback force si pas de setting wifi de la tablette
     */
    public static void showThreadDetectServeur(final LoginActivity loginActivity) {
        // Skips posting when a detection dialog is already showing. A null or hidden one is
        // replaced.
        if (progressDialogThreadDetectServeur == null || !progressDialogThreadDetectServeur.isShowing()) {
            loginActivity.runOnUiThread(() -> showServerDetectProgress(loginActivity));
        }
    }

    public static void showToastRefreshEnd(final Activity activity) {
        activity.runOnUiThread(() -> showRefreshEndToast(activity));
    }

    public static void showToastRefreshInProgress(final Activity activity) {
        activity.runOnUiThread(() -> showRefreshInProgressToast(activity));
    }

    /**
     * Affichage d'un message progress dialog de configuration wifi tablette
     */
    public static void showWifiConfigInProgress(final Activity context) {
        // Posts only when no wifi configuration dialog is showing, so repeated calls do not stack
        // dialogs.
        if (!isWifiConfigInProgressShow()) {
            try {
                context.runOnUiThread(() -> showWifiConfigProgress(context));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alerte erreur Proxy si android > 5.x
     *
     * @param mainActivity
     */
    public static void showWifiProxyApplyErrorForAndroidMarshmallow(final Activity mainActivity) {
        // Posts only when no proxy error alert is showing.
        if (wifiProxyErrorAlertDialog == null || wifiProxyErrorAlertDialog != null && !wifiProxyErrorAlertDialog.isShowing()) {
            mainActivity.runOnUiThread(() -> showWifiProxyError(mainActivity));
        }
    }

    /**
     * Confirmation de suppression d'un contenu local
     *
     * @param activity
     * @param exerciceVO
     * @param gridView
     * @param listView
     */
    public static void showWouldDeleteContentDialog(final Activity activity, final ExerciceVO exerciceVO, final GridView gridView, final ListView listView) {
        // avertissement sur les prods pour les exercices et les contenus du jour hors documents
        String productWarning = "";
        // The production warning is appended for exercises, and for today's items that are not
        // documents (isDocument != 1).
        if ((AppData.getContentTypeLoaded() == ContentTypeMediatheque.Exercice) || (AppData
                .getContentTypeLoaded() == ContentTypeMediatheque.Today && exerciceVO.getIsDocument() != 1)) {
            productWarning = activity.getString(R.string.adapter_exercice_delete_local_content_message_prods_warning);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.adapter_exercice_delete_local_content_title));
        builder.setMessage(String.format(activity.getString(R.string.adapter_exercice_delete_local_content_message), exerciceVO.getLib()) + productWarning);
        builder.setNegativeButton(activity.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> onLocalDeleteCancelClick(dialog, which));
        builder.setPositiveButton(activity.getString(R.string.alert_dialog_yes_button), (dialog, which) -> deleteDocumentsThenRefresh(exerciceVO, activity, gridView, listView, dialog, which));
        builder.create().show();
    }

    /**
     * Suppression des documents de l'exercice puis rafraichissement de la liste
     *
     * @param exerciceVO
     * @param mainActivity
     * @param gridView
     * @param listView
     * @param dialog
     * @param which
     */
    static void deleteDocumentsThenRefresh(final ExerciceVO exerciceVO, final Activity mainActivity, final GridView gridView, final ListView listView, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        for (final DocumentVO documentVO : exerciceVO.getDocuments()) {
            // For local content the plain file, its ".encrypt" sibling and the production folder
            // are each removed in their own try. A failure on one does not stop the others.
            // Network content only has its local copy removed, recursively.
            if (AppData.getContentTypeLoaded() != ContentTypeMediatheque.Network) {
                try {
                    final File fileDocument = new File(documentVO.getFilePath(mainActivity));
                    if (fileDocument.exists()) {
                        // The return value of delete is not checked, so a file that cannot be
                        // removed is skipped silently.
                        fileDocument.delete();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The encrypted copy sits next to the plain file with a suffix, e.g.
                    // ".../cours.pdf" gives ".../cours.pdf.encrypt".
                    final File fileEncyptedDocument = new File(documentVO.getFilePath(mainActivity) + ".encrypt");
                    if (fileEncyptedDocument.exists()) {
                        fileEncyptedDocument.delete();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The production folder depends on the exercise, not on the document. The same
                    // path is tried on every pass, and after the first pass exists() is false.
                    final File productFile = new File(Storage.getProductionDirPath(mainActivity, exerciceVO));
                    if (productFile.exists()) {
                        Storage.deleteDirectory(productFile);
                    }
                } catch (final Exception mfe) {
                    mfe.printStackTrace();
                }
            } else {
                try {
                    Storage.DeleteRecursive(new File(documentVO.getFilePath(mainActivity)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The refresh is posted once per document, so an empty document list deletes
                // nothing and refreshes nothing.
                mainActivity.runOnUiThread(() -> refreshListAfterDelete(gridView, listView));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void refreshListAfterDelete(final GridView gridView, final ListView listView) {
        // For local content the grid adapter is notified when present, otherwise the list adapter.
        // Either adapter must be a BaseAdapter. The browser bar content is reloaded in both cases.
        if (AppData.getContentTypeLoaded() != ContentTypeMediatheque.Network) {
            if (gridView != null && gridView.getAdapter() != null) {
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            } else if (listView != null && listView.getAdapter() != null) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            if (AppData.getExercicesBrowserBarFragment() != null) {
                AppData.getExercicesBrowserBarFragment().updateListContent();
            }
        } else {
            if (AppData.getExercicesBrowserBarFragment() != null) {
                AppData.getExercicesBrowserBarFragment().updateListContent();
            }
        }
    }

    static void deleteNetworkItemTask(final FileBrowserItemVO fileBrowserItemVO, final Activity activity, final DialogInterface dialog) {
        // The task gets the item, the activity and the open confirmation dialog.
        new DeleteRecursiveNetworkAndLocalContentTask(fileBrowserItemVO, activity, dialog).execute();
    }

    /**
     * Confirmation de suppression d'un contenu du NetworkUnivers
     *
     * @param activity
     * @param fileBrowserItemVO
     */
    public static void showWouldDeleteNetworkContentDialog(final Activity activity, final FileBrowserItemVO fileBrowserItemVO) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.adapter_exercice_delete_network_content_title));
        builder.setMessage(String.format(activity.getString(R.string.adapter_exercice_delete_network_content_message), fileBrowserItemVO.getLib()));
        builder.setNegativeButton(activity.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> onNetworkDeleteCancelClick(dialog, which));
        // Yes starts the network deletion on a new thread. The confirmation dialog is not
        // dismissed here; it is handed to the task.
        builder.setPositiveButton(activity.getString(R.string.alert_dialog_yes_button), (dialog, which) -> new Thread(() -> deleteNetworkItemTask(fileBrowserItemVO, activity, dialog)).start());
        builder.create().show();
    }

    /**
     * The alert is shown before the flag is cleared.
     */
    static void showBuilderAndClearPostSendState(final AlertDialog.Builder builder) {
        builder.create().show();
        AppData.setPostSendProdState(false);
    }

    static void showCloudAlert(final LoginActivity loginActivity) {
        // Only one cloud alert at a time. A call made while it is showing does nothing.
        if (alertCloud == null || alertCloud != null && !alertCloud.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
            builder.setTitle(loginActivity.getString(R.string.login_alertView_box_cloud_title));
            builder.setMessage(loginActivity.getString(R.string.login_alertView_box_cloud_message));
            builder.setNegativeButton(loginActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onCloudModeOkClick(dialog, which));
            alertCloud = builder.create();
            alertCloud.show();
        }
    }

    static void showDisconnectedAlert(final LoginActivity loginActivity) {
        // Each call builds a new alert and replaces the stored reference.
        final AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
        builder.setTitle(loginActivity.getString(R.string.login_alertView_box_disconnected_title));
        builder.setMessage(loginActivity.getString(R.string.login_alertView_box_disconnected_message));
        builder.setNegativeButton(loginActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onDisconnectedModeOkClick(dialog, which));
        alertDisconnected = builder.create();
        alertDisconnected.show();
    }

    static void showGpsNeededToast(final Activity activity) {
        final Toast gpsNeededToast = Toast.makeText(activity, R.string.login_alertView_box_gps_needed_message, Toast.LENGTH_LONG);
        gpsNeededToast.show();
    }

    static void showRefreshEndToast(final Activity activity) {
        // The in-progress toast is cancelled so the end message is not queued behind a long toast.
        if (toastRefreshInProgress != null) {
            toastRefreshInProgress.cancel();
        }
        final Toast toastRefreshEnd = Toast.makeText(activity, activity.getString(R.string.exercice_refresh_down), Toast.LENGTH_LONG);
        toastRefreshEnd.show();
    }

    static void showRefreshInProgressToast(final Activity activity) {
        // Each call replaces the reference, so showRefreshEndToast cancels only the latest
        // in-progress toast.
        toastRefreshInProgress = Toast.makeText(activity, activity.getString(R.string.exercice_refresh_in_progress), Toast.LENGTH_LONG);
        toastRefreshInProgress.show();
    }

    static void finishActivityOnOk(final Activity mainActivity, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        mainActivity.finish();
    }

    static void showNetworkDeleteFailedOnce(final AlertDialog.Builder builder) {
        // Only one delete-failure alert at a time. If one is showing, the builder from this call
        // is dropped.
        if ((alertShowNetworUniversDeleteFailed == null) ||
                (alertShowNetworUniversDeleteFailed != null && !alertShowNetworUniversDeleteFailed.isShowing())) {
            alertShowNetworUniversDeleteFailed = builder.create();
            alertShowNetworUniversDeleteFailed.show();
        }
    }

    static void openSuperpositionOnYes(final Activity loginActivity, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        PermissionManager.openLollipopSuperpositionPermissionMenu(loginActivity);
    }

    static void openSystemPermissionsOnYes(final Activity loginActivity, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        PermissionManager.openLollipopSystemPermissionsMenu(loginActivity);
    }

    /**
     * Affichage du progress dialog de chargement samba
     *
     * @param activity
     */
    static void showSmbLoadingProgress(final Activity activity) {
        // A new dialog is made on each call and replaces the reference.
        // dismissSambaLoadingInProgress and getProgressSambaLoadingIsShowing only see the latest
        // one.
        progressSambaLoading = new ProgressDialog(activity);
        progressSambaLoading.setMessage(activity.getString(R.string.progressview_smb_loading_title));
        progressSambaLoading.show();
    }

    /**
     * Alerte d'echec de connexion samba
     *
     * @param activity
     */
    static void showSmbLoginError(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.alertView_smb_login_error_title));
        builder.setMessage(activity.getString(R.string.alertView_smb_login_error_message));
        builder.setNegativeButton(activity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onSmbConnectionFailedOkClick(dialog, which));
        builder.create().show();
    }

    /**
     * Affichage du progress dialog de détéction auto de serveur
     *
     * @param loginActivity
     */
    static void showServerDetectProgress(final LoginActivity loginActivity) {
        // When a previous detection dialog is still showing it is closed first. On the UI thread
        // runOnUiThread runs at once, so the old dialog is dismissed and the field set to null
        // before the new one is created. Each detection run therefore has exactly one dialog.
        if (progressDialogThreadDetectServeur != null && progressDialogThreadDetectServeur.isShowing()) {
            dismissThreadDetectServeur(loginActivity);
        }
        progressDialogThreadDetectServeur = new ProgressDialog(loginActivity);
        progressDialogThreadDetectServeur.setTitle(loginActivity.getString(R.string.auto_detect_server_pg_dialogue_title));
        progressDialogThreadDetectServeur.setMessage(loginActivity.getString(R.string.auto_detect_server_pg_dialogue_message));
        // Cancel closes the dialog and asks the detection thread to stop.
        progressDialogThreadDetectServeur.setButton(ProgressDialog.BUTTON_NEGATIVE, loginActivity.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> cancelServerDetect(loginActivity, dialog, which));
        progressDialogThreadDetectServeur.show();
    }

    static void showSendProdProgress(final Context alfrescoProdActivity) {
        try {
            progressDialogSendProd = new ProgressDialog(alfrescoProdActivity);
            progressDialogSendProd.setTitle(alfrescoProdActivity.getString(R.string.send_prod_pg_dialogue_title));
            progressDialogSendProd.setMessage(alfrescoProdActivity.getString(R.string.send_prod_pg_dialogue_message));
            // Not cancelable. Only dismissSendProd closes it, and it closes only the latest
            // instance since each call replaces the reference.
            progressDialogSendProd.setCancelable(false);
            progressDialogSendProd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showSuccesEnrollmentDialog(final Context mainActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.enrollment_alertView_succes_title));
        builder.setMessage(mainActivity.getString(R.string.enrollment_alertView_succes_message));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_ok_button), (dialog, which) -> onEnrollmentSuccessOkClick(dialog, which));
        builder.create().show();
    }

    static void showUpdateCheckProgress(final LoginActivity loginActivity, final String latestVersionName) {
        // ouverture de la progress dialog de versioning
        progressDialogUpdateCheck = new ProgressDialog(loginActivity);
        progressDialogUpdateCheck.setTitle(loginActivity.getString(R.string.update_pg_dialogue_title));
        progressDialogUpdateCheck.setMessage(String.format(loginActivity.getString(R.string.update_pg_dialogue_message), latestVersionName));
        // Not cancelable. Only dismissDownloadVersionWizzbe closes it.
        progressDialogUpdateCheck.setCancelable(false);
        progressDialogUpdateCheck.show();
    }

    static void showWifiConfigProgress(final Activity context) {
        progressDialogWifiConfigInProgress = new ProgressDialog(context);
        progressDialogWifiConfigInProgress.setTitle(context.getString(R.string.login_alertView_apply_wifi_settings_title));
        progressDialogWifiConfigInProgress.setMessage(context.getString(R.string.login_alertView_apply_wifi_settings_message));
        progressDialogWifiConfigInProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> {
            onWifiConfigCancelClick(dialog, which);
        });
        progressDialogWifiConfigInProgress.show();
        /**
         * Force a dismiss sur le progressDialog
         */
        new Handler().postDelayed(() -> {
            closeWifiConfigIfShown();
        }, 10000);
    }

    static void showWifiProxyError(final Activity mainActivity) {
        // Both calls post through runOnUiThread, and this method already runs on the UI thread, so
        // they run at once. The wifi progress and the detection progress are gone before the proxy
        // error appears.
        dismissWifiConfigInProgress(mainActivity);
        dismissThreadDetectServeur(mainActivity);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.login_alertView_error_apply_proxy_settings_6_0_title));
        builder.setMessage(mainActivity.getString(R.string.login_alertView_error_apply_proxy_settings_6_0_message));
        // Validate opens the system wifi network picker so the network can be set up by hand.
        builder.setPositiveButton(mainActivity.getString(R.string.alert_dialog_validate_button), (dialog, which) -> startWifiPicker(mainActivity, dialog, which));
        builder.setNegativeButton(mainActivity.getString(R.string.alert_dialog_cancel_button), (dialog, which) -> onProxyErrorCancelClick(dialog, which));
        wifiProxyErrorAlertDialog = builder.create();
        // Not cancelable: the user must choose the wifi picker or Cancel.
        wifiProxyErrorAlertDialog.setCancelable(false);
        wifiProxyErrorAlertDialog.show();
    }
}

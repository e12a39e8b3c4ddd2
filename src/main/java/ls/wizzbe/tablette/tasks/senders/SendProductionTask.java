/*
 * Uploads a production to the server on a background thread and reports the outcome through
 * on-screen messages. Each constructor raises the AppData send-in-progress flag, and
 * doInBackground lowers it before returning. doInBackground either replays a queued JSON payload
 * or collects files and passes them to WebRequest.sendPoductions. The files are a share or office
 * file, the first document's local file, or the text, audio, draw and html files from the
 * production directory. typeProd 1 shows progress and result messages, and typeProd 0 can instead
 * record open tracking; onPostExecute closes the share dialog if one is open.
 */
package ls.wizzbe.tablette.tasks.senders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.TrackingVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceOutActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendProductionTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private ExerciceVO exerciceVO;
    /**
     * sendState holds the upload result and prodExist records whether any content was found;
     * together they choose which message is shown at the end.
     */
    private boolean sendState, prodExist, isForShare, isForOfficeEx;
    /**
     * When non-null, a queued send payload that is replayed as-is, with no file collection.
     */
    private JSONObject paramWaitSendProd;
    private File shareFile;
    /**
     * Defaults to 1, the only value that shows the send dialog, creates the -ponct copies and
     * gives result messages; 0 leads to the tracking branch instead.
     */
    private int typeProd = 1;

    public SendProductionTask(Activity mContext, File shareFile, boolean isForShare, boolean isForOfficeEx, ExerciceVO exerciceVO) {
        this.mContext = mContext;
        this.shareFile = shareFile;
        sendState = false;
        prodExist = false;

        this.isForShare = isForShare;
        this.isForOfficeEx = isForOfficeEx;
        this.exerciceVO = exerciceVO;

        // Set here rather than in doInBackground, so the flag is already up between construction
        // and execution.
        AppData.setIsProdSendInProgress(true);
    }

    /**
     * Replay constructor; prodExist and typeProd keep their defaults, false and 1.
     */
    public SendProductionTask(Context mContext, JSONObject paramWaitSendProd) {
        this.mContext = mContext;
        sendState = false;

        this.paramWaitSendProd = paramWaitSendProd;
        AppData.setIsProdSendInProgress(true);

    }

    /**
     * No share file is given, so files come from the selected document or from the production
     * directory.
     */
    public SendProductionTask(ExerciceActivity mContext, int typeProd, ExerciceVO exerciceVO) {
        this.mContext = mContext;
        sendState = false;
        prodExist = false;
        this.typeProd = typeProd;
        this.exerciceVO = exerciceVO;
        AppData.setIsProdSendInProgress(true);
    }

    public SendProductionTask(ExerciceOutActivity mContext, int typeProd, ExerciceVO exerciceVO, File shareFile) {
        this.mContext = mContext;
        sendState = false;
        prodExist = false;
        this.typeProd = typeProd;
        this.exerciceVO = exerciceVO;
        this.shareFile = shareFile;
        // Always forces the office branch, so shareFile is used whatever content type is loaded.
        this.isForOfficeEx = true;
        AppData.setIsProdSendInProgress(true);
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            File textFile = null;
            File audioFile = null;
            File drawFile = null;
            File htmlFile = null;
            File sFile = null;

            // While a download runs nothing is sent and no message is shown; only the in-progress
            // flag is cleared below.
            if (!AppData.isDownloadInProgress()) {

                // Replay path: prodExist is set first, so a failed replay shows the waiting notice
                // rather than the no-production notice.
                if (paramWaitSendProd != null) {
                    try {
                        prodExist = true;
                        sendState = WebRequest.sendPoductions(null, null, null, null, null, mContext, paramWaitSendProd, typeProd, null);
                    } catch (ClientProtocolException e1) {
                        e1.printStackTrace();
                        ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClientProtocolException, PlaceLogEnum.Tasks, mContext, e1);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.JSONException, PlaceLogEnum.Tasks, mContext, e1);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Tasks, mContext, e1);
                    }

                } else {
                    // Stays empty unless typeProd is 1 in disconnected mode; it then becomes
                    // "-ponct" and is inserted before each file extension, e.g. text.txt is copied
                    // to text-ponct.txt and the copy is sent.
                    String ponct = "";
                    if (typeProd == 1) {

                        // Paired with dismissSendProd further down, which is also limited to
                        // typeProd 1.
                        MessageDispatcher.showSendProd(mContext);
                        // si on est en mode deconnecté on fait une ponctuelle
                        if (ServerVO.getInstance().isDisconnectedMode()) {
                            ponct = "-ponct";
                        }
                    }
                    // Content from the personal or network media library, and office exercises, is
                    // sent as one file; any other content comes from the production directory.
                    if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque
                            || AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network
                            || isForOfficeEx) {


                        // && binds tighter than ||, so this reads (shareFile != null &&
                        // isForShare) || isForOfficeEx.
                        if (shareFile != null && isForShare || isForOfficeEx) {
                            if (exerciceVO == null) {
                                exerciceVO = AppData.getSelectedExercice();
                            }
                            sFile = shareFile;
                            if (isForOfficeEx && sFile.exists() && typeProd == 1) {
                                if (!ponct.equalsIgnoreCase("")) {
                                    String path = "";
                                    // Splits at the last dot: /x/report.docx gives path /x/report
                                    // and append docx, so the copy is /x/report-ponct.docx and the
                                    // original stays in place.
                                    int pos = sFile.getAbsolutePath().lastIndexOf(".");
                                    path = sFile.getAbsolutePath().substring(0, pos);
                                    String append = sFile.getAbsolutePath().substring(pos + 1);
                                    String filePath = String.format("%s%s.%s", path, ponct, append);
                                    sFile = new File(filePath);
                                    FileUtils.copyFile(shareFile, sFile);
                                }
                            }

                        } else {
                            if (exerciceVO == null) {
                                exerciceVO = AppData.getSelectedExercice();
                            }
                            // Only the first document of the exercise is sent.
                            DocumentVO documentVO = (DocumentVO) exerciceVO.getDocuments().get(0);
                            sFile = new File(documentVO.getLocalFilePath());
                        }

                    } else {
                        try {
                            // Each of the four files is kept only if it exists and is non-empty;
                            // otherwise it is set to null so it is not sent.
                            textFile = new File(Storage.getProductionDirPath(mContext, exerciceVO) + "/text.txt");
                            if (textFile.exists() && textFile.length() > 0) {
                                if (typeProd == 1 && !ponct.equalsIgnoreCase("")) {
                                    File ponctFive = new File(Storage.getProductionDirPath(mContext, exerciceVO) + String.format("/text%s.txt", ponct));
                                    FileUtils.copyFile(textFile, ponctFive);
                                    textFile = ponctFive;

                                }
                            } else {
                                textFile = null;
                            }
                            audioFile = new File(Storage.getProductionDirPath(mContext, exerciceVO) + "/audio.wav");
                            if (audioFile.exists() && audioFile.length() > 0) {
                                if (typeProd == 1 && !ponct.equalsIgnoreCase("")) {
                                    File ponctFive = new File(Storage.getProductionDirPath(mContext, exerciceVO) + String.format("/audio%s.wav", ponct));
                                    FileUtils.copyFile(audioFile, ponctFive);
                                    audioFile = ponctFive;
                                }
                            } else {
                                audioFile = null;
                            }
                            drawFile = new File(Storage.getProductionDirPath(mContext, exerciceVO) + "/draw.png");
                            if (drawFile.exists() && drawFile.length() > 0) {

                                if (typeProd == 1 && !ponct.equalsIgnoreCase("")) {
                                    File ponctFive = new File(Storage.getProductionDirPath(mContext, exerciceVO) + String.format("/draw%s.png", ponct));
                                    FileUtils.copyFile(drawFile, ponctFive);
                                    drawFile = ponctFive;
                                }
                            } else {

                                drawFile = null;
                            }
                            htmlFile = new File(Storage.getProductionDirPath(mContext, exerciceVO) + "/html.html");
                            if (htmlFile.exists() && htmlFile.length() > 0) {
                                if (typeProd == 1 && !ponct.equalsIgnoreCase("")) {
                                    File ponctFive = new File(Storage.getProductionDirPath(mContext, exerciceVO) + String.format("/html%s.html", ponct));
                                    FileUtils.copyFile(htmlFile, ponctFive);
                                    htmlFile = ponctFive;
                                }
                            } else {
                                htmlFile = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // No content at all counts as a successful send with prodExist false, so the
                    // no-production notice appears instead of the waiting notice.
                    if (drawFile == null && audioFile == null && textFile == null && htmlFile == null && sFile == null) {
                        prodExist = false;
                        sendState = true;
                    } else {
                        prodExist = true;
                        try {
                            // Exceptions other than ClientProtocolException and JSONException are
                            // only printed, which leaves sendState false.
                            sendState = WebRequest.sendPoductions(sFile, textFile, htmlFile, audioFile, drawFile, mContext, null, typeProd, exerciceVO);
                        } catch (ClientProtocolException e1) {
                            e1.printStackTrace();
                            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClientProtocolException, PlaceLogEnum.Tasks, mContext, e1);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.JSONException, PlaceLogEnum.Tasks, mContext, e1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (typeProd == 1) {
                        MessageDispatcher.dismissSendProd(mContext);
                    }
                }

                // doInBackground runs off the main thread, so each notice is posted through the
                // current activity's runOnUiThread.
                if (!sendState && typeProd == 1) {
                    AppData.getCurrentContext().runOnUiThread(() -> MessageDispatcher.showProdSendIsWaiting(mContext));
                }
                if (!prodExist && typeProd == 1) {
                    AppData.getCurrentContext().runOnUiThread(() -> MessageDispatcher.showProdDontExist(mContext));
                }
                // The success notice is skipped for replays, since paramWaitSendProd is non-null
                // there.
                if (sendState && typeProd == 1 && paramWaitSendProd == null && prodExist) {
                    AppData.getCurrentContext().runOnUiThread(() -> MessageDispatcher.showProdSend(mContext));
                }

                // With typeProd 0, no content found and a Wizzbe server, an open event is recorded
                // for the exercise and the waiting tracking is pushed.
                if (sendState && typeProd == 0 && !prodExist && ServerVO.getInstance().isOnWizzbeServeur()) {
                    TrackingVO.addWkOpenTracking(mContext, exerciceVO);
                    WebRequest.sendWaitingTracking(mContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageDispatcher.dismissSendProd(mContext);
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, mContext, e);
        }

        // Reached after normal completion and after any caught exception.
        AppData.setIsProdSendInProgress(false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread and finishes the share dialog only if an instance is currently
        // registered.
        if (ShareManagerActivity.getINSTANCE() != null) {
            ShareManagerActivity.getINSTANCE().finish();
        }
        super.onPostExecute(result);
    }
}

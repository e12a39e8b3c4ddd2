/*
 * Downloads the documents of exercises from the server into local files and reports progress and
 * completion to whichever screen started it. The single-exercise mode, used by the media library
 * or by the products list in My Works, downloads one exercise and then either launches it or shows
 * a failure. The batch mode, started from the dashboard or exercises activity, walks the
 * student-space download list and refreshes the visible list after each exercise. downloadProccess
 * builds one URL per missing document, and downloadDoc streams each one to disk, checks it against
 * Content-Length and encrypts it. The downloadHaveFailed flag is shared by these steps and decides
 * whether onPostExecute deletes the files.
 */
package ls.wizzbe.tablette.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.adapters.DashboardAdapter;
import ls.wizzbe.tablette.gui.adapters.ExerciceAdapter;
import ls.wizzbe.tablette.gui.adapters.ListMyWorksAdapter;
import ls.wizzbe.tablette.gui.fragment.ExerciceMyWorksFragment;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * The Integer progress values are percentages computed in downloadDoc and routed in
 * onProgressUpdate to either the adapter row or the My Works dialog.
 */
public class DownloadExerciceTask extends AsyncTask<Void, Integer, Boolean> {

    // On Mediatheque for one exercices click
    private ExerciceAdapter exerciceAdapter;
    /**
     * Row view whose progress indicator is updated; only set by the single-exercise constructors.
     */
    private View selectedView;
    private ExerciceVO exercice;
    /**
     * Position passed to LaunchExOrDoc for a media library launch; product launches always pass 0.
     */
    private int positionEx;
    /**
     * True selects the single-exercise path in every callback; the two activity-only constructors
     * leave it false, which selects the batch path.
     */
    private boolean isForOneFile = false;
    /**
     * Set only by the My Works constructors; it picks the product URL, skips encryption and sends
     * UI updates to exerciceMyWorksFragment.
     */
    private boolean isDownloadForProd = false;
    /**
     * Reset to true before each document fetch, and left true after a run if any fetched
     * document failed.
     */
    private boolean downloadHaveFailed = true;

    // On Tablet StudentSpace
    // Not assignable properties
    private final Activity mContext;

    // DashboardActivity constructor
    public DownloadExerciceTask(DashboardActivity dashboardActivity) {
        // With only the activity set, the task runs in batch mode and does no per-row UI work.
        mContext = dashboardActivity;
    }

    // ExercicesActivity constructor
    public DownloadExerciceTask(ExercicesActivity exercicesActivity) {
        mContext = exercicesActivity;
    }

    public DownloadExerciceTask(ExerciceAdapter _exerciceAdapter, View _selectedView, ExerciceVO _exercice, ExercicesActivity context, int _positionEx, boolean _isForOneFile) {
        this.exerciceAdapter = _exerciceAdapter;
        this.selectedView = _selectedView;
        this.exercice = _exercice;
        this.mContext = context;
        this.positionEx = _positionEx;
        this.isForOneFile = _isForOneFile;
    }

    /**
     * Product download without a ProdEvalVO; because prodeval stays null, downloadProccess throws
     * while building the URL, and the exception counts as a failure.
     */
    public DownloadExerciceTask(ExerciceMyWorksFragment _exerciceMyWorksFragment, View _selectedView, ExerciceVO _exercice, Activity context, int _positionEx, boolean _isForOneFile) {
        this.exerciceMyWorksFragment = _exerciceMyWorksFragment;
        this.selectedView = _selectedView;
        this.exercice = _exercice;
        this.mContext = context;
        this.positionEx = _positionEx;
        this.isForOneFile = _isForOneFile;
        this.isDownloadForProd = true;
    }

    /**
     * Supplies the protocol and evaluation id for product URLs; only the seven-argument
     * constructor sets it.
     */
    private ProdEvalVO prodeval;

    public DownloadExerciceTask(ExerciceMyWorksFragment _exerciceMyWorksFragment, View _selectedView, ExerciceVO _exercice, Activity context, int _positionEx, boolean _isForOneFile, ProdEvalVO _prodeval) {
        this.exerciceMyWorksFragment = _exerciceMyWorksFragment;
        this.selectedView = _selectedView;
        this.exercice = _exercice;
        this.mContext = context;
        this.positionEx = _positionEx;
        this.isForOneFile = _isForOneFile;
        this.isDownloadForProd = true;
        this.prodeval = _prodeval;
    }

    // On my Works from Products
    private ExerciceMyWorksFragment exerciceMyWorksFragment;


    /**
     * Returns true only when the file at path exists and its length equals the Content-Length
     * header. For example, a 20480-byte file with header "20480" passes. If no header is found by
     * name, it looks in the header map under a literal key. A header that does not parse as an int
     * throws to the caller.
     */
    private boolean compareLenght(String path, URLConnection urlConnection) {


        // getHeaderField matches the name whatever its case, unlike the map of getHeaderFields.
        String contentLengthHeader = urlConnection.getHeaderField("Content-Length");
        List<String> contentHeaderList = contentLengthHeader != null ? Collections.singletonList(contentLengthHeader) : null;
        if (contentHeaderList == null)
            contentHeaderList = urlConnection.getHeaderFields().get("$arrayHeaderContent-Length");

        if (contentHeaderList != null && !contentHeaderList.isEmpty()) {

            String contentString = contentHeaderList.get(0);

            if (contentString != null) {

                File file = new File(path);

                if (file.exists()) {
                    int headerLenght = Integer.parseInt(contentString);

                    if (file.length() == headerLenght) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes the inverse of the flag to the dashboard for two button ids, and does nothing when no
     * dashboard instance exists.
     */
    private void disableStudentSpaceUniversDuringDL(boolean enable) {
        if (DashboardActivity.getInstance() != null) {
            DashboardActivity.getInstance().changeBtUniversAcces(8, !enable);
            DashboardActivity.getInstance().changeBtUniversAcces(1, !enable);
        }
    }

    /**
     * Writes one document to its local path only if no file is already there. It returns the
     * running byte total, starting from _total, or -1 when the file already existed or the
     * transfer threw. It clears downloadHaveFailed only once the file passes the completeness
     * check.
     */
    private int downloadDoc(int _contentLenght, int _total, DocumentVO document, URLConnection _urlConnection) {

        InputStream input = null;
        OutputStream output = null;
        File file = null;
        try {
            file = new File(document.getFilePath(mContext));
            if (!file.exists()) {

                // Parent folders are created first because FileOutputStream does not create
                // missing directories.
                file.getParentFile().mkdirs();

                input = new BufferedInputStream(_urlConnection.getInputStream());

                output = new FileOutputStream(document.getFilePath(mContext));

                byte data[] = new byte[1024];
                long total = _total;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    try {
                        // The percentage divides by a hundredth of the header length; for example,
                        // with a length of 50000 the divisor is 500, so 25000 bytes gives 50. A
                        // length below 100, or the 0 returned when the header is missing, makes
                        // the divisor 0, and the ArithmeticException is only logged.
                        publishProgress((int) (total / (_contentLenght / 100)));
                    } catch (Exception ex) {
                        Log.e("DownloadExerciseTask", ex.toString());
                    }
                    output.write(data, 0, (int) count);
                }
                output.flush();
                output.close();
                input.close();

                // Check file downloaded is complete
                if (document.getExt() != null && !document.getExt().equalsIgnoreCase("url") && !document.getExt().equalsIgnoreCase("")) {
                    if (compareLenght(file.getAbsolutePath(), _urlConnection)) {
                        downloadHaveFailed = false;
                    }
                } else {
                    downloadHaveFailed = false;
                }

                // dont encrypt APK file and for products
                if (file.exists()) {
                    if (!"apk".equalsIgnoreCase(document.getExt())) {
                        if (!isDownloadForProd) {
                            // Encrypt dowloaded file
                            Storage.encryptDecryptFile(file.getAbsolutePath(), true, mContext);
                        }
                    }
                }

                return (int) total;
            }
        } catch (Exception e) {
            // A partly written file is closed and removed so a later run does not see it as
            // downloaded; this also catches a bad Content-Length value thrown by compareLenght.
            if (output != null) {
                RessourcesUtils.closeStream(output);
                file.delete();
            }
            try {
                e.printStackTrace();
            } catch (Exception E) {
                Log.e("DownloadExerciseTask", E.toString());
            }

        } finally {
            RessourcesUtils.closeStream(output);
            RessourcesUtils.closeStream(input);
        }

        return -1;
    }

    /**
     * Fetches each document that is not yet on disk, one connection per document. Each fetch
     * starts from a failed state, so a document that throws or fails the check sets anyFailed, and
     * the loop continues with the next document.
     */
    private void downloadProccess(ExerciceVO _exerciceVo) {
        int total = 0;
        boolean anyFailed = false;

        for (DocumentVO document : _exerciceVo.getDocuments()) {
            boolean isDownloaded = document.isDownloaded(mContext);
            try {
                if (!isDownloaded) {

                    String url_download_file = "";
                    // Product URLs send 0 as code_contenu when the protocol is "OUT"; otherwise
                    // they send the document id.
                    if (isDownloadForProd)
                        url_download_file =
                                String.format(Locale.US, "%s/prod/getdocprodevalnew?id_proddetail=%d&code_site=%d&code_personne=%d&code_equipement=%d&code_contenu=%d&code_activite='%s'&code_discipline=%d&code_prod=%d",
                                        ServerVO.getInstance().toUrl(), document.getId(), EquipementVO.getInstance().getCodeSite(),
                                        AppData.getConnectedUserVo().getId(), EquipementVO.getInstance().getId(),
                                        (prodeval.getProtocol().equalsIgnoreCase("OUT") ? 0 : document.getId()), prodeval.getProtocol(), exercice.getDiscipline().getId(), prodeval.getIdProdEval()
                                );
                    else
                        url_download_file =
                                String.format(Locale.US, "%s/content/getdocnew?id_doc=%d&code_site=%d&code_personne=%d&code_equipement=%d&code_contenu=%d&code_activite='%s'&code_discipline=%d&detail=%d&cxnmode='%s'",
                                        ServerVO.getInstance().toUrl(), document.getId(), EquipementVO.getInstance().getCodeSite(),
                                        AppData.getConnectedUserVo().getId(), EquipementVO.getInstance().getId(),
                                        document.getId(), _exerciceVo.getProtocol(), _exerciceVo.getDiscipline().getId(), _exerciceVo.getIsDocument() != 1 ? _exerciceVo.getId() : null, ServerVO.getInstance().isOnCloud() ? "MCC" : "MC"
                                );

                    URL url_file = new URL(url_download_file);
                    URLConnection urlConnection = url_file.openConnection();

                    int contentLenghtExercice = getContentDocLenght(urlConnection);

                    // The result of downloadDoc sets this flag back to false, so each document is
                    // judged on its own.
                    downloadHaveFailed = true;
                    total = downloadDoc(contentLenghtExercice, total, document, urlConnection);
                    if (downloadHaveFailed)
                        anyFailed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                anyFailed = true;
            }

        }
        // Later successful documents clear the shared flag, so it is raised again here if any
        // earlier document failed.
        if (anyFailed)
            downloadHaveFailed = true;
    }

    /**
     * Returns the Content-Length as an int, or 0 when neither lookup finds the header; it uses the
     * same two lookups as compareLenght.
     */
    private int getContentDocLenght(URLConnection urlConnection) {
        int contentLength = 0;
        String contentLengthHeader = urlConnection.getHeaderField("Content-Length");
        List<String> contentHeaderList = contentLengthHeader != null ? Collections.singletonList(contentLengthHeader) : null;
        if (contentHeaderList == null)
            contentHeaderList = urlConnection.getHeaderFields().get("$arrayHeaderContent-Length");

        if (contentHeaderList != null && !contentHeaderList.isEmpty()) {

            String ContentLengthString = contentHeaderList.get(0);
            if (ContentLengthString != null) {
                contentLength = Integer.parseInt(ContentLengthString);
            }
        }
        return contentLength;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // When free space is too low, nothing is fetched, the global download flag is cleared and
        // the result is false, so onPostExecute skips all UI handling.
        if (!RessourcesUtils.checkMemorySpaceBeforeDownload(mContext)) {

            AppData.setDownloadInProgress(false);
            return false;
        }


        // App on Mediatheque
        if (isForOneFile) {
            downloadProccess(exercice);
            // App on StudentSpace
        } else {
            for (ExerciceVO _exercice : AppData.getStudentSpaceExerciceListForDownload()) {

                // Exercises already on disk are skipped, so buttons are disabled and the list
                // refreshed only around real downloads.
                if (!_exercice.isDownloaded(mContext.getApplicationContext())) {

                    disableStudentSpaceUniversDuringDL(true);

                    downloadProccess(_exercice);

                    // The refresh is posted to the UI thread because adapters must be notified
                    // there, and the loop does not wait for it.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!isDownloadForProd) {
                                // refresh list item
                                if (AppData.getExercicesActivity() != null) {
                                    if (AppData.getExercicesActivity().getLvExercices() != null) {
                                        if (AppData.getExercicesActivity().getLvExercices().getAdapter() != null)
                                            if (AppData.getExercicesActivity().getLvExercices().getAdapter().getClass() == ExerciceAdapter.class)
                                                ((ExerciceAdapter) AppData.getExercicesActivity().getLvExercices().getAdapter()).notifyDataSetChanged();
                                    }
                                } else if (AppData.getDashboardActivity() != null)
                                    ((DashboardAdapter) AppData.getDashboardActivity().getDashGrid().getAdapter()).notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            // Set after the batch finishes; onPostExecute clears it again.
            AppData.setDownloadInProgress(true);

            disableStudentSpaceUniversDuringDL(false);

        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean _success) {
        AppData.setDownloadInProgress(false);

        // After a failure, every document file of a single exercise is deleted, including those
        // fetched without error, so the exercise is never left partly on disk; in batch mode
        // exercice is null and nothing is deleted.
        if (downloadHaveFailed) {
            if (exercice != null) {
                for (DocumentVO document : exercice.getDocuments()) {
                    File file = new File(document.getFilePath(mContext));
                    if (file.exists())
                        file.delete();
                }
            }
        }

        // hide progress on item
        if (_success) {
            // Batch runs do no per-item UI work here; only the single-exercise paths hide progress
            // and launch or report failure.
            if (isForOneFile) {
                // On Mediatheque
                if (!isDownloadForProd) {
                    exerciceAdapter.showProgress(selectedView, false);
                    // clean progress
                    exerciceAdapter.setDownloadProgress(selectedView, 0);
                    // launch document
                    if (!downloadHaveFailed) {
                        if (AppData.getExercicesActivity() != null) {
                            AppData.getExercicesActivity().LaunchExOrDoc(positionEx, exercice, false);
                        }
                    } else {
                        MessageDispatcher.showDownloadContentHaveFailed(mContext);
                        // reset icon for failed download
                        exerciceAdapter.setIconForDownloadFail(selectedView);
                    }
                } else {
                    exerciceMyWorksFragment.closeDownloadProgress();
                    ((ListMyWorksAdapter) exerciceMyWorksFragment.getListViewContentMyWorks().getAdapter()).notifyDataSetChanged();

                    if (!downloadHaveFailed) {
                        AppData.setSelectedExercice(exercice);
                        if (AppData.getExercicesActivity() != null) {
                            AppData.getExercicesActivity().LaunchExOrDoc(0, exercice, true);
                        }
                    } else {
                        MessageDispatcher.showDownloadContentHaveFailed(mContext);
                    }
                }
            }
        }
        super.onPostExecute(_success);
    }

    // show progress and disable parent action
    @Override
    protected void onPreExecute() {
        // The media library path always needs exerciceAdapter, while the product path checks the
        // fragment for null.
        if (isForOneFile) {
            if (!isDownloadForProd) {
                exerciceAdapter.showProgress(selectedView, true);
            } else if (exerciceMyWorksFragment != null)
                exerciceMyWorksFragment.showDownloadProgress();
        }
        super.onPreExecute();
    }

    // set the percentage of progress
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (isForOneFile) {
            if (!isDownloadForProd) {
                exerciceAdapter.setDownloadProgress(selectedView, values[0]);
            } else
                exerciceMyWorksFragment.getmProgressDialog().setProgress(values[0]);
        }
        super.onProgressUpdate(values);
    }
}

/*
 * Copies one file from an SMB share to the local path the item gives, as a background task that
 * drives one row's progress display in the file adapter. onPreExecute shows that row's progress.
 * doInBackground streams the bytes and publishes percentages, and onProgressUpdate puts them on
 * the same view. onPostExecute hides the progress, clears the shared download-in-progress flag in
 * AppData, and then either opens the item through the exercises activity or reports the failure.
 */
package ls.wizzbe.tablette.utils.samba;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jcifs.smb.SmbFile;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.adapters.FileContentAdapter;
import ls.wizzbe.tablette.utils.MessageDispatcher;

public class SmbDowload extends AsyncTask<Void, Integer, Boolean> {

    private final Activity mContext;
    private final FileBrowserItemVO fileBrowserItemVO;
    private final View selectedView;
    private final FileContentAdapter fileContentAdapter;

    public SmbDowload(Activity context, FileBrowserItemVO fileBrowserItemVO, FileContentAdapter fileContentAdapter, View selectedView) {
        mContext = context;

        this.fileBrowserItemVO = fileBrowserItemVO;
        this.fileContentAdapter = fileContentAdapter;
        this.selectedView = selectedView;

    }

    @Override
    protected Boolean doInBackground(Void... dummies) {
        Log.e("SMB_FUNCTION", "SmbDowload doInBackground begin");
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // Stays -1 when the remote file does not exist, so the length check in finally fails and
        // the task returns false.
        long fileSize = -1;
        long rc = 0;
        long downloaded = 0;
        // Same size as the jcifs receive buffer that SmbFunction sets when it creates its
        // instance.
        byte[] buf = new byte[60416];
        File localFile = new File(fileBrowserItemVO.getLocalPath());
        SmbFile smbFile = fileBrowserItemVO.getSmbFile();

        try {
            if (smbFile.exists()) {
                Log.e("SMB_FUNCTION", "SmbDowload smbFile.exists()");
                fileSize = smbFile.length();
                in = new BufferedInputStream(smbFile.getInputStream());
                out = new BufferedOutputStream(new FileOutputStream(localFile));
                while ((rc = in.read(buf)) > 0) {
                    out.write(buf, 0, (int) rc);
                    downloaded = downloaded + rc;

                    // this alert a onProgress Call
                    try {
                        // The percent is the bytes downloaded divided by one hundredth of the
                        // size: for 50,000 bytes tmp is 500, and 25,000 bytes read gives 50. Under
                        // 100 bytes tmp is 0, the division throws and only the log line runs, so
                        // no progress is published.
                        long tmp = fileSize / 100;
                        publishProgress((int)(downloaded/tmp));
                    } catch (Exception e) {
                        Log.e("SMB_FUNCTION","Download exception : " + e.toString());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SMB_FUNCTION","Download exception : " + e.toString());
        } finally {
            try {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    out.close();
                }

                // A missing remote file, an interrupted stream or a short read leaves a local
                // length that differs from the remote one; the partial file is then deleted and
                // this return sets the task result.
                if (localFile.length() != fileSize) {
                    localFile.delete();
                    return false;
                }
                Log.e("SMB_FUNCTION", "SmbDowload doInBackground END");

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
    @Override
    protected void onPostExecute(Boolean success) {
        mContext.runOnUiThread(() -> {
            fileContentAdapter.showProgress(selectedView, false);
            fileContentAdapter.setDownloadProgress(selectedView, 0);
        });
        AppData.setDownloadInProgress(false);

        if (success) {

            // On success mContext must be an ExercicesActivity, since it is cast to open the
            // downloaded item.
            AppData.setSelectedExercice(fileBrowserItemVO);
            ((ExercicesActivity) mContext).LaunchExOrDoc(0, fileBrowserItemVO, true);

        } else {
            MessageDispatcher.showDownloadContentHaveFailed(mContext);
            Log.e("smbDownload", "DOWNLOAD FAILED !");
        }
        super.onPostExecute(success);
    }

    @Override
    protected void onPreExecute() {
        mContext.runOnUiThread(() -> fileContentAdapter.showProgress(selectedView, true));
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the 0 to 100 percent computed in doInBackground.
        fileContentAdapter.setDownloadProgress(selectedView, values[0]);
        super.onProgressUpdate(values);
    }

}

/*
 * Deletes one media browser item in two places on a background thread: first the remote copy
 * through SmbFunction, then the local copy under its local path. Back on the UI thread, it
 * dismisses the dialog it was given and refreshes the exercises browser bar list when network
 * content is being shown.
 */
package ls.wizzbe.tablette.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.utils.samba.SmbFunction;

public class DeleteRecursiveNetworkAndLocalContentTask extends AsyncTask<Void, Void, Void> {

    private final FileBrowserItemVO selectedContent;
    private final Activity mContext;
    private final DialogInterface dialog;

    public DeleteRecursiveNetworkAndLocalContentTask(FileBrowserItemVO _selectedContent, Activity context, DialogInterface _dialog) {
        this.selectedContent = _selectedContent;
        this.mContext = context;
        this.dialog = _dialog;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Each deletion has its own try, so a failed network delete is only printed and the local
        // delete still runs.
        try {
            SmbFunction.getInstance().delete(selectedContent.getSmbFile(), mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Storage.DeleteRecursive(new File(selectedContent.getLocalPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The dialog is dismissed before the refresh, so it closes even when the refresh below
        // throws.
        dialog.dismiss();
        try {
            // If no exercises activity is registered, the resulting exception is caught below and
            // only printed.
            AppData.getExercicesActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is reloaded only while network content is loaded and the browser
                    // bar fragment exists.
                    if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network) {
                        if (AppData.getExercicesBrowserBarFragment() != null)
                            AppData.getExercicesBrowserBarFragment().updateListContent();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs WebRequest.checkDatasFromMajlogForOrphanTab on a background thread and returns no result;
 * callers get no completion signal.
 */
package ls.wizzbe.tablette.tasks;

import android.os.AsyncTask;

import ls.wizzbe.tablette.data.WebRequest;

public class CheckDatasFromMajlogForOrphanTabTask extends AsyncTask<Void, Void, Void> {

    public CheckDatasFromMajlogForOrphanTabTask() {
    }

    @Override
    protected Void doInBackground(Void... voids) {
        WebRequest.checkDatasFromMajlogForOrphanTab();
        return null;
    }
}

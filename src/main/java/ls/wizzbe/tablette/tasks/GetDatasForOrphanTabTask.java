/*
 * Fetches data for an orphan tablet through WebRequest at most once per loaded class. Later runs
 * in the same process do nothing.
 */
package ls.wizzbe.tablette.tasks;

import android.os.AsyncTask;

import ls.wizzbe.tablette.data.WebRequest;

public class GetDatasForOrphanTabTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so the guard is shared by all instances and reset only when the process restarts.
     */
    private static boolean oneShotRun = false;

    @Override
    protected Void doInBackground(Void... voids) {
        if (!oneShotRun)
        {
            // The flag is set before the request, so a failed request is not retried.
            oneShotRun = true;
            WebRequest.getDatasFromMajlogForOrphanTab();
        }
        return null;
    }
}

/*
 * Asks WebRequest whether the server is reachable from a background thread and returns the answer
 * as the task result. Any exception is printed, reported through ErrorHandler as a task error, and
 * turned into a false result.
 */
package ls.wizzbe.tablette.tasks;

import android.content.Context;
import android.os.AsyncTask;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class CheckServerReachabilityTask extends AsyncTask<Void, Void, Boolean> {

    final private Context mContext;

    public CheckServerReachabilityTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Starts as false, so a thrown exception leaves the result at false rather than null.
        Boolean isReachable = false;

        try {
            isReachable = WebRequest.serverIsReachable(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, mContext, ex);
        }
        return isReachable;
    }
}

/*
 * Pushes queued tracking data to the server on a background thread with
 * WebRequest.sendWaitingTracking.
 */
package ls.wizzbe.tablette.tasks.senders;

import android.content.Context;
import android.os.AsyncTask;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class SendTrackingTask extends AsyncTask<Void, Void, Void> {

    /**
     * The context is used both for the request and for error reporting.
     */
    private final Context mContext;

    public SendTrackingTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            WebRequest.sendWaitingTracking(mContext);

        } catch (Exception e) {
            ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, mContext, e);
            e.printStackTrace();
        }
        return null;
    }

}

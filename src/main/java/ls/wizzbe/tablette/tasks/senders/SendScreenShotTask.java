/*
 * Sends the first file given to execute to the server's connectionuserinfos request, along with
 * the connected user, on a background thread; failures are only printed.
 */
package ls.wizzbe.tablette.tasks.senders;

import android.os.AsyncTask;

import java.io.File;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.WebRequest;

public class SendScreenShotTask extends AsyncTask<File, Void, Void> {

    @Override
    protected Void doInBackground(final File... params) {

        try {
            WebRequest.sendConnection("connectionuserinfos", AppData.getCurrentContext().getApplicationContext(), params[0], AppData.getConnectedUserVo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}

/*
 * Prepares the data for the picture-based child login, then hands off to the image login screen.
 * In the background it shows a loading indicator and, when online with enough free space, fetches
 * users and groups from the server. On any fetch error, or when offline, it loads the locally
 * stored users and groups instead. Afterwards it hides the indicator, re-enables the menu, and
 * starts ImageLoginActivity only if at least one group is known; otherwise it shows a login error.
 */
package ls.wizzbe.tablette.tasks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.MgtGroup;
import ls.wizzbe.tablette.data.MgtUserGroup;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.json.JSONException;

public class DownloadKidsConnexionTask extends AsyncTask<Void, Integer, Boolean> {

    // Global variables
    private final LoginActivity mContext;

    public DownloadKidsConnexionTask(LoginActivity context) {
        this.mContext = context;
    }

    private ServerLoginTask authTask = null;

    // loading ui
    private View vLoginForm;
    private View vloadingImageStatus;
    private TextView tvLoadingStatusMessage;

    /**
     * Loads the locally stored users and groups; only a JsonSyntaxException is caught and
     * reported, so other exceptions reach the caller.
     */
    private static void getLocalKidsConnectionDatas(Context mContext) {
        try {
            Storage.getListUserConnexionImage(mContext);
            MgtUserGroup.getListGroupOfAllUsers();

        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.JsonSyntaxException, PlaceLogEnum.Tasks, mContext, ex);
        }
    }

    /**
     * Update loading image status
     */
    private void showProgressLoading(final boolean show) {
        // Each call creates a new placeholder view and adds it to the activity at 1000x1000
        // pixels; it is faded in the opposite direction to the status image.
        vLoginForm = new View(mContext);
        authTask = null;

        vloadingImageStatus = mContext.findViewById(R.id.login_loading_image_status_login);
        tvLoadingStatusMessage = (TextView) mContext.findViewById(R.id.login_loading_image_message_status_login);
        int shortAnimTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
        vloadingImageStatus.setVisibility(View.VISIBLE);

        int visibility;

        // Alpha 1 fades the status image in and alpha 0 fades it out; the listener then sets
        // VISIBLE or GONE so a hidden image stops taking space.
        visibility = show ? 1 : 0;
        vloadingImageStatus.animate().setDuration(shortAnimTime).alpha(visibility)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vloadingImageStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });

        visibility = !show ? 1 : 0;
        vLoginForm.setVisibility(View.VISIBLE);
        vLoginForm.animate().setDuration(shortAnimTime).alpha(visibility)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1000, 1000);
        mContext.addContentView(vLoginForm, params);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // The indicator is posted to the UI thread because views cannot be touched from
        // doInBackground.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressLoading(true);
            }
        });


        if (RessourcesUtils.isOnline(mContext)) {

            try {

                // Low free space is the only case that returns false; it skips both the server
                // fetch and the local fallback.
                if (!RessourcesUtils.checkMemorySpaceBeforeDownload(mContext)) {
                    return false;
                }

                // get userconnexion
                WebRequest.getKidsUsersAndGroup(-1, 0, 1, mContext);
            } catch (IOException ex) {
                ex.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.IOException, PlaceLogEnum.Data, mContext, ex);
                // Every failure of the server fetch falls back to local data, so the task still
                // reports success.
                getLocalKidsConnectionDatas(mContext);

            } catch (JSONException ex) {
                ex.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.JSONException, PlaceLogEnum.Data, mContext, ex);
                getLocalKidsConnectionDatas(mContext);

            } catch (Exception ex) {
                ex.printStackTrace();
                getLocalKidsConnectionDatas(mContext);

            }
        } else {
            getLocalKidsConnectionDatas(mContext);
        }

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at once.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showProgressLoading(false);

                if (mContext.menu != null) {
                    for (int i = 0; i < mContext.menu.size(); i++) {
                        mContext.menu.getItem(i).setEnabled(true);
                    }
                }
            }
        });
        // On success, at least one group must be loaded, whether from the server or from local
        // storage; an empty or null list shows error 111 instead of opening the image login.
        if (success) {
            // check if group available
            if (MgtGroup.getListOfGroupVOs() == null || MgtGroup.getListOfGroupVOs().size() <= 0) {
                DataException ex = new DataException(111, mContext.getString(R.string.login_error_server_no_group_available));
                mContext.showLoginError(ex);
            } else {
                // make visible the group selection
                mContext.findViewById(R.id.login_inputs_layout).setVisibility(View.VISIBLE);
                // start image login Activity
                mContext.startActivity(new Intent(mContext, ImageLoginActivity.class));
            }
        } else {
            // After a low-space failure, the input layout is shown again and the login progress is
            // hidden.
            mContext.findViewById(R.id.login_inputs_layout).setVisibility(View.VISIBLE);
            mContext.showProgressLogin(false);

        }
        super.onPostExecute(success);
    }
}

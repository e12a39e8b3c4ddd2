/*
 * Image-based login screen: attemptLogin shows a progress view and starts a ServerLoginTask with
 * the chosen user's stored credentials. loginSuccess records the user and last login, saves server
 * and users to storage, sends any productions queued on disk when online, then opens the
 * dashboard. showLoginError maps the error to a message and restores the user views.
 * loginInProgress, set by showProgress, blocks the up button, and the activity registers itself in
 * AppData.
 */
package ls.wizzbe.tablette.gui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.Date;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.tasks.ServerLoginTask;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageLoginActivity extends FragmentActivity {
    private Menu menu;
    private View vLoginStatus;

    private ServerLoginTask authTask = null;
    /**
     * True between showProgress(true) and showProgress(false); checked by the up button.
     */
    private boolean loginInProgress = false;

    /**
     * Starts one SendProductionTask per queued production, then marks the post-send state, deletes
     * the waiting directory and clears the list in AppData. The clean-up runs right after the
     * tasks are started.
     */
    private void productionWaitSendGestion() throws JSONException {
        JSONArray alProdution = AppData.getProductions();

        for (int i = 0; i < alProdution.length(); i++) {
            new SendProductionTask(this, alProdution.getJSONObject(i)).execute();
        }

        AppData.setPostSendProdState(true);
        Storage.removeWaitingProd(this);
        AppData.setProductions(null);
    }

    /**
     * Both showing and hiding clear authTask, hide the user grid and group list and disable the
     * first menu item; onResume and showLoginError make them usable again.
     */
    private void showProgress(final boolean show) {
        loginInProgress = show;
        authTask = null;

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        vLoginStatus.setVisibility(View.VISIBLE);
        // Fades the status view to full or zero opacity; when hiding, it is set to GONE only once
        // the fade ends.
        vLoginStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vLoginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.fragment_grid_user_connexion_image).setVisibility(View.INVISIBLE);
        findViewById(R.id.fragment_list_group_connexion_image).setVisibility(View.INVISIBLE);

        if(menu != null)
            menu.getItem(0).setEnabled(false);
    }

    public void attemptLogin( UserVO newGridUser ) {
        showProgress(true);
        authTask = new ServerLoginTask( this, newGridUser.getUserLogin(), newGridUser.getUserPassword(), true);
        authTask.execute((Void) null);
    }

    /**
     * Only the login is kept as the last credential; the stored last password is cleared before
     * saving.
     */
    public void loginSuccess( UserVO user ) {
        UserList.getInstance().addUserToList( user );

        ServerVO.getInstance().setLastLogin( user.getUserLogin() );
        ServerVO.getInstance().setLastPassword( null );
        ServerVO.getInstance().setLastConnexion( new Date() );

        Storage.saveServer(this);
        Storage.saveUsers(this);

        // Queued productions are handled only if the waiting directory exists; when offline they
        // stay on disk for a later login.
        if ( new File( Storage.getWaitingProdDirPath( this ) ).exists()) {
            Storage.setProductions( this );

            if( RessourcesUtils.isOnline( this ) ) {
                try {
                    productionWaitSendGestion();
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    ErrorHandler.displayError( PrefixLogEnum.M, ExceptionLogEnum.JSONException, PlaceLogEnum.ImageLogin, this, exception);
                }
            }
        }

        startActivity( new Intent( this, DashboardActivity.class ) );
        // Runs after the dashboard is started; the user views it hides are shown again by onResume
        // when returning here.
        showProgress( false );
        AppData.setGridUserClickable( true );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !isTaskRoot()) {
            finish();
            return;
        }

        setContentView( R.layout.activity_login_image );
        AppData.setCurrentContext( this );
        AppData.setSelectedView(getWindow().getDecorView().getRootView());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle( getString( R.string.image_login_title_activity ) );

        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        vLoginStatus = findViewById(R.id.login_status);
        // Registers this screen in AppData so other code can reach it.
        AppData.setImageLoginActivity( this );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.login_image, menu );
        this.menu = menu;
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is swallowed while a login is in progress.
                if (loginInProgress) {
                    return true;
                }
                finish();
                return true;
            // Changing the connection mode just closes this screen.
            case R.id.action_change_connection_mode_image:
                finish();
                return true;
        }
        // Unhandled items report false, so other handlers may process them.
        return false;
    }

    @Override
    protected void onResume() {
        AppData.setSelectedView( getWindow().getDecorView().getRootView() );
        AppData.setCurrentContext( this );

        findViewById(R.id.fragment_grid_user_connexion_image).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_list_group_connexion_image).setVisibility(View.VISIBLE);

        if(menu != null) {
            menu.getItem(0).setEnabled(true);
        }

        AppData.setCurrentContext( this );
        super.onResume();
    }

    public void showLoginError( Exception exception ) {
        AppData.setGridUserClickable( true );
        String message;
        String textButton = getString( R.string.login_action_change_infos);

        // Known server codes map to fixed messages; code 112 shows the server's own message with a
        // different button label, other codes show the server message, and any non-DataException
        // counts as the server being unavailable.
        if ( exception instanceof DataException) {
            switch (((DataException) exception).getCode()) {
                case 100:
                    message = getString( R.string.login_error_wrong_credentials );
                    break;
                case 105:
                    message = getString( R.string.login_error_device_not_allow );
                    break;
                case 101:
                    message = getString( R.string.login_error_already_connected );
                    break;
                case 102:
                    message = getString( R.string.login_error_no_more_licences );
                    break;
                case 103:
                    message = getString(R.string.login_error_no_licence_available );
                    break;
                case 104:
                    message = getString( R.string.login_error_server_not_available );
                    break;
                case 112:
                    message = exception.getMessage();
                    textButton = getString(R.string.login_action_change_infos_close );
                    break;
                default:
                    message = exception.getMessage();
                    break;
            }
        } else {
            message = getString( R.string.login_error_server_not_available );
        }

        showProgress( false );
        AlertDialog.Builder dialog = new AlertDialog.Builder( this );

        dialog.setMessage( message).setTitle(getString(R.string.preference_server_libelle_defaultvalue));
        // A null listener lets the button simply close the dialog.
        dialog.setNegativeButton( textButton, null );
        dialog.show();

        findViewById( R.id.fragment_grid_user_connexion_image).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_list_group_connexion_image).setVisibility(View.VISIBLE);

        if (menu != null) {
            menu.getItem(0).setEnabled(true);
        }
    }
}

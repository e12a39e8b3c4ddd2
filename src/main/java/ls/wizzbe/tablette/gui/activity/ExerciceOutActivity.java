/*
 * Lets the student work on the selected exercise's first document in an external app, using a copy
 * kept in the exercise's production directory. onCreate reads the exercise from AppData, stamps
 * its start time, builds the action bar title and wires three buttons. On the first visit it
 * copies the original and opens the external app. The buttons reopen the copy, restore it from the
 * original after a confirmation, or send it after a CRC32 comparison and a confirmation.
 * Confirmations return through onDialogPositiveClick, told apart by dialog tag. prodFile and
 * originalFile are set in onCreate and used by every button path, and finishing the activity
 * starts a send on a background thread.
 */
package ls.wizzbe.tablette.gui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.fragment.MessageDialogFragment;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.ExternalDocLauncher;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.apache.commons.io.FileUtils;

public class ExerciceOutActivity extends FragmentActivity implements AdapterView.OnItemClickListener, MessageDialogFragment.MessageDialogListener {
    private ExerciceVO exerciceVO               = null;
    /**
     * Holds this activity, set in onCreate; showStatement passes it to MessageDispatcher.
     */
    private ExerciceOutActivity INSTANCE        ;
    private File prodFile                       ;
    private File originalFile                   ;

    private void continuProd() {
        launchExternalSoftware();
    }

    /**
     * Static with the DialogInterface.OnClickListener signature so it can be passed as a method
     * reference to the dialog builder.
     */
    static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void launchExternalSoftware() {
        // The extension passed is the path from its last dot on, dot included:
        // "/prod/ex1/doc.docx" gives ".docx".
        ExternalDocLauncher.switchLaunch(this, prodFile.getPath().substring(prodFile.getPath().lastIndexOf(".")), Uri.fromFile(prodFile));
    }

    /**
     * Overwrites the working copy with the original, discarding the student's changes; the
     * external app is opened whether or not the copy succeeded.
     */
    private void newProd() {
        try {
            FileUtils.copyFile(originalFile, prodFile);
        } catch (IOException exception) {
            exception.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Exercice, this, exception);
        }

        launchExternalSoftware();
    }

    private void sendProd() {
        long checksumProd               = 0;
        long checksumOriginal           = 0;

        try {
            // If a read fails, the error is shown and neither dialog below is opened.
            checksumOriginal            = FileUtils.checksumCRC32( originalFile );
            checksumProd                = FileUtils.checksumCRC32( prodFile );
        } catch (IOException exception) {
            exception.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Exercice, this, exception);
            return;
        }

        // An unchanged production (same checksum as the original) cannot be sent
        if( checksumOriginal == checksumProd) {
            showProdNotMake();
        } else {
            // A positive answer comes back to onDialogPositiveClick under this dialog's tag, which
            // starts the send.
            MessageDialogFragment dialog    = new MessageDialogFragment();

            dialog.setMessages( R.string.exercice_prod_send_title, R.string.exercice_prod_send_message, R.string.alert_dialog_yes_button );
            dialog.show(getFragmentManager(), "EXERCICE_OFFICE_SEND_PROD");
        }
    }

    private void showNewProd() {
        MessageDialogFragment dialog    = new MessageDialogFragment();

        // The tag set by show below must match the one tested in onDialogPositiveClick for the
        // reset to run.
        dialog.setMessages( R.string.exercice_out_new_prod_title, R.string.exercice_out_new_prod_message, R.string.alert_dialog_yes_button );
        dialog.show(getFragmentManager(), "EXERCICE_OFFICE_NEW_PROD");
    }

    private void showProdNotMake() {
        // Informational only: its single button just cancels the dialog.
        AlertDialog.Builder dialog                  = new AlertDialog.Builder(this);

        dialog.setTitle( getString(R.string.exercice_out_cant_send_prod_title) );
        dialog.setMessage( getString( R.string.exercice_out_cant_send_prod_message) );

        dialog.setNegativeButton( "OK", ExerciceOutActivity::cancelDialog );
        dialog.create().show();
    }

    /**
     * The click handlers take a View so they fit View.OnClickListener as method references in
     * onCreate.
     */
    void showStatement( View button ){
        MessageDispatcher.showExerciceStatement( INSTANCE, exerciceVO);
    }

    void onContinueClick( View view ) {
        continuProd();
    }

    void onNewProdClick( View view ) {
        showNewProd();
    }

    void onSendProdClick( View view ) {
        sendProd();
    }

    /**
     * Does nothing when no exercise is loaded; runs from the thread started in onDestroy.
     */
    void sendProductionTask( ExerciceOutActivity pActiviy ) {
        if (exerciceVO != null) {
            new SendProductionTask( pActiviy, 0,exerciceVO, prodFile).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while AppData reports a send in progress, so the activity cannot close
        // mid-send.
        if( !AppData.getIsProdSendInProgress() ){
            finish();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // An instance brought back to the front that is not the task root closes at once, leaving
        // the existing one in place.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !isTaskRoot()) {
            finish();
            return;
        }

        INSTANCE = this;
        setContentView( R.layout.activity_exercice_out );

        exerciceVO              = AppData.getSelectedExercice();
        // The start time is stamped again on every creation, including after a rotation.
        exerciceVO.setDateDebut( RessourcesUtils.getCurrentTime() );

        // Only the first document is used, so the exercise must hold at least one.
        DocumentVO doc         = exerciceVO.getDocuments().get(0);

        ActionBar bar           = getActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View customView         = inflater.inflate( R.layout.activity_exercice_title, null );

        // The title is the exercise label in both branches; the subtitle is shown only for a
        // non-empty statement, and tapping it opens the full statement.
        if( exerciceVO.getStatement() != null ) {
            ((TextView) customView.findViewById(R.id.activity_exercice_title)).setText(exerciceVO.getLib());
            TextView subTitle       = (TextView) customView.findViewById(R.id.activity_exercice_subtitle);
            subTitle.setVisibility( View.VISIBLE);
            if( exerciceVO.getStatement() != null && !exerciceVO.getStatement().equalsIgnoreCase("") ){
                subTitle.setText( exerciceVO.getStatement() );
                subTitle.setOnClickListener( this::showStatement );
            } else {
                subTitle.setVisibility(View.GONE);
            }
        } else {
            ((TextView) customView.findViewById(R.id.activity_exercice_title) ).setText(exerciceVO.getLib());
        }

        ImageButton button  = (ImageButton) findViewById(R.id.exercice_out_button_continu);
        button.setOnClickListener( this::onContinueClick );

        button  = (ImageButton) findViewById(R.id.exercice_out_button_new);
        button.setOnClickListener( this::onNewProdClick );

        button  = (ImageButton) findViewById(R.id.exercice_production_btn_send);
        button.setOnClickListener( this::onSendProdClick );

        bar.setCustomView(customView);

        // The working copy is named by doc.toString() inside the exercise's production directory,
        // so its existence marks a previous visit.
        prodFile            = new File( String.format(Locale.getDefault(), "%s/%s", Storage.getProductionDirPath( this, exerciceVO), doc.toString() ) );
        originalFile        = new File(doc.getFilePath(this));

        // Only the first visit copies the original and opens the external app. Later visits keep
        // the existing copy and wait for a button. Here a copy failure is shown and the app is not opened.
        if( !prodFile.exists()) {
            try {
                FileUtils.copyFile(originalFile, prodFile);
                launchExternalSoftware();
            } catch (IOException exception) {
                exception.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Exercice, this, exception);
            }
        }

        // AppData keeps the current view and context for other code; onResume refreshes them when
        // returning here.
        AppData.setSelectedView( getWindow().getDecorView().getRootView());
        AppData.setCurrentContext(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the activity, by back or home, starts a send of the production on a separate
        // thread. A rotation, which destroys it without finishing it, sends nothing.
        if (isFinishing()) {
            Thread thread = new Thread(() -> sendProductionTask(this));
            thread.start();
        }

        super.onDestroy();
    }

    @Override
    public void onDialogPositiveClick( DialogFragment dialog ) {
        // Tags are compared ignoring case; any other tag is ignored.
        if( dialog.getTag().equalsIgnoreCase( "EXERCICE_OFFICE_NEW_PROD" ) ) {
            newProd();
        } else if ( dialog.getTag().equalsIgnoreCase( "EXERCICE_OFFICE_SEND_PROD" )) {
            // This send uses the currently selected exercise from AppData rather than the
            // exerciceVO field.
            new SendProductionTask( this, prodFile, false, true, AppData.getSelectedExercice() ).execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

    }



    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()) {
            // The action bar up arrow goes through onBackPressed, so the same in-progress guard
            // applies.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        AppData.setSelectedView( getWindow().getDecorView().getRootView());
        AppData.setCurrentContext(this);
        super.onResume();
    }
}

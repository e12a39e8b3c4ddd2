/*
 * Shows a saved production of the selected exercise in a viewer fragment picked from the
 * exercise's document types and protocol. onCreate clears the reader references in AppData and
 * builds the fragment only on a fresh start, reusing the restored one after recreation, then sets
 * up a title prefixed with "Production : ". createExerciceFragment also sets AppData's
 * withoutBtText flag and may add a web view to a right-hand drawer. The share menu hands the
 * exercise and the selected production to ShareManagerActivity through static setters, and back
 * and destroy clear the selected production.
 */
package ls.wizzbe.tablette.gui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.gui.fragment.ExerciceImageViewerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceMediaPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceProductionTextEdit;
import ls.wizzbe.tablette.gui.fragment.ExerciceVideoPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceWebViewFragment;
import ls.wizzbe.tablette.utils.epubReader.EpubFragment;

public class ProductionViewerActivity extends FragmentActivity {
    private DrawerLayout drawer;
    private boolean isPaint = false;
    private Fragment fragmentExercice = null;
    private ExerciceVO exerciceVO = null;

    /**
     * Example: Audio and Image documents, no Video, no protocol gives a media player added with
     * withoutBtText false; a Text document alone gives no match and falls back to the image
     * viewer.
     */
    private void createExerciceFragment() {
        fragmentExercice        = null;
        boolean isAudio         ;
        boolean isImage         ;
        boolean isVideo         ;
        boolean isText          ;
        boolean isWeb           ;
        boolean isPdf           ;
        boolean isEpub          ;

        fragmentExercice    = null;

        isAudio         = exerciceVO.getDocument( DocumentVO.DocType.Audio) != null;
        isImage         = exerciceVO.getDocument( DocumentVO.DocType.Image) != null;
        isVideo         = exerciceVO.getDocument( DocumentVO.DocType.Video) != null;
        isText          = exerciceVO.getDocument( DocumentVO.DocType.Texte) != null;
        isWeb           = exerciceVO.getDocument( DocumentVO.DocType.Web) != null;
        isPdf           = exerciceVO.getDocument( DocumentVO.DocType.Pdf) != null;
        isEpub          = exerciceVO.getDocument( DocumentVO.DocType.Epub) != null;

        // Without video the priority is audio, image, PDF, then EPUB; text and web documents are
        // not chosen here.
        if ( !isVideo ) {
            if (isAudio) {
                fragmentExercice    = new ExerciceMediaPlayerFragment();
            } else if (isImage) {
                fragmentExercice    = new ExerciceImageViewerFragment();
            } else if( isPdf ) {
                fragmentExercice    = new MuPDFActivity();
            } else if( isEpub ) {
                EpubFragment.setInstance( new EpubFragment() );
                fragmentExercice    = EpubFragment.getInstance();
            }
        } else {
            // With video present, a text document, or a web document with no protocol, takes a web
            // view in place of the video player.
            if ( isText || (isWeb && exerciceVO.getProtocol() == null) ) {
                fragmentExercice = new ExerciceWebViewFragment();
            } else if (isVideo) {
                fragmentExercice = new ExerciceVideoPlayerFragment();
            }
        }

        if( fragmentExercice == null ) {
            fragmentExercice = new ExerciceImageViewerFragment();
        }

        if( exerciceVO.getProtocol() != null ) {
            // && binds tighter than ||: true for any audio, image or video, or for a protocol
            // other than F5 and MD with neither web nor text. Example: protocol F5 with only a
            // Text document gives false, so the text edit fragment is used.
            if ((isAudio || isImage) || (isVideo || (exerciceVO.getProtocol() != ExerciceProtocolEnum.F5 && exerciceVO.getProtocol() != ExerciceProtocolEnum.MD) && !isWeb && !isText)) {
                getSupportFragmentManager().beginTransaction().add( R.id.fragment_exercice_container, fragmentExercice).commit();
                AppData.setWithoutBtText( false );

                // Media-plus-web exercises with an image or video also get a web view in the right
                // drawer.
                if( exerciceVO.isMediaPlusWebExercice() && (isImage || isVideo)) {
                    ExerciceWebViewFragment webViewFragment = new ExerciceWebViewFragment();
                    getSupportFragmentManager().beginTransaction().add( R.id.exercice_right_drawer, webViewFragment).commit();
                }
            } else {
                // The earlier choice is replaced here by a text editor, or a web view for web
                // documents that are not converted.
                fragmentExercice = new ExerciceProductionTextEdit();

                if (isWeb && !exerciceVO.isWebConvertedDoc()) {
                    fragmentExercice = new ExerciceWebViewFragment();
                }

                getSupportFragmentManager().beginTransaction().add(R.id.fragment_exercice_container, fragmentExercice).commit();
                // withoutBtText is set true for every protocol here except MD, which leaves it
                // unchanged.
                if (exerciceVO.getProtocol() != ExerciceProtocolEnum.MD) {
                    AppData.setWithoutBtText(true);
                }
            }
        } else {
            getSupportFragmentManager().beginTransaction().add( R.id.fragment_exercice_container, fragmentExercice).commit();
            AppData.setWithoutBtText( false );
        }
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public Fragment getFragmentExercice() {
        return fragmentExercice;
    }

    @Override
    public void onBackPressed() {
        AppData.setSelectedProd( null);
        finish();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !isTaskRoot()) {
            finish();
            return;
        }

        // Clears both reader references held in AppData before the new viewer is created.
        AppData.setLecteurDoc( null );
        AppData.setLecteurProd( null );
        exerciceVO              = AppData.getSelectedExercice();
        // After recreation the fragment manager restores the earlier fragment, so it is only
        // looked up by container id. Fresh commits run later on the main thread, after
        // setContentView has created the container.
        if (savedInstanceState == null) {
            createExerciceFragment();
        } else {
            fragmentExercice = getSupportFragmentManager().findFragmentById(R.id.fragment_exercice_container);
        }
        setContentView( R.layout.activity_exercice );
        AppData.setCurrentContext( this );
        AppData.setSelectedView( getWindow().getDecorView().getRootView() );

        ActionBar bar           = getActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View customView         = inflater.inflate( R.layout.activity_exercice_title, null);

        ((TextView) customView.findViewById(R.id.activity_exercice_title)).setText("Production : " + exerciceVO.getLib());

        bar.setCustomView( customView );
        findViewById(R.id.fragment_exercice_container).setVisibility( View.VISIBLE );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.production_viewer, menu );
        return true;
    }

    @Override
    protected void onDestroy() {
        AppData.setSelectedProd( null );
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
            case R.id.production_viewer_menu_item_share:
                // The exercise and selected production reach the share screen through static
                // setters, set before it starts.
                ShareManagerActivity.setSelectedExercice( exerciceVO );
                ShareManagerActivity.setProdEvalVO( AppData.getSelectedProd() );
                startActivity(new Intent(this, ShareManagerActivity.class));
                break;
            default:
        }
        // Every item, handled or not, also passes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AppData.setSelectedView( getWindow().getDecorView().getRootView());
        AppData.setCurrentContext(this);
        super.onResume();
    }
}

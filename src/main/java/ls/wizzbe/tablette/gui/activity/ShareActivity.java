/*
 * Opens one file handed over by a share or view intent and displays it as a local document.
 * onCreate takes the URI from EXTRA_STREAM or the intent data; parseUriToFilename resolves it to a
 * file, builds a one-document ExerciceVO and publishes it through AppData; createExerciceFragment
 * then picks a viewer by document type. A connected user can send the file as a production after
 * confirmation, or open the share manager. onResume and onPause swap AppData's selected exercise
 * and content type between the shared document and the values saved in onCreate.
 */
package ls.wizzbe.tablette.gui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.gui.fragment.ExerciceImageViewerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceMediaPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceVideoPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceWebViewFragment;
import ls.wizzbe.tablette.gui.fragment.MessageDialogFragment;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.epubReader.EpubFragment;

public class ShareActivity extends FragmentActivity implements
		DrawerLayout.DrawerListener, MessageDialogFragment.MessageDialogListener {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "ShareActivity";
	/**
	 * Exercise built from the shared file; stays null when the URI can't be resolved or points
	 * into the app's data directory.
	 */
	private ExerciceVO currentExerciceVO;
	/**
	 * Selection held by AppData before this screen replaced it, put back in onPause.
	 */
	private ExerciceVO lastExerciceVO;
	private ContentTypeMediatheque originalContentTypeMediathequeLoaded;
	/**
	 * Null when no usable file was found; every menu action is then skipped.
	 */
	private File selectedFile;

    /**
     * If currentExerciceVO is null, the first getDocument call throws, and the catch reports a
     * load error instead of showing a viewer.
     */
    private void createExerciceFragment() {
    	try	{
    		Fragment fragment = null;
        	boolean hasAudio = (currentExerciceVO.getDocument(DocumentVO.DocType.Audio)!=null);
            boolean hasImage = (currentExerciceVO.getDocument(DocumentVO.DocType.Image)!=null);
            boolean hasVideo = (currentExerciceVO.getDocument(DocumentVO.DocType.Video)!=null);
            boolean hasTexte = (currentExerciceVO.getDocument(DocumentVO.DocType.Texte)!=null);
            boolean hasWeb = (currentExerciceVO.getDocument(DocumentVO.DocType.Web)!=null);
            boolean hasPdf = (currentExerciceVO.getDocument(DocumentVO.DocType.Pdf)!=null);
            boolean hasEpub = (currentExerciceVO.getDocument(DocumentVO.DocType.Epub)!=null);
            boolean hasInconnu = (currentExerciceVO.getDocument(DocumentVO.DocType.Inconnu)!=null);
                
            // Checks run in a fixed priority: video, text, audio, image, PDF, EPUB, then web only
            // when no unknown-type document exists. For example, an exercise with both audio and
            // image documents gets the media player.
            if (hasVideo) {
            	fragment = new ExerciceVideoPlayerFragment();
            } else
            if (hasTexte) {
            	fragment = new ExerciceWebViewFragment();
            } else
            if (hasAudio) {
                fragment = new ExerciceMediaPlayerFragment();
            } else
            if (hasImage) {
                fragment = new ExerciceImageViewerFragment();
            } else
            if (hasPdf) {
            	fragment = new MuPDFActivity();
            } else
            if (hasEpub) {
            	// The new EPUB fragment is stored as the shared instance first, so the fragment
            	// added below is the same one that getInstance returns elsewhere.
            	EpubFragment.setInstance(new EpubFragment());
            	fragment = EpubFragment.getInstance();
            } else
            if ((!hasInconnu) && hasWeb) {
                fragment = new ExerciceWebViewFragment();
            }
            
            if (fragment != null) {
            	getSupportFragmentManager().beginTransaction().add(R.id.fragment_exercice_container, fragment).commit();
            } else {
            	MessageDispatcher.showLoadDocError(this);
            }
    	} catch (Exception e)	{
        	e.printStackTrace();
    		MessageDispatcher.showLoadDocError(this);
    	}
    }

  private void parseUriToFilename(Uri uri)	{
	  String selectedFilePath = null;
	  String selectedFileURI = uri.toString();
	      
	  // Only the DATA column is read, and it is looked up by name below.
	  String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };
	  Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	  if (cursor != null) {
		  try {
			  int colDataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			  // An empty cursor makes getString throw a RuntimeException, which the catch turns
			  // into a null path.
			  cursor.moveToFirst();
			  selectedFilePath = cursor.getString(colDataIndex);
		  } catch (RuntimeException e) {
			  e.printStackTrace();
			  selectedFilePath = null;
		  } finally {
			  cursor.close();
		  }
	  } else {
		  selectedFilePath= selectedFileURI.replace("file://", "");
	  }
			
	  if (selectedFilePath != null) {
		  selectedFile = new File(Uri.decode(selectedFilePath));
		  // A file inside the app's own data directory is refused. No exercise is built, so the
		  // viewer shows a load error and the title stays the layout default.
		  if (isInsideAppDataDir(selectedFile)) {
			  selectedFile = null;
			  return;
		  }
		  DocumentVO document;
			
		  List<DocumentVO> documents = new ArrayList<DocumentVO>();
			
		  document = new DocumentVO();
		  document.setLocalFilePath(selectedFile.getAbsolutePath());
		  document.setLib(selectedFile.getName());
		  document.setKeyWords("localDoc");
		  String ext = "";
		  // The extension is whatever follows the last dot of the file name. For example,
		  // "/sdcard/doc.pdf" gives "pdf", and a name with no dot gives "".
		  int pos = selectedFile.getName().lastIndexOf('.');
		  if (pos >= 0) {
			  ext = selectedFile.getName().substring(pos+1);
		  }
		  document.setExt(ext);
			
		  // The exercise is marked as a local document with protocol OUT, and its name and
		  // extension are copied from the document.
		  currentExerciceVO = new ExerciceVO();
		  currentExerciceVO.setKeyWords("localDoc");
		  currentExerciceVO.setDocuments(documents);
		  currentExerciceVO.setLib(document.getLib());
		  currentExerciceVO.setExtDoc(document.getExt());
		  currentExerciceVO.setProtocol(ExerciceProtocolEnum.OUT);
		  currentExerciceVO.setIsDocument(1);
			
		  documents.add(document);
          // Publishing to AppData lets SendProductionTask, which reads the selected exercise, work
          // on this file.
          AppData.setSelectedExercice(currentExerciceVO);
          AppData.setContentTypeLoaded(ContentTypeMediatheque.MyMediatheque);
	  }
  }
	  
  /**
   * Canonical paths resolve ".." and links. With dataDir "/data/data/pkg",
   * "/data/data/pkg/../pkg/files/x" gives true, while "/data/data/pkgother/x" gives false because
   * of the separator suffix. If a path can't be resolved, the file is treated as inside and
   * refused.
   */
  private boolean isInsideAppDataDir(File file) {
	  try {
		  String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		  String path = file.getCanonicalPath();
		  return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
	  } catch (IOException e) {
		  return true;
	  }
  }

  /**
   * There are three outcomes. During a download, an alert is shown. With a connected user, a
   * confirmation is shown whose positive click comes back to onDialogPositiveClick. Otherwise the
   * screen closes, the app is brought forward and a toast asks the user to connect.
   */
  private void showSendProd() {
	  if (!AppData.isDownloadInProgress()) {
		  //--- Lance la tache d'envoi de la production après avoir demandé une confirmation à l'utilisateur
		  if (AppData.getConnectedUserVo()!=null) {
			  MessageDialogFragment dialog = new MessageDialogFragment();
		      dialog.setMessages(R.string.exercice_prod_send_title, R.string.exercice_prod_send_message, R.string.alert_dialog_yes_button);
		      dialog.show(getFragmentManager(), "ShareActivity");
		  } else {
			  finish();
			  RessourcesUtils.bringAppToForeGroundIfItsNeeded(this);
			  Toast.makeText(this, this.getString(R.string.share_connect_for_send_file), Toast.LENGTH_LONG).show();
		  }
	  } else {
		  MessageDispatcher.showAlertDownloadInProgress(this);
	  }
  }

	@Override
	public void onBackPressed() {
		// Back is ignored while a production is being sent.
		if (!AppData.getIsProdSendInProgress()) {
			this.finish();
			super.onBackPressed();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        //--- ferme cette instance si l'activité est ramenée au premier plan sans être la racine de la tâche
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0) && (!isTaskRoot())) {
        	this.finish();
        	return;
        }
        
		setContentView(R.layout.activity_exercice);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		AppData.setCurrentContext(this);
        AppData.setShareActivity(this);
        AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
        
        // Saved before parseUriToFilename overwrites it, so onPause can restore it.
        originalContentTypeMediathequeLoaded = AppData.getContentTypeLoaded();
               
        Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		 Uri selectedFileURI = null;
		 try {
		 	 // ACTION_SEND carries the file in EXTRA_STREAM and a view intent carries it as data.
		 	 // A null extras bundle throws here, and the catch falls back to the data URI.
		 	 selectedFileURI = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
		 	 if (selectedFileURI == null) {
		 		 selectedFileURI = intent.getData();
		 	 }
		  } catch (Exception e) {
		 	 if (selectedFileURI == null) {
		 		 selectedFileURI = intent.getData();
		 	 }
		  }
             
        // Captured before parseUriToFilename replaces AppData's selected exercise.
        lastExerciceVO = AppData.getSelectedExercice();

       	  parseUriToFilename(selectedFileURI);
       	  
       	  // On recreation the fragment manager already restores the viewer, so a second one is not
       	  // added.
       	  if (savedInstanceState == null) {
       	      createExerciceFragment();
       	  }
          
       	  ActionBar actionBar = getActionBar();
       	  // The action bar ends with no up arrow and no title; the custom view shows the file name
       	  // instead.
       	  actionBar.setDisplayHomeAsUpEnabled(false);
       	  actionBar.setDisplayShowCustomEnabled(true);
       	  actionBar.setDisplayShowTitleEnabled(false);
       	  
       	  LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	  View titleContainerView = inflator.inflate(R.layout.activity_exercice_title, null);
       	  if (selectedFile!=null) {
       		  TextView titleTextView = (TextView)titleContainerView.findViewById(R.id.activity_exercice_title);
       		  titleTextView.setText(selectedFile.getName() );
       	  }
       	  
       	  actionBar.setCustomView(titleContainerView);

		findViewById(R.id.fragment_exercice_container).setVisibility(View.VISIBLE);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.exercice, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The send confirmation is the only dialog this screen shows, so any positive click starts
	 * sending the exercise that onResume placed in AppData.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		//--- on lance la tache d'envoi de la production
		new SendProductionTask(this, selectedFile, true, false, AppData.getSelectedExercice()).execute();
	}

	/**
	 * The drawer callbacks do nothing here.
	 */
	@Override
	public void onDrawerClosed(View view) {
	}

	@Override
	public void onDrawerOpened(View view) {
	}

	@Override
	public void onDrawerSlide(View view, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item still reaches super after being handled, including when no file was loaded.
		if (selectedFile != null)	{
			switch (item.getItemId()) {
				case android.R.id.home:
					if (!AppData.getIsProdSendInProgress())	{
						this.finish();
					}
					break;
				case R.id.action_exercice_send:
					showSendProd();
	               	break;
				case R.id.production_viewer_menu_item_share:
			 		if (AppData.getConnectedUserVo()!=null) {
			             // The exercise is passed to the share manager through its static setter
			             // before the activity starts.
			             ShareManagerActivity.setSelectedExercice(currentExerciceVO);
			        	 startActivity(new Intent(this, ShareManagerActivity.class));
			 		} else {
						finish();
						RessourcesUtils.bringAppToForeGroundIfItsNeeded(this);
				  		Toast.makeText(this, this.getString(R.string.share_connect_for_send_file), Toast.LENGTH_LONG).show();
			 		}
					break;
				}
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Restores the selection and content type that were in place before this screen. onResume
		// puts the shared document back each time the screen returns.
		AppData.setContentTypeLoaded(originalContentTypeMediathequeLoaded);
		AppData.setSelectedExercice(lastExerciceVO);
		super.onPause();
	}

	@Override
	protected void onResume() {
		//--- on remet le document partagé comme exercice sélectionné
        AppData.setSelectedExercice(currentExerciceVO);
        AppData.setContentTypeLoaded(ContentTypeMediatheque.MyMediatheque);
		super.onResume();
	}
	
}

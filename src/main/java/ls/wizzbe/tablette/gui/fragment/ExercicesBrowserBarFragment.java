/*
 * Browses folders for the exercises screen: it keeps the folder being shown, lists it on a worker
 * thread and puts the result into a FileContentAdapter on the activity's list view. onCreateView
 * picks a mode from AppData's content type. The modes are local shortcuts (gallery, documents,
 * downloads), an SMB share reached after a login through the SmbFunction singleton, and a local
 * copy of that share used when ServerVO's server flag is off. Buttons change currentSelectedPath
 * and then call updateListContent. That method writes the path field, and the field's watcher
 * enables or disables the up button. After an SMB listing, local copies that are no longer on the
 * share are cleaned up.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;
import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.adapters.FileContentAdapter;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.samba.SmbFunction;

public class ExercicesBrowserBarFragment extends Fragment {
	
	//Informations
	private boolean isOnNetWorkUnivers = false;
	/**
	 * Local folder matching the shown share folder; rebuilt from the local save root on each
	 * haveDeletedContentPresent call.
	 */
	private String currentLocalPath;
	
	//Attributs
	private String baseSelectedPath;
	/**
	 * Folder being shown: an SMB URL in online share mode, otherwise a local path. It is read by
	 * the listing thread, the text watcher and the up button.
	 */
	private String currentSelectedPath;
	/**
	 * Position scrolled to after each refresh. It starts at -1, is reset to -1 when going up a
	 * share folder, and can be set from outside.
	 */
	private int lastSelectedIndex = -1;
	
	//Graphic
	private ExercicesActivity exercicesActivity;
	/**
	 * Rebuilt on every refresh: from the worker thread in the share branch, on the UI thread
	 * otherwise.
	 */
	private FileContentAdapter fileContentAdapter;
	/**
	 * Found only after onCreateView has started the first listing; the watcher and the button
	 * handlers that use it run later.
	 */
	private ImageButton btDirUp;
	private EditText etPathToScan;

	//Abstraction SmbConnection 
	private void connectToSmb(){
		// The loading dialog is dismissed here only on failure; on success the UI step of
		// updateListContent dismisses it once the listing is shown.
		MessageDispatcher.showSambaLoadingInProgress(exercicesActivity);
		// The address comes from the user's UNC link and must be set before login.
		SmbFunction.getInstance().setSmbAddress(AppData.getConnectedUserVo().getLienUnc());
		Thread t = new Thread(
				new Runnable() {

					@Override
					public void run() {
						try {
							// Login runs on a worker thread because it does network I/O. Any
							// exception is printed and reported as a failed connection.
							if(!SmbFunction.getInstance().login(AppData.getConnectedUserVo().getUserLogin(), AppData.getConnectedUserVo().getDomaineServeur(), false))
							{
								MessageDispatcher.dismissSambaLoadingInProgress(exercicesActivity);
								MessageDispatcher.showSmbConnectionFailed(exercicesActivity);
							}
							else{
								// Because the dialog is already showing, updateListContent does
								// not open a second one.
								updateListContent();
							}
						} catch (Exception e) {
							e.printStackTrace();
							MessageDispatcher.dismissSambaLoadingInProgress(exercicesActivity);
							MessageDispatcher.showSmbConnectionFailed(exercicesActivity);
						}
					}
					
				});
		t.start();										
	}
	
	//Verifie que la new arboressence ne contiens pas de fichiers locaux supprime
	private void haveDeletedContentPresent(){
		// currentLocalPath starts from the local base path. At the base path nothing is appended.
		// Otherwise the share path is appended without "smb://" and the user's share address, as
		// UserVO.loadNetwork builds the local copies, e.g. "smb://srv/share/user/Maths/" adds
		// "/Maths/".
		currentLocalPath = Storage.getPersonnalStockNetworkDirSavePath(exercicesActivity, SmbFunction.getInstance());
		if(!currentSelectedPath.equalsIgnoreCase(baseSelectedPath)){	
			String cuttedString = currentSelectedPath.replace("smb://", "").replace(SmbFunction.getInstance().getPureSmbAddress(), "");
			currentLocalPath += cuttedString;		
			System.out.println(cuttedString);
		}
		
		System.out.println(currentLocalPath);
		// listFiles returns null when the folder is missing or not a directory; nothing is checked
		// then.
		File localDirsLisFile[] = new File(currentLocalPath).listFiles();
		if(localDirsLisFile != null){
			for(File localV : localDirsLisFile){
				boolean isInside = false;
				// Each local entry is compared case-insensitively by name with the toString of
				// every item in AppData.getNetwork(); the loop does not stop at a match.
				for(FileBrowserItemVO v : AppData.getNetwork()){
					if(v.toString().equalsIgnoreCase(localV.getName())){
						isInside = true;
					}
				}
				if(!isInside){
					// Missing files are reported to the user with the file passed along. Missing
					// directories go through File.delete, which removes only an empty directory;
					// its result is not used.
					if(!localV.isDirectory()){
						MessageDispatcher.showHaveNetworkDeletedFileLocaly(getActivity(), localV);
					}
					else{
						try{
						localV.delete();
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	//Extract the pure remote path matching the current local path
	private String extractSmbPathFromCurrentPath(){
		// Joins the share path of the connection address, minus its last character, with
		// currentSelectedPath stripped of the local save root, then adds "/". Example: share path
		// "srv/docs/" and a current path of root + "/Maths" give "srv/docs/Maths/".
		SmbFunction.getInstance().setSmbAddress(AppData.getConnectedUserVo().getLienUnc());
		String pureSamba = SmbFunction.getInstance().getPureSmbSharePath(SmbFunction.getInstance().getPureSmbConnectionAddress());
		pureSamba = pureSamba.substring(0, pureSamba.length() - 1);
		
		String localSmbBasePath = Storage.getPersonnalStockNetworkDirSavePath(exercicesActivity, SmbFunction.getInstance());
		
		return pureSamba+currentSelectedPath.replace(localSmbBasePath, "")+"/";
	}
	
	public boolean isOnNetWorkUnivers() {
		return isOnNetWorkUnivers;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// The host must be an ExercicesActivity; otherwise the error is displayed and
			// exercicesActivity stays null.
			exercicesActivity = (ExercicesActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, activity, e);
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exercices_my_documents_browser_bar, container, false);

		//Find widgets
		final Button btGalerie = (Button) v.findViewById(R.id.exercices_mediatheque_bt_galerie);
		final Button btDocuments = (Button) v.findViewById(R.id.exercices_mediatheque_bt_documents);
		final Button btDownloads = (Button) v.findViewById(R.id.exercices_mediatheque_bt_downloads);
		// updateListContent writes this field, and each change reruns the watcher below that sets
		// the up button's state.
		etPathToScan = (EditText) v.findViewById(R.id.exercices_mediatheque_tv_chemin);
		
		//Creation des  listeners
		etPathToScan.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Online share mode: the button is disabled at the top, which is either the share
				// path of the UNC link or the UNC link itself, compared case-insensitively.
				if(isOnNetWorkUnivers && ServerVO.getInstance().isOnWizzbeServeur()){
					//Running on samba
					if(currentSelectedPath.equalsIgnoreCase(SmbFunction.getInstance().getPureSmbSharePath(AppData.getConnectedUserVo().getLienUnc())) || currentSelectedPath.equalsIgnoreCase(AppData.getConnectedUserVo().getLienUnc())){
						btDirUp.setEnabled(false);
						btDirUp.setImageResource(R.drawable.folder_up_disable);
					}
					else{
						btDirUp.setEnabled(true);
						btDirUp.setImageResource(R.drawable.folder_up);
					}
				}
				else
				if(isOnNetWorkUnivers){
					SmbFunction.getInstance().setSmbAddress(AppData.getConnectedUserVo().getLienUnc());
					if(SmbFunction.getInstance().getPureSmbSharePath(SmbFunction.getInstance().getPureSmbConnectionAddress()).equalsIgnoreCase(extractSmbPathFromCurrentPath())){
						btDirUp.setEnabled(false);
						btDirUp.setImageResource(R.drawable.folder_up_disable);
					}
					else{
						btDirUp.setEnabled(true);
						btDirUp.setImageResource(R.drawable.folder_up);
					}
				}
				else{
					// Local mode: disabled when the parent is "/". At the downloads folder the
					// state is left unchanged, so the disable set by the downloads button stays.
					if(new File(currentSelectedPath).getParent().equalsIgnoreCase("/")){
						btDirUp.setEnabled(false);
						btDirUp.setImageResource(R.drawable.folder_up_disable);
					}
					else{
						if(!currentSelectedPath.equalsIgnoreCase(Storage.getCheminWizzbeDownloads(exercicesActivity))){
							btDirUp.setEnabled(true);
							btDirUp.setImageResource(R.drawable.folder_up);
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
				
		// Registers this fragment in AppData; the up button handler reaches it back through there.
		AppData.setExercicesBrowserBarFragment(this);
		// Local mode: each shortcut replaces the current path and relists it.
		if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque){
			//Change content for intern mediatheque
			btGalerie.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentSelectedPath = Environment.getExternalStorageDirectory().getPath()+"/DCIM/camera/";
					updateListContent();
				}
			});
			btDocuments.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentSelectedPath = Environment.getExternalStorageDirectory().getPath()+"/Documents/";
					updateListContent();
				}
			});
			if(ServerVO.getInstance().isDownloadInBrowserEnable()){
				btDownloads.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exercicesActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Going to downloads disables the up button, and the local watcher
								// branch never enables it at that path.
								btDirUp.setEnabled(false);
								btDirUp.setImageResource(R.drawable.folder_up_disable);
							}
						});
						currentSelectedPath = Storage.getCheminWizzbeDownloads(exercicesActivity);
						updateListContent();
					}
				});
			}
			else
			{
				btDownloads.setVisibility(View.GONE);
			}
			// Default local start folder, written without the trailing slash the Documents button
			// uses; it is created if missing before the first listing.
			currentSelectedPath = Environment.getExternalStorageDirectory().getPath()+"/Documents";
			File file = new File(currentSelectedPath);
			if(!file.exists()){
				file.mkdirs();
			}
			updateListContent();
		}
		else
		if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network){
			// Network mode hides the three local shortcuts.
			btGalerie.setVisibility(View.GONE);
			btDocuments.setVisibility(View.GONE);
			btDownloads.setVisibility(View.GONE);
			isOnNetWorkUnivers = true;
			// With the server flag on, the share is listed live after a login; otherwise the local
			// copy folder is listed.
			if(ServerVO.getInstance().isOnWizzbeServeur()){
				//Can Connect on Samba
				currentSelectedPath = AppData.getConnectedUserVo().getLienUnc();
				connectToSmb();
			}
			else{
				//Can'not
				currentSelectedPath = Storage.getPersonnalStockNetworkDirSavePath(exercicesActivity, SmbFunction.getInstance());
				updateListContent();
			}
			// baseSelectedPath keeps the starting path so that haveDeletedContentPresent can
			// recognise the top folder; it is set only in this mode.
			baseSelectedPath = currentSelectedPath;
			currentLocalPath = Storage.getPersonnalStockNetworkDirSavePath(exercicesActivity, SmbFunction.getInstance());
		}
		
		//Listener du boutton dirup
		btDirUp = (ImageButton) v.findViewById(R.id.exercices_mediatheque_bt_dir_up);
		btDirUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOnNetWorkUnivers && ServerVO.getInstance().isOnWizzbeServeur()){
					try {
						// At the share path of the UNC link nothing happens. Otherwise the scroll
						// index is reset and the path moves to the parent URL that jcifs returns.
						if(!currentSelectedPath.equalsIgnoreCase(SmbFunction.getInstance().getPureSmbSharePath(AppData.getConnectedUserVo().getLienUnc()))){
							AppData.getExercicesBrowserBarFragment().setLastSelectedIndex(-1);
							setCurrentSelectedPath(new SmbFile(currentSelectedPath).getParent());
							updateListContent();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				else
				{
					String locationNotModifiable;
					// App modes 1 and 2 stop at "/storage", other modes at "/". For example, in
					// modes 1 and 2, going up from "/storage/emulated" is refused because its
					// parent is "/storage". This branch also serves offline network mode with
					// local paths.
					if(CheckRunningAppThread.getAppMode() == 1 || CheckRunningAppThread.getAppMode() == 2)
					{
						locationNotModifiable = "/storage";
					}else{
						locationNotModifiable = "/";
					}
					if(!new File(currentSelectedPath).getParent().equalsIgnoreCase(locationNotModifiable)){
						currentSelectedPath = new File(currentSelectedPath).getParent();
						updateListContent();
					}
				}
			}
		});
		
		//Return to Activity
		return v;
	}
	
	public String getCurrentSelectedPath() {
		return currentSelectedPath;
	}
	
	public FileContentAdapter getFileContentAdapter() {
		return fileContentAdapter;
	}
	
	/**
	 * Only stores the path; the up button follows it with updateListContent.
	 */
	public void setCurrentSelectedPath(String currentSelectedPath) {
		this.currentSelectedPath = currentSelectedPath;
	}
	
	public void setFileContentAdapter(FileContentAdapter fileContentAdapter) {
		this.fileContentAdapter = fileContentAdapter;
	}
	
	public void setLastSelectedIndex(int lastSelectedIndex) {
		this.lastSelectedIndex = lastSelectedIndex;
	}

	public void setOnNetWorkUnivers(boolean isOnNetWorkUnivers) {
		this.isOnNetWorkUnivers = isOnNetWorkUnivers;
	}
	
	//Mise a jour du contenu a partir dun autre thread
	public void updateListContent(){
		// Runs the listing on a new thread; adapter swap, scroll, path text and the empty-content
		// label happen on the UI thread.
		exercicesActivity.setRefreshInProgress(true);
		// The dialog opens only in online share mode and only when none is showing, for example
		// one opened by connectToSmb.
		if(!MessageDispatcher.getProgressSambaLoadingIsShowing())
			if(isOnNetWorkUnivers && ServerVO.getInstance().isOnWizzbeServeur())
				MessageDispatcher.showSambaLoadingInProgress(exercicesActivity);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if(isOnNetWorkUnivers && ServerVO.getInstance().isOnWizzbeServeur()){
					try {
						// loadNetwork fills AppData.getNetwork() for the SMB folder; on failure
						// the trace is printed and whatever that list holds is shown.
						AppData.getConnectedUserVo().loadNetwork(currentSelectedPath, SmbFunction.getInstance(),exercicesActivity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					fileContentAdapter = new FileContentAdapter(exercicesActivity, AppData.getNetwork());
					exercicesActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							exercicesActivity.getLvExercices().setAdapter(fileContentAdapter);
							exercicesActivity.getLvExercices().smoothScrollToPosition(lastSelectedIndex);
							etPathToScan.setText(currentSelectedPath);
							if(AppData.getNetwork().size() == 0)
								exercicesActivity.getTextViewNoContent().setVisibility(View.VISIBLE);
							else
								exercicesActivity.getTextViewNoContent().setVisibility(View.INVISIBLE);
							MessageDispatcher.dismissSambaLoadingInProgress(exercicesActivity);
							exercicesActivity.setRefreshInProgress(false);		
						}
					});
					// Stale local copies are cleaned on the worker thread after the UI update is
					// posted, so the two may run at the same time.
					if(ServerVO.getInstance().isOnWizzbeServeur())
					{
						haveDeletedContentPresent();
					}
				}
				else{
					// Local and offline network modes both list through loadMyMediatheque, which
					// fills AppData.getMediatheque().
					AppData.getConnectedUserVo().loadMyMediatheque(currentSelectedPath);
					exercicesActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fileContentAdapter = new FileContentAdapter(exercicesActivity, AppData.getMediatheque());
							exercicesActivity.getLvExercices().setAdapter(fileContentAdapter);
							exercicesActivity.getLvExercices().smoothScrollToPosition(lastSelectedIndex);
							// In offline network mode the field shows the rebuilt share path, not
							// the local folder.
							if(isOnNetWorkUnivers)
								etPathToScan.setText(extractSmbPathFromCurrentPath());
							else
								etPathToScan.setText(currentSelectedPath);
							if(AppData.getMediatheque().size() == 0)
								exercicesActivity.getTextViewNoContent().setVisibility(View.VISIBLE);
							else
								exercicesActivity.getTextViewNoContent().setVisibility(View.INVISIBLE);
							exercicesActivity.setRefreshInProgress(false);		
						}
					});	
				}
				// Cleared again here; the UI step also clears it, and either may run first.
				exercicesActivity.setRefreshInProgress(false);
			}
		});
		t.start();
	}
}

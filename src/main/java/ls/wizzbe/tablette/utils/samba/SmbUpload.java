/*
 * Sends a local file to an SMB share in the background, either overwriting the item's remote file
 * or writing it under the first free numbered name beside it, while showing progress in whichever
 * of two dialog activities started the task. The action code passed to execute picks the path in
 * doInBackground. Both paths go through uploadFile, which streams the bytes and publishes
 * percentages. Each constructor sets exactly one activity field, and every UI step uses the
 * network send activity when present, else the share manager.
 */
package ls.wizzbe.tablette.utils.samba;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.dialogActivity.NetworkSendActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.utils.MessageDispatcher;

import org.apache.commons.io.FileUtils;

public class SmbUpload extends AsyncTask<Integer,Integer,Boolean> {

	private NetworkSendActivity networkSendActivity;
	private ShareManagerActivity shareManagerActivity;
	private final FileBrowserItemVO fileBrowserItemVO;
	/**
	 * Remote target chosen by copyFileToShareFolder; doInBackground later reads its name for the
	 * local copy.
	 */
	private SmbFile copyFile = null;
	/**
	 * False unless the three-argument constructor sets it; it selects which local copy is made
	 * after action 1.
	 */
	private boolean isForShareSend;

	public SmbUpload(NetworkSendActivity parent, FileBrowserItemVO fileBrowserItemVO) {
		this.networkSendActivity = parent;
		this.fileBrowserItemVO = fileBrowserItemVO;
	}
	public SmbUpload(ShareManagerActivity parent,FileBrowserItemVO fileBrowserItemVO) {
		this.shareManagerActivity = parent;
		this.fileBrowserItemVO = fileBrowserItemVO;
	}
	public SmbUpload(ShareManagerActivity parent, FileBrowserItemVO fileBrowserItemVO, boolean isForShareSend) {
		this.shareManagerActivity = parent;
		this.fileBrowserItemVO = fileBrowserItemVO;
		this.isForShareSend = isForShareSend;
	}

	// Copy
	private boolean copyFileToShareFolder() throws MalformedURLException, SmbException {
		String smbPath = fileBrowserItemVO.getSmbFile().getPath();
		Log.d("SMB_UPLOAD_REPLACE",smbPath);
		
		int i = smbPath.lastIndexOf(".");
		if(i <= smbPath.lastIndexOf("/")) {
			i = smbPath.length();
		}

		String tmpPath = smbPath.substring(0,i);
		String tmpExtension = smbPath.substring(i, smbPath.length());
		Log.d("SMB_UPLOAD_TMP",tmpPath);
		Log.d("SMB_UPLOAD_EXT",tmpExtension);

		copyFile = new SmbFile(smbPath, SmbFunction.getInstance().getAuthentication());
		if(copyFile.exists()) {
			// If all 49 names exist, nothing is sent and false is returned.
			boolean freeNameFound = false;
			for(int cpt = 1; cpt < 50; cpt++) {
				String newName = tmpPath +"(" + cpt + ")" + tmpExtension;
				try {
					copyFile = new SmbFile(newName,SmbFunction.getInstance().getAuthentication());
					if(!copyFile.exists()) {
						freeNameFound = true;
						break;
					}
				} catch (MalformedURLException | SmbException e) {
					e.printStackTrace();
				}
			}
			if(!freeNameFound) {
				return false;
			}
		}

		// Start upload
		if(copyFile != null) {
			showSendDocInProgress();
			return uploadFile(copyFile);
		}
		return false;
	}

	// Replace
	private boolean replaceFileToShareFolder() {
		Log.d("SMB_UPLOAD_REPLACE",fileBrowserItemVO.getSmbFile().getPath());
		boolean shouldReplace = false;
		try {
			// Replacement only happens when the remote file already exists; otherwise the result
			// stays false and nothing is written.
			if(fileBrowserItemVO.getSmbFile().exists()){
				showSendDocInProgress();
				shouldReplace = uploadFile(fileBrowserItemVO.getSmbFile());
			}
		} catch (SmbException e) {
			e.printStackTrace();
		}

		return shouldReplace;
	}
	private void showSendDocInProgress() {
		if(networkSendActivity!= null) {
			networkSendActivity.runOnUiThread(() -> {	
				networkSendActivity.setFinishOnTouchOutside(false);
				networkSendActivity.getProgressLayout().setVisibility(View.VISIBLE);
				networkSendActivity.getMenuLayout().setVisibility(View.GONE);
			});
		}
		else {
			shareManagerActivity.runOnUiThread(() ->  {
				shareManagerActivity.setFinishOnTouchOutside(false);
				shareManagerActivity.getProgressLayout().setVisibility(View.VISIBLE);
				shareManagerActivity.getMenuLayout().setVisibility(View.GONE);
			});
		}
	}
	private boolean uploadFile(SmbFile finalSmbPath) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			File fileToUpload = new File(fileBrowserItemVO.getLocalPath());
			in = new BufferedInputStream( new FileInputStream(fileToUpload));
			out = new BufferedOutputStream(new SmbFileOutputStream(finalSmbPath));

			long tmpSize = 0, totalsize = fileToUpload.length();
			byte[] buf = new byte[60416];
			long rc = 0;
			while ((rc = in.read(buf)) > 0) {
				out.write(buf, 0, (int) rc);
				tmpSize = tmpSize + rc;

				// The final chunk publishes 100 directly. This also covers files under 100 bytes,
				// where tmp is 0 and the division below throws and is only logged.
				if(tmpSize == totalsize) {
					try {
						publishProgress(100);
					} catch (Exception e) {
						Log.e("SMB_FUNCTION_DOWNLOAD",e.toString());
					}
				} else {
					try {
						// Example: 1,000,000 bytes gives tmp 10,000, so after the first
						// 60,416-byte chunk the bar shows 6.
						long tmp = totalsize / 100;
						publishProgress((int)(tmpSize/tmp));
					} catch (Exception e) {
						Log.e("SMB_FUNCTION_DOWNLOAD",e.toString());
					}
				}
			}
			// Closed here so that a failing close lands in the catch and the method returns false;
			// out is then nulled so finally does not close it a second time.
			out.close();
			out = null;
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the output flushes the buffered bytes to the share; on success it is
				// already closed above. Close errors here are only logged.
				if(out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(Integer... actions) {

		boolean copyOrReplaceBool = true;
		// Action 0 overwrites the existing remote file, action 1 uploads under a free name and
		// then keeps a local copy, and any other value uploads under a free name only.
		switch(actions[0]) {
			case 0:{
				copyOrReplaceBool = replaceFileToShareFolder();
				break;
			}
			case 1: {
				try {
					copyOrReplaceBool = copyFileToShareFolder();
				} catch (MalformedURLException | SmbException e) {
					e.printStackTrace();
					copyOrReplaceBool = false;
				}

				// save on wizzbe server tablet
				if (copyOrReplaceBool && isForShareSend) {
					// For a share send, the local file is also copied into the personal network
					// folder under the name used on the share; the copy is skipped when the source
					// already is that file.
					try {
						Activity c = null;
						if(networkSendActivity != null){
							c = networkSendActivity;
						} else if (shareManagerActivity != null) {
							c = shareManagerActivity;
						}

						if(c != null){
							File newFile = new File(Storage.getPersonnalStockNetworkDirSavePath(c, SmbFunction.getInstance()) + "/" + copyFile.getName());
							if(!fileBrowserItemVO.getLocalPath().equalsIgnoreCase(newFile.getAbsolutePath())) {
								FileUtils.copyFile(new File(fileBrowserItemVO.getLocalPath()),newFile);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (copyOrReplaceBool) {
					try {
						// Otherwise the copy goes beside the original under the first free
						// numbered name; getLastFileCopyLocal returns null once 49 names are
						// taken, and the resulting exception is only logged.
						FileUtils.copyFile(new File(fileBrowserItemVO.getLocalPath()), SmbFunction.getLastFileCopyLocal(fileBrowserItemVO));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			default: {
				try {
					copyOrReplaceBool = copyFileToShareFolder();
				} catch (MalformedURLException | SmbException e) {
					e.printStackTrace();
					copyOrReplaceBool = false;
				}
				break;
			}
		}
		return copyOrReplaceBool;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is finished before reporting, so any error message is shown on the app's
		// current context instead.
		boolean networkSendActivityConstraint = networkSendActivity != null;
		if(networkSendActivityConstraint) {
			networkSendActivity.finish();
		}
		else {
			shareManagerActivity.finish();
		}

		if(!result) {
			MessageDispatcher.showNetworkSendError(AppData.getCurrentContext());
		}
		// Refreshes the browser list only when network content is displayed, so the new or
		// replaced file shows up.
		if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network && AppData.getExercicesBrowserBarFragment() != null) {
			AppData.getExercicesBrowserBarFragment().updateListContent();
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {

		if(networkSendActivity != null) {
			// Progress goes to the activity that started the task, both as a bar value and as a
			// percent label.
			networkSendActivity.getProgressBarFileTranfert().setProgress(values[0]);
			networkSendActivity.getTvProgressPourCent().setText(String.format("%d%%",values[0]));
		} else {
			shareManagerActivity.getProgressBarFileTranfert().setProgress(values[0]);
			shareManagerActivity.getTvProgressPourCent().setText(String.format("%d%%",values[0]));
		}
		super.onProgressUpdate(values);
	}
}

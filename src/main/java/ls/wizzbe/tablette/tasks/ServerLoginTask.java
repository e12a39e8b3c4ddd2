/*
 * Logs a user in on a background thread by one of two paths: when the device is online and the
 * server answers, it fetches the user, disciplines and exercises from the web service and cleans
 * the user directories; otherwise it puts the server in its offline mode and matches the
 * credentials against the stored user list and user space. doInBackground wraps either the user or
 * the exception in an AsyncTaskResult. onPostExecute hands that to the calling login activity,
 * starts the session layer on the box, and copies the user and server JSON files to their backup
 * paths. mContext is both the context for storage and web calls and the activity that gets the
 * outcome.
 */
package ls.wizzbe.tablette.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.TrackingVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.ExerciceList;
import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.utils.AsyncTaskResult;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.apache.commons.io.FileUtils;

/**
 * CLASS WHICH EXTENDS THE ANDROID CLASS AsyncTask, USED HERE TO:
 * MANAGE THE LOGIN REQUEST TO THE SERVER IN BACKGROUND WHEN THE SERVER IS REACHABLE,
 * OR THE LOGIN AGAINST THE LOCALLY STORED USERS OTHERWISE
 */
public class ServerLoginTask extends AsyncTask<Void, Void, AsyncTaskResult<UserVO>> {
	/* ****************************************************************************************/
	/* ATTRIBUTES DECLARATION                                                              	  */
	/* ****************************************************************************************/
	private final Context mContext;
	/**
	 * Credentials given to the task; connectionKid decides whether these or the LoginActivity
	 * fields are sent online.
	 */
	private final String loginUser;
	/**
	 * Not final because the offline check replaces it with its MD5 hash when mContext is a
	 * LoginActivity.
	 */
	private String passwordUser;
	private final boolean connectionKid;
	
	
	/* ****************************************************************************************/
	/* CONSTRUCTOR                                                                        	  */
	/* ****************************************************************************************/
	public ServerLoginTask(ImageLoginActivity mContext, String loginUser, String passwordUser,
						   boolean connectionKid) {
		this.mContext = mContext;
		this.loginUser = loginUser;
		this.passwordUser = passwordUser;
		this.connectionKid = connectionKid;
	}
	
	/**
	 * With connectionKid false, getJsonCurrentUser reads the credentials by casting mContext to
	 * LoginActivity, and onCancelled always makes that cast, so those paths expect this form.
	 */
	public ServerLoginTask(LoginActivity mContext, String loginUser, String passwordUser,
						   boolean connectionKid) {
		this.mContext = mContext;
		this.loginUser = loginUser;
		this.passwordUser = passwordUser;
		this.connectionKid = connectionKid;
	}
	
	
	/* ****************************************************************************************/
	/* PROCESS OF THE TASK                                                              	  */
	/* ****************************************************************************************/
	private JsonElement getJsonCurrentUser() {
		// Builds the request body for the web service login; only the login and password are set
		// here.
		UserVO userVO = new UserVO();
		// IF IS TO LOG A KID
		if (connectionKid) {
			// USE THE CREDENTIALS GIVEN TO THE TASK
			userVO.setUserLogin(loginUser);
			userVO.setUserPassword(passwordUser);
		}
		// IF IS TO LOG A NORMAL USER OR BY THE LOGIN GUI
		else {
			// GET THE CREDENTIALS FROM THE LOGIN SCREEN
			userVO.setUserLogin(((LoginActivity)mContext).getUserLogin());
			userVO.setUserPassword(((LoginActivity)mContext).getUserPassword());
		}
		// The id is cleared explicitly; Gson leaves null fields out by default, so no id is sent.
		userVO.setId(null);
		return new Gson().toJsonTree(userVO);
	}
	
	
	/**
	 * Offline login: scans the stored UserList and returns the matching entry, or null when
	 * ServerVO has no instance or nothing matches.
	 */
	private UserVO getUserFromJson() {
		UserVO userVO = null;
		if (ServerVO.getInstance() != null) {
			UserList listJson = UserList.getInstance();
			// Stored passwords are compared as MD5 hashes, so the typed password is hashed first,
			// but only when mContext is exactly LoginActivity; the image login passes its value
			// unchanged. The field is overwritten, so a second call would hash the hash;
			// doInBackground calls this once.
			if (mContext.getClass() == LoginActivity.class) {passwordUser = RessourcesUtils.md5(passwordUser);}
			// The loop has no break, so when several entries match, the last one wins.
			for (int i = 0; i < listJson.size(); i++) {
				// CAS DE DEMO MEDIATHEQUE
				if (listJson.get(i).getUserLogin() == null
						&& (listJson.get(i).getUserPassword() == null
								|| listJson.get(i).getUserPassword().equalsIgnoreCase(""))
						&& loginUser == null
						&& passwordUser == null
						&& AppData.getIsDemoMediatheque()) {
					// Demo case: an entry with no login and a null or empty password matches a
					// null login and password when the demo flag is set; its id is set to 0 on the
					// stored list object itself.
					userVO = listJson.get(i); // CONFIGURE L'UTILISATEUR ACTUEL
					userVO.setId(0);
				} else if (this.loginUser != null && this.loginUser.equals(listJson.get(i).getUserLogin()) && passwordUser != null && passwordUser.equals(listJson.get(i).getUserPassword())) {
					userVO = listJson.get(i);
				}
			}
		}
		return userVO;
	}
	
	
	/* ****************************************************************************************/
	/* OVERRIDE METHODS AsyncTask                                                      	  */
	/* ****************************************************************************************/
	@Override
	protected AsyncTaskResult<UserVO> doInBackground(Void... params) {
		UserVO userVO;
		// The online path needs both a network and a reachable server; if either check fails, the
		// offline path runs.
		if (RessourcesUtils.isOnline(mContext) && WebRequest.serverIsReachable(mContext)) {
			try {
				userVO = WebRequest.getUserFromWebService(mContext, getJsonCurrentUser(),
														  EquipementVO.getJsonCurrentEqpt(mContext),
														  connectionKid);
			} catch (Exception e) {
				// Any failure of the web service login ends the task with that exception as its
				// result.
				return new AsyncTaskResult<>(e);
			}
			if (!AppData.getIsDemoMediatheque()) {
				// The connection event is not sent in demo mode.
				WebRequest.sendConnection("connection", mContext, null, AppData.getConnectedUserVo());
			}
			try {
				/* Get list Discipline from the server */
				WebRequest.getAllDisciplineFormWebService(mContext);
			} catch (Exception e) {
				// Disciplines are optional: a failure here is printed and the login goes on.
				e.printStackTrace();
			}
			List<ExerciceVO> _listExercice;
			try {
				_listExercice = WebRequest.getExercicesFromWebService(userVO.getId(), mContext);
			} catch (DataException ex) {
				// A DataException on the exercises stops the login after showing the error; any
				// other exception counts as no exercises and leads to an empty list below.
				ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.DataException, PlaceLogEnum.Tasks,
							 mContext, ex);
				return new AsyncTaskResult<>(ex);
			} catch (Exception e) {
				e.printStackTrace();
				_listExercice = null;
			}
			AppData.setExercices((_listExercice == null) ? new ArrayList<>() : _listExercice,
						 userVO);
			if (!AppData.getIsDemoMediatheque()) {
				/* Make clean directory */
				try {
					// Cleanup and the user save run only outside demo mode, and a failure is
					// reported without failing the login. AsyncTask.execute must be called on the
					// main thread, so SaveUsersTask is posted there through the Activity cast.
					Storage.makeCleanDirUser(mContext);
					Storage.cleanDirOldServer(mContext);
					// SAVE THE USERS, THE TASK IS STARTED FROM THE UI THREAD
					((Activity)mContext).runOnUiThread(() -> new SaveUsersTask(mContext).execute());
				} catch (Exception e) {
					System.err.println("clean dir user problem");
					e.printStackTrace();
					ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.Exception,
								 PlaceLogEnum.Tasks, mContext, e);
				}
			}
		} else {
			// The server state is switched to offline mode before the local check, whatever its
			// outcome.
			ServerVO.getInstance().setStateGestionModeApp();
			userVO = getUserFromJson();
			if (userVO == null) {
				// Unknown credentials and a missing or unreadable user space both give
				// DataException 100 "wrong credential", so the activity can't tell them apart.
				DataException e = new DataException(100, "wrong credential");
				return new AsyncTaskResult<>(e);
			} else {
				AppData.setConnectedUser(userVO);
				Storage.getListAllDisciplines(mContext); // GET ALL DISCIPLINES
			}
			ExerciceList listExercice = null;
			// Without the user space file, listExercice stays null; a JSON syntax error is shown
			// and also leaves it null.
			if ((new File(Storage.getUserSpaceDirPath(mContext)).exists())) {
				try {
					listExercice = Storage.getUserSpace(mContext);
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
					ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.JsonSyntaxException,
								 PlaceLogEnum.Tasks, mContext, ex);
				}
			}
			if (listExercice == null) {
				DataException e = new DataException(100, "wrong credential");
				return new AsyncTaskResult<>(e);
			} else {
				AppData.setExercices(listExercice, userVO);
				// The offline connection is recorded through TrackingVO only after the user and
				// the exercises are both set.
				TrackingVO.addMdcConnectionTracking(mContext, true);
			}
		}
		return new AsyncTaskResult<>(userVO);
	}
	
	
	/**
	 * Assumes mContext is a LoginActivity so its progress indicator can be hidden.
	 */
	@Override
	protected void onCancelled() {
		((LoginActivity)mContext).showProgressLogin(false);
	}
	
	
	@Override
	protected void onPostExecute(final AsyncTaskResult<UserVO> result) {
		if (!result.hasError()) { // SUCCESSFUL
			UserVO user = result.getResult();
			// When the returned user has no password and the caller is exactly LoginActivity, the
			// password typed on screen is put back on the user before loginSuccess.
			if ((user.getUserPassword() == null || user.getUserPassword().equals("")) && mContext.getClass() == LoginActivity.class) {
				user.setUserPassword(((LoginActivity)mContext).getUserPassword());
			}
			// Dispatch compares exact classes: anything other than LoginActivity itself is cast to
			// ImageLoginActivity.
			if (mContext.getClass() == LoginActivity.class) {
				((LoginActivity)mContext).loginSuccess(result.getResult());
			} else {
				((ImageLoginActivity)mContext).loginSuccess(result.getResult());
			}
			// ON THE BOX: AMSIP LAYER AND CONNECTION PINGS FOR THE SESSION
			if (ServerVO.getInstance().isOnWizzbeServeur() && !AppData.getIsDemoMediatheque()) {
				InitiateAmsipAndConnectionTask.start();
			}
			// BACKUP THE USER.JSON INTO BAK FILE ... CAREFUL USER.JSON MUST EXISTS
			File backUpFile = new File(Storage.getUserJsonBAKPath(mContext));
			// Each backup has its own try, so a failed user copy still lets the server copy run; a
			// missing source file is skipped without a message.
			try {
				if ((new File(Storage.getUserJsonPath(mContext)).exists())) {
					// USER
					FileUtils.copyFile(new File(Storage.getUserJsonPath(mContext)), backUpFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.IOException,
							 PlaceLogEnum.Tasks, mContext, e);
			}
			backUpFile = new File(Storage.getServersJsonBAKPath(mContext));
			try {
				if ((new File(Storage.getServerJsonPath(mContext)).exists())) {
					// SERVER
					FileUtils.copyFile(new File(Storage.getServerJsonPath(mContext)),
									   backUpFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.IOException,
							 PlaceLogEnum.Tasks, mContext, e);
			}
		} else {
			// Errors go to the same activity's showLoginError, using the same exact-class dispatch
			// as success.
			if (mContext.getClass() == LoginActivity.class) {
				((LoginActivity)mContext).showLoginError(result.getError());
			} else {
				((ImageLoginActivity)mContext).showLoginError(result.getError());
			}
		}
	}
}

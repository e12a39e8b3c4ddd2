/*
 * Holds the app's process-wide state in static fields: the signed-in user, the activities and
 * fragments on screen, media players, drawing settings, version data and the list of productions.
 * Screens store themselves and their data through the setters, and other code reads them back
 * through the getters, which return null or the field's default until something is set. Several
 * getters read through the connected UserVO, so setConnectedUser must run before them. Only a few
 * methods do more than store or return a value: addProduction merges by key,
 * setApplicationIsUpdate compares versions, setCurrentContext closes a registered ShareActivity,
 * and getSelectedExerciceIndex clamps negatives.
 */
package ls.wizzbe.tablette.data;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.List;

import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.ExerciceList;
import ls.wizzbe.tablette.gui.activity.DashboardActivity;
import ls.wizzbe.tablette.gui.activity.EnrollmentActivity;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.activity.ShareActivity;
import ls.wizzbe.tablette.gui.fragment.ExercicePaintContainer;
import ls.wizzbe.tablette.gui.fragment.ExercicePaintFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceProductionPaintFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceProductionTextEdit;
import ls.wizzbe.tablette.gui.fragment.ExerciceVideoPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExercicesBrowserBarFragment;
import ls.wizzbe.tablette.tasks.InitiateAmsipAndConnectionTask;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.amsip.InstanciationAmsipClass;
import ls.wizzbe.tablette.utils.epubReader.EpubFragment;
import ls.wizzbe.tablette.utils.media.AudioPlayer;
import ls.wizzbe.tablette.utils.media.AudioRecorder;
import ls.wizzbe.tablette.utils.media.MediaPlayerImpl;
import ls.wizzbe.tablette.utils.media.VideoPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {

	/**
	 * The getter names differ from these fields: getLecteurProd returns playerProd, getLecteurDoc
	 * returns playerDoc, and getRecorderDoc returns audioRecorderProd.
	 */
	private static AudioPlayer playerProd;
	private static AudioRecorder audioRecorderProd;
	private static ImageButton mediaPlayerBtPlay;
	private static MediaPlayerImpl playerDoc;
	private static VideoPlayer playerVideo;
	private static ExerciceProductionTextEdit exerciceProductionTextEdit = null;
		
	//l'activit courante
	private static Activity currentContext = null;
	
	/**
	 * Read through getSelectedServerName.
	 */
	private static String serverName;
	
	/**
	 * Starts true, so isAppAlreadyDisplay reports true until setAppAlreadyDisplay changes it.
	 */
	private static boolean mAppAlreadyDisplay = true; 
	private static String mAppMode;
	
	private static InstanciationAmsipClass instanciationAmsipClass  = null;
	private static InitiateAmsipAndConnectionTask initiateAmsipAndConnectionTask = null;
	
	private static Intent takeScreenService = null;
	private static Intent AmsipServiceIntent = null;
	
	private static LoginActivity loginActivity;
	private static EnrollmentActivity enrollmentActivity;
	
	//si l'application est  jour
	private static boolean applicationIsUpdate = true;
	
	//la version actuelle de l'application
	private static String versionName = "";
	
	//la dernire version de l'application disponible sur le RES
	private static String lastVersionProduct = "";
	
	//liste des productions de la tablette
	private static JSONArray productionList = new JSONArray();
	/**
	 * Starts false and changes only through setPostSendProdState.
	 */
	private static boolean postSendProdState = false;

	private static UserVO connectedUserVO;

	private static DashboardActivity dashboardActivity = null;
	private static ExercicesActivity exercicesActivity = null;
	/**
	 * Starts at 0, and setIndexPersonnalDocSelected stores any int without a range check.
	 */
	private static int IndexPersonnalDocSelected = 0;
	
	//activity des exercices paint
	private static ExerciceActivity exerciceActivity = null;
	private static ExerciceVO selectedExercice;
	/**
	 * May be set to a negative value, but getSelectedExerciceIndex never returns a negative.
	 */
	private static int selectedExerciceIndex = 0;
	private static boolean isConnected;
	private static String currentAppName = "";

	//gestion producition
	private static ProdEvalVO selectedProd;
	
	/**
	 * Starts as Document until setContentTypeLoaded replaces it.
	 */
	private static ContentTypeMediatheque exerciceContentTypeMediathequeLoaded = ContentTypeMediatheque.Document;
	private static boolean downloadInProgress = false;
	
	private static ExercicePaintFragment exercicePaintFragment;
	private static ExerciceProductionPaintFragment exerciceProductionPaintFragment;
	private static ExercicePaintContainer exercicePaintContainer;
	private static ExerciceVideoPlayerFragment exerciceVideoPlayerFragment;
	
	private static ExercicesBrowserBarFragment exercicesBrowserBarFragment = null;
	/**
	 * Held as a packed colour int, parsed from the hex string once at class load, and replaced
	 * through setColor.
	 */
	private static int paintColor = Color.parseColor("#0000FF");
	/**
	 * Starts at 8, and setPenSize stores any int unchecked.
	 */
	private static int penSize = 8;
	/**
	 * Starts true and changes only through setFirstIndexCompteurForPalette.
	 */
	private static boolean isFirstIndexCompteurPalette = true;
	private static boolean withoutBtText = false;
	
	//grille des user de connexion 
	private static GridView gridUserConnexionImage;
	
	//parametrage
	private static List<PreferenceActivity.Header> headersSettings;
	private static boolean isDemoMediatheque;
	
	//gestion envoie de prod
	private static boolean isProdSendInProgress = false;
	private static View selectedView;
	
	/**
	 * The only non-static field here, so each AppData instance keeps its own fragment, reached
	 * only through the instance accessors at the end of the class.
	 */
	private EpubFragment epubFragment = null;

	private static ImageLoginActivity imageLoginActivity;

	private static ShareActivity shareActivity;

	private static int selectedIndexTypeDocument = 0;

	private static NotificationManager notificationManager;

	private static String wifiSSID;

	/**
	 * Stores prod in productionList, keyed by the pair codeContent and prodType: an entry with the
	 * same pair is overwritten in place, and otherwise prod is appended at the end. Example: with
	 * [{codeContent:"A", prodType:1}], adding {codeContent:"A", prodType:1} replaces index 0 and
	 * the list keeps one entry, while {codeContent:"A", prodType:2} is appended and the list grows
	 * to two.
	 */
	public static void addProduction(JSONObject prod) {

		// setProductions accepts null, so the list is rebuilt empty before any use.
		if (productionList == null) {
			productionList = new JSONArray();
		}
		
		try {
			Boolean isInList = false;
			
			for (int i = 0; i < productionList.length(); i++){
				try {
					
					// Both keys must match, so the same content under a different prodType counts
					// as a separate production.
					if (productionList.getJSONObject(i).getString("codeContent").equals(prod.getString("codeContent"))
							&& productionList.getJSONObject(i).getInt("prodType") == prod.getInt("prodType")) {
						isInList = true;
					} else {
						isInList = false;
					}
					
					if (isInList) {
						// Overwriting at index i keeps the entry's position, and the early return
						// stops the scan at the first match.
						productionList.put(i, prod);
						return;
					}
					
				} catch (JSONException e) {
					// A JSONException on one element, such as a stored object with no codeContent,
					// is reported and the scan goes on to the next element. If prod itself lacks a
					// key, every comparison fails this way and prod is then appended.
					e.printStackTrace();
					ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.JSONException
							, PlaceLogEnum.Data, AppData.getCurrentContext(), e);
				}
			}
			
			// Reached only when no element matched, since a match returns from inside the loop.
			if (!isInList) {
				productionList.put(prod);
			}
		} catch (Exception e) {
			// Any other runtime exception, such as one from a null prod, is reported with prefix
			// S, and the list keeps whatever it held before.
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.Exception
					, PlaceLogEnum.Data, AppData.getCurrentContext(), e);		}
	}

	public static Intent getAmsipServiceIntent() {
		return AmsipServiceIntent;
	}
	
	public static String getAppMode() {
		return mAppMode;
	}
	
	/**
	 * Like getDocuments, getExercices, getManuels, getMediatheque, getNetwork and getToday, this
	 * reads through connectedUserVO, so it throws NullPointerException until setConnectedUser has
	 * stored a user.
	 */
	public static ExerciceList getApplications() {
		return connectedUserVO.getApplications();
	}
	
	public static int getColor() {
		return paintColor;
	}

	
	public static UserVO getConnectedUserVo() {
		return connectedUserVO;
	}
	
	public static ContentTypeMediatheque getContentTypeLoaded() {
		return exerciceContentTypeMediathequeLoaded;
	}
	
	public static String getCurrentAppName() {
		return currentAppName;
	}
	
	/**
	 * Also the context this class passes to ErrorHandler, which is null before the first
	 * setCurrentContext.
	 */
	public static Activity getCurrentContext() {
		return currentContext;
	}

	
	public static DashboardActivity getDashboardActivity() {
		return dashboardActivity;
	}

	public static ExerciceList getDocuments() {
		return connectedUserVO.getDocuments();
	}
	
	public static EnrollmentActivity getEnrollmentActivity() {
		return enrollmentActivity;
	}
	
	public static ExerciceActivity getExerciceActivity() {
		return exerciceActivity;
	}

	public static ExercicePaintContainer getExercicePaintContainer() {
		return exercicePaintContainer;
	}
	
	public static ExercicePaintFragment getExercicePaintFragment() {
		return exercicePaintFragment;
	}

	public static ExerciceProductionTextEdit getExerciceProductionTextEdit() {
		return exerciceProductionTextEdit;
	}
	
	public static ExerciceProductionPaintFragment getExerciceProductionpaintFragment() {
		return exerciceProductionPaintFragment;
	}
	
	public static ExerciceVideoPlayerFragment getExerciceVideoPlayerFragment() {
		return exerciceVideoPlayerFragment;
	}
	public static ExerciceList getExercices() {
		return connectedUserVO.getExercices();
	}
	
	public static ExercicesActivity getExercicesActivity() {
		return exercicesActivity;
	}
	
	public static ExercicesBrowserBarFragment getExercicesBrowserBarFragment() {
		return exercicesBrowserBarFragment;
	}
	
	public static GridView getGridUserConnexionImage() {
		return gridUserConnexionImage;
	}

	public static List<PreferenceActivity.Header> getHeadersSettings() {
		return headersSettings;
	}

	public static ImageLoginActivity getImageLoginActivity() {
		return imageLoginActivity;
	}
	
	public static int getIndexPersonnalDocSelected() {
		return IndexPersonnalDocSelected;
	}
	
	public static InitiateAmsipAndConnectionTask getInitiateAmsipAndConnectionTask() {
		return initiateAmsipAndConnectionTask;
	}

	public static InstanciationAmsipClass getInstanciationAmsipClass() {
		return instanciationAmsipClass;
	}
	
	public static boolean getIsConnected() {
		return isConnected;
	}
	
	public static boolean getIsDemoMediatheque() {
		return isDemoMediatheque;
	}
	
	public static boolean getIsProdSendInProgress() {
		return isProdSendInProgress;
	}
	
	public static String getLastVersionProduct() {
		return lastVersionProduct;
	}
	
	public static MediaPlayerImpl getLecteurDoc() {
		return playerDoc;
	}
	
	public static AudioPlayer getLecteurProd() {
		return playerProd;
	}

	public static LoginActivity getLoginActivity() {
		return loginActivity;
	}
	
	public static ExerciceList getManuels() {
		return connectedUserVO.getManuels();
	}
	
	public static ImageButton getMediaPlayerBtPlay() {
		return mediaPlayerBtPlay;
	}
	
	public static List<FileBrowserItemVO> getMediatheque() {
		return connectedUserVO.getMediatheque();
	}

	public static List<FileBrowserItemVO> getNetwork() {
		return connectedUserVO.getNetwork();
	}

	public static NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public static int getPenSize() {
		return penSize;
	}
	
	public static VideoPlayer getPlayerVideo() {
		return playerVideo;
	}

	public static boolean getPostSendProdState() {
		return postSendProdState;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes the list addProduction
	 * works on.
	 */
	public static JSONArray getProductions() {
		return productionList;
	}
	
	public static AudioRecorder getRecorderDoc() {
		return audioRecorderProd;
	}

	public static ExerciceVO getSelectedExercice() {
		return selectedExercice;
	}

	/**
	 * Clamps only the low end: a stored -1 reads as 0 and a stored 3 reads as 3, with no upper
	 * bound against the exercise list.
	 */
	public static int getSelectedExerciceIndex() {
		if (selectedExerciceIndex < 0) {
			return 0;
		}
		return selectedExerciceIndex;
	}

	public static int getSelectedIndexTypeDocument() {
		return selectedIndexTypeDocument;
	}

	public static ProdEvalVO getSelectedProd() {
		return selectedProd;
	}

	public static String getSelectedServerName() {
		return serverName;
	}

	public static View getSelectedView() {
		return selectedView;
	}

	public static ShareActivity getShareActivity() {
		return shareActivity;
	}

	/**
	 * Builds a new list on each call in the order documents, exercises, manuals, then the user's
	 * original applications list rather than getApplications. It needs a connected user, like the
	 * delegating getters.
	 */
	public static ExerciceList getStudentSpaceExerciceListForDownload() {
		ExerciceList exercicesList = new ExerciceList();
		exercicesList.addAll(AppData.getDocuments());
		exercicesList.addAll(AppData.getExercices());
		exercicesList.addAll(AppData.getManuels());		
		exercicesList.addAll(AppData.getConnectedUserVo().getOriginalApplicationsList());
		return exercicesList;
	}

	public static Intent getTakeScreenService() {
		return takeScreenService;
	}
	
	public static ExerciceList getToday() {
		return connectedUserVO.getToday();
	}
	
	public static String getVersionName() {
		return versionName;
	}

	public static String getWifiSSID() {
		return wifiSSID;
	}

	public static boolean isAppAlreadyDisplay() {
		return mAppAlreadyDisplay;
	}

	public static boolean isApplicationIsUpdate() {
		return applicationIsUpdate;
	}
	
	public static boolean isDownloadInProgress() {
		return downloadInProgress;
	}

	public static boolean isFirstIndexCompteurForPalette() {
		return isFirstIndexCompteurPalette;
	}

	public static boolean isWithoutBtText() {
		return withoutBtText;
	}

	public static void setAmsipServiceIntent(Intent amsipServiceIntent) {
		AmsipServiceIntent = amsipServiceIntent;
	}

	public static void setAppAlreadyDisplay(boolean appAlreadyDisplay) {
		mAppAlreadyDisplay = appAlreadyDisplay;
	}
	
	public static void setAppMode(String appMode) {
		mAppMode = appMode;
	}

	/**
	 * Strips the dots from both versions and compares the results as integers. Example: server
	 * "2.1.0" gives 210 and installed "2.0.5" gives 205; since 210 <= 205 is false,
	 * applicationIsUpdate becomes false. If the package lookup fails, the error is reported and
	 * the flag keeps its previous value.
	 */
	public static void setApplicationIsUpdate(String productVersion, Context context) {
		
		try {
			// Saved before any parsing, so getLastVersionProduct returns the server value even
			// when the comparison below throws.
			lastVersionProduct = productVersion;
			productVersion = productVersion.replace(".", "");
			String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			currentVersion = currentVersion.replace(".", "");
			// Text that is still not numeric after the dots are removed throws
			// NumberFormatException. That exception is not caught here, so it leaves the flag
			// unchanged and reaches the caller.
			applicationIsUpdate = Integer.parseInt(productVersion) <= Integer.parseInt(currentVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.NameNotFoundException
					, PlaceLogEnum.Data, AppData.getCurrentContext(), e);
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
	 * paintColor then keeps its previous value.
	 */
	public static void setColor(String color) {
		paintColor = Color.parseColor(color);
	}

	public static void setConnectedUser(UserVO user) {
		connectedUserVO = user;
	}
	
	public static void setContentTypeLoaded(ContentTypeMediatheque c) {
		exerciceContentTypeMediathequeLoaded = c;
	}

	public static void setCurrentAppName(String appName) {
		currentAppName = appName;
	}
	
	/**
	 * Every context change finishes the registered ShareActivity. The field is not cleared here,
	 * so the same activity is finished again on later changes until setShareActivity stores
	 * something else.
	 */
	public static void setCurrentContext(Activity currentContext) {
		AppData.currentContext = currentContext;
		if (AppData.shareActivity != null) {
			AppData.shareActivity.finish();
		}
	}
	
	public static void setDashboardActivity(DashboardActivity dashboardActivity) {
		AppData.dashboardActivity = dashboardActivity;
	}
	
	public static void setDownloadInProgress(boolean isInProgress) {
		downloadInProgress = isInProgress;
	}
	
	public static void setEnrollmentActivity(
			EnrollmentActivity enrollmentActivity) {
		AppData.enrollmentActivity = enrollmentActivity;
	}

	public static void setExerciceActivity(ExerciceActivity exerciceActivity) {
		AppData.exerciceActivity = exerciceActivity;
	}

	public static void setExercicePaintContainer(
			ExercicePaintContainer exercicePaintContainer) {
		AppData.exercicePaintContainer = exercicePaintContainer;
	}

	public static void setExercicePaintFragment(
			ExercicePaintFragment exercicePaintFragment) {
		AppData.exercicePaintFragment = exercicePaintFragment;
	}
	
	public static void setExerciceProductionPaintFragment(
			ExerciceProductionPaintFragment exerciceProductionPaintFragment) {
		AppData.exerciceProductionPaintFragment = exerciceProductionPaintFragment;
	}
	
	public static void setExerciceProductionTextEdit(ExerciceProductionTextEdit p) {
		exerciceProductionTextEdit = p;
	}
	
	public static void setExerciceVideoPlayerFrag(ExerciceVideoPlayerFragment exerciceVideoPlayerFrag) {
		exerciceVideoPlayerFragment = exerciceVideoPlayerFrag;
	}

	/**
	 * Writes the same exercises to two places: the static general list on UserVO and the given
	 * user's own list, each wrapped in its own new ExerciceList. user must not be null.
	 */
	public static void setExercices(List<ExerciceVO> exercices, UserVO user) {
		UserVO.setGeneralExerciceList(new ExerciceList(exercices));
		user.setExercices(new ExerciceList(exercices));
	}

	public static void setExercicesActivity(ExercicesActivity exercicesActivity) {
		AppData.exercicesActivity = exercicesActivity;
	}
	
	public static void setExercicesBrowserBarFragment(
			ExercicesBrowserBarFragment exercicesBrowserBarFragment) {
		AppData.exercicesBrowserBarFragment = exercicesBrowserBarFragment;
	}

	public static void setFirstIndexCompteurForPalette(boolean b) {
		isFirstIndexCompteurPalette =  b;
		
	}

	/**
	 * Dereferences gridUserConnexionImage directly, so setGridUserConnexionImage must have stored
	 * a grid first, or this throws NullPointerException.
	 */
	public static void setGridUserClickable(boolean b) {
		gridUserConnexionImage.setClickable(b);
		
	}

	public static void setGridUserConnexionImage(GridView gridUserConnexionImage) {
		AppData.gridUserConnexionImage = gridUserConnexionImage;
	}

	public static void setHeadersSettings(List<PreferenceActivity.Header> headersSettings) {
		AppData.headersSettings = headersSettings;
	}

	public static void setImageLoginActivity(ImageLoginActivity imageLoginActivity) {
		AppData.imageLoginActivity = imageLoginActivity;
	}

	public static void setIndexPersonnalDocSelected(int indexPersonnalDocSelected) {
		IndexPersonnalDocSelected = indexPersonnalDocSelected;
	}

	public static void setInitiateAmsipAndConnectionTask(
			InitiateAmsipAndConnectionTask initiateAmsipAndConnectionTask) {
		AppData.initiateAmsipAndConnectionTask = initiateAmsipAndConnectionTask;
	}

	public static void setInstanciationAmsipClass(
			InstanciationAmsipClass instanciationAmsipClass) {
		AppData.instanciationAmsipClass = instanciationAmsipClass;
	}

	public static void setIsConnected(boolean isConnected) {
		AppData.isConnected = isConnected;
	}

	public static void setIsDemoMediatheque(boolean isDemoMediatheque) {
		AppData.isDemoMediatheque = isDemoMediatheque;
	}
	public static void setIsProdSendInProgress(boolean isProdSending) {
		AppData.isProdSendInProgress = isProdSending;
	}

	public static void setLecteurDoc(MediaPlayerImpl mediaPlayerDoc) {
		playerDoc = mediaPlayerDoc;
		
	}

	public static void setLecteurProd(AudioPlayer mediaPlayerProd) {
		playerProd = mediaPlayerProd;
		
	}

	public static void setLoginActivity(LoginActivity loginActivity) {
		AppData.loginActivity = loginActivity;
	}
	
	public static void setMediaPlayerBtPlay(ImageButton bt) {
		mediaPlayerBtPlay = bt;
	}

	public static void setNotificationManager(
			NotificationManager notificationManager) {
		AppData.notificationManager = notificationManager;
	}

	public static void setPenSize(int penSize) {
		AppData.penSize = penSize;
	}

	public static void setPlayerVideo(VideoPlayer playerVideo) {
		AppData.playerVideo = playerVideo;
	}

	public static void setPostSendProdState(boolean postSendProdState) {
		AppData.postSendProdState = postSendProdState;
	}

	/**
	 * Stores the given array without copying it. A null is allowed here, and addProduction
	 * replaces it with an empty array on its next call.
	 */
	public static void setProductions(JSONArray productions) {
		AppData.productionList = productions;
	}
	
	public static void setRecorderDoc(AudioRecorder audioRecorder) {
		audioRecorderProd = audioRecorder;
	}
	
	public static void setSelectedExercice(ExerciceVO selectedExercice) {
		AppData.selectedExercice = selectedExercice;
	}
	
	/**
	 * Stored as given, and negative values are clamped only when read back.
	 */
	public static void setSelectedExerciceIndex(int selectedExerciceIndex) {
		AppData.selectedExerciceIndex = selectedExerciceIndex;
	}

	public static void setSelectedIndexTypeDocument(
			int selectedIndexTypeDocument) {
		AppData.selectedIndexTypeDocument = selectedIndexTypeDocument;
	}

	public static void setSelectedProd(ProdEvalVO selectedProd) {
		AppData.selectedProd = selectedProd;
	}

	public static void setSelectedView(View selectedView) {
		AppData.selectedView = selectedView;
	}

	/**
	 * The activity stored here is the one setCurrentContext finishes on each context change.
	 */
	public static void setShareActivity(ShareActivity shareActivity) {
		AppData.shareActivity = shareActivity;
	}

	public static void setTakeScreenService(Intent takeScreenService) {
		AppData.takeScreenService = takeScreenService;
	}

	public static void setVersionName(String versionName) {
		AppData.versionName = versionName;
	}

	public static void setWifiSSID(String wifiSSID) {
		AppData.wifiSSID = wifiSSID;
	}

	public static void setWithoutBtText(boolean b) {
		withoutBtText = b;
		
	}
	
	/**
	 * Instance accessor, unlike the rest of the class, so callers need a particular AppData
	 * object, and each object returns only the fragment set on it.
	 */
	public EpubFragment getEpubFragment() {
		return epubFragment;
	}
	
	public void setEpubFragment(EpubFragment fragment) {
		this.epubFragment = fragment;
	}
	
}

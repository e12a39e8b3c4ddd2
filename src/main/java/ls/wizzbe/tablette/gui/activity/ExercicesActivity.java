package ls.wizzbe.tablette.gui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.adapters.DashboardAdapter;
import ls.wizzbe.tablette.gui.adapters.ExerciceAdapter;
import ls.wizzbe.tablette.gui.adapters.FileContentAdapter;
import ls.wizzbe.tablette.gui.dialogActivity.NetworkDeleteActivity;
import ls.wizzbe.tablette.gui.fragment.ExerciceMyWorksFragment;
import ls.wizzbe.tablette.gui.fragment.ExercicesBrowserBarFragment;
import ls.wizzbe.tablette.gui.fragment.MessageDialogFragment;
import ls.wizzbe.tablette.tasks.DownloadExerciceTask;
import ls.wizzbe.tablette.tasks.RefreshExercicesTask;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.ExternalDocLauncher;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbDowload;

/**
 * Activite affichant la liste des exercices
 */
public class ExercicesActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener,  MessageDialogFragment.MessageDialogListener {
	// /////// VARIABLES ////////

	// Univers selectionne par utilisateur, redefini a chaque entre dans l'activity
	private int selectedUnivers = 0;

	/** Indicateur de chargement **/
	private View vLoadingStatus;
	/** Vue de la liste des exercices **/
	private GridView lvExercices;
	/** Absence d'exercices **/
	private TextView textViewNoContent;

	// Variable permettant de savoir si le refresh des exercices est en cours
	// pour empecher d'ouvrir un exo pendant la verif
	private boolean refreshInProgress = false;
	private static final String DIALOG_SEND_MEDIATHEQUE_DOC = "SendMediathequeDoc";

	// Each element is a document to cypher (or decypher)
	private List<DocumentVO> previousListOfDocuments = new ArrayList<DocumentVO>();

	private boolean reEncryptDown = false;
	// Item du menu selectionne
	private MenuItem lastSelectedDisciplineMenuItem;
	// Preffix du menu des disciplines
	private String disciplineMenuItemPrefix;
	private List<DisciplineVO> listDisciplineContent = new ArrayList<DisciplineVO>();
	// FRAGMENT Explorateur de deposants 
	private ExercicesBrowserBarFragment exercicesBrowserBarFragment;
	// FRAGMENT EXERCICE MY WORKS
	private ExerciceMyWorksFragment exerciceMyWorksFragment;
	
	private Menu menu;	

	private ExercicesActivity INSTANCE;

	// ///// METHODS //////

	/**
	 * Quitte l'activity, en verifiant dans l'univers reseau si des fichiers modifies n'ont pas ete envoyes.
	 * 
	 */
	private void exitProcess() {
		// Leaving is ignored while a production send is in progress, so back and home do nothing
		// until it ends. Only the network univers (7) on the server checks for unsent files first;
		// every other case finishes at once.
		if (!AppData.getIsProdSendInProgress()) {
			if (this.selectedUnivers != 7) {
				finish();
			} else {
				if (ServerVO.getInstance().isOnWizzbeServeur()) {
					if (ServerVO.getInstance().isOnWizzbeServeur()) {
						// The unsent-files check runs on its own thread. It either shows the
						// warning dialog or finishes the activity.
						new Thread(() -> exitOrWarnNetworkNotSent()).start();

					}
				} else {
					finish();
				}
			}
		}
	}

	private void setCellOnLongClickListner() {
		// On va initialiser la fenetre de suppression
		AdapterView.OnItemLongClickListener oilcl = this::handleItemLongClick;
		// handleItemLongClick always returns true, so a long click is consumed and no item click
		// follows it.
		lvExercices.setOnItemLongClickListener(oilcl);
	}

	// //// PARAMETERS AND SETTERS //////

	private void setTextViewNoContent(TextView textViewNoContent) {
		this.textViewNoContent = textViewNoContent;
	}
	
	/**
	 * Affiche ou cache le loader.
	 */
	private void showProgress(final boolean show) {
		// The view is made visible before the fade so a fade-in can be seen. When the animation
		// ends it is set to GONE on hide, so it no longer takes up space.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		vLoadingStatus.setVisibility(View.VISIBLE);
		vLoadingStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
			.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				vLoadingStatus.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void LaunchExOrDoc(int documentAuthorisationIndexSelected, ExerciceVO exercice, boolean isProd) {
		try {
			// On dechiffre les documents de l'exercice avant ouverture
			Storage.encryptDecryptExercice(exercice, exercice.getDocuments(), this, false);

			previousListOfDocuments = exercice.getDocuments();
			reEncryptDown = false;
			
			// Application content (the loaded type is Application, or the exercise holds an
			// Application document) goes to install-or-launch. That is refused while a download is
			// running.
			if ((AppData.getContentTypeLoaded() !=ContentTypeMediatheque.Application) && (exercice.getDocument(DocumentVO.DocType.Application) == null)) {
				boolean isDocument = false;
				boolean isAutres = false;
				boolean isInconnu = false;
				boolean isExoPc = false;
				isDocument = (exercice.getDocument(DocumentVO.DocType.Document) != null) ? true : false;
				isInconnu = (exercice.getDocument(DocumentVO.DocType.Inconnu) != null) ? true : false;
				isAutres = (exercice.getDocument(DocumentVO.DocType.Autres) != null) ? true : false;
				// On regarde s'il s'agit d'un exercice PC ou du contenu non supporté
				if (exercice.getActiviteExo() != null) {
					// The activity code is compared ignoring case. A null code leaves isExoPc
					// false.
					isExoPc = (exercice.getActiviteExo() != null && exercice.getActiviteExo().equalsIgnoreCase("21")) ? true	: false;
				}

				// Content with an Inconnu document is never opened; only a toast is shown.
				// Document content, anything in the network univers and PC exercises go to the
				// external launcher.
				if (!isInconnu) {
					if (isDocument || AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network || isExoPc) {
						// On verifie si le mode examen est actif
						if (CheckRunningAppThread.getAppMode() != 2) {
							// Les documents Office des exercices F2 sont charges via une nouvelle fenetre
							if (exercice.getIsDocument() != 1 && !isProd && isDocument && exercice.getDocument(DocumentVO.DocType.Document).documentIsOffice() && exercice.isF2OfficeExcercice()) {
								Intent exerciceIntent = new Intent(this, ExerciceOutActivity.class);
								startActivity(exerciceIntent);

							} else {
								ExternalDocLauncher.launchExternalSoftware(this);
							}
						} else {
							// En mode examen le contenu ne peut pas etre ouvert
							MessageDispatcher.showModeExamenCantOpenContent(this);
						}
					} else {
						if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque) {
							// In the personal mediatheque, the clicked position is kept as the
							// selected personal document index.
							AppData.setIndexPersonnalDocSelected(documentAuthorisationIndexSelected);
						}
						if (isProd) {
							Intent prodViewerIntent = new Intent(this, ProductionViewerActivity.class);
							startActivity(prodViewerIntent);
						} else {
							// On regarde s'il y a un autre doc que des docs WebMedia présent dedans, si c'est le cas on l'ouvre
							if (isAutres) {
								// On recup l'URL du doc en question
								String strUrl = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Autres).getUrlDoc();
								// A null or empty URL falls through to ExerciceActivity. The URL
								// is read from AppData.getSelectedExercice(), which onItemClick
								// sets to this same exercise before calling here.
								if (!(strUrl == null || strUrl.equalsIgnoreCase(""))) {
									Uri uriUrl = Uri.parse(strUrl);
									Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
									startActivity(intent);
									return;
								}
							}

							Intent exerciceIntent = new Intent(this, ExerciceActivity.class);
							startActivity(exerciceIntent);

						}

					}
				} else {
					Toast.makeText(this, R.string.exercices_launch_content_not_supported, Toast.LENGTH_LONG).show();
				}

			} else {
				if (!AppData.isDownloadInProgress()) {
					RessourcesUtils.installOrLaunchApp(getApplicationContext());
				} else {
					Toast.makeText(this, R.string.exercices_launch_app_impossible, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// Any failure is only printed. Nothing is opened and the user gets no message.
			e.printStackTrace();
		}
	}

	public void gestionDiscipline() {
		// On verifie si le precedent univers a besoin d'afficher les disciplines
		boolean testLastIndexOfDiscipline = ((DashboardActivity.getLastSelectedIndex() != 6) && (selectedUnivers == 6)) ? true: false;
		if (testLastIndexOfDiscipline) {
			// ON recupere la liste des disciplines
			listDisciplineContent = new ArrayList<DisciplineVO>(DisciplineVO.getListDiscipline());
			// Android redefinie le menu
			invalidateOptionsMenu();
		} else {
			if (selectedUnivers == 6) {
				// Android redefinie le menu
				invalidateOptionsMenu();
			}
		}
		// On reset la variable du precedent index
		DashboardActivity.setLastSelectedIndex(this.selectedUnivers);
	}

	public GridView getLvExercices() {
		return lvExercices;
	}

	public TextView getTextViewNoContent() {
		return textViewNoContent;
	}


	// ///// OVERRIDE METHODS /////////

	/**
	 * Change le comportement du bouton retour d'Android
	 */
	@Override
	public void onBackPressed() {
		exitProcess();
	}

	/**
	 * Initialise l'activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//if the hosting activity restarted
		if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) && !isTaskRoot()) {
			finish();
			return;
		}

		//Context specific initialisation
		INSTANCE = this;
		// Fournisseur de fuseaux horaires utilise par joda-time
		System.setProperty("org.joda.time.DateTimeZone.Provider","ls.wizzbe.tablette.utils.FastDateTimeZoneProvider");
		
		setContentView(R.layout.activity_exercices);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		//On stock le context de l'activity temporairement dans AppData
		AppData.setCurrentContext(this);

		//Get from the intent the Univers that the user wants to open
		selectedUnivers = getIntent().getExtras().getInt("selected_univers");

		vLoadingStatus = findViewById(R.id.exercices_loading_status);
		lvExercices = (GridView) findViewById(R.id.exerciceListView);
		lvExercices.setOnItemClickListener(this);
		lvExercices.setScrollingCacheEnabled(false);
		
		//OnLaunch : Attach the menu trigger on long click
		setCellOnLongClickListner();

		//Just a label permettant d'averetire l'utilisateur que l'univers est vide.
		setTextViewNoContent((TextView) findViewById(R.id.exerciceListViewLabelNoContent));
		
		
		// The list is filled synchronously here. Registering this activity in AppData happens
		// afterwards on the init thread.
		setContentListStudentSpace();
		//START init phase.
		Thread initTempDirectory = new Thread(() -> initConnectionAndActivity(this));
		initTempDirectory.start();
		
		
	}

	// Inflate the menu; this adds items to the action bar if it is present.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is emptied first so a rebuild triggered by invalidateOptionsMenu starts from no
		// items.
		menu.close();
		menu.clear();
		
		List<DisciplineVO> listeDiscipline = DisciplineVO.getListDiscipline();
		AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		getMenuInflater().inflate(R.menu.exercices, menu);
		MenuItem item = menu.findItem(R.id.action_exercices_discipline);
		// On cache si on est dans l'univers mediathèque ou reseau
		if (selectedUnivers != 1 && selectedUnivers != 7) {
			// On initialise le menu des disciplines
			disciplineMenuItemPrefix = getString(R.string.exercices_discipline_menu_item_prefix);
			SubMenu subMenuDiscipline = item.getSubMenu();
			// On rempli le sous menu discipline
			for (int i = 0; i < listeDiscipline.size(); i++) {
				// Item ids run from 1 to n so that onOptionsItemSelected can map an id back to
				// index id - 1. For example, the third discipline (i = 2) gets id 3.
				subMenuDiscipline.add(i, (i + 1), i, listeDiscipline.get(i).getNom());
				// On selection la discipline choisi sinon on prend seleectionne
				// la discipline "Tout"
				if (DisciplineVO.getSelectedDiscipline() != null && (listeDiscipline != null && listeDiscipline.size() != 0 && DisciplineVO.getSelectedDiscipline().getNom().equalsIgnoreCase(listeDiscipline.get(i).getNom()))) {
					item.setTitle(disciplineMenuItemPrefix + " " + listeDiscipline.get(i).getNom());
					this.lastSelectedDisciplineMenuItem = subMenuDiscipline.getItem(i);
					this.lastSelectedDisciplineMenuItem.setIcon(R.drawable.ic_selected);
				} else if ((DisciplineVO.getIndexDisciplineAll() == i) && DisciplineVO.getSelectedDiscipline() == null) {
					// On met tout
					item.setTitle(disciplineMenuItemPrefix	+ " " + listeDiscipline.get(DisciplineVO.getIndexDisciplineAll()).getNom());
					this.lastSelectedDisciplineMenuItem = subMenuDiscipline.getItem(DisciplineVO.getIndexDisciplineAll());
					this.lastSelectedDisciplineMenuItem.setIcon(R.drawable.ic_selected);
				}

			}
			

		} else {
			item.setVisible(false);
		}
		
		// Kept so the discipline title can later be changed through menu.getItem(0). This relies
		// on the discipline item being the first in the menu.
		this.menu = menu;
		

		return super.onCreateOptionsMenu(menu);
	} 

	@Override
	protected void onDestroy() {
		AppData.setSelectedIndexTypeDocument(0);
		Storage.cleanTmpDir(this);
		super.onDestroy();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// On lance l'envoie de prod final
		new SendProductionTask(this, null, false, false,	AppData.getSelectedExercice()).execute();
	}

	/**
	 * Gere le clic sur un elem de la listeViewExo. On charge le doc en question
	 * s'il est telechargé, sinon on le telécharge au préalable.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ExerciceVO selectedExercice = null;
		FileBrowserItemVO selectedNetworkVO = null;
		
		// Clicks are ignored while a refresh runs. The user is warned instead, so nothing opens
		// from a list being replaced.
		if (!refreshInProgress) {
			// Keys follow ContentTypeMediatheque.getKey(). Key 6 and any unknown key read from the
			// Today list.
			switch (AppData.getContentTypeLoaded().getKey()) {
				case 0:
					selectedExercice = AppData.getToday().get(position);
					break;
				case 1:
					selectedNetworkVO = (FileBrowserItemVO) AppData.getMediatheque().get(position);
					break;
				case 3:
					selectedExercice = AppData.getManuels().get(position);
					break;
				case 2:
					selectedExercice = AppData.getApplications().get(position);
					break;
				case 4:
					selectedExercice = AppData.getDocuments().get(position);
					break;
				case 5:
					selectedExercice = AppData.getExercices().get(position);
					break;
				case 7:
					// A plain click resets the browser bar's index to -1, while a long click sets
					// it to the position.
					AppData.getExercicesBrowserBarFragment().setLastSelectedIndex(-1);
					
					// Off the server, network items come from the mediatheque list.
					if (!ServerVO.getInstance().isOnWizzbeServeur()) {
						// On recup le fichier
						selectedNetworkVO = (FileBrowserItemVO) AppData	.getMediatheque().get(position);
					} else {
						selectedNetworkVO = (FileBrowserItemVO) AppData.getNetwork().get(position);
					}
					
					break;
				default:
					selectedExercice = AppData.getToday().get(position);
			}

			// A directory is navigated into instead of opened, using its SMB path on the server in
			// the network univers and its local path otherwise.
			if(selectedNetworkVO != null){
				if(selectedNetworkVO.fileIsDirectory()){
					if(AppData.getExercicesBrowserBarFragment().isOnNetWorkUnivers() && ServerVO.getInstance().isOnWizzbeServeur()){
						AppData.getExercicesBrowserBarFragment().setCurrentSelectedPath(selectedNetworkVO.getSmbPath());
					} else {
						AppData.getExercicesBrowserBarFragment().setCurrentSelectedPath(selectedNetworkVO.getLocalPath());
					}
					
					AppData.getExercicesBrowserBarFragment().updateListContent();
					return;
				} else {
					// A file item is handled as an exercise from here on.
					selectedExercice = selectedNetworkVO;
				}
			}

			// Stored before download or launch, since LaunchExOrDoc and onResume read the
			// selection from AppData.
			AppData.setSelectedExercice(selectedExercice);

			// On le dl et on reaffiche la liste des exercices
			if (!selectedExercice.isDownloaded(this)) {
				// Si on est connecté à internet on va le télécharger
				if (RessourcesUtils.isOnline(this)) {
					if (!AppData.isDownloadInProgress()) {
						// The flag is set before starting so that a second click cannot start
						// another download. When offline or already downloading, the click does
						// nothing.
						AppData.setDownloadInProgress(true);
						if(this.selectedUnivers == 7){
							//We use another method to download because it's a smb file
							final FileBrowserItemVO networkItem = selectedNetworkVO;
							// exists() on an SMB file goes over the network, so the download is
							// started from a separate thread.
							Thread downloadSmb = new Thread(() -> downloadSmbItem(networkItem, adapter, view));
							downloadSmb.start();
						} else {
							new DownloadExerciceTask(((ExerciceAdapter) adapter.getAdapter()), view,	selectedExercice, (ExercicesActivity) this,	position, true).execute((Void) null);
						}
					}
				}
			} else {
				// On ouvre le .doc sauf si PA qui a besoin d'internet et qu'on
				// a pas internet
				if (!RessourcesUtils.isOnline(this) && selectedExercice.isMediaPlusWebExercice()) {
					// On previent l'utilisateur que l'exercice n'est pas
					// accessible
					MessageDispatcher.showExerciceWebMediaOnlyWithConnection(selectedExercice, this);

				} else {
					LaunchExOrDoc(position, selectedExercice, false);
				}

			}
		} else {
			// On previens l'utilisateur que le contenu n'est pas encore prêt à
			// faire une vérification pour s'assurer qu'on puisse pas ouvir un exercie en attendant
			if (refreshInProgress) {
				MessageDispatcher.showAlertCantOpenContentRefreshInProgress(this);
			}
		}
	}

	/**
	 * Permet de gerer la fleche de retour haut de page et le refresh
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			exitProcess();
			return true;
		case R.id.action_exercices_refresh:
			// Refresh needs no running download, a non-demo mediatheque, a connection and no
			// refresh already running.
			if (!AppData.isDownloadInProgress()) {
				if(!AppData.getIsDemoMediatheque()){
					// le bouton reactualiser à été selectionner donc la liste a
					// deja été charge, on peut permettre de cliquer dessus
					if (RessourcesUtils.isOnline(this) && !AppData.isDownloadInProgress() && !refreshInProgress) {
						// On desactive le refresh le temps de son execution
						refreshInProgress = true;
	
	
						// On refresh la liste d'exercices afficher au student et la liste d'exercies reel du fichier
						// On recup la liste des exercices mise a jour chez le WS
						if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.Evaluation){
							exerciceMyWorksFragment.updateListeProds();
						} else if((AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network)
							|| AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque){
							if(this.exercicesBrowserBarFragment != null){
								exercicesBrowserBarFragment.updateListContent();
							}						
						}else {
							 
							new RefreshExercicesTask(this).execute((Void) null);
							// On reload aussi la liste des application present sur le device
							if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.Application){
								AppData.getConnectedUserVo().loadAllAppsOfDevice(this);
							}
						}
	
					}
				}
				
				
			} else {
				Toast.makeText(this, R.string.exercices_dont_open_exercice_on_download, Toast.LENGTH_LONG).show();
			}
			return true;
		default :
			// Gere le selection du menu disciplines
			if (item.getItemId() <= DisciplineVO.getListDiscipline().size()) {
				// On affiche le logo et on retire l ancien on on remet A
				// jour la liste
				item.setIcon(R.drawable.ic_selected);
				// Requires onCreateOptionsMenu to have set lastSelectedDisciplineMenuItem.
				this.lastSelectedDisciplineMenuItem.setIcon(null);
				this.lastSelectedDisciplineMenuItem = item;

				// On trie la liste d exercices
				Log.d("GESTION_DISCIPLINE", "item discipline ID : "	+ item.getItemId());
				DisciplineVO.setSelectedDiscipline(DisciplineVO.getListDiscipline().get(item.getItemId() - 1));
				menu.getItem(0).setTitle(disciplineMenuItemPrefix+ " " + item.getTitle());
				// On trie la liste d elements de qu elle contient
				UserVO.sortContentByDiscipline();
				// On recharge la listeView
				if (!(AppData.getContentTypeLoaded() == ContentTypeMediatheque.Evaluation)) {
					setContentListStudentSpace();
				} else {
					exerciceMyWorksFragment.sortListeProdsByDiscipline(true);
				}
			}
		}
		// Discipline and unknown items return false after handling.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		AppData.setCurrentContext(this);
		// Documents decrypted for opening are re-encrypted once on the next resume. The list is
		// then emptied and the flag set, so later resumes do not repeat the work.
		if (!reEncryptDown) {
			// On appelle notre methode permettant d'encrypter un exercice
			Storage.encryptDecryptExercice(AppData.getSelectedExercice(), previousListOfDocuments, this, true);
			previousListOfDocuments = new ArrayList<DocumentVO>();
			reEncryptDown = true;
		}
		AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		// On clear l'exercice selectionne, sauf s'il utilise le protocole PA
		if (AppData.getSelectedExercice() != null) {
			if (AppData.getSelectedExercice().getProtocol() != null) {
				if (AppData.getSelectedExercice().getProtocol() != ExerciceProtocolEnum.PA) {
					AppData.setSelectedExercice(null);
				}
			} else {
				AppData.setSelectedExercice(null);
			}
		}
		
		try {
			// On recupere les modif sur si l'utilisateur a envoyer une prod
			// rapide
			if(this.lvExercices != null){
				if(this.lvExercices.getAdapter() != null){
					((BaseAdapter) this.lvExercices.getAdapter()).notifyDataSetChanged();
				}				
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Si l'utilisateur à la connexion active et l'autorisation de DL le
		// contenu automatiquement
		if (RessourcesUtils.isOnline(this) && ServerVO.getInstance().isAutomatiqueDownload()	&& (selectedUnivers != 1 && selectedUnivers != 6 && selectedUnivers != 7 )	&& !AppData.isDownloadInProgress()) {
			// The flag is set before the task starts, as in onItemClick.
			AppData.setDownloadInProgress(true);
			new DownloadExerciceTask(this).execute((Void) null);
		}

	}

	@Override
	protected void onStop() {
		/*
		 * On remet toutes les disciplines dans la liste des disciplines, on fait cela car on saisi la discipline contenu
		 */
		if (listDisciplineContent != null && listDisciplineContent.size() != 0 && selectedUnivers == 6) {
			// On remet tout
			DisciplineVO.setSelectedDiscipline(DisciplineVO.getListDiscipline().get(DisciplineVO.getIndexDisciplineAll()));
			DisciplineVO.setListDiscipline(DisciplineVO.getListDisciplineContents());
			// On trie la liste d elements de qu elle contient
			UserVO.sortContentByDiscipline();
			// Android redefinie le menu
			AppData.getDashboardActivity().invalidateOptionsMenu();
			//Et on met à jour le dashboard
			((DashboardAdapter)AppData.getDashboardActivity().getDashGrid().getAdapter()).notifyDataSetChanged();
		}
		super.onStop();
	}
	
	/**
	 * Method that set the content for our new menu
	 * */
	public void setContentListStudentSpace(){
		
		// runOnUiThread runs the call at once when already on the UI thread.
		runOnUiThread(() -> showLoading());

		gestionDiscipline();
		
		getLvExercices().setVisibility(View.VISIBLE);
		switch (this.selectedUnivers) {
		case 0:
			getLvExercices().setAdapter(new ExerciceAdapter(	this,AppData.getToday()));
			AppData.setContentTypeLoaded(ContentTypeMediatheque.Today);
			getActionBar().setTitle(getString(R.string.dashboard_student_space_today));
			if (AppData.getToday().size() == 0) {
				getTextViewNoContent().setVisibility(View.VISIBLE);
			} else {
				getTextViewNoContent().setVisibility(View.INVISIBLE);
			}
			break;
		case 1: {
			getTextViewNoContent().setText(getString(R.string.exercices_mediatheque_no_content));
			
			getActionBar().setTitle(
					getString(R.string.dashboard_student_space_mediatheque));
			AppData.setContentTypeLoaded(ContentTypeMediatheque.MyMediatheque);
			
			// The mediatheque and network univers show their content through the browser bar
			// fragment instead of a grid adapter.
			findViewById(R.id.exercices_mediatheque_browser_bar).setVisibility(View.VISIBLE);
			this.exercicesBrowserBarFragment = new ExercicesBrowserBarFragment();
			
			FragmentManager fragmentManagerNetwork = getSupportFragmentManager();
			FragmentTransaction fragTransactionNetwork = fragmentManagerNetwork.beginTransaction();
			fragTransactionNetwork.add(R.id.exercices_mediatheque_browser_bar,  exercicesBrowserBarFragment, "browserBar");
			fragTransactionNetwork.commit();
			fragmentManagerNetwork.popBackStack();
			
			break;
		}
		case 2:
			// On recup la liste des app present sur le device
			AppData.getConnectedUserVo().loadAllAppsOfDevice(this);

			getLvExercices().setAdapter(new ExerciceAdapter(this,AppData.getApplications()));
			AppData.setContentTypeLoaded(ContentTypeMediatheque.Application);
			getActionBar().setTitle(getString(R.string.dashboard_student_space_apps));
			
			if (AppData.getApplications().size() == 0) {
				getTextViewNoContent().setVisibility(View.VISIBLE);
			} else {
				getTextViewNoContent().setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			getLvExercices().setAdapter(	new ExerciceAdapter(this, AppData.getManuels()));
			AppData.setContentTypeLoaded(ContentTypeMediatheque.MyManuels);
			getActionBar().setTitle(getString(R.string.dashboard_student_space_manuels));
			if (AppData.getManuels().size() == 0) {
				getTextViewNoContent().setVisibility(View.VISIBLE);
			} else {
				getTextViewNoContent().setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			getLvExercices().setAdapter(new ExerciceAdapter(this,AppData.getDocuments()));
			AppData.setContentTypeLoaded(ContentTypeMediatheque.Document);
			getActionBar().setTitle(getString(R.string.dashboard_student_space_medias));
			if (AppData.getDocuments().size() == 0) {
				getTextViewNoContent().setVisibility(View.VISIBLE);
			} else {
				getTextViewNoContent().setVisibility(View.INVISIBLE);
			}
			break;
		case 5:
			getLvExercices().setAdapter(new ExerciceAdapter(this,AppData.getExercices()));
			AppData.setContentTypeLoaded(ContentTypeMediatheque.Exercice);
			getActionBar().setTitle(getString(R.string.dashboard_student_space_exercices));
			if (AppData.getExercices().size() == 0) {
				getTextViewNoContent().setVisibility(View.VISIBLE);
			} else {
				getTextViewNoContent().setVisibility(View.INVISIBLE);
			}
			break;
		case 6: {
			getTextViewNoContent().setVisibility(View.INVISIBLE);
			// Univers 6 hides the grid and shows its content in the my-works fragment.
			getLvExercices().setVisibility(View.INVISIBLE);
			AppData.setContentTypeLoaded(ContentTypeMediatheque.Evaluation);
			getActionBar().setTitle(getString(R.string.dashboard_student_space_my_works));
			
			exerciceMyWorksFragment = new ExerciceMyWorksFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
			fragTransaction.add(R.id.fragment_exercice_my_work, exerciceMyWorksFragment, "ExerciceMyWorksFragment");
			fragTransaction.commit();
			fragmentManager.popBackStack(); 
			
			break;
		}
		case 7: {
			getTextViewNoContent().setText(getString(R.string.exercices_mediatheque_no_content));
			
			getActionBar().setTitle(getString(R.string.dashboard_student_space_network));
			// On set le tag d'univers
			AppData.setContentTypeLoaded(ContentTypeMediatheque.Network);
			
			findViewById(R.id.exercices_mediatheque_browser_bar).setVisibility(View.VISIBLE);
			this.exercicesBrowserBarFragment = new ExercicesBrowserBarFragment();
	
			FragmentManager fragmentManagerNetwork = getSupportFragmentManager();
			FragmentTransaction fragTransactionNetwork = fragmentManagerNetwork.beginTransaction();
			fragTransactionNetwork.add(R.id.exercices_mediatheque_browser_bar,  exercicesBrowserBarFragment, "browserBar");
			fragTransactionNetwork.commit();
			fragmentManagerNetwork.popBackStack();
	
			break;
		}
		default:
			// An unknown univers only shows the no-content label. The loaded content type keeps
			// its previous value.
			getTextViewNoContent().setVisibility(View.VISIBLE);
			break;
		}
		
		runOnUiThread(() -> hideLoading());
	}
	
	public void setRefreshInProgress(boolean refreshInProgress) {
		this.refreshInProgress = refreshInProgress;
	}
	
	// On affiche le dialog permettant d'envoyer une prod
	public void showSendProd() {
		// Create an instance of the dialog fragment and show it
		MessageDialogFragment dialogFragment = new MessageDialogFragment();
		dialogFragment.setMessages(R.string.exercice_prod_send_title,
				R.string.exercice_doc_mediatheque_send_message,
				R.string.alert_dialog_yes_button);
		dialogFragment.show(getFragmentManager(), DIALOG_SEND_MEDIATHEQUE_DOC);
	}
	
	/**
	 * method called when we want to download an smb item. We spawn an smbDownload async task
	 * */
	protected void downloadSmbItem(FileBrowserItemVO selectedNetworkVO, AdapterView<?> adapter, View view){
		Log.e("SMB_FUNCTION", "begin download process");
		
		try {
			if(selectedNetworkVO.getSmbFile().exists()){
				Log.e("SMB_FUNCTION", "start SmbDowload");
				// In the network univers the grid adapter must be a FileContentAdapter.
				new SmbDowload(this.INSTANCE,selectedNetworkVO, ((FileContentAdapter) adapter.getAdapter()), view).execute((Void) null);
			} else {
				// When the file is gone, the download flag is cleared so later clicks work again,
				// and the listing is refreshed.
				AppData.setDownloadInProgress(false);
				MessageDispatcher.showDownloadContentHaveFailed(this.INSTANCE);
				if(this.exercicesBrowserBarFragment != null){
					this.exercicesBrowserBarFragment.updateListContent();
				}				
			}
		} catch (SmbException e) {
			AppData.setDownloadInProgress(false);
			e.printStackTrace();
		}
		
	}
	
	protected void showLoading(){
		showProgress(true);
	}
	
	protected void hideLoading(){
		showProgress(false);
	}

	protected void exitOrWarnNetworkNotSent() {
		if(AppData.getConnectedUserVo().isNetworkFilesNotSend()){
			MessageDispatcher.showNetworkModifiedContentNotSend(this.INSTANCE);			
		} else {
			this.finish();
		}
	}

	protected boolean handleItemLongClick(AdapterView<?> parent, View view,	int position, long id) {
		ExerciceVO objet = null;
		// On verifie qu'au un d exercice soit en cours de téléchargement

		if (!AppData.isDownloadInProgress()) {
			
			//Handle special case : network
			if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network){
				FileBrowserItemVO selectedFbvo = null;
				// The long-clicked position is recorded in the browser bar before the delete
				// choice.
				AppData.getExercicesBrowserBarFragment().setLastSelectedIndex(position);
				// In disconnected mode, items come from the mediatheque list.
				if(ServerVO.getInstance().isDisconnectedMode()){
					 selectedFbvo = (FileBrowserItemVO) AppData.getMediatheque().get(position);
				} else {
					 selectedFbvo = (FileBrowserItemVO) AppData.getNetwork().get(position);
				}
				
				if(selectedFbvo != null){
					// On the server, deletion goes through NetworkDeleteActivity. Off the server,
					// the delete dialog appears only for downloaded items.
					if(ServerVO.getInstance().isOnWizzbeServeur()){
						NetworkDeleteActivity.setSelectedBrowserItemVO(selectedFbvo);
						startActivity(new Intent(this.INSTANCE, NetworkDeleteActivity.class));
					} else {
						if (selectedFbvo.isDownloaded(INSTANCE)){
							MessageDispatcher.showWouldDeleteContentDialog(INSTANCE, selectedFbvo, AppData.getExercicesActivity().getLvExercices(), null);
						}
					}
				} 
				
			}  else {
				//Handle the rest of the cases.
				switch (AppData.getContentTypeLoaded().getKey()) {
				case 0:
					// On recup dans la liste principal "aujourdhui"
					objet = AppData.getToday().get(position);
					break;
				case 1:
					// On recup dans la liste "mediathèque"
					objet = (ExerciceVO)  AppData.getMediatheque().get(position);
					break;
				case 2:
					// On verifie si le document existe
					try {
						// Applications can be deleted only when their first document's file
						// exists. An empty document list or any error leaves nothing to delete.
						DocumentVO doc = (DocumentVO) AppData.getApplications().get(position).getDocuments().get(0);
						File testFile = new File(doc.getFilePath(this));
						if (testFile.exists()) {
							objet = AppData.getApplications().get(position);
						} else {
							objet = null;
						}
					} catch (Exception e) {
						objet = null;
						e.printStackTrace();
					}
					break;
				case 3:
					// On recup dans la liste "HM"
					objet = (AppData.getManuels().get(position));
					// Manuals holding an Application document can be deleted only when the first
					// document's file exists.
					if(objet.getDocument(DocumentVO.DocType.Application) != null){
						File doc = new File(objet.getDocuments().get(0).getFilePath(this));
						if (!doc.exists()) {
							objet = null;
						}
					}
					break;
				case 4:
					// On recup dans la liste "Doc"
					objet = AppData.getDocuments().get(position);
					break;
				case 5:
					objet = AppData.getExercices().get(position);
					break;
				}
				//If this is a downloaded element.
				if (objet != null) {
					if (objet.isDownloaded(this)) {
							MessageDispatcher.showWouldDeleteContentDialog(this, objet, lvExercices, null);
					} 
				}
				
			}
			
		} else {
			Toast.makeText(this, R.string.exercices_dont_open_exercice_on_download, Toast.LENGTH_LONG).show();
		}
		// Always consumes the long click, including when nothing was deleted.
		return true;
	}

	protected void initConnectionAndActivity(ExercicesActivity exercicesActivity) {
		// The connected flag and selected view are set only when not already connected.
		if(!AppData.getIsConnected()){
			//Get back connection var in general data holder
			   AppData.setIsConnected(true);
			   AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		}
		
		//Get back A ref on the current activity
		AppData.setExercicesActivity(exercicesActivity);
		
	}
}

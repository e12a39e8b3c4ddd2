/*
 * Displays the exercise selected in AppData and collects the learner's production for it. onCreate
 * picks a layout from the exercise protocol: a paint screen for PA, a right drawer holding the
 * production fragment for MD, F5 and F6, and a simultaneous recording bar for F3.
 * createExerciceFragment then picks one content fragment from the documents the exercise carries.
 * The action bar menu, drawer callbacks and grid toggles resize or show panels around that
 * fragment. State is shared through static AppData entries (selected exercise, players, current
 * context), and the production is sent either from the confirmation dialog or from a background
 * thread when the activity is destroyed.
 */
package ls.wizzbe.tablette.gui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO.DocType;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.adapters.ColorGridAdapter;
import ls.wizzbe.tablette.gui.adapters.PenGridAdapter;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.gui.fragment.ExerciceImageViewerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceMediaPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExercicePaintFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceProductionFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceProductionFragmentEnregSimultane;
import ls.wizzbe.tablette.gui.fragment.ExerciceProductionTextEdit;
import ls.wizzbe.tablette.gui.fragment.ExerciceVideoPlayerFragment;
import ls.wizzbe.tablette.gui.fragment.ExerciceWebViewFragment;
import ls.wizzbe.tablette.gui.fragment.MessageDialogFragment;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.epubReader.EpubFragment;

/**
 * Activite d'affichage d'un exercice
 * 
 */
@SuppressLint("InflateParams") 
public class ExerciceActivity extends FragmentActivity implements DrawerLayout.DrawerListener, MessageDialogFragment.MessageDialogListener{

	private static final String LOG_TAG = "ExerciceActivity";

	/**
	 *	Instance de l'activite
	 */
	private ExerciceActivity INSTANCE;
	
	
	/**
	 * Main content fragment chosen by createExerciceFragment; stays null on the paint screen or
	 * when no document type matches.
	 */
	private Fragment fragmentExercice;
	
	
	/**
	 * True only for protocol PA; selects the paint layout, the colour and pen grids, and the
	 * branch taken in isDrawerRightOpen.
	 */
	private boolean isPaint = false;
	
	/**
	 * fragment necessaire pour l'envoie des productions
	 */
	private ExerciceProductionFragment exerciceProductionFragment;
	/**
	 * Set only when the production fragment is placed in the right drawer (MD, F5, F6);
	 * onDrawerOpened and onDrawerClosed resize the content only in that case.
	 */
	private boolean isMD_F5_F6 = false;
	/**
	 * colorGridShow and penGridShow are toggled by showGridColor and showGridPen, which keep at
	 * most one of them true.
	 */
	private boolean colorGridShow = false;
	private boolean penGridShow = false;
	
	/**
	 * detecte si l'exo a une partie presentation texte
	 */
	private boolean hasTxt = false;
	
	/**
	 * detecte si l'exo a une partie presentation web
	 */
	private boolean hasWeb = false;
	
	private ImageButton paletteColor;
	/**
	 * Pending file chooser callback, set through setmFilePathCallback and answered once in
	 * onActivityResult for request code 1.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	
	/**
	 * The home button closes the activity only while this is false.
	 */
	private boolean returnBtAllow = true;
	private ExerciceVO exerciceVO= null;
	/**
	 * Kept only for the web and text writer menus, so onDrawerClosed can reset their icons; it
	 * stays null for the other menus.
	 */
	private Menu menu;
	private View exerciceContentContainer=null;
	private View exerciceRightDrawer=null;
	/**
	 * Whether the right drawer spans almost the full width; onResume resets it to false.
	 */
	private boolean isTextEditExtended = false;
	/**
	 * Non-null only when a PDF document was chosen; its current page is reloaded after the drawer
	 * shrinks or closes on F5.
	 */
	private  MuPDFActivity muPDFActivity=null;
	private MenuItem extendTextEditBtItem=null;
	/**
	 * The single EPUB selection action mode being altered, cleared when that same mode finishes.
	 */
	private ActionMode mActionMode = null;
	
	
	
	public Fragment getFragmentExercice()
	{
		return this.fragmentExercice;
	}
	
	public ValueCallback<Uri[]> getmFilePathCallback()
	{
		return this.mFilePathCallback;
	}
	
	public void closeDrawer()
	{
		// Both show methods toggle, so calling the one whose grid is open closes it; the colour
		// grid is checked first, and only one grid is open at a time.
		if(colorGridShow)
		{
			showGridColor();
		}else if(penGridShow) {
			showGridPen();
		}
	}
	
	public boolean isDrawerRightOpen()
	{ 
		// Outside the paint screen the drawer view decides; on the paint screen either visible
		// grid counts as open.
		if(!isPaint)
		{
			if(this.exerciceRightDrawer.getVisibility() == View.VISIBLE)
			{
				return true;
			}
		}else if(findViewById(R.id.exercice_right_grid_color).getVisibility() == View.VISIBLE) {
			return true;
		}else if(findViewById(R.id.exercice_right_grid_pen).getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Redimensionne le panel d'edition de texte a la moitie de l'ecran
	 */
	void resizeRightDrawer()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Skipped while the drawer view is not yet known. Example: a 1280 px wide display gives
		// (1280 - 65) / 2 = 607 px, by integer division.
		if(this.exerciceRightDrawer!=null){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) exerciceRightDrawer.getLayoutParams();
			 layoutParams.width = (width-65)/2;
			 exerciceRightDrawer.setLayoutParams(layoutParams); 
		}
	}

	
	@Override
	public void onActionModeStarted(ActionMode mActionMode) {
		// Only an EPUB text selection is altered, and only one action mode is kept at a time. The
		// items at positions 4 and 6 of its menu are hidden.
		if(fragmentExercice!=null && fragmentExercice.getClass().toString().equalsIgnoreCase(EpubFragment.class.toString()) && this.mActionMode == null)
		{
			this.mActionMode = mActionMode;
			Menu menu = mActionMode.getMenu();
			for(int cpt=0; cpt<menu.size();cpt++){
				MenuItem item = menu.getItem(cpt);
				if(cpt == 4 || cpt== 6)
					item.setVisible(false);
				System.out.println(item.getTitle());
			}
		}
		super.onActionModeStarted(mActionMode);
	}
	
	@Override
	public void onActionModeFinished(ActionMode mode) {
		// A different action mode ending leaves the kept mode in place.
		if(this.mActionMode == mode)
			this.mActionMode = null;
		super.onActionModeFinished(mode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled result, or one without data, answers the callback with null. The callback is
		// cleared afterwards so it is answered only once.
		if (requestCode == 1 && this.mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) { 
                    String val = intent.getDataString();
                    if (val != null) {
                            results = new Uri[] { Uri.parse(val) };
                    }
            }
            this.mFilePathCallback.onReceiveValue(results);
            this.mFilePathCallback = null;
    } else {
            super.onActivityResult(requestCode, resultCode, intent);
    }
}
	
	/**
	 * Shown instead of sending when the media library is in demo mode.
	 */
	private void showSendProdDemo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alertView_prod_send_demo_title));
		builder.setMessage(getString(R.string.alertView_prod_send_demo_message));
		builder.setNegativeButton("OK", ExerciceActivity::cancelDialog);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	void showSendProdDemoAction()
	{
		this.showSendProdDemo();
	}
	/**
	 * methode surchagee utilisee lors d'un click sur le bouton retour
	 */
	@Override
	public void onBackPressed() {
		// While a production is being sent, back is ignored and the activity stays open.
		if(!AppData.getIsProdSendInProgress()){
			this.finish();
			super.onBackPressed();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.INSTANCE = this;
		
		// When a relaunch only brings an existing task forward, a duplicate instance that is not
		// the task root finishes at once. onDestroy then runs with exerciceVO still null.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
	        if (!isTaskRoot()) {
	            finish();
	            return;
	        }
	    }
		
		// Players from a previous exercise are cleared before any fragment of this one is created.
		AppData.setLecteurDoc(null);
		AppData.setLecteurProd(null);
		
		exerciceVO = AppData.getSelectedExercice();
		// Without a selected exercise the activity finishes before any layout is set; the null
		// check in sendProduction covers the onDestroy that follows.
		if(exerciceVO==null)
		{
			this.finish();
			return;
		}
		
		exerciceVO.setDateDebut(RessourcesUtils.getCurrentTime());
		exerciceProductionFragment = new ExerciceProductionFragment();
		
		if(exerciceVO.getProtocol()!=null){
			if(exerciceVO.getProtocol() == ExerciceProtocolEnum.PA )
			{
				isPaint = true;
			}
		}
		
		if(exerciceVO.getProtocol()!=null)
		{
			// The paint fragment is requested before its layout is set. commit only schedules the
			// transaction, so the container from activity_exercice_paint exists when it runs.
			if(isPaint)
			{
				createExerciceFragment();
				setContentView(R.layout.activity_exercice_paint);
			}else {
				setContentView(R.layout.activity_exercice);
				//ajout du fragment pour l'envoi des productions dans le tiroire de droite
				if(exerciceVO.getProtocol() == ExerciceProtocolEnum.MD || exerciceVO.getProtocol() == ExerciceProtocolEnum.F6 || exerciceVO.getProtocol() == ExerciceProtocolEnum.F5)
				{
					this.setContentView(R.layout.activity_exercice);
					// The content container and right drawer are captured here, before
					// createExerciceFragment detaches the container from drawer_layout and hands
					// it to the production fragment. exerciceRightDrawer is only assigned here for MD,
					// F5 and F6; for other protocols it is looked up when the drawer is first toggled.
					exerciceContentContainer = findViewById(R.id.activity_exercice_content_container);
					exerciceRightDrawer = findViewById(R.id.exercice_right_drawer);
					FrameLayout myFrameLayout = (FrameLayout) findViewById(R.id.linearLayout_production_fragment);
					getSupportFragmentManager().beginTransaction().add(myFrameLayout.getId(), exerciceProductionFragment).commit();
					isMD_F5_F6 = true;
				}else if(exerciceVO.getProtocol() == ExerciceProtocolEnum.F3){
					this.setContentView(R.layout.activity_exercice);
					// The document's player goes in first: the recording bar takes its player and
					// play button from AppData when its view is made.
					createExerciceFragment();
					FrameLayout myFrameLayout = (FrameLayout) findViewById(R.id.linearLayout_production_fragment);
					ExerciceProductionFragmentEnregSimultane exerciceProductionFragmentEnregSimultane= new ExerciceProductionFragmentEnregSimultane();
					getSupportFragmentManager().beginTransaction().add(myFrameLayout.getId(), exerciceProductionFragmentEnregSimultane).commit();
				}
				// F3 already created its content fragment above, before its recording bar.
				if(exerciceVO.getProtocol() != ExerciceProtocolEnum.F3){
					createExerciceFragment();
				}
			}
		}else {
			setContentView(R.layout.activity_exercice);
			createExerciceFragment();
		}

		try
		{
			// Failures while configuring the action bar are printed and otherwise ignored.
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			this.getActionBar().setDisplayShowCustomEnabled(true);
			this.getActionBar().setDisplayShowTitleEnabled(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		LayoutInflater inflator;
		inflator = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate( R.layout.activity_exercice_title, null);
		// The subtitle is shown only for a non-empty statement; tapping it opens the full
		// statement through MessageDispatcher.
		if(exerciceVO.getStatement()!=null){
			((TextView)v.findViewById(R.id.activity_exercice_title)).setText(exerciceVO.getLib());
			((TextView)v.findViewById(R.id.activity_exercice_subtitle)).setVisibility(View.VISIBLE);
			if(exerciceVO.getStatement()==null || exerciceVO.getStatement().equalsIgnoreCase("")){
				((TextView)v.findViewById(R.id.activity_exercice_subtitle)).setVisibility(View.GONE);
			} else {
				((TextView)v.findViewById(R.id.activity_exercice_subtitle)).setText(exerciceVO.getStatement());
				((TextView)v.findViewById(R.id.activity_exercice_subtitle)).setOnClickListener(view -> MessageDispatcher.showExerciceStatement(INSTANCE, exerciceVO));
			}
		}else {
			((TextView)v.findViewById(R.id.activity_exercice_title)).setText(exerciceVO.getLib());
		}
		getActionBar().setCustomView(v);
		
		
		if(exerciceVO.getProtocol()!=null)
		{
			// Only the paint layout contains the colour and pen grids.
			if(isPaint)
			{
				((android.widget.GridView)this.findViewById(R.id.exercice_grid_color)).setAdapter(new ColorGridAdapter(this));
				((android.widget.GridView)this.findViewById(R.id.exercice_grid_pen)).setAdapter(new PenGridAdapter(this));
			}
		}
		// The root view and this context are published in AppData for code that has no reference
		// to the activity.
		AppData.setSelectedView(this.getWindow().getDecorView().getRootView());
		AppData.setCurrentContext(this);
		  
		
	}

	private void createExerciceFragment()
	{
		// Registers this activity in AppData before any fragment is built. fragmentExercice stays
		// null on the paint path, so the drawer and menu code that relies on it does not apply to
		// PA.
		AppData.setExerciceActivity(this);
		fragmentExercice = null;
		if(isPaint)
		{
			ExercicePaintFragment exercicePaintFragment = new ExercicePaintFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_exercice_paint_container,exercicePaintFragment).commit();
		}else{
			// Layout animations on drawer_layout are switched off on API 21 and below.
			if(android.os.Build.VERSION.SDK_INT<=21){
				RelativeLayout drawer = (RelativeLayout) findViewById(R.id.drawer_layout);
				drawer.setLayoutTransition(null);
			}
			fragmentExercice = null;
			muPDFActivity = null;
			boolean containsAudio = exerciceVO.getDocument(DocType.Audio)!=null;
			boolean containsImage = exerciceVO.getDocument(DocType.Image)!=null;
			boolean containsVideo = exerciceVO.getDocument(DocType.Video)!=null;
			hasTxt = exerciceVO.getDocument(DocType.Texte)!=null;
			hasWeb = exerciceVO.getDocument(DocType.Web)!=null;
			boolean containsPdf = exerciceVO.getDocument(DocType.Pdf)!=null;
			boolean containsEpub = exerciceVO.getDocument(DocType.Epub)!=null;
			
			// Only one document type is shown, in the priority order video, audio, image, PDF,
			// then EPUB. Example: an exercise carrying both audio and an image gets the media
			// player.
			if(containsVideo){
				fragmentExercice = new ExerciceVideoPlayerFragment();
			}else {
				if(containsAudio)
				{
					fragmentExercice = new ExerciceMediaPlayerFragment();
				}else{
					if(containsImage)
					{ 
						fragmentExercice = new ExerciceImageViewerFragment();
					}else {
						if(containsPdf)
						{
							muPDFActivity = new MuPDFActivity();
							fragmentExercice=muPDFActivity;
						}else {
							if(containsEpub)
							{ 
								EpubFragment.setInstance(new EpubFragment());
								fragmentExercice =EpubFragment.getInstance();
							}
						}
					}
				}
			}
			
			// For MD, F5 and F6 the content container is taken out of drawer_layout and handed to
			// the production fragment, which then hosts the document beside the writing area.
			if(fragmentExercice!=null)
			{
				if(exerciceVO.getProtocol()!=null){
					if(exerciceVO.getProtocol() == ExerciceProtocolEnum.F5 || exerciceVO.getProtocol() == ExerciceProtocolEnum.F6 || exerciceVO.getProtocol() == ExerciceProtocolEnum.MD)
					{
						this.initiateOtherDocPossibilityGroupe1();
						RelativeLayout jj = (RelativeLayout) findViewById(R.id.drawer_layout);
						jj.removeView(findViewById(R.id.activity_exercice_content_container));
						exerciceProductionFragment.registerFragmentContent(exerciceContentContainer);
					}else {
						this.initiateOtherDocPossibilityGroupe1();
					}
				}else {
					this.initiateOtherDocPossibilityGroupe1();
				}
			}else {
				// With none of those five document types, text or converted web content opens the
				// text editor and raw web content opens the web view. For MD, F5 and F6 with
				// neither, no content fragment is added.
				if(exerciceVO.getProtocol()!=null){
					if(exerciceVO.getProtocol() == ExerciceProtocolEnum.F5 || exerciceVO.getProtocol() == ExerciceProtocolEnum.F6 || exerciceVO.getProtocol() == ExerciceProtocolEnum.MD)
					{
						if((hasWeb && exerciceVO.isWebConvertedDoc()) || hasTxt)
						{ 
							fragmentExercice = new ExerciceProductionTextEdit();
							this.initiateOtherDocPossibilityGroupe1();
							RelativeLayout jj = (RelativeLayout) findViewById(R.id.drawer_layout);
							jj.removeView(findViewById(R.id.activity_exercice_content_container));
							exerciceProductionFragment.registerFragmentContent(exerciceContentContainer);
						}else if(hasWeb && !exerciceVO.isWebConvertedDoc()){
							fragmentExercice = new ExerciceWebViewFragment();
							this.initiateOtherDocPossibilityGroupe1();
							RelativeLayout jj = (RelativeLayout) findViewById(R.id.drawer_layout);
							jj.removeView(findViewById(R.id.activity_exercice_content_container));
							exerciceProductionFragment.registerFragmentContent(exerciceContentContainer);
						}
					}else {
						this.initiateOtherDocPossibilityGroupe2(exerciceVO);
					}
				}else {
					this.initiateOtherDocPossibilityGroupe2(exerciceVO);
				}	
			} 
		}
	}
	
	private void initiateOtherDocPossibilityGroupe1()
	{
		// Needs fragmentExercice to be set; the container is made visible once the fragment is
		// queued.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_exercice_container,fragmentExercice).commit();
		findViewById(R.id.fragment_exercice_container).setVisibility(View.VISIBLE);
	}
	
	private void initiateOtherDocPossibilityGroupe2(ExerciceVO exerciceVO)
	{
		// Same choice as the MD/F5/F6 branch of createExerciceFragment, without moving the content
		// container.
		if((hasWeb && exerciceVO.isWebConvertedDoc()) || hasTxt)
		{ 
			fragmentExercice = new ExerciceProductionTextEdit();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_exercice_container,fragmentExercice).commit();
			findViewById(R.id.fragment_exercice_container).setVisibility(View.VISIBLE);
		}else if(hasWeb && !exerciceVO.isWebConvertedDoc()){
			fragmentExercice = new ExerciceWebViewFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_exercice_container,fragmentExercice).commit();
			findViewById(R.id.fragment_exercice_container).setVisibility(View.VISIBLE);
		}	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque)
		{
			this.getMenuInflater().inflate(R.menu.exercice, menu);
			return super.onCreateOptionsMenu(menu);
		} 
		
		if(exerciceVO.isMediaPlusWebExercice())
		{
			if(!exerciceVO.isWebConvertedDoc() && exerciceVO.getDocument(DocType.Audio)==null ){
				this.getMenuInflater().inflate(R.menu.exercice_web, menu);
				this.menu = menu;
				return super.onCreateOptionsMenu(menu);
			}	
		}
		if(exerciceVO.haveVisualDoc() && exerciceVO.getProtocol()!=null){
			
			if(exerciceVO.getProtocol() == ExerciceProtocolEnum.F5 || exerciceVO.getProtocol() == ExerciceProtocolEnum.MD){
				this.getMenuInflater().inflate(R.menu.exercice_text_writer, menu);
				this.menu = menu;
				return super.onCreateOptionsMenu(menu);
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// The send runs on a new thread; sendProduction skips PA, OUT and the case where no
		// exercise was loaded.
		Thread destroyThread = new Thread(() -> sendProduction(this));
		destroyThread.start();
		super.onDestroy();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Confirmation of the dialog from showSendProd. Both production editors are saved before
		// the task is started with 1, where the destroy path passes 0. In demo mode only the demo
		// notice is shown.
		if(!AppData.getIsDemoMediatheque())
		{
			exerciceProductionFragment.saveProcess();
			if(AppData.getExerciceProductionTextEdit()!=null){
				AppData.getExerciceProductionTextEdit().saveProcess();
			}
			SendProductionTask sendProductionTask = new SendProductionTask(this, 1, this.exerciceVO);
			sendProductionTask.execute();
		}else {
			runOnUiThread(this::showSendProdDemoAction);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Restores the document to full size and saves the production each time the drawer closes.
		if(isMD_F5_F6){
			findViewById(R.id.fragment_exercice_container).requestFocus();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			fragmentExercice.getView().setLayoutParams(params);
			exerciceProductionFragment.saveProcess();
		}else {
			// For a media-plus-web exercise without audio, once the web view has been resized,
			// every menu icon goes back to the unselected browser icon and the web view is
			// restored to full size.
			if(exerciceVO.isMediaPlusWebExercice() && (exerciceVO.getDocument(DocType.Audio)==null && ExerciceWebViewFragment.isWebViewResized()))
			{
				if(this.menu!=null){
					for(int cpt=0; cpt<this.menu.size();cpt++){
						MenuItem item = this.menu.getItem(cpt);
						item.setIcon(R.drawable.ic_browser);
					}
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				fragmentExercice.getView().setLayoutParams(params);
			}
		}
		
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Forces the keyboard open on the production editor and gives the document half the
		// display. Example: 1280 px wide gives 640 px.
		if(isMD_F5_F6){
			findViewById(R.id.exercice_production_text_edit).requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
			Display display = getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width/2, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			fragmentExercice.getView().setLayoutParams(params);
		}else {
			if(exerciceVO.isMediaPlusWebExercice() && (exerciceVO.getDocument(DocType.Audio)==null && ExerciceWebViewFragment.isWebViewResized()))
			{
				// The web view is narrowed to a fixed 475 px width.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(475, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				fragmentExercice.getView().setLayoutParams(params);
			}
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The keyboard is hidden while sliding, except on a PDF whose search mode is on, so a
		// search being typed keeps its keyboard.
		if(fragmentExercice!=null && fragmentExercice.getClass()==MuPDFActivity.class)
		{
			if(!((MuPDFActivity) fragmentExercice).ismSearchModeOn())
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
				}
			}
		}else{
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Toggles the drawer between width - 65 and half of that. Example: 1280 px gives 1215 px
		// extended and 607 px collapsed. Collapsing on F5 with a PDF reloads its current page.
		// This case then falls through to the superclass call.
		case R.id.exercice_menu_item_extend_text_edit:
			extendTextEditBtItem = item;
			Display display = getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) exerciceRightDrawer.getLayoutParams();
			if(!isTextEditExtended)
			{
				layoutParams.width = width-65;
				item.setIcon(R.drawable.ic_notepad_extend_selected);
				isTextEditExtended = true;
			}else {
				layoutParams.width = (width-65)/2;
				item.setIcon(R.drawable.ic_notepad_extend);
				isTextEditExtended = false;
				if(muPDFActivity!=null && exerciceVO.getProtocol() == ExerciceProtocolEnum.F5){
					muPDFActivity.reloadCurrentPage();
				}
			}
			exerciceRightDrawer.setLayoutParams(layoutParams);
			break;
		case R.id.exercice_web_view_show_drawer:
			// The icon shows the state after the toggle: a drawer that was visible is now closed.
			if(findViewById(R.id.exercice_right_drawer).getVisibility() == View.VISIBLE)
			{
				showOrCloseRightDrawer();
				item.setIcon(R.drawable.ic_browser);
			}else
			{
				showOrCloseRightDrawer();
				item.setIcon(R.drawable.ic_browser_selected);
			}
		        return true;
		case android.R.id.home:
			// Only when home is set to close the activity, and no send is in progress, are the
			// players stopped and the activity finished. The item is consumed either way, so
			// otherwise home does nothing.
			if(!returnBtAllow)
			{
				if(!AppData.getIsProdSendInProgress()){
					if(AppData.getLecteurDoc()!=null)
						AppData.getLecteurDoc().stopLecture();
					if(AppData.getLecteurProd()!=null)
						AppData.getLecteurProd().pause();
					this.finish();
				}
			}
			return true;
		case R.id.action_exercice_send:
			this.showSendProd();
			return true;
		case R.id.production_viewer_menu_item_share:
			// The exercise is handed to ShareManagerActivity through its static setter before that
			// activity starts.
			ShareManagerActivity.setSelectedExercice(exerciceVO);
			Intent intent = new Intent(this, ShareManagerActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
	// Both document and production playback stop whenever the activity leaves the foreground.
	if (AppData.getLecteurDoc()!=null){
			AppData.getLecteurDoc().stopLecture();
		}
	if (AppData.getLecteurProd()!=null){
			AppData.getLecteurProd().stopLecture();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		AppData.setCurrentContext(this);
		// onStart has just reset the drawer to half width, so the extend icon and flag are set
		// back to collapsed to match.
		if(extendTextEditBtItem!=null){
			extendTextEditBtItem.setIcon(R.drawable.ic_notepad_extend);
			isTextEditExtended = false;
		}
		super.onResume();
	}
	
	
	@Override
	protected void onStart() {
		// Runs before onResume; on the UI thread runOnUiThread calls resizeRightDrawer at once.
		if(exerciceVO.getProtocol()!=null){
			if(!isPaint) {
				this.runOnUiThread(this::resizeRightDrawer);
			}
		}
		super.onStart();
	}
	
	public void setmFilePathCallback(ValueCallback<Uri[]> mFilePathCallback) {
		this.mFilePathCallback = mFilePathCallback;
	}
	
	/**
	 * envoi d'une production si le protocole n'est ni PA ni OUT
	 * @param exerciceActivity l'activiter en cours
	 */
	void sendProduction(ExerciceActivity exerciceActivity)
	{
		// exerciceVO is null when onCreate finished early; nothing is sent then, nor for PA or
		// OUT.
		if(exerciceVO != null && exerciceVO.getProtocol()!=null)
		{	
			if(exerciceVO.getProtocol()!=ExerciceProtocolEnum.PA && exerciceVO.getProtocol()!=ExerciceProtocolEnum.OUT){
				SendProductionTask sendProductionTask = new SendProductionTask(exerciceActivity, 0, exerciceVO);
				sendProductionTask.execute();
			}
		}
	}
	
	public void showOrCloseRightDrawer()
	{
		// The drawer view is looked up on first use when onCreate did not capture it.
		if(exerciceRightDrawer==null)
			exerciceRightDrawer = findViewById(R.id.exercice_right_drawer);
		// Opening shrinks an active video player. Closing hides the keyboard of the production
		// editor, restores the video size 500 ms later, and reloads the PDF page on F5. Video size
		// errors are printed and ignored.
		if(exerciceRightDrawer.getVisibility()==View.GONE)
		{
			exerciceRightDrawer.setVisibility(View.VISIBLE);
			try
			{  
				if(AppData.getPlayerVideo()!=null)
					AppData.getPlayerVideo().setVideoSize(false, true);
			} catch(Exception ex) {ex.printStackTrace();};
		}else {
			exerciceRightDrawer.setVisibility(View.GONE);
			if(exerciceRightDrawer.findViewById(R.id.exercice_production_text_edit)!=null){
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(exerciceRightDrawer.findViewById(R.id.exercice_production_text_edit).getApplicationWindowToken(), 0);
			}
			Handler handler = new Handler();
			handler.postDelayed(ExerciceActivity::resetVideoSize, 500);
			if(muPDFActivity!=null && exerciceVO.getProtocol() == ExerciceProtocolEnum.F5){
				muPDFActivity.reloadCurrentPage();
			}
		}
	}
	
	public void showSendProd()
	{
		// This activity implements the dialog listener, so the yes button leads to
		// onDialogPositiveClick.
		MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
		messageDialogFragment.setMessages(R.string.exercice_prod_send_title, R.string.exercice_prod_send_message, R.string.alert_dialog_yes_button);
		messageDialogFragment.show(getFragmentManager(), "ExerciceActivity");
	}
	/**
	 * @param paletteColor the paletteColor to set
	 */
	public void setPaletteColor(ImageButton paletteColor) {
		this.paletteColor = paletteColor;
	}
	
	public void showGridColor()
	{
		// Opening the colour grid closes the pen grid; a second call closes the colour grid.
		if(!colorGridShow)
		{
			
			this.colorGridShow = true;
			penGridShow = false;
			findViewById(R.id.exercice_right_grid_pen).setVisibility(View.GONE);
			findViewById(R.id.exercice_right_grid_color).setVisibility(View.VISIBLE);
		}else {
			this.colorGridShow = false;
			findViewById(R.id.exercice_right_grid_color).setVisibility(View.GONE);
		}
		
	}
	
	public void showGridPen()
	{
		// Mirror of showGridColor: opening the pen grid closes the colour grid.
		if(!penGridShow)
		{
			this.colorGridShow = false;
			penGridShow = true;
			findViewById(R.id.exercice_right_grid_color).setVisibility(View.GONE);
			findViewById(R.id.exercice_right_grid_pen).setVisibility(View.VISIBLE);
		}else {
			penGridShow = false;
			findViewById(R.id.exercice_right_grid_pen).setVisibility(View.GONE);
		}
		
	}
	
	public void selectedColorChanged(String newColorAsString)
	{
		// The string is parsed with Color.parseColor, for example "#FF0000", which throws
		// IllegalArgumentException on an unknown format. paletteColor must have been set through
		// setPaletteColor before this is called.
		AppData.getExercicePaintContainer().getZoomView().setColorChanged(Color.parseColor(newColorAsString));
		this.paletteColor.setBackgroundColor(Color.parseColor(newColorAsString));
	}
	
	public void selectedPenChanged(int newPenRadiusSize)
	{
		// The new radius goes straight to the zoom view of the paint container kept in AppData.
		AppData.getExercicePaintContainer().getZoomView().setPenChanged(newPenRadiusSize);
	}
	
	static void resetVideoSize() {
        try{
			// Posted from showOrCloseRightDrawer after the drawer closes; exceptions are printed
			// and ignored.
			if(AppData.getPlayerVideo()!=null)
				AppData.getPlayerVideo().setVideoSize(false, false);
		} catch(Exception ex) {ex.printStackTrace();};
	}
	
	static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
	/**
	 * Definit returnBtAllow</br>
	 * <b>Si la valeur est false, le bouton home de l'action bar ferme l'activite</b>
	 * @param enabled The boolean
	 */
	public void setBackBtDisable(boolean enabled) {
		returnBtAllow = enabled;
	}

}

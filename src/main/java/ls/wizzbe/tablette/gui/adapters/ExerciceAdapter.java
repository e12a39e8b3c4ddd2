/*
 * Binds a list of exercise records to rows of a list view and lets callers animate a row while its
 * content downloads. getView reuses rows through a ViewHolder kept in each row's tag, then fills
 * the row according to the content type AppData says is loaded. For applications, and for manuels
 * whose first document is an APK, it finds the package name, saves it, sends it on, and may delete
 * the downloaded APK. manageImgDoc draws the status square, name and thumbnail, and the two
 * setValueFor methods fill the availability label. The public progress methods only work on rows
 * built by getView, because they read that ViewHolder tag.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.DocumentVO.DocType;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.tasks.senders.SendAppPackageNameToWBTask;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

public class ExerciceAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private final List<ExerciceVO>exercices;
	private final Context mContext;
	private final LayoutInflater inflater;
	/**
	 * Per-row scratch value shared between getView and manageImgDoc. It is reset for each row and
	 * only means something during the current getView call.
	 */
	private boolean appIsInstalled = false;
	
	public ExerciceAdapter(Context context, List<ExerciceVO> exercices) { 
		this.inflater = LayoutInflater.from(context);
		this.exercices = exercices;
		mContext = context;
	}
	
	@Override
	public int getCount() { return exercices.size(); }
	
	@Override
	public Object getItem(int position) { return exercices.get(position); }
	
	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * Picks the row's status shape in priority order. If the content is downloaded it is
	 * available; otherwise, if the device is online, it can be downloaded; otherwise it is
	 * unavailable.
	 */
	private static int getResId(ExerciceVO exercice, Context context) {
		if (exercice.isDownloaded(context))
			return R.drawable.shape_idx_item_available_exo;
		else if (RessourcesUtils.isOnline(context)) 
			return R.drawable.shape_item_to_download; 
		else
			return R.drawable.shape_idx_item_not_available;
	}
	
	@Override
	@SuppressLint({ "InflateParams", "NewApi" })
	public View getView(int position, View convertView, ViewGroup parent) {
		  
		final ViewHolder holder;
		
		if (convertView == null) {
			// The holder is built only when a row is first inflated and is stored as the tag. A
			// recycled row then skips the findViewById lookups.
			convertView = inflater.inflate(R.layout.adapter_exercice, null);
	
			holder = ViewHolder.create(convertView);
		    convertView.setTag(holder);
		} else {
			holder = getViewHolder(convertView);
		}
	
	    // Every branch below reads getDocuments().get(0), so each exercise needs at least one
	    // document.
	    ExerciceVO exercice = exercices.get(position);
	    
	    // Cleared before each row so an installed flag from the previous row cannot carry over
	    // into manageImgDoc.
	    this.appIsInstalled = false;
	    
	    // The application path runs for the Application content type, or for MyManuels when the
	    // first document's original extension is "apk" in any letter case.
	    if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Application || (AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyManuels && ((DocumentVO) exercice.getDocuments().get(0)).getOriginalExt().toLowerCase(Locale.getDefault()).equals("apk"))) {
	    	this.appIsInstalled = RessourcesUtils.appInstalledOrNot(exercice.getAppPackageName(), this.mContext);
	    	// Package handling runs only when the APK is on disk and no download is running.
	    	// Otherwise only the display is updated.
	    	if (exercice.isDownloaded(this.mContext) && !AppData.isDownloadInProgress()) {
	    		String exoDocumentPath = exercice.getDocument(DocType.Application).getFilePath(this.mContext);
	    		
	    		// Try to get package name saved
	    		File fAppPackageNamePath = new File(Storage.getAppPackageNameFilePath(this.mContext, exercice));
	    		// A name saved earlier in the per-exercise file overrides whatever the object
	    		// holds. This avoids parsing the APK again.
	    		if (fAppPackageNamePath.exists())
	    			exercice.setAppPackageName(Storage.getFileContent(fAppPackageNamePath, this.mContext, "UTF-8"));
	    		
	    		try { 
	    			// The archive is only parsed when no package name is known from the object or
	    			// the saved file.
	    			if (exercice.getAppPackageName() == null || (exercice.getAppPackageName() != null && exercice.getAppPackageName().equalsIgnoreCase(""))) {
	   				
	    				// Any failure while parsing or recording the name is caught below. That
	    				// includes the archive not yielding package info.
	    				PackageInfo packageInfo = this.mContext.getPackageManager().getPackageArchiveInfo(exoDocumentPath, 0);
	    				// Points the parsed info at the archive file itself. Only packageName is
	    				// read from it afterwards.
	    				packageInfo.applicationInfo.sourceDir = exoDocumentPath;      
	    				packageInfo.applicationInfo.publicSourceDir = exoDocumentPath;
	   
	    				String appPackageName = packageInfo.packageName;
	   
	    				// Relies on position being this exercise's index in the applications or
	    				// manuels list as well as in this adapter's list.
	    				if (AppData.getConnectedUserVo().getOriginalApplicationsList().contains(exercice))
	    					AppData.getConnectedUserVo().getOriginalApplicationsList().get(AppData.getConnectedUserVo().getOriginalApplicationsList().indexOf(exercice)).setAppPackageName(appPackageName);
	   
	    				// The name is copied to the list the current content type came from, so
	    				// that list's entries match the adapter's row.
	    				if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Application)
	    					AppData.getApplications().get(position).setAppPackageName(appPackageName);
	    				else
	    					AppData.getManuels().get(position).setAppPackageName(appPackageName);
	   
	    				exercice.setAppPackageName(appPackageName);
	    				// The name is saved to disk before the APK can be deleted below. Later
	    				// rows then read it from the file instead of the archive.
	    				Storage.saveAppPackageName(this.mContext, exercice);
	   
	    				SendAppPackageNameToWBTask sendPackageNameToWbTask = new SendAppPackageNameToWBTask();
	    				// From API 11 the task runs on the thread pool so it can run in parallel
	    				// with other tasks. Older versions use plain execute.
	    				if (android.os.Build.VERSION.SDK_INT >= 11)
	    					sendPackageNameToWbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exercice);
	    				else
	    					sendPackageNameToWbTask.execute(exercice);
	    			}
	   
	    		} catch (Exception e) { 
	    			e.printStackTrace();
	    			// Reported to the user through ErrorHandler as well as printed. Rendering of
	    			// the row still continues.
	    			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Gui, mContext, e);
	    		}
	    		
	    		// Delete APK document if is an application and is installed
		    	try {
			    	// The APK is deleted only when the app is installed, the exercise is in the
			    	// original applications list, and its package name file exists. Deleting it
			    	// without a saved name would leave no way to recover the name.
			    	if (this.appIsInstalled && AppData.getConnectedUserVo().getOriginalApplicationsList().contains(exercice)) {
			    		File fAppPackageNameFilePath = new File(Storage.getAppPackageNameFilePath(this.mContext, exercice));		    		
				    	if (fAppPackageNameFilePath.exists()) {
					    	File fExo = new File(exoDocumentPath);
					    	if (fExo.exists()) 
					    		fExo.delete();
				    	}
			    	}
		    	} catch (Exception e) {
		    		// Deletion errors are only printed. The row still renders.
		    		e.printStackTrace();
		    	}
	    	} 
	    	
	    	// true makes manageImgDoc use the installed app's name and icon when it has no image
	    	// document.
	    	this.manageImgDoc(exercice, holder, true);
		} else {
			this.manageImgDoc(exercice, holder, false);
		}    
	    
	    
	    // Type du mediatheque position en haut à droite 
	    if (exercice.getProtocol() == null) {
			// A Web document whose work suffix is "_c", in any case, is labelled as Texte. Other
			// documents show their own type name. Exercises with a protocol show their statement
			// instead.
			if (((DocumentVO) exercice.getDocuments().get(0)).getType() == DocType.Web && ((DocumentVO) exercice.getDocuments().get(0)).getSuffixDocWork().equalsIgnoreCase("_c")) {
				holder.tvExerciceStatment.setText(DocType.Texte.name());
			} else {
				holder.tvExerciceStatment.setText(((DocumentVO) exercice.getDocuments().get(0)).getType().name());
			}
		} else {
			holder.tvExerciceStatment.setText(exercice.getStatement());
		}
	    
	    
	    // Si l'exercice possède un document d'application ou inconnu, bouton d'envoi au mediatheque invisible
	    boolean hasAppliDoc = exercice.getDocument(DocType.Application) == null ? false : true;
	    // The send button appears only in MyMediatheque and only when the exercise has neither an
	    // Application nor an Inconnu document.
	    boolean hasInconuDoc = exercice.getDocument(DocType.Inconnu) == null ? false : true;
	    
	    if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque && !hasAppliDoc && !hasInconuDoc) 
	    	holder.btSendMediathequeDoc.setVisibility(View.VISIBLE);
	    else
	    	holder.btSendMediathequeDoc.setVisibility(View.GONE);
	    
	    
	    // When an exercise is both diffused and today, the Today view shows the hours-remaining
	    // label and every other view shows the end date. A today-only exercise gets a label only
	    // in the Today view. All other rows hide the label.
	    if (exercice.isDiff() && exercice.isToday()) {
	    	
	    	if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Today) 
				this.setValueForToday(holder, exercice);
	    	else 
	    		this.setValueForDiff(holder, exercice);
	    	    		   	
	    } else if (exercice.isDiff()) {
	    	this.setValueForDiff(holder, exercice);
	    	
	    } else if (exercice.isToday() && AppData.getContentTypeLoaded() == ContentTypeMediatheque.Today) {
	    	this.setValueForToday(holder, exercice);
	    } else {
	    	holder.tvDateDiff.setVisibility(View.GONE);
    	}    
    
	    // Outside the Today view, a today exercise that can be added gets the today icon. Inside
	    // the Today view, manuels get the manuel icon. Other rows keep the space with INVISIBLE.
	    if (AppData.getContentTypeLoaded() != ContentTypeMediatheque.Today && exercice.isToday() && exercice.isTodayCanAdd()) {
    		holder.imExerciceTypeContent.setVisibility(View.VISIBLE);
    		holder.imExerciceTypeContent.setImageResource(R.drawable.ic_today);
    	} else if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Today && exercice.getEstManuel()) {
    		
    		holder.imExerciceTypeContent.setVisibility(View.VISIBLE);
    		holder.imExerciceTypeContent.setImageResource(R.drawable.ic_manuel);
    		
    	} else {
    		holder.imExerciceTypeContent.setVisibility(View.INVISIBLE);
    	}
    	
	    
    	// The discipline name is shown only when no discipline filter is selected, or when the
    	// selected one has id 0.
    	if (exercice.getDiscipline() != null && exercice.getDiscipline().getNom() != null && (DisciplineVO.getSelectedDiscipline() == null || DisciplineVO.getSelectedDiscipline().getId() == 0)) {
    		holder.tvDiscipline.setText(exercice.getDiscipline().getNom());
	    	holder.tvDiscipline.setVisibility(View.VISIBLE);
    	} else {
    		holder.tvDiscipline.setVisibility(View.GONE);
    	}
    	
	    
	    return (convertView); 
	}
	
	/**
	 * From API 13 the new background is applied in the animation's end listener, so it appears
	 * after the long animation time. Older versions set it at once.
	 */
	private void seTvExerciceBackground(View view, final int resId) {
		final ViewHolder holder = getViewHolder(view);
		
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			int animTime = holder.layoutLoading.getResources().getInteger(android.R.integer.config_longAnimTime);
			holder.imExerciceIdx.animate().setDuration(animTime).alphaBy(0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					holder.imExerciceIdx.setBackgroundResource(resId);
				}
			}).alpha(1);
		} else {
			holder.imExerciceIdx.setBackgroundResource(resId);
		}
	}
	
	/**
	 * Same as the resource-id version, but with a Drawable. It uses setBackground from API 16 and
	 * setBackgroundDrawable before that.
	 */
	@SuppressLint("NewApi") private void seTvExerciceBackground(View view, final Drawable drawable) {
		final ViewHolder holder = getViewHolder(view);
		
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			int animTime = holder.layoutLoading.getResources().getInteger(android.R.integer.config_longAnimTime);
			holder.imExerciceIdx.animate().setDuration(animTime).alphaBy(0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
			    	if (android.os.Build.VERSION.SDK_INT >= 16)
			    		holder.imExerciceIdx.setBackground(drawable);
			    	else
			    		holder.imExerciceIdx.setBackgroundDrawable(drawable);
				}
			}).alpha(1);
		} else if (android.os.Build.VERSION.SDK_INT >= 16) {
    		holder.imExerciceIdx.setBackground(drawable);
    	} else {
    		holder.imExerciceIdx.setBackgroundDrawable(drawable);
    	}
	}
	
	/**
	 * alwaysManageAnyway is true on the application path. It allows the installed app's label and
	 * icon to replace the exercise's own name and image.
	 */
	private void manageImgDoc(ExerciceVO exercice, ViewHolder holder, boolean alwaysManageAnyway) {
		
		// An image document counts only when the exercise is flagged as a document (isDocument is
		// 1) and its first document exists and reports an image.
		boolean hasImageDoc = exercice.getIsDocument() == 1 && exercice.getDocuments() != null && exercice.getDocuments().get(0) != null && ((DocumentVO) exercice.getDocuments().get(0)).getHasImageDoc();
	    
		// Sets the status square directly, without the fade used by the progress methods.
		Drawable backgroudIdx = mContext.getResources().getDrawable(getResId(exercice, mContext));
	
		if (android.os.Build.VERSION.SDK_INT >= 16)
    		holder.imExerciceIdx.setBackground(backgroudIdx);
    	else
    		holder.imExerciceIdx.setBackgroundDrawable(backgroudIdx);
		
		// Set application/document name
		if (alwaysManageAnyway) {
			// With typeDoc 4, or when the app is not installed, the exercise's own label is shown
			// even on the application path.
			if (((DocumentVO) exercice.getDocuments().get(0)).getTypeDoc() != 4 && this.appIsInstalled)
				holder.tvExerciceName.setText(RessourcesUtils.getAppName(exercice, this.mContext)); 
			else
				holder.tvExerciceName.setText(exercice.getLib());
		} else {
			holder.tvExerciceName.setText(exercice.getLib());
		}
		
		// Set image document
		if (hasImageDoc || alwaysManageAnyway) {
			try {
				Drawable backgroudImgDoc;
				
				// The image document file wins. Otherwise the app icon is used, chosen by whether
				// the app is installed.
				if (hasImageDoc)
					backgroudImgDoc = Drawable.createFromPath(((DocumentVO) exercice.getDocuments().get(0)).getImageDocFile(mContext).getPath());
				else
					backgroudImgDoc = RessourcesUtils.getAppIconAsDrawable(exercice, mContext, this.appIsInstalled);
				
	    		if (android.os.Build.VERSION.SDK_INT >= 16)
	        		holder.imExerciceImgDoc.setBackground(backgroudImgDoc);
	        	else 
	        		holder.imExerciceImgDoc.setBackgroundDrawable(backgroudImgDoc);
		
	    		holder.imExerciceImgDoc.setVisibility(View.VISIBLE);
	    		
			} catch (Exception e) {
				// If the image or icon cannot be loaded, the thumbnail is hidden instead of
				// showing a stale image from a recycled row.
				e.printStackTrace();
				holder.imExerciceImgDoc.setVisibility(View.GONE);
			}
		} else {
			holder.imExerciceImgDoc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swaps a row between its loading state and its normal state. With show true, the loading
	 * layout fades in while the statement and date label fade out, and the square switches to the
	 * downloading shape. With show false, the reverse happens.
	 */
	public void showProgress(View v, final boolean show) {
		
		final ViewHolder holder = getViewHolder(v);
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			

		    int shortAnimTime = holder.layoutLoading.getResources().getInteger(android.R.integer.config_shortAnimTime);
	
		    // Each view is made visible before fading so the fade can be seen. The end listener
		    // then applies the final GONE or VISIBLE state.
		    holder.layoutLoading.setVisibility(View.VISIBLE);
		    holder.layoutLoading.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation) {
					holder.layoutLoading.setVisibility(show ? View.VISIBLE : View.GONE);
				}
		    });
		
		    holder.tvExerciceStatment.setVisibility(View.VISIBLE);
		    holder.tvExerciceStatment.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation) {
					holder.tvExerciceStatment.setVisibility(show ? View.GONE : View.VISIBLE);
				}
		    });
		    
		    holder.tvDateDiff.setVisibility(View.VISIBLE);
		    holder.tvDateDiff.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation) {
					holder.tvDateDiff.setVisibility(show ? View.GONE : View.VISIBLE);
				}
		    });
		    
		    // On API 13 and later this background change is also delayed until its own fade ends.
		    seTvExerciceBackground(v, show ? R.drawable.shape_idx_item_downloading : R.drawable.shape_idx_item_available_exo);
		    
		} else {
		    // Below API 13 there is no view property animation, so visibility changes happen at
		    // once.
		    holder.layoutLoading.setVisibility(show ? View.VISIBLE : View.GONE);
		    holder.tvExerciceStatment.setVisibility(show ? View.GONE : View.VISIBLE);
		    holder.tvDateDiff.setVisibility(show ? View.GONE : View.VISIBLE);
		    
		    seTvExerciceBackground(v, show ? R.drawable.shape_idx_item_downloading : R.drawable.shape_idx_item_available_exo);
		}
	}
	
	/**
	 * The value is passed straight to the progress bar, so it must be in the bar's range.
	 */
	public void setDownloadProgress(View v, int position) {
		final ViewHolder holder = getViewHolder(v);		
		holder.pbarDownload.setProgress(position);
	}
	
	/**
	 * Puts back the downloadable shape after a failed download, using the same delayed swap as
	 * showProgress.
	 */
	public void setIconForDownloadFail(View v) {
		seTvExerciceBackground(v, R.drawable.shape_item_to_download);
	}
	
	/**
	 * Returns null for a view with no tag. Callers then fail when they use the holder.
	 */
	private ViewHolder getViewHolder(View v) { 
		return (ViewHolder) v.getTag(); 
	}

    /**
     * Caches a row's child views so each lookup by id happens once per inflated row.
     */
    static class ViewHolder {
        public final ImageView imExerciceIdx;
        public final ImageView imExerciceImgDoc;
        public final TextView tvExerciceName;
        public final TextView tvExerciceStatment;
        public final TextView tvDateDiff;
        public final TextView tvDiscipline;
        public final LinearLayout layoutInfo;
        public final LinearLayout layoutLoading;
        public final ProgressBar pbarDownload;
        public final ImageButton btSendMediathequeDoc;
        public final ImageView imPreviewVisualDoc;
		public final ImageView imExerciceTypeContent;

        /**
         * The parameter order differs from the field declaration order. create passes its
         * arguments in this constructor's order.
         */
        public ViewHolder(
                final ImageView imExerciceIdx,
                final ImageView imExerciceImgDoc,
				final TextView tvExerciceName,
				final TextView tvExerciceStatment,
				final ImageView imExerciceTypeContent,
                final TextView tvDateDiff,
                final TextView tvDiscipline,
                final LinearLayout layoutLoading,
                final LinearLayout layoutInfo,
                final ProgressBar pbarDownload,
                final ImageButton btSendMediathequeDoc,
                final ImageView imPreviewVisualDoc) {

        	this.imExerciceIdx = imExerciceIdx;
        	this.imExerciceImgDoc = imExerciceImgDoc;
        	this.tvExerciceName = tvExerciceName;
        	this.tvExerciceStatment = tvExerciceStatment;
			this.imExerciceTypeContent = imExerciceTypeContent;
        	this.tvDateDiff = tvDateDiff;
        	this.tvDiscipline = tvDiscipline;
        	this.layoutLoading = layoutLoading;
        	this.layoutInfo = layoutInfo;
        	this.pbarDownload = pbarDownload;
        	this.btSendMediathequeDoc = btSendMediathequeDoc;
        	this.imPreviewVisualDoc = imPreviewVisualDoc;
        }

        public static ViewHolder create(final View view) {
            final ImageView imExerciceIdx = (ImageView) view.findViewById(R.id.adapter_exercice_idx);
            final ImageView imExerciceImgDoc = (ImageView) view.findViewById(R.id.adapter_exercice_img_doc);
            final TextView tvExerciceName = (TextView) view.findViewById(R.id.adapter_exercice_name);
            final TextView tvExerciceStatment = (TextView) view.findViewById(R.id.adapter_exercice_statement);
            final TextView tvDateDiff = (TextView) view.findViewById(R.id.adapter_exercice_date_diff);
            final TextView tvDiscipline = (TextView) view.findViewById(R.id.adapter_exercice_discipline);
            final LinearLayout layoutInfo = (LinearLayout) view.findViewById(R.id.exercice_show_info_layout);
            final LinearLayout layoutLoading = (LinearLayout) view.findViewById(R.id.exercice_show_loading_layout);
            final ProgressBar pbarDownload = (ProgressBar) view.findViewById(R.id.exercice_download_progressbar);
			final ImageView imExerciceTypeContent = (ImageView) view.findViewById(R.id.adapter_exercice_type_content);
            final ImageButton btSendMediathequeDoc = (ImageButton) view.findViewById(R.id.adapter_exercice_send_content_mediatheque_button);
            final ImageView imPreviewVisualDoc = (ImageView) view.findViewById(R.id.adapter_exercice_miniature_picture);
            

            return new ViewHolder(imExerciceIdx, imExerciceImgDoc, tvExerciceName, tvExerciceStatment, imExerciceTypeContent, tvDateDiff, tvDiscipline,layoutLoading, layoutInfo, pbarDownload, btSendMediathequeDoc, imPreviewVisualDoc);
        }
    }

	/**
	 * Shows the end date of diffusion while the current moment is inside the diffusion window.
	 */
	private void setValueForDiff(ViewHolder holder, ExerciceVO exercice) {
		Date currentDate;
		
		// Server time is used unless the app is in disconnected mode or the server has no time. In
		// those cases the device's current time is used.
		if (!ServerVO.getInstance().isDisconnectedMode() && ServerVO.getInstance().getServerDateTime() != null)
			currentDate = RessourcesUtils.parseDate(ServerVO.getInstance().getServerDateTime());
		else 
			currentDate = RessourcesUtils.parseDate(RessourcesUtils.getCurrentTime());
		
		Date dateDiffDeb = RessourcesUtils.parseDate(exercice.getDateDiffDeb());
		Date dateDiffFin = RessourcesUtils.parseDate(exercice.getDateDiffFin());
		
		// Both bounds are strict, so exactly at the start or end the label is hidden.
		if (dateDiffFin.after(currentDate) && dateDiffDeb.before(currentDate)) {
	    	holder.tvDateDiff.setVisibility(View.VISIBLE);
	    	holder.tvDateDiff.setText(RessourcesUtils.getFormatedDate(exercice.getDateDiffFin(), "Disponible jusqu'au\n", false));
	    } else {
	    	holder.tvDateDiff.setVisibility(View.GONE);
	    }
	}

	/**
	 * Shows how many hours remain in the exercise's today window while now lies strictly between
	 * its start and end.
	 */
	private void setValueForToday(ViewHolder holder, ExerciceVO exercice) {
		Date currentDate;
		
		if (!ServerVO.getInstance().isDisconnectedMode() && ServerVO.getInstance().getServerDateTime() != null)
			currentDate = RessourcesUtils.parseDate(ServerVO.getInstance().getServerDateTime());
		else 
			currentDate = RessourcesUtils.parseDate(RessourcesUtils.getCurrentTime());
		 
		Date dateTodayDeb = RessourcesUtils.parseDate(exercice.getDateTodayDeb());
		Date dateTodayFin = RessourcesUtils.parseDate(exercice.getDateTodayFin());
		
		if (dateTodayFin.after(currentDate) && dateTodayDeb.before(currentDate)) {
	    	holder.tvDateDiff.setVisibility(View.VISIBLE);
	    	
	    	DateTime todayDateTime = new DateTime(currentDate);
	    	DateTime todatFinDateTime = new DateTime(RessourcesUtils.parseDate(exercice.getDateTodayFin()));
	    	
	    	// daysBetween counts whole days and hoursBetween counts whole hours over the same
	    	// span.
	    	long days = Days.daysBetween(todayDateTime, todatFinDateTime).getDays();
	    	long hours = Hours.hoursBetween(todayDateTime, todatFinDateTime).getHours();
	    	// hours already holds the total. So 1 day 5 hours gives days 1 and hours 29, and 1*24
	    	// + 29%24 = 29 hours are shown.
	    	long nbHours = days*24+hours%24;
	    	
	    	holder.tvDateDiff.setText("Disponible pendant\n"+nbHours+" heures");

	    	// Outside the Today and Application views, the type icon is made visible for today
	    	// exercises.
	    	if (AppData.getContentTypeLoaded() != ContentTypeMediatheque.Today && AppData.getContentTypeLoaded() != ContentTypeMediatheque.Application && exercice.isToday() ) {
	    		holder.imExerciceTypeContent.setVisibility(View.VISIBLE);
	    	}
	    } else {
	    	holder.tvDateDiff.setVisibility(View.GONE);
	    }
	}
}

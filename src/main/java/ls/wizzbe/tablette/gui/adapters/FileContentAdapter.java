/*
 * Builds the rows of a folder-content list, one per FileBrowserItemVO, reusing row views through a
 * ViewHolder stored as each view's tag. getView fills in the name, the file or folder icon and the
 * availability square. It then decides which of the share, send and synchro buttons show, from the
 * loaded content type, whether the item is downloaded, and disconnected mode. Button clicks go to
 * static handlers that first check AppData's download-in-progress flag; while a download runs they
 * only show an alert. setDownloadProgress and showProgress read the tag that getView sets, so they
 * must only receive row views this adapter built.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.dialogActivity.NetworkSendActivity;
import ls.wizzbe.tablette.gui.dialogActivity.ShareManagerActivity;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * List the Content of a folder
 * 
 */
public class FileContentAdapter extends BaseAdapter {

	/**
	 * The activity this adapter was built for; the static click handlers below use the activity of
	 * the clicked view.
	 */
	private final ExercicesActivity mContext;
	/**
	 * Positions index straight into this list, which is the reference passed to the constructor,
	 * so its order and size are what the list view shows.
	 */
	private final List<FileBrowserItemVO> listContents;
	/**
	 * Created once from the activity and reused for every new row inflated in getView.
	 */
	private final LayoutInflater inflater;

	/**
	 * Constructeur qui instancie le Contexte et une liste de fichier ou
	 * derectoryVO
	 * 
	 * @param context
	 * @param listContents
	 */
	public FileContentAdapter(ExercicesActivity context, List<FileBrowserItemVO> listContents) {
		inflater = LayoutInflater.from(context);
		this.listContents = listContents;
		this.mContext = context;
	}

	/**
	 * Determine la couleur des carres d'availability du fichier
	 * 
	 * @param fileBrowserItemVO
	 * @param context
	 */
	private static int getResId(FileBrowserItemVO fileBrowserItemVO, Context context) {

		// A downloaded item counts as available even offline; only a missing item reaches the
		// online check. For example, not downloaded and online gives the to-download shape, while
		// not downloaded and offline gives the not-available shape.
		if (fileBrowserItemVO.isDownloaded(context)) {
			return R.drawable.shape_idx_item_available_exo;
		} else if (RessourcesUtils.isOnline(context)) {
			return R.drawable.shape_item_to_download;
		} else
			return R.drawable.shape_idx_item_not_available;

	}

	/**
	 * Retourne le contenu du viewHolder
	 * 
	 * @param view
	 */
	private ViewHolder getViewHolder(View view) {
		// Works only for views inflated by getView, which sets the ViewHolder as the tag; any
		// other view's tag fails the cast or yields null.
		return (ViewHolder) view.getTag();
	}

	/**
	 * Click sur le bouton partage
	 * 
	 * @param fileBrowserItemVO
	 */
	static void onShareClick(FileBrowserItemVO fileBrowserItemVO, View view) {
		// The view's context is cast to ExercicesActivity, so the row must be shown inside that
		// activity; the adapter's own field is not used here.
		ExercicesActivity mContext = (ExercicesActivity) view.getContext();

		if (!AppData.isDownloadInProgress()) {
			// The item goes to ShareManagerActivity through its static setter before the screen
			// starts, so the selection is in place first.
			ShareManagerActivity.setSelectedExercice(fileBrowserItemVO);
			mContext.startActivity(new Intent(mContext, ShareManagerActivity.class));
		} else {
			MessageDispatcher.showAlertDownloadInProgress(mContext);
		}

	}

	/**
	 * Click sur le bouton send
	 * 
	 * @param position
	 * @param fileBrowserItemVO
	 * @param view
	 */
	static void onSendClick(int position, FileBrowserItemVO fileBrowserItemVO, View view) {
		ExercicesActivity mContext = (ExercicesActivity) view.getContext();

		if (!AppData.isDownloadInProgress()) {
			mContext.showSendProd();
			// The row position and the item are stored in AppData as the current selection for
			// sending.
			AppData.setIndexPersonnalDocSelected(position);
			AppData.setSelectedExercice(fileBrowserItemVO);
		} else {
			MessageDispatcher.showAlertDownloadInProgress(mContext);
		}

	}

	/**
	 * Click sur le bouton de synchronisation
	 * 
	 * @param fileBrowserItemVO
	 * @param position
	 * @param view
	 */
	static void onSynchroClick(FileBrowserItemVO fileBrowserItemVO, int position, View view) {
		ExercicesActivity mContext = (ExercicesActivity) view.getContext();
		if (!AppData.isDownloadInProgress()) {
			// The item is handed to NetworkSendActivity's static setter before that screen starts,
			// and the row position is saved as the browser bar fragment's last selected index.
			NetworkSendActivity.setSelectedBrowserItemVO(fileBrowserItemVO);
			mContext.startActivity(new Intent(mContext, NetworkSendActivity.class));
			AppData.getExercicesBrowserBarFragment().setLastSelectedIndex(position);
		} else {
			MessageDispatcher.showAlertDownloadInProgress(mContext);
		}

	}

	/**
	 * Definit la disponibilite des bouton en fonction de si le fichier est
	 * telechargé et lu depuis le reseau ou local
	 * 
	 * @param fileBrowserItemVO
	 */
	private void setActionsBtAvailability(FileBrowserItemVO fileBrowserItemVO, ViewHolder vi) {

		// Restrict the options according to the data source.
		if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network) {

			// Network content never offers sharing; send and synchro appear only once the item is
			// downloaded.
			vi.btShareDoc.setVisibility(View.GONE);

			if (!fileBrowserItemVO.isDownloaded(mContext)) {
				vi.btSynchroNetworkDoc.setVisibility(View.GONE);
				vi.btSendDoc.setVisibility(View.GONE);
			} else {
				vi.btSendDoc.setVisibility(View.VISIBLE);
				vi.btSynchroNetworkDoc.setVisibility(View.VISIBLE);
			}

		} else if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.MyMediatheque) {

			// Own-library content offers share and send but never network synchro.
			vi.btShareDoc.setVisibility(View.VISIBLE);
			vi.btSendDoc.setVisibility(View.VISIBLE);
			vi.btSynchroNetworkDoc.setVisibility(View.GONE);
		}

		// Not show the action buttons on a folder.
		if (fileBrowserItemVO.fileIsDirectory()) {
			// Folders get the folder icon and lose all three buttons, whatever the content-type
			// rules above chose, so this check must stay after them.
			RessourcesUtils.setButtonImageByScreenDensity(mContext, R.drawable.ic_folder, null, vi.imFileTypeContent);
			vi.btSendDoc.setVisibility(View.GONE);
			vi.btShareDoc.setVisibility(View.GONE);
			vi.btSynchroNetworkDoc.setVisibility(View.GONE);
		} else {
			RessourcesUtils.setButtonImageByScreenDensity(mContext, R.drawable.ic_file, null, vi.imFileTypeContent);

		}
	}

	@Override
	public int getCount() {
		return listContents.size();
	}

	@Override
	public FileBrowserItemVO getItem(int position) {
		return listContents.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is simply the row position.
		return i;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// attached. Otherwise the recycled row's holder is reused, and every field set below must
		// be reset because the row may still show another item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_file_content, null);
			viewHolder = ViewHolder.create(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		final FileBrowserItemVO fileBrowserItemVO = getItem(position);

		// Every slash is removed from the name, e.g. "Maths/" is shown as "Maths".
		viewHolder.tvFileContentName.setText(fileBrowserItemVO.getName().replace("/", ""));

		// Define the availability of the buttons.
		setActionsBtAvailability(fileBrowserItemVO, viewHolder);

		// setBackground is only available from API 16.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN)
			viewHolder.imFileAvailableStatus.setBackground(mContext.getResources().getDrawable(getResId(fileBrowserItemVO, mContext)));
		else {
			// Below API 16 the older setBackgroundDrawable call sets the same availability shape.
			viewHolder.imFileAvailableStatus.setBackgroundDrawable(mContext.getResources().getDrawable(getResId(fileBrowserItemVO, mContext)));
		}

		// Listeners are set again on each bind so a recycled row acts on its current item and
		// position, not those it showed before.
		viewHolder.btShareDoc.setOnClickListener(view -> onShareClick(fileBrowserItemVO, view));
		viewHolder.btSendDoc.setOnClickListener(view -> onSendClick(position, fileBrowserItemVO, view));

		// In disconnected mode the synchro button is made INVISIBLE, which overrides
		// setActionsBtAvailability and keeps its space in the layout, and no listener is attached.
		if (!ServerVO.getInstance().isDisconnectedMode())
			viewHolder.btSynchroNetworkDoc.setOnClickListener(view -> onSynchroClick(fileBrowserItemVO, position, view));
		else
			viewHolder.btSynchroNetworkDoc.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public void setDownloadProgress(View convertView, int downloadProgress) {
		// The value goes straight to the row's progress bar; convertView must be a row this
		// adapter built.
		getViewHolder(convertView).pbarDownload.setProgress(downloadProgress);
	}

	/**
	 * Show/Hide progressbar datalod
	 * 
	 */
	public void showProgress(View convertView, final boolean show) {

		final ViewHolder holder = getViewHolder(convertView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = holder.layoutLoading.getResources().getInteger(android.R.integer.config_shortAnimTime);

			// The layout is made visible first so a fade-in can be seen; when hiding, it fades to
			// alpha 0 and only becomes GONE in onAnimationEnd.
			holder.layoutLoading.setVisibility(View.VISIBLE);
			holder.layoutLoading.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					holder.layoutLoading.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			// Below API 13 the layout is shown or hidden at once, without animation.
			holder.layoutLoading.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Holds a row's child views, looked up once in create, so rebinding a recycled row needs no
	 * new lookups.
	 */
	static class ViewHolder {

		public final ImageView imFileAvailableStatus;
		public final ImageView imFileTypeContent;
		public final TextView tvFileContentName;
		public final ProgressBar pbarDownload;
		public final LinearLayout layoutLoading;
		public final ImageButton btShareDoc;
		public final ImageButton btSynchroNetworkDoc;
		public final ImageButton btSendDoc;

		/**
		 * Retourne l'objet
		 * 
		 * @param imFileAvailableStatus
		 * @param imFileTypeContent
		 * @param tvFileContentName
		 * @param pbarDownload
		 * @param layoutLoading
		 * @param btShareDoc
		 * @param btSynchroNetworkDoc
		 * @param btSendDoc
		 */
		public ViewHolder(ImageView imFileAvailableStatus, ImageView imFileTypeContent, TextView tvFileContentName, ProgressBar pbarDownload, LinearLayout layoutLoading,
				ImageButton btShareDoc, ImageButton btSynchroNetworkDoc, ImageButton btSendDoc) {

			this.imFileAvailableStatus = imFileAvailableStatus;
			this.imFileTypeContent = imFileTypeContent;
			this.tvFileContentName = tvFileContentName;
			this.pbarDownload = pbarDownload;
			this.layoutLoading = layoutLoading;
			this.btShareDoc = btShareDoc;
			this.btSynchroNetworkDoc = btSynchroNetworkDoc;
			this.btSendDoc = btSendDoc;

		}

		/**
		 * réccupere les elements depuis le fichier xml
		 * 
		 * @param convertView
		 */
		public static ViewHolder create(View convertView) {

			ImageView imFileAvailableStatus = (ImageView) convertView.findViewById(R.id.adapter_file_available_status);
			ImageView imFileTypeContent = (ImageView) convertView.findViewById(R.id.adapter_file_type_content_imv);

			TextView tvFileContentName = (TextView) convertView.findViewById(R.id.adapter_file_content_name);
			ProgressBar pbarDownload = (ProgressBar) convertView.findViewById(R.id.adapter_file_download_progressbar);
			LinearLayout layoutLoading = (LinearLayout) convertView.findViewById(R.id.adapter_file_loading_layout);
			ImageButton btShareDoc = (ImageButton) convertView.findViewById(R.id.adapter_file_share_button);
			ImageButton btSynchroNetworkDoc = (ImageButton) convertView.findViewById(R.id.adapter_file_network_synchro);
			ImageButton btSendDoc = (ImageButton) convertView.findViewById(R.id.adapter_file_send_content_button);
			return new ViewHolder(imFileAvailableStatus, imFileTypeContent, tvFileContentName, pbarDownload, layoutLoading, btShareDoc, btSynchroNetworkDoc, btSendDoc);
		}
	}

}

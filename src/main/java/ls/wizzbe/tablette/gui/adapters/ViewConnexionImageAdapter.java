/*
 * Fills a login grid with either groups or users, chosen once by a constructor flag. Each cell
 * shows a picture loaded from the connection-image folder and a two-line label. Only user cells
 * get a border and a click handler, which hands the chosen user to the login activity's
 * attemptLogin. The unused list may be null, but the selected one must not be, since count, items
 * and views all read it.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.GroupVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class ViewConnexionImageAdapter extends BaseAdapter {
	/**
	 * Fixed at construction: true makes currentListGroup the source for every method, and false
	 * makes currentListUserCollection the source.
	 */
	private boolean isForListGroup = false;
	private final ImageLoginActivity mContext;
	private final LayoutInflater inflater;
	private final List<UserVO> currentListUserCollection;
	private final List<GroupVO> currentListGroup;

	public ViewConnexionImageAdapter(ImageLoginActivity context, boolean isForListGroup, List<UserVO> currentListUserCollection, List<GroupVO> currentListGroup) {
		this.mContext = context;
		this.isForListGroup = isForListGroup;
		this.inflater = LayoutInflater.from(context);
		this.currentListUserCollection = currentListUserCollection;
		this.currentListGroup = currentListGroup;
	}

	@Override
	public int getCount() {
		return isForListGroup ? currentListGroup.size() : currentListUserCollection.size();
	}

	@Override
	public Object getItem(int position) {
		return isForListGroup ? currentListGroup.get(position) : currentListUserCollection.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View layoutConnexionImage;
		String firstLastName = null;

		// A recycled cell is reused as is, and every field below is reset so that it shows only
		// this position's data.
		if (view == null) {
			// création de la nouvelle view
			layoutConnexionImage = inflater.inflate(R.layout.grid_row_connexion_image, null);
		} else // pas recréée
			layoutConnexionImage = view;

		String pathFile;
		ImageView imageViewIdentify = layoutConnexionImage.findViewById(R.id.image_connexion_image);
		// Passes when either list exists. The path joins the connection-image folder and the
		// entry's picture file name, e.g. folder "imgs" and file "u1.png" give "imgs/u1.png".
		if (currentListUserCollection != null || currentListGroup != null) {
			File imgFile;
			pathFile = isForListGroup ?
					String.format("%s/%s", Storage.getCheminSaveImageConnexion(mContext), currentListGroup.get(position).getPictureFile()) :
					String.format("%s/%s", Storage.getCheminSaveImageConnexion(mContext), currentListUserCollection.get(position).getPictureFile());
			imgFile = new File(pathFile);
			Bitmap myBitmap = null;
			// Only an existing regular file is decoded, with 150 by 150 passed as the target size.
			// Otherwise the bitmap stays null and setImageBitmap clears any image left from a
			// recycled cell.
			if (imgFile.exists() && !imgFile.isDirectory()) {
				try {
					myBitmap = RessourcesUtils.decodeSampledBitmapFromResourceMemOpt(new FileInputStream(imgFile), 150, 150);
				} catch (FileNotFoundException e) {
					// Opening can still fail if the file goes away after the exists check. In that
					// case the error is printed and reported through ErrorHandler, and the image
					// is cleared.
					e.printStackTrace();
					ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.FileNotFoundException, PlaceLogEnum.Gui, mContext, e);
				}
			}

			imageViewIdentify.setImageBitmap(myBitmap);
		}

		// TEXTVIEW
		TextView textViewIdentify = layoutConnexionImage.findViewById(R.id.user_libelle_connexion_image);

		// Group labels break at every space, e.g. "CM1 Bleu" becomes two lines. User labels put
		// the last name, a space and a line break, then the first name.
		if (isForListGroup)
			firstLastName = currentListGroup.get(position).getLibelle().replace(" ", "\n");
		else
			firstLastName = String.format("%s \n%s", currentListUserCollection.get(position).getLastName(), currentListUserCollection.get(position).getFirstName());
		textViewIdentify.setText(firstLastName);

		// The listener is set on each call so that a recycled cell captures this position. A click
		// starts a login with the user at that position, then marks the user grid as not clickable
		// in AppData.
		if (!isForListGroup) {
			//bordure autour de la cellule
			layoutConnexionImage.setBackgroundResource(R.drawable.shape_border_view);
			layoutConnexionImage.setOnClickListener(v -> {
				AppData.getImageLoginActivity().attemptLogin(currentListUserCollection.get(position));
				AppData.setGridUserClickable(false);
			});
		}

		return layoutConnexionImage;
	}
}

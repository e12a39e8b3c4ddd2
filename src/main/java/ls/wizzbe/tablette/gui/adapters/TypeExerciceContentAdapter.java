/*
 * Supplies the rows of a list of content types, each showing a title from the given array with a
 * matching icon at its start. Some rows are disabled depending on the app mode and the download
 * state. getView recycles row views through a holder kept in the view tag, and the list asks
 * isEnabled for each position.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;

public class TypeExerciceContentAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Seven icons in a fixed order. getView reads the icon at the same position as the title, so
	 * the titles array must have at most seven entries, in that same order.
	 */
	private final Drawable[] listImageOfTypeExerciceContent;
	private final String[] listTypeExerciceContent;

	public TypeExerciceContentAdapter(final Context context, final String[] listTypeExerciceContent) {
		this.listTypeExerciceContent = listTypeExerciceContent;
		//Tableau d'image.
		listImageOfTypeExerciceContent = new Drawable[]{context.getResources().getDrawable(R.drawable.ic_today),
				context.getResources().getDrawable(R.drawable.ic_mydocuments),
				context.getResources().getDrawable(R.drawable.ic_apps),
				context.getResources().getDrawable(R.drawable.ic_manuel),
				context.getResources().getDrawable(R.drawable.ic_doc),
				context.getResources().getDrawable(R.drawable.ic_exo),
				context.getResources().getDrawable(R.drawable.ic_eval)};

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes from the titles only.
		return listTypeExerciceContent.length;
	}

	@Override
	public String getItem(int position) {
		return listTypeExerciceContent[position];
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its TextView looked up once, then cached in the tag, so a
		// recycled row skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			//Création de la vue livrée par la méthode.
			convertView = inflater.inflate(R.layout.listview_custom_title_font, parent, false);
			//Association des composants de l'interface.
			holder.textViewTypeContent = convertView.findViewById(R.id.textview_exercices_type_content);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Text and icon are set on every call because a recycled row still shows the previous
		// row's values. The icon goes on the start side, which follows the layout direction.
		holder.textViewTypeContent.setText(listTypeExerciceContent[position]);
		holder.textViewTypeContent.setCompoundDrawablesRelativeWithIntrinsicBounds(listImageOfTypeExerciceContent[position], null, null, null);

		return convertView;
	}

	@Override
	public boolean isEnabled(final int position) {

		// Positions 2 and 3 are disabled in app mode 2, and position 6 is disabled while a
		// download runs, in any mode. For example, position 2 in mode 1 during a download takes
		// the else branch, is not 6, and falls through to super.
		if ((position == 3 || position == 2) && CheckRunningAppThread.getAppMode() == 2)
			return false;
		else if (AppData.isDownloadInProgress())
			if (position == 6)
				return false;

		// BaseAdapter returns true here, so all remaining cases are enabled.
		return super.isEnabled(position);
	}

	private class ViewHolder {
		TextView textViewTypeContent;
	}
}

/*
 * Shows a grid of sixteen fixed color swatches, each an ImageView filled with a ColorDrawable
 * parsed from a hex string in arrayColor. getView builds each swatch and hooks its click to
 * onColorSelected, which moves the selected border from the last recorded swatch to the tapped
 * one. It then passes the new hex string to the owning ExerciceActivity and closes its drawer.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;

public class ColorGridAdapter extends BaseAdapter {

	/**
	 * Counts applications of the initial selection; once it reaches 1, later rebuilds of position
	 * 0 get the plain border like any other swatch.
	 */
	private int compteur = 0;
	private final ExerciceActivity mContext;
	/**
	 * Swatch that holds the selected border, kept so the next tap can reset it; null until
	 * position 0 is first built or a swatch is tapped.
	 */
	private ImageView lastColorSelected;
	private final String[] arrayColor = { "#660099", "#FD6C9E", "#FFFF00", "#ED7F10", "#C60800", "#FF0000",
			"#0000FF", "#25FDE9", "#096A09", "#00FF00", "#582900", "#985717", "#FFFFFF", "#000000", "#606060",
			"#CECECE" };

	public ColorGridAdapter(ExerciceActivity context) {
		super();
		mContext = context;
	}

	@Override
	public int getCount() {
		return arrayColor.length;
	}

	@Override
	public Object getItem(int position) {
		return arrayColor[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		// convertView is ignored, so every call returns a new 40x40 swatch.
		imageView = new ImageView(mContext);
		imageView.setImageDrawable(new ColorDrawable(Color.parseColor(arrayColor[position])));

		imageView.setLayoutParams(new AbsListView.LayoutParams(40, 40));

		imageView.setOnClickListener(v -> onColorSelected(position, v));

		imageView.setBackgroundResource(R.drawable.line_border_unselected);
		// The first color is shown as selected only the first time it is built
		if (compteur < 1 && position == 0) {
			imageView.setBackgroundResource(R.drawable.line_border_selected);
			lastColorSelected = imageView;
			compteur++;
		}

		return imageView;
	}

	void onColorSelected(int position, View view) {

		view.setBackgroundResource(R.drawable.line_border_selected);

		ImageView imageView = (ImageView) view;
		imageView.setImageDrawable(new ColorDrawable(Color.parseColor(arrayColor[position])));

		imageView.setLayoutParams(new AbsListView.LayoutParams(40, 40));

		// Tapping the already selected swatch leaves its new border in place instead of clearing
		// it.
		if (lastColorSelected != null && lastColorSelected != view) {
			lastColorSelected.setBackgroundResource(R.drawable.line_border_unselected);
		}

		lastColorSelected = imageView;

		mContext.selectedColorChanged(arrayColor[position]);
		mContext.closeDrawer();
	}
}

package ls.wizzbe.tablette.gui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;

/**
 * Classe représentant un GridView de l'ensemble des épaisseur de tracé
 * 
 */
public class PenGridAdapter extends BaseAdapter {

	/**
	 * Parallel arrays that must keep the same length: index i pairs a picture with a width, e.g.
	 * position 4 maps to brush_16 and width 16.
	 */
	private final int arrayPen[] = { R.drawable.brush_1, R.drawable.brush_2, R.drawable.brush_4, R.drawable.brush_8, R.drawable.brush_16, R.drawable.brush_30 };
	private final int arraySizePen[] = { 1, 2, 4, 8, 16, 30 };
	private final ExerciceActivity mContext;
	private ImageView lastPenSelected;
	private int selectedPosition = 3;

	/**
	 * Initialisation de l'activité
	 * 
	 * @param mContext
	 */
	public PenGridAdapter(ExerciceActivity mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return arrayPen.length;
	}

	@Override
	public Object getItem(int position) {
		return arrayPen[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view is built on every call and convertView is ignored, so no recycled view
		// carries a stale selection border.
		ImageView imageView = new ImageView(mContext);
		
		// Select the fourth brush by default
		if (position != selectedPosition){
			imageView.setBackgroundResource(R.drawable.line_border_unselected);
		}
		else{
			// The selected pen (position 3, width 8, by default) is drawn as selected and
			// remembered, so the first click elsewhere clears its border.
			imageView.setBackgroundResource(R.drawable.line_border_selected);
			lastPenSelected = imageView;
		}

		imageView.setImageDrawable(imageView.getResources().getDrawable(arrayPen[position]));
		// AbsListView.LayoutParams takes pixels, so cells are 40 by 40 px whatever the screen
		// density.
		imageView.setLayoutParams(new AbsListView.LayoutParams(40, 40));
		
		imageView.setOnClickListener(view -> onPenClick(position, view));
		
		return imageView;
	}
	
	/**
	 * Click on a brush in the grid view.
	 * @param position The position of the brush.
	 * @param view The view.
	 */
	void onPenClick(int position, View view){
		
		view.setBackgroundResource(R.drawable.line_border_selected);
		ImageView imageView = (ImageView) view;
		imageView.setImageDrawable(view.getResources().getDrawable(arrayPen[position]));
		imageView.setLayoutParams(new AbsListView.LayoutParams(40, 40));
		
		// Reset the background to the last item selected.
		if (lastPenSelected != null && lastPenSelected != view){
			// The old border is only reset when a different pen is clicked; clicking the current
			// pen keeps it selected.
			lastPenSelected.setBackgroundResource(R.drawable.line_border_unselected);
		}
		
		lastPenSelected = imageView;
		selectedPosition = position;
		// The activity receives the stroke width, not the drawable id.
		mContext.selectedPenChanged(arraySizePen[position]);
		mContext.closeDrawer();
	}
}

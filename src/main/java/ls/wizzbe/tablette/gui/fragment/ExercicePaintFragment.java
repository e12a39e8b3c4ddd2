/*
 * Inflates the drawing screen, adds its toolbar and drawing area as child fragments in a single
 * transaction, and records itself in AppData each time its view is created.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.data.AppData;

/**
 * Drawing screen (protocol PA): the drawing on the exercise's image (ExercicePaintContainer) under
 * its toolbar (ExerciceProductionPaintFragment), both as child fragments.
 */
public class ExercicePaintFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exercice_paint, container, false);

		// When the view is recreated, the child fragment manager has already restored the previous
		// children, so this check keeps a second toolbar and drawing area from being stacked on
		// top of them.
		if (getChildFragmentManager().findFragmentById(R.id.exercice_paint_toolbar_container) == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.exercice_paint_toolbar_container, new ExerciceProductionPaintFragment())
					.add(R.id.exercice_paint_draw_container, new ExercicePaintContainer())
					.commit();
		}

		// Set on every view creation, so AppData holds the instance whose view was created last.
		AppData.setExercicePaintFragment(this);

		return view;
	}
}

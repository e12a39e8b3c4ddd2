/*
 * Shows the current user group as a grid of connection images on the image login screen. On view
 * creation, the grid is registered in AppData and MgtUserGroup's users are copied into a new list.
 * A ViewConnexionImageAdapter over that list is then attached to the grid. The fragment also
 * registers itself with MgtUserGroup, and refreshGrid repeats the copy and adapter build.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.MgtUserGroup;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.adapters.ViewConnexionImageAdapter;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class GridUserConnexionImageFragment extends Fragment {
	
	private ImageLoginActivity imageLoginActivity;
	private GridView gridView;
	private ViewConnexionImageAdapter adapter;
	
	private List<UserVO> currentListUserCollection;

	private void loadListeUser(){
		// A copy is built, so the adapter holds a snapshot; later changes in MgtUserGroup appear
		// only after refreshGrid.
		List<UserVO> tempUserCollection = new ArrayList<UserVO>();
		for(UserVO u : MgtUserGroup.getCurrentListUserVOs()){
			tempUserCollection.add(u);
		}
		currentListUserCollection = tempUserCollection;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// The host must be an ImageLoginActivity; on mismatch the error is displayed and the
			// list stays uninitialised until onCreateView.
			imageLoginActivity = (ImageLoginActivity) activity;
			currentListUserCollection = new ArrayList<UserVO>();
		} catch (ClassCastException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui,
					activity, e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.view_grid_image_connexion, container,false);
		// The layout's root view is itself the GridView.
		gridView = (GridView) v;
		AppData.setGridUserConnexionImage(gridView);
		loadListeUser();
		adapter = new ViewConnexionImageAdapter(imageLoginActivity, false, currentListUserCollection, null);
		gridView.setAdapter(adapter);
		MgtUserGroup.setGridUserConnexionImageFragment(this);
		return v;
	}
	
	/**
	 * Needs onCreateView to have run, since gridView is set there; a new adapter replaces the old
	 * one.
	 */
	public void refreshGrid(){
		loadListeUser();
		adapter = new ViewConnexionImageAdapter(imageLoginActivity, false, currentListUserCollection, null);
		gridView.setAdapter(adapter);
	}
	
}

/*
 * Shows the groups for image-based login as a list and keeps the selected group in step with the
 * user grid handled by MgtUserGroup. onAttach stores the host and creates the empty list, so it
 * must run before onCreateView. onCreateView merges MgtGroup's groups into that list and binds it
 * to the adapter. It then makes the first group current at once, and posts a simulated click on
 * row 0. Each click, simulated or real, goes through onGroupSelected. That method updates MgtGroup
 * and MgtUserGroup, refreshes the grid and moves the blue highlight from the previous row to the
 * clicked one.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.GroupVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.MgtGroup;
import ls.wizzbe.tablette.data.MgtUserGroup;
import ls.wizzbe.tablette.gui.activity.ImageLoginActivity;
import ls.wizzbe.tablette.gui.adapters.ViewConnexionImageAdapter;
import ls.wizzbe.tablette.utils.ErrorHandler;

public class ListGroupConnexionImageFragment extends Fragment {

    private ImageLoginActivity   imageLoginActivity;
    private List<GroupVO>        currentListGroup;
    private ListView             listView;
    /**
     * Row view that is highlighted now, kept so the next selection can reset its background to
     * transparent; null until the first selection.
     */
    private View                 lastSelectedContentView;

    /**
     * Appends each MgtGroup group whose id is not yet in currentListGroup, keeping the existing
     * order. For example, current ids 1,2 merged with source ids 2,3 give 1,2,3. On an exception
     * the error is reported and the list is returned as far as it was merged.
     */
    private List<GroupVO> loadListeGroupe() {
        try {

            for( GroupVO gVO : MgtGroup.getListOfGroupVOs() ) {
                boolean bFound = false;
                for( GroupVO gCur : currentListGroup ) {
                    if( gCur.getIdGroup() == gVO.getIdGroup() ) {
                        bFound = true;
                    }
                }
                if( !bFound ) {
                    currentListGroup.add( gVO );
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
            ErrorHandler.displayError( PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Gui, imageLoginActivity, e );
        }
        return currentListGroup;
    }

    void onGroupSelected( final AdapterView        parent,
                          final View        clickedView,
                          final int         position,
                          final long        id ) {

        // The clicked position is used directly as an index into MgtGroup's list, not into
        // currentListGroup.
        GroupVO gSelected = MgtGroup.getListOfGroupVOs().get( position );
        MgtGroup.setSelectedGroupVO( gSelected );
        MgtUserGroup.setCurrentListUserVOs( MgtGroup.getSelectedGroupVO() );
        MgtUserGroup.getGridUserConnexionImageFragment().refreshGrid();
        // clickedView is null when the simulated first click runs before row 0 has a child view.
        if( clickedView != null )
            clickedView.setBackgroundColor( ListGroupConnexionImageFragment.this.getResources().getColor(
                    android.R.color.holo_blue_light ) );
        // Skipping the reset when the same row is clicked again keeps its highlight on.
        if( lastSelectedContentView != null && lastSelectedContentView != clickedView ) {
            lastSelectedContentView.setBackgroundColor( Color.TRANSPARENT );
        }
        lastSelectedContentView = clickedView;
    }

    /**
     * performItemClick invokes the listener set in onCreateView, so row 0 goes through the same
     * path as a real tap.
     */
    void selectFirstGroup() {
        listView.performItemClick( listView.getChildAt( 0 ), 0, listView.getAdapter().getItemId( 0 ) );
    }

    @Override
    public void onAttach( final Activity activity ) {
        super.onAttach( activity );
        try {
            // A host that is not an ImageLoginActivity is reported, and currentListGroup stays
            // null in that case.
            imageLoginActivity = (ImageLoginActivity) activity;
            currentListGroup = new ArrayList<GroupVO>();
        } catch( ClassCastException e ) {
            e.printStackTrace();
            ErrorHandler.displayError( PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, activity, e );
        }

    }

    @Override
    public View onCreateView( final LayoutInflater inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState ) {
        View v = inflater.inflate( R.layout.view_list_image_connexion, container, false );
        listView = (ListView) v;
        currentListGroup = loadListeGroupe();

        final ViewConnexionImageAdapter groupAdapter = new ViewConnexionImageAdapter( imageLoginActivity, true, null, currentListGroup );
        listView.setAdapter( groupAdapter );

        // Selecting the first group here loads its users before the posted click runs; this
        // assumes MgtGroup's list is not empty.
        GroupVO gFirstElement = MgtGroup.getListOfGroupVOs().get( 0 );
        MgtGroup.setSelectedGroupVO( gFirstElement );
        MgtUserGroup.setCurrentListUserVOs( MgtGroup.getSelectedGroupVO() );
        listView.setOnItemClickListener( ( parent, view, position, id ) -> onGroupSelected( parent, view, position, id ) );
        // select the first group from the message queue, after the list has been laid out
        new Handler().postDelayed( () -> selectFirstGroup(), 0 );
        return v;
    }
}

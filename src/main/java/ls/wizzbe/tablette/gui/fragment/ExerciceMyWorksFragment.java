/*
 * Shows the works (ProdEvalVO items) saved on one day picked in a date picker, narrowed to the
 * discipline currently selected in DisciplineVO. onCreateView wires the views and calls
 * updateListeProds, which shows the loading indicator and starts LoadMyWorksTask for that whole
 * day. setMyWorksDatasAndSort stores the unfiltered list in originalListProdEvalVOs, and
 * sortListeProdsByDiscipline filters that stored list again and rebuilds the adapter.
 * listProdEvalVOs holds the list on screen, which the long-click handler indexes by row position.
 * closeDownloadProgress needs showDownloadProgress to have run first, since only the latter
 * creates the dialog.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.gui.adapters.ListMyWorksAdapter;
import ls.wizzbe.tablette.gui.component.DateDisplayPicker;
import ls.wizzbe.tablette.tasks.LoadMyWorksTask;
import ls.wizzbe.tablette.utils.MessageDispatcher;

public class ExerciceMyWorksFragment extends Fragment {

    private View vloadingStatus, vContentForm;
    private DateDisplayPicker datePickerBegin;
    private ListView listViewContentMyWorks;
    private TextView textViewNoContent;
    public List<ProdEvalVO> listProdEvalVOs;
    private ExercicesActivity exercicesActivity;
    private List<ProdEvalVO> originalListProdEvalVOs;
    private ProgressDialog mProgressDialog;

    /**
     * Set to false at the end of onCreateView, so the onResume that follows creation skips the
     * adapter refresh while the fresh load runs; that onResume then sets it back to true, so later
     * resumes refresh the list.
     */
    private boolean needToUpdate = true;

    private void makeNoContentInvisible(ListMyWorksAdapter adapter) {
        listViewContentMyWorks.setAdapter(adapter);
        listViewContentMyWorks.setVisibility(View.VISIBLE);
        textViewNoContent.setVisibility(View.INVISIBLE);
    }

    /**
     * A null list shows the empty text but leaves the list view as it was; an empty list shows the
     * empty text and hides the list; any other list gets a new adapter. In every case the
     * activity's refresh flag is cleared.
     */
    private void setMyWorksData(List<ProdEvalVO> prodEvalVOs, boolean forceRefreshActivity) {
        ListMyWorksAdapter listMyWorksAdapter = null;
        listProdEvalVOs = prodEvalVOs;
        if (prodEvalVOs != null)
            listMyWorksAdapter = new ListMyWorksAdapter(getActivity(), prodEvalVOs, this);
        if (null == prodEvalVOs) {
            textViewNoContent.setVisibility(View.VISIBLE);
        }
        if (listMyWorksAdapter != null) {
            if (listMyWorksAdapter.getCount() == 0) {
                textViewNoContent.setVisibility(View.VISIBLE);
                listViewContentMyWorks.setVisibility(View.INVISIBLE);
            } else {
                makeNoContentInvisible(listMyWorksAdapter);
            }
        }
        this.exercicesActivity.setRefreshInProgress(false);
        // gestionDiscipline runs only when forceRefreshActivity is false.
        if (!forceRefreshActivity) this.exercicesActivity.gestionDiscipline();
    }

    /**
     * Filters rather than sorts, keeping the original order. With no selected discipline, or one
     * with id 0, the same list object is returned unchanged, null included. Example: selected id 3
     * and items with discipline ids 3, 5, 3 give a new list of the two items with id 3. The loop
     * needs a non-null list.
     */
    private List<ProdEvalVO> sortWorksByDiscipline(List<ProdEvalVO> list) {
        List<ProdEvalVO> result = new ArrayList<>();
        if (DisciplineVO.getSelectedDiscipline() != null && DisciplineVO.getSelectedDiscipline().getId() != 0) {
            for (ProdEvalVO prod : list) {
                if (prod.getExerciceVO().getDiscipline().getId() == DisciplineVO.getSelectedDiscipline().getId()) {
                    result.add(prod);
                }
            }
        } else
            return list;
        return result;
    }

    public void closeDownloadProgress() {
        mProgressDialog.dismiss();
    }

    public ListView getListViewContentMyWorks() {
        return listViewContentMyWorks;
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an ExercicesActivity, or the cast throws ClassCastException.
        exercicesActivity = (ExercicesActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_works_fragment, container, false);

        vloadingStatus = view.findViewById(R.id.my_works_loading_view);
        vContentForm = view.findViewById(R.id.my_works_layout_content);
        datePickerBegin = (DateDisplayPicker) view.findViewById(R.id.date_begin_picker);

        TextView labelPrefix = (TextView) view.findViewById(R.id.my_works_label_date_prefix);

        // In disconnected mode the picker and its label are hidden, but updateListeProds still
        // reads the picker's date.
        if (ServerVO.getInstance().isDisconnectedMode()) {
            datePickerBegin.setVisibility(View.GONE);
            labelPrefix.setVisibility(View.GONE);
        }

        textViewNoContent = (TextView) view.findViewById(R.id.my_works_no_content);
        view.setVisibility(View.VISIBLE);
        listViewContentMyWorks = (ListView) view.findViewById(R.id.list_works_fragement_exercice);
        // Row positions match listProdEvalVOs because setMyWorksData builds the adapter from that
        // same list. The delete dialog is offered only for an exercise that has been downloaded.
        // Returning false leaves the event unconsumed.
        listViewContentMyWorks.setOnItemLongClickListener((parent, view1, position, idItem) -> {
            ProdEvalVO p = listProdEvalVOs.get(position);
            ExerciceVO e = p.getExerciceVO();
            if (e != null && e.isDownloaded(getActivity()))
                MessageDispatcher.showWouldDeleteContentDialog(getActivity(), e, null, listViewContentMyWorks);
            return false;
        });
        datePickerBegin.setExerciceMyWorksFragment(this);
        updateListeProds();
        needToUpdate = false;
        return view;
    }

    @Override
    public void onResume() {
        // On later resumes the adapter is told its data changed, so rows reflect any change made
        // meanwhile, such as deleted content.
        if (needToUpdate) {
            if (listViewContentMyWorks != null && listViewContentMyWorks.getAdapter() != null)
                ((ListMyWorksAdapter) listViewContentMyWorks.getAdapter()).notifyDataSetChanged();
        } else {
            needToUpdate = true;
        }
        super.onResume();
    }

    /**
     * With forceRefreshActivity true the new list is ignored and the stored one is filtered again.
     * The filter is always reapplied with false, so gestionDiscipline runs.
     */
    public void setMyWorksDatasAndSort(List<ProdEvalVO> prodEvalVOs, boolean forceRefreshActivity) {
        if (!forceRefreshActivity) originalListProdEvalVOs = prodEvalVOs;
        sortListeProdsByDiscipline(false);
    }

    public void showDownloadProgress() {
        this.mProgressDialog = new ProgressDialog(exercicesActivity);
        this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.show();
    }

    /**
     * Cross-fades the loading view and the content. Both are made visible first so the fade can be
     * seen, and the hidden one is set to GONE only when its animation ends.
     */
    public void showProgress(final boolean show) {
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        vloadingStatus.setVisibility(View.VISIBLE);
        vloadingStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vloadingStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        vContentForm.setVisibility(View.VISIBLE);
        vContentForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vContentForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void sortListeProdsByDiscipline(boolean forceRefreshActivity) {
        setMyWorksData(sortWorksByDiscipline(originalListProdEvalVOs), forceRefreshActivity);
    }

    public void updateListeProds() {
        // Appending the start and end times of day turns the single picked date into a range
        // covering the whole day.
        String dateBegin = this.datePickerBegin.getCurrentSelectedDate() + " 00:00:00";
        String dateEnd = this.datePickerBegin.getCurrentSelectedDate() + " 23:59:59";

        showProgress(true);
        new LoadMyWorksTask(this).execute(dateBegin, dateEnd);
    }

}

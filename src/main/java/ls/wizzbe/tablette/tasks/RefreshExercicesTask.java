/*
 * Refreshes the exercise list in three steps. A toast is shown on the UI thread before starting.
 * The web request and the update of AppData run in the background. A runnable is then posted back
 * to the UI thread. Errors are reported through ErrorHandler, but they do not skip the final step,
 * so the refresh-in-progress state is cleared even when loading fails.
 */
package ls.wizzbe.tablette.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.activity.ExercicesActivity;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;

/**
 * Recharge depuis le serveur les contenus de l'utilisateur connecté, puis réaffiche la liste de
 * l'univers ouvert dans ExercicesActivity et y lève l'état "rafraîchissement en cours".
 */
public class RefreshExercicesTask extends AsyncTask<Void, Void, Void> {

    private final ExercicesActivity exercicesActivity;

    public RefreshExercicesTask(ExercicesActivity exercicesActivity) {
        this.exercicesActivity = exercicesActivity;
    }

    @Override
    protected void onPreExecute() {
        MessageDispatcher.showToastRefreshInProgress(exercicesActivity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            List<ExerciceVO> listExercice = WebRequest.getExercicesFromWebService(AppData.getConnectedUserVo().getId(), exercicesActivity);
            // A null answer is stored as an empty list rather than as null.
            AppData.setExercices((listExercice == null) ? new ArrayList<>() : listExercice, AppData.getConnectedUserVo());
        } catch (DataException ex) {
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.DataException, PlaceLogEnum.Tasks, exercicesActivity, ex);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, exercicesActivity, e);
        }

        // Posted after the try block, so the UI step runs whether loading succeeded or failed.
        exercicesActivity.runOnUiThread(new RefreshExercicesTaskRunnable(this));
        return null;
    }

    /**
     * Redraws the list from the exercises now in AppData, then clears the refresh flag and shows
     * the end toast.
     */
    void showRefreshedList() {
        exercicesActivity.setContentListStudentSpace();
        exercicesActivity.setRefreshInProgress(false);
        MessageDispatcher.showToastRefreshEnd(exercicesActivity);
    }
}

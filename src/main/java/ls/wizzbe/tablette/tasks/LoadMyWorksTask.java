package ls.wizzbe.tablette.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.ProdEvalVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.fragment.ExerciceMyWorksFragment;
import ls.wizzbe.tablette.utils.ErrorHandler;

/**
 * Loads the pupil's productions and their evaluations between two dates ("yyyy-MM-dd HH:mm:ss")
 * for "my works": from the box, or in disconnected mode from the last list received
 * (ProdEvalVO.parseProdEval keeps each list received). The list goes to the fragment, empty when
 * nothing could be read.
 */
public class LoadMyWorksTask extends AsyncTask<String, Void, List<ProdEvalVO>> {

    private final ExerciceMyWorksFragment fragment;
    private final Context context;

    public LoadMyWorksTask(ExerciceMyWorksFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    protected List<ProdEvalVO> doInBackground(String... dates) {
        try {
            if (ServerVO.getInstance().isDisconnectedMode()) {
                return ProdEvalVO.parseProdEval(Storage.getLastProductionList(context), context);
            }
            return ProdEvalVO.parseProdEval(WebRequest.getProdEvalFromWebService(context, dates[0], dates[1]), context);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, context, e);
        }
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<ProdEvalVO> prodEvalVOs) {
        fragment.setMyWorksDatasAndSort(prodEvalVOs, false);
        fragment.showProgress(false);
    }
}

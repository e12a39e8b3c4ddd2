package ls.wizzbe.tablette.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.File;

import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.ErrorHandler;

/**
 * Fills a text field off the UI thread: with the saved text production (html.html) when there is
 * one, otherwise with the selected exercise's text document (a Texte document, or a Web document
 * converted to text), otherwise with nothing. The progress bar is hidden at the end.
 */
public class LoadRtfTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final EditText editText;
    private final ProductionVO production;
    private final ProgressBar progressBar;

    public LoadRtfTask(Activity activity, EditText editText, ProductionVO production, ProgressBar progressBar) {
        this.activity = activity;
        this.editText = editText;
        this.production = production;
        this.progressBar = progressBar;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ExerciceVO exercice = AppData.getSelectedExercice();
            DocumentVO texteDoc = exercice.getDocument(DocumentVO.DocType.Texte);

            if (production.getHtmlFile().exists()) {
                String html = production.getText(production.getHtmlFile(), "UTF-8");
                activity.runOnUiThread(new LoadRtfTaskTextRunnable1(this, html));
            } else if (texteDoc != null) {
                String text = production.getText(new File(texteDoc.getFilePath(activity)), "UTF-8");
                activity.runOnUiThread(new LoadRtfTaskTextRunnable2(this, text));
            } else if (exercice.isWebConvertedDoc()) {
                DocumentVO webDoc = exercice.getDocument(DocumentVO.DocType.Web);
                String html = production.getText(new File(webDoc.getFilePath(activity)), "UTF-8");
                activity.runOnUiThread(new LoadRtfTaskTextRunnable3(this, html));
            } else {
                // Nothing saved (e.g. just after the production was erased): the field is emptied.
                activity.runOnUiThread(new LoadRtfTaskRunnable1(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, activity, e);
        }

        activity.runOnUiThread(new LoadRtfTaskRunnable2(this));
        return null;
    }

    /** Saved production, stored as HTML. */
    void showProductionHtml(String html) {
        editText.setText(Html.fromHtml(html));
    }

    /** Texte document, plain text. */
    void showDocumentText(String text) {
        editText.setText(text);
    }

    /** Web document converted to text, HTML. */
    void showConvertedWebHtml(String html) {
        editText.setText(Html.fromHtml(html));
    }

    void clearText() {
        editText.setText("");
    }

    void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}

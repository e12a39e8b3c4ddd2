/*
 * Turns server JSON into ExerciceVO objects. The list overload clears the selected discipline,
 * re-initialises the discipline list and parses every array entry. An entry without a "docs" key
 * is treated as one standalone document, and its extension, allowed app and cached image are
 * handled right away. The discipline list is saved at the end. The single-object overload builds
 * one exercise whose documents come from a production-detail array. Each of those documents copies
 * the exercise's own JSON and then overrides its id and extension.
 */
package ls.wizzbe.tablette.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.ErrorHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgtExercice {

    public static List<ExerciceVO> serializeExerciceVOs(JSONArray exercices, Context context) {
        // Clearing the selection first means no discipline stays selected from an earlier load
        // while the list is rebuilt.
        DisciplineVO.setSelectedDiscipline(null);
        DisciplineVO.initListDiscipline();

        List<ExerciceVO> exerciceVOs = new ArrayList<ExerciceVO>();
        try {
            Gson gson = new Gson();
            for (int i = 0; i < exercices.length(); i++) {
                List<DocumentVO> documentVOs = new ArrayList<DocumentVO>();
                JSONObject currentExercice = exercices.getJSONObject(i);
                ExerciceVO exerciceVO = gson.fromJson(currentExercice.toString(), ExerciceVO.class);

                // An entry without "docs" is itself a document: the same JSON is parsed a second
                // time as DocumentVO, and that document becomes the exercise's only one.
                if (!currentExercice.has("docs")) {
                    exerciceVO.setIsDocument(1);
                    DocumentVO documentVO = gson.fromJson(currentExercice.toString(), DocumentVO.class);
                    // Extension rules: "jpg" or "jpeg" in any case becomes "png". A null or empty
                    // extension becomes "apk" when typeDoc is 4 and "url" otherwise. Any other
                    // value is kept as it is.
                    if (documentVO.getExt() != null && (documentVO.getExt().equalsIgnoreCase("jpg")
                            || documentVO.getExt().equalsIgnoreCase("jpeg")))
                        documentVO.setExt("png");
                    else if(documentVO.getExt() == null || documentVO.getExt().equalsIgnoreCase(""))
                        if(documentVO.getTypeDoc()==4)
                            documentVO.setExt("apk");
                        else
                            documentVO.setExt("url");

                    // Only a non-null, non-empty package name is added to the allowed apps of
                    // CheckRunningAppThread.
                    if (!((documentVO.getAppPackageName() == null) || (documentVO.getAppPackageName().equalsIgnoreCase(""))))
                        CheckRunningAppThread.addAllowedApp(documentVO.getAppPackageName());

                    documentVO.setHasImageDoc(documentVO.getImageDoc() != null ? !documentVO.getImageDoc().equalsIgnoreCase("") : false);
                    try {
                        if(documentVO.getHasImageDoc()) {
                            File image = documentVO.getImageDocFile(context);
                            // The cached image is kept only when it exists and its byte length,
                            // written as a string, equals imageDocSize. For a 2048-byte file, a
                            // size of "2048" keeps it, while "2050" deletes it and downloads it
                            // again.
                            if(!image.exists() || (image.exists() && !String.valueOf(image.length()).equalsIgnoreCase(documentVO.getImageDocSize()))) {
                                image.delete();
                                WebRequest.downloadImageDoc(documentVO, context);
                            }
                        }
                        else
                            Storage.cleanImageDocDir(context, documentVO);
                    } catch (Exception e) {
                        // Any failure while checking, deleting or downloading the image is only
                        // printed, so the document is still added to the exercise.
                        e.printStackTrace();
                    }

                    documentVOs.add(documentVO);
                    exerciceVO.setDocuments(documentVOs);
                }
                // This runs for every entry, so the first document taken from "docs" also defaults
                // to "url" when its extension is null or empty.
                if(exerciceVO.getDocuments().size() > 0)
                    if (exerciceVO.getDocuments().get(0).getExt() == null || exerciceVO.getDocuments().get(0).getExt().equalsIgnoreCase(""))
                        exerciceVO.getDocuments().get(0).setExt("url");

                exerciceVO.sortListExercicesForDateDiffAndToday();

                // A discipline is attached only when the entry holds a "discipline" object and the
                // exercise either can be added to the deferred or today list or belongs to
                // neither. optJSONObject returns null for a value that is not an object.
                if ((exerciceVO.isDiffCanAdd() || exerciceVO.isTodayCanAdd()
                        || (!exerciceVO.isDiff() && !exerciceVO.isToday()))
                        && (currentExercice.has("discipline") && currentExercice.optJSONObject("discipline")!=null))
                    exerciceVO.setDiscipline(gson.fromJson(currentExercice.getJSONObject("discipline").toString(), DisciplineVO.class));

                exerciceVOs.add(exerciceVO);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, but the exercises parsed so far are still returned
            // and the discipline list is still saved.
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.JSONException, PlaceLogEnum.Data, AppData.getCurrentContext(), e);
        }

        DisciplineVO.saveListDisciplineContent();
        return exerciceVOs;
    }

    /**
     * Builds a single exercise from detailExercice, with one document per production-detail entry,
     * each marked with suffix "_c" and keyword "productionTmp".
     */
    public static ExerciceVO serializeExerciceVOs(JSONObject detailExercice, JSONArray tabCodeProdDetail) {
        ExerciceVO exerciceVO = new ExerciceVO();
        List<DocumentVO> documentVOs = new ArrayList<DocumentVO>();

        Gson gson = new Gson();
        exerciceVO = gson.fromJson(detailExercice.toString(), ExerciceVO.class);

        // With an empty array, the exercise is returned exactly as Gson parsed it, and isDocument
        // is never set.
        for (int i = 0; i < tabCodeProdDetail.length(); i++) {
            exerciceVO.setIsDocument(1);
            DocumentVO documentVO = gson.fromJson(detailExercice.toString(), DocumentVO.class);
            try {
                // If a key is missing, the fields set before it stay, and the extension default
                // below still applies.
                documentVO.setId(tabCodeProdDetail.getJSONObject(i).getInt("idProdDetail"));
                documentVO.setExt(tabCodeProdDetail.getJSONObject(i).getString("extension"));
                documentVO.setSuffixDocWork("_c");
                documentVO.setKeyWords("productionTmp");
                documentVO.setUrlDoc("");
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.JSONException, PlaceLogEnum.Data, AppData.getCurrentContext(), e);
            }
            if (documentVO.getExt() == null || documentVO.getExt().equals(""))
                documentVO.setExt("url");
            documentVOs.add(documentVO);
            exerciceVO.setKeyWords("productionTmp");
            if (exerciceVO.getLib() == null)
                exerciceVO.setLib("Autres");
            try {
                // The id is overwritten on every pass, so the exercise ends up with the codeProd
                // of the last entry: for codeProd 5 then 9, it is 9.
                exerciceVO.setId(tabCodeProdDetail.getJSONObject(i).getInt("codeProd"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same growing list is set on each pass, so it always holds every document built
            // so far.
            exerciceVO.setDocuments(documentVOs);
            if (detailExercice.has("discipline")) {
                try {
                    if (detailExercice.getJSONObject("discipline")!=null)
                        exerciceVO.setDiscipline(gson.fromJson(detailExercice.getJSONObject("discipline").toString(), DisciplineVO.class));
                } catch (JsonSyntaxException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return exerciceVO;
    }

}

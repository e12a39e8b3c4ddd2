/*
 * Represents one production and its evaluation parsed from a server response. parseProdEval walks
 * the "prods" array, fills each item through the private constructor and setters, attaches the
 * exercise or document it answers via MgtExercice, copies the evaluation comment, date, note and
 * state when present, and finally stores the raw response through Storage. Fields the JSON lacks
 * keep their empty-string or null defaults.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.enumObjects.EvalStateEnum;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.MgtExercice;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.utils.ErrorHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdEvalVO implements Serializable {

    private static final long serialVersionUID = -4187408399983502071L;

    private int idProdEval = 0;
    /**
     * FileBrowserItemVO puts this value, with colons replaced, into network file names.
     */
    private String date = "";
    private ExerciceVO exerciceVO;
    private String evaluationDate = "";
    private String protocol = "";

    private String evaluationComment = "";
    private String note = "";
    /**
     * Null when the JSON has no evaluationState.
     */
    private EvalStateEnum evalStateEnum;

    public ProdEvalVO(int idProdEval, String date, String evaluationDate, String protocol, String exerciceEnonceUrl,
                      String evaluationComment, String note, EvalStateEnum evalStateEnum) {
        this.idProdEval = idProdEval;
        this.date = date;
        this.evaluationDate = evaluationDate;
        this.protocol = protocol;
        this.evaluationComment = evaluationComment;
        this.note = note;
        this.evalStateEnum = evalStateEnum;
    }

    /**
     * Only parseProdEval uses this, filling the object through the private setters.
     */
    private ProdEvalVO() {
    }

    public String getDate() {
        return date;
    }

    public EvalStateEnum getEvalStateEnum() {
        return evalStateEnum;
    }

    public String getEvaluationComment() {
        return evaluationComment;
    }

    public String getEvaluationDate() {
        return evaluationDate;
    }

    public ExerciceVO getExerciceVO() {
        return exerciceVO;
    }

    public int getIdProdEval() {
        return idProdEval;
    }

    public String getNote() {
        return note;
    }

    public String getProtocol() {
        return protocol;
    }

    private void setDate(String date) {
        this.date = date;
    }

    private void setEvalStateEnum(EvalStateEnum evalStateEnum) {
        this.evalStateEnum = evalStateEnum;
    }

    private void setEvaluationComment(String evaluationComment) {
        this.evaluationComment = evaluationComment;
    }

    private void setEvaluationDate(String evaluationDate) {
        this.evaluationDate = evaluationDate;
    }

    private void setExerciceVO(ExerciceVO exerciceVO) {
        this.exerciceVO = exerciceVO;
    }

    private void setIdProdEval(int idProdEval) {
        this.idProdEval = idProdEval;
    }

    private void setNote(String note) {
        this.note = note;
    }

    private void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Resets the discipline selection and list before parsing. A null response yields an empty
     * list. A JSONException on any item stops the loop: earlier items are kept, the error is shown
     * and the list is still returned. saveLastProductionList is called with the response in every
     * case, null included.
     */
    public static List<ProdEvalVO> parseProdEval(JSONObject responseObject, Context ctx) {
        DisciplineVO.setSelectedDiscipline(null);
        DisciplineVO.initListDiscipline();

        List<ProdEvalVO> listProdEvals = new ArrayList<>();

        if (responseObject != null) {
            try {
                JSONArray JSONprodArray = responseObject.getJSONArray("prods");

                for (int i = 0; i < JSONprodArray.length(); i++) {
                    ProdEvalVO prodEval = new ProdEvalVO();

                    prodEval.setIdProdEval(JSONprodArray.getJSONObject(i).getInt("idProd"));
                    prodEval.setDate(JSONprodArray.getJSONObject(i).getString("date"));
                    prodEval.setProtocol(JSONprodArray.getJSONObject(i).getString("protocol"));

                    try {
                        // Reads "contentExo" first; on any failure it tries "contentDoc" with the
                        // same point list, and only if both fail is the error shown and exerciceVO
                        // left null.
                        prodEval.setExerciceVO(MgtExercice.serializeExerciceVOs(JSONprodArray.getJSONObject(i).getJSONObject("contentExo"),
                                JSONprodArray.getJSONObject(i).getJSONArray("pointListProdDetail")));
                    } catch (Exception e) {
                        try {
                            prodEval.setExerciceVO(MgtExercice.serializeExerciceVOs(
                                    JSONprodArray.getJSONObject(i).getJSONObject("contentDoc"),
                                    JSONprodArray.getJSONObject(i).getJSONArray("pointListProdDetail")));
                        } catch (Exception e2) {
                            e.printStackTrace();
                            e2.printStackTrace();

                            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Bo, AppData.getCurrentContext(), e);
                        }
                    }

                    // Items without "pointProdEval" keep an empty comment, evaluation date and
                    // note and a null state.
                    if (JSONprodArray.getJSONObject(i).has("pointProdEval")) {
                        // getString throws JSONException when either key is missing, which ends
                        // the whole loop.
                        prodEval.setEvaluationComment(JSONprodArray.getJSONObject(i).getJSONObject("pointProdEval").getString("evaluationComment"));
                        prodEval.setEvaluationDate(JSONprodArray.getJSONObject(i).getJSONObject("pointProdEval").getString("evaluationDate"));

                        if (JSONprodArray.getJSONObject(i).getJSONObject("pointProdEval").has("note")) {
                            try {
                                String note = JSONprodArray.getJSONObject(i).getJSONObject("pointProdEval").getString("note");

                                // A JSON null comes back from getString as the text "null", so it
                                // becomes an empty note; any failure here also gives an empty
                                // note.
                                if (note.equals("null")) {
                                    note = "";
                                }
                                prodEval.setNote(note);
                            } catch (Exception e) {
                                prodEval.setNote("");
                            }
                        }

                        if (JSONprodArray.getJSONObject(i).getJSONObject("pointProdEval").has("evaluationState")) {
                            prodEval.setEvalStateEnum(EvalStateEnum.getEvalStateEnum(JSONprodArray.getJSONObject(i)
                                    .getJSONObject("pointProdEval").getInt("evaluationState")));
                        }
                    }
                    listProdEvals.add(prodEval);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JSONException, PlaceLogEnum.Bo, AppData.getCurrentContext(), e);
            }
        }

        Storage.saveLastProductionList(responseObject, ctx);

        return listProdEvals;
    }
}

package ls.wizzbe.tablette.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ls.wizzbe.tablette.bo.ConnectionUserVO;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.GroupVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.TrackingVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.TrackingList;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.httpTools.HttpsTools;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogue avec la box de l'école (ou le cloud) : chaque requête part de ServerVO.toUrl().
 * Les envois sont des formulaires (HttpsTools.getQuery), les fichiers y passent en Base64.
 * Les réponses sont des objets JSON ; une erreur y arrive sous la forme
 * {"error":{"code":..,"message":..}} et devient une DataException.
 */
public class WebRequest {

    /* ****************************************************************************************/
    /* HTTP                                                                                   */
    /* ****************************************************************************************/

    /** Paires clé/valeur pour HttpsTools.getQuery ; une valeur null est envoyée vide. */
    private static List<AbstractMap.SimpleEntry> params(Object... keyValues) {
        List<AbstractMap.SimpleEntry> params = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new AbstractMap.SimpleEntry<>(String.valueOf(keyValues[i]),
                    keyValues[i + 1] == null ? null : String.valueOf(keyValues[i + 1])));
        }
        return params;
    }

    /** GET avec query quand form est null, POST du formulaire sinon. */
    private static HttpURLConnection open(String path, List<AbstractMap.SimpleEntry> query,
                                          List<AbstractMap.SimpleEntry> form) throws IOException {
        ServerVO server = ServerVO.getInstance();
        if (server.isUseHttps()) {
            HttpsTools.getInstance().init();
        }
        String url = server.toUrl() + path + (query != null ? "?" + HttpsTools.getInstance().getQuery(query) : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(server.getTimeOutValue());
        connection.setReadTimeout(server.getTimeOutValue());
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(HttpsTools.getInstance().getQuery(form).getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    /** Lit la réponse JSON, y compris celle d'un code HTTP d'erreur, et lève l'erreur qu'elle porte. */
    private static JsonObject readJson(HttpURLConnection connection) throws IOException, DataException {
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        try {
            JsonObject json = JsonParser.parseString(IOUtils.toString(in, "UTF-8")).getAsJsonObject();
            DataException.throwIfNeeded(json);
            return json;
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /** L'équipement connu de la box (id, site) remplace celui de la tablette quand la réponse le porte. */
    private static void setEquipement(Context context, JsonObject response) {
        if (response.has("equipement")) {
            EquipementVO.setInstance(new Gson().fromJson(response.get("equipement"), EquipementVO.class));
            ServerVO.getInstance().setConnectedEquipement(EquipementVO.getInstance());
            Storage.saveEquipement(context);
        }
    }

    /* ****************************************************************************************/
    /* SERVEUR                                                                                */
    /* ****************************************************************************************/

    public static boolean serverIsReachable(Context context) {
        try {
            readJson(open("/system/ping", null, null));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Paramètres système de la box, appliqués à ServerVO et enregistrés. Les deux premiers drapeaux
     * (false chez tous les appelants) ne sont pas lus.
     */
    public static void getParamsInfo(Context context, boolean flag1, boolean flag2, boolean restoreOperation) {
        try {
            JsonObject params = readJson(open("/system/getparams", null,
                    params("equipement", new Gson().toJsonTree(EquipementVO.getInstance()))));
            setEquipement(context, params);
            ServerVO.getInstance().populateServerVoWithJson(context, restoreOperation, params);
            EquipementVO.getInstance().setNeedToBeEnroled(!ServerVO.getInstance().isEqptAlreadyInsertInBdd()
                    && !ServerVO.getInstance().isAutomatiqueEnrollment());
            Storage.saveServer(context);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Data, context, e);
        }
    }

    /** Enrôlement demandé depuis la tablette : l'équipement enregistré par la box remplace le sien. */
    public static void sendEnrollment(Context context, JsonElement eqptJson) throws IOException, DataException {
        setEquipement(context, readJson(open("/equipement/enroll", null, params("equipement", eqptJson))));
    }

    /** Tablette orpheline : transmet les adresses courantes, que getDatasFromMajlogForOrphanTab relira. */
    public static void checkDatasFromMajlogForOrphanTab() {
        try {
            ServerVO server = ServerVO.getInstance();
            readJson(open("/majlog/checkdatas", null, params("adresse_mac", EquipementVO.getInstance().getAdressMac(),
                    "host", server.getHost(), "port", server.getPort(), "cloud_host", server.getCloudHost(),
                    "use_https", server.isUseHttps())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Tablette orpheline : reprend les adresses enregistrées pour elle et n'est plus orpheline. */
    public static void getDatasFromMajlogForOrphanTab() {
        try {
            JsonObject datas = readJson(open("/majlog/getdatas",
                    params("adresse_mac", EquipementVO.getInstance().getAdressMac()), null));
            ServerVO server = ServerVO.getInstance();
            server.setUseHttps(datas.get("use_https").getAsBoolean());
            if (!datas.get("cloud_host").getAsString().equalsIgnoreCase("")) {
                server.setCloudHost(datas.get("cloud_host").getAsString());
            }
            server.setHost(datas.get("host").getAsString());
            server.setPort(datas.get("port").getAsInt());
            server.setIsOrpheline(false);
            Storage.saveServer(AppData.getCurrentContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ****************************************************************************************/
    /* UTILISATEURS                                                                           */
    /* ****************************************************************************************/

    /** Connexion : l'utilisateur rendu devient l'utilisateur connecté ; les erreurs 100 à 112 arrivent en DataException. */
    public static UserVO getUserFromWebService(Context context, JsonElement userJson, JsonElement eqptJson,
                                               boolean connectionKid) throws IOException, DataException {
        JsonObject response = readJson(open("/personne/login", null,
                params("user", userJson, "equipement", eqptJson, "connexion_kid", connectionKid ? 1 : 0)));
        setEquipement(context, response);
        UserVO user = new Gson().fromJson(response.get("user"), UserVO.class);
        AppData.setConnectedUser(user);
        return user;
    }

    /** Présence ("connection") ou présence avec capture d'écran ("connectionuserinfos"). */
    public static void sendConnection(String kind, Context context, File screen, UserVO user) {
        try {
            JsonObject response = readJson(open("/connexion/" + kind, null, params(
                    "code_personne", user.getId(), "code_equipement", EquipementVO.getInstance().getId(),
                    "code_site", EquipementVO.getInstance().getCodeSite(),
                    "screen", screen != null ? Base64.encodeToString(FileUtils.readFileToByteArray(screen), Base64.NO_WRAP) : null)));
            ConnectionUserVO.setInstance(new Gson().fromJson(response, ConnectionUserVO.class));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Data, context, e);
        }
    }

    /** Utilisateurs et groupes de la connexion par images, avec leurs images. */
    public static void getKidsUsersAndGroup(int idGroup, int idUser, int connectionKid, Context context)
            throws IOException, JSONException, DataException {
        JsonObject response = readJson(open("/personne/listekids", params("code_groupe", idGroup,
                "code_personne", idUser, "connexion_kid", connectionKid), null));
        MgtUserGroup.setListeOfImageConnexion(context);
        MgtUserGroup.serializeUserVO(new JSONArray(response.get("users").toString()), context);
        Storage.saveUsersImageConnexion(context);
        Storage.saveListeImageConnexion(context);
    }

    public static void downloadPictureConnexion(Context context, UserVO user, GroupVO group) {
        String pictureFile = user != null ? user.getPictureFile() : group.getPictureFile();
        try (InputStream in = open("/personne/getpicture", params("picture_file", pictureFile), null).getInputStream()) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture != null) {
                Storage.saveImageConnexion(context, pictureFile, picture);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* ****************************************************************************************/
    /* CONTENUS                                                                               */
    /* ****************************************************************************************/

    public static void getAllDisciplineFormWebService(Context context) throws IOException, DataException {
        JsonObject response = readJson(open("/discipline/liste",
                params("code_site", EquipementVO.getInstance().getCodeSite()), null));
        DisciplineVO.setListAllDisciplines(response.get("disciplines").toString());
        Storage.saveListAllDisciplines(context);
    }

    /** Contenus de l'espace élève de l'utilisateur. */
    public static List<ExerciceVO> getExercicesFromWebService(Integer idUser, Context context)
            throws DataException, IOException, JSONException {
        JsonObject response = readJson(open("/content/liste", params("code_personne", idUser,
                "code_equipement", EquipementVO.getInstance().getId(),
                "code_site", EquipementVO.getInstance().getCodeSite()), null));
        return MgtExercice.serializeExerciceVOs(new JSONArray(response.get("contents").toString()), context);
    }

    /** Nom de package de l'application installée par un contenu de type application. */
    public static void sendAppPackageName(Context context, ExerciceVO exercice) throws IOException, DataException {
        readJson(open("/content/setpackagename", null, params("code_contenu", exercice.getId(),
                "app_package_name", exercice.getAppPackageName(), "code_equipement", EquipementVO.getInstance().getId())));
    }

    /** Productions de l'utilisateur connecté entre deux dates, avec leurs évaluations ({"prods":[..]}). */
    public static JSONObject getProdEvalFromWebService(Context context, String dateBegin, String dateEnd)
            throws IOException, DataException, JSONException {
        return new JSONObject(readJson(open("/prod/liste", params("code_personne", AppData.getConnectedUserVo().getId(),
                "code_site", EquipementVO.getInstance().getCodeSite(), "date_debut", dateBegin, "date_fin", dateEnd), null)).toString());
    }

    public static void downloadImageDoc(DocumentVO document, Context context) throws IOException {
        try (InputStream in = open("/content/getimagedoc", params("image_doc", document.getImageDoc()), null).getInputStream()) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image != null) {
                Storage.saveImageDoc(context, document, image);
            }
        }
    }

    /* ****************************************************************************************/
    /* ENVOIS                                                                                 */
    /* ****************************************************************************************/

    /**
     * Envoie une production : neuve (fichiers et exercice) ou en attente (waitingParams). Une
     * production non reçue par la box est mise en attente (AppData.addProduction, waitingProd.json),
     * avec les chemins de ses fichiers.
     */
    public static boolean sendPoductions(File sFile, File textFile, File htmlFile, File audioFile, File drawFile,
                                         Context context, JSONObject waitingParams, int typeProd, ExerciceVO exercice)
            throws IOException, JSONException {
        JSONObject production = waitingParams;
        if (production == null) {
            production = new JSONObject();
            production.put("codeContent", String.valueOf(exercice.getId()));
            production.put("prodType", typeProd);
            production.put("code_site", EquipementVO.getInstance().getCodeSite());
            production.put("code_personne", AppData.getConnectedUserVo().getId());
            production.put("code_equipement", EquipementVO.getInstance().getId());
            production.put("code_activite", exercice.getProtocol() != null ? exercice.getProtocol().name() : "");
            production.put("code_discipline", exercice.getDiscipline() != null ? exercice.getDiscipline().getId() : 0);
            production.put("date_prod", RessourcesUtils.getCurrentTime());
            JSONArray files = new JSONArray();
            for (File file : new File[]{sFile, textFile, htmlFile, audioFile, drawFile}) {
                if (file != null) {
                    files.put(file.getAbsolutePath());
                }
            }
            production.put("files", files);
        }

        List<AbstractMap.SimpleEntry> form = new ArrayList<>();
        Iterator<String> keys = production.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("files")) {
                form.add(new AbstractMap.SimpleEntry<>(key, production.getString(key)));
            }
        }
        JSONArray files = production.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            File file = new File(files.getString(i));
            if (file.exists()) {
                form.add(new AbstractMap.SimpleEntry<>("fichier:" + file.getName(),
                        Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP)));
            }
        }

        boolean sent = false;
        try {
            sent = readJson(open("/prod/sendprod", null, form)).get("result").getAsBoolean();
        } catch (DataException e) {
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.DataException, PlaceLogEnum.Data, context, e);
        } finally {
            if (!sent) {
                AppData.addProduction(production);
                Storage.saveWaitingProd(context);
            }
        }
        return sent;
    }

    /** Envoie le tracking en attente ; ce qui est reçu quitte la liste et waitingTracking.json. */
    public static void sendWaitingTracking(Context context) throws IOException, DataException {
        List<TrackingVO> trackings = new ArrayList<>(TrackingList.getInstance());
        if (trackings.isEmpty()) {
            return;
        }
        readJson(open("/tracking/add", null, params("tracking", new Gson().toJson(trackings))));
        TrackingList.getInstance().removeAll(trackings);
        Storage.saveTrackingList(context);
    }

    /* ****************************************************************************************/
    /* MISE A JOUR                                                                            */
    /* ****************************************************************************************/

    /**
     * Télécharge l'APK de la version annoncée dans le fichier que LoginActivity.appUpdateProcess
     * installe, sous la fenêtre de progression de mise à jour, puis lance cette installation.
     */
    public static void downloadApkLastVersion(Context context, String version, LoginActivity loginActivity) {
        loginActivity.runOnUiThread(new WebRequestLambda313(version, loginActivity));
        boolean downloaded = false;
        try {
            HttpURLConnection connection = open("/system/getapk", params("version", version), null);
            FileUtils.copyInputStreamToFile(connection.getInputStream(), new File(Storage.getCheminSaveLastAppVersion(context, version)));
            downloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            Storage.deleteIfNeededApkUpdateFile(context, version);
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Data, context, e);
        }
        loginActivity.runOnUiThread(new WebRequestLambda197(loginActivity));
        if (downloaded) {
            loginActivity.runOnUiThread(new WebRequestLambda44());
        }
    }

    static void showApkDownload(String version, LoginActivity loginActivity) {
        MessageDispatcher.showCheckVersionWizzbe(version, loginActivity);
    }

    static void dismissApkDownload(LoginActivity loginActivity) {
        MessageDispatcher.dismissDownloadVersionWizzbe(loginActivity);
    }

    static void installApkDownloaded() {
        AppData.getLoginActivity().appUpdateProcess();
    }
}

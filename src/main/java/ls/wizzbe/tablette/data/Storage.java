/*
 * Stores the tablet app's state as files under one root folder in the external cache, ".wizzbe",
 * and reads it back into static singletons and AppData. Every path helper builds on
 * getAppCacheDir, so any lookup recreates that root. The "stock" subfolder holds per-user spaces,
 * documents, production folders and package-name files, while the server, user, equipment,
 * tracking and mode files sit at the root. Save methods serialize with Gson or Base64 and
 * overwrite the whole file. Load methods read files back through getFileContent, which drops line
 * breaks and returns an empty string for a missing file. Cleanup methods delete stock entries that
 * no user file references and, under some settings, the public picture folders.
 */
package ls.wizzbe.tablette.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ls.wizzbe.tablette.bo.ContentVO;
import ls.wizzbe.tablette.bo.DisciplineVO;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ImageConnexionVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.ExerciceList;
import ls.wizzbe.tablette.bo.lists.TrackingList;
import ls.wizzbe.tablette.bo.lists.UserList;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.gui.activity.SettingsActivity;
import ls.wizzbe.tablette.tasks.LoadServersTask;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbFunction;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Storage {

    /**
     * Absolute path of the cache root. It is computed once from the first context passed to
     * getAppCacheDir and then reused for every later caller, whatever context they pass.
     */
    private static String appCacheDirPath = null;

    /**
     * Deletes a file or a whole tree depth first, but spares the settings shortcut file at any
     * depth by comparing absolute paths without regard to case. If that comparison throws, the
     * child is deleted anyway. File.delete fails on a non-empty directory, so the folder that
     * holds the shortcut and all its ancestors stay in place, and the final delete just returns
     * false.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                try {
                    //We don't delete the settings shortcut file
                    if(!child.getAbsolutePath().equalsIgnoreCase(getCheminSettingsShortcut(AppData.getCurrentContext()))){
                        DeleteRecursive(child);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    DeleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    public static void cleanDirOldServer(Context context) {
        String pathAppCacheDir = Storage.getAppCacheDir(context) + "/";
        File appCacheDir = new File(pathAppCacheDir);

        for(File file : appCacheDir.listFiles()) {
            if(file.isDirectory() && file.getName().contains("8082")) { // le dossier a été créer automatiquement par l'application avec la convention host-8082
                // On ne supprime pas le dossier du serveur utilisé par l'appli
                if(file.getAbsolutePath().equalsIgnoreCase(String.format(Locale.getDefault(), "%s/%s-%d", Storage.getAppCacheDir(context), ServerVO.getInstance().getHost().replace("http://", "").replace("https://", ""), ServerVO.getInstance().getPort())) ||
                        file.getAbsolutePath().equalsIgnoreCase(String.format(Locale.getDefault(), "%s/%s-%d", Storage.getAppCacheDir(context), ServerVO.getInstance().getCloudHost(), ServerVO.getInstance().getPort())))
                    continue;

                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data, context, e);
                }
            }
        }
    }

    /** Delete images unused for contents */
    public static void cleanImageDocDir(Context context, DocumentVO document) {
        // Compares each path without its extension, ignoring case, to <imgDoc>/doc<id>, and
        // deletes the match only when the document reports it has no image. It stops at the first
        // match. A missing imgDoc folder gives a null listing, and then nothing happens.
        String imageDoc = Storage.getImgDocDirPath(context) + "/doc" +document.getId();
        File[] listFiles = new File(Storage.getImgDocDirPath(context)).listFiles();
        if(listFiles != null){
            for (File file : listFiles) {
                String filename = FilenameUtils.removeExtension(file.getAbsolutePath());
                if (imageDoc.equalsIgnoreCase(filename) && !document.getHasImageDoc()) {
                    file.delete();
                    return;
                }
            }
        }
    }

    /**
     * getStockTmpDirSavePath creates stock/tmp when it is missing, so the exists check passes
     * whenever stock exists. The whole folder is then removed, and the next tmp path lookup
     * recreates it empty. Failures are only printed.
     */
    public static void cleanTmpDir(Context context){
        File tmpFolder = new File(getStockTmpDirSavePath(context));

        if (tmpFolder.exists()) {
            try {
                FileUtils.deleteDirectory(tmpFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Create a proof server modify */
    public static void createProofServerIsModify(Context context) {
        // The flag is the file's existence, which proofServerIsModifyExist checks. The file is
        // created empty, and createNewFile leaves an existing file untouched.
        File file = new File(getCheminModificationServeur(context));

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data, context, e);
        }
    }


    /** Empty the folder that has the use and the device's level loading */
    public static void deleteData(Context context) {
        // Runs DeleteRecursive on the cache root, so every stored file goes except the settings
        // shortcut. When the shortcut is present the root itself survives. Otherwise
        // getAppCacheDir recreates the root on its next call.
        DeleteRecursive(new File(getAppCacheDir(context)));
    }

    /**
     * Deletes a tree depth first and logs each file under the FLUSH_CONTENT tag with the result of
     * its delete. Returns whether the folder itself was removed. A missing folder skips the walk
     * and returns false. One undeletable file also makes it return false, because its parent stays
     * non-empty.
     */
    public static boolean deleteDirectory(File folder) {
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File curDir : files) {
                    if (curDir.isDirectory()) {
                        deleteDirectory(curDir);
                    } else {
                        Log.d("FLUSH_CONTENT", "DELETE " + curDir.getAbsolutePath() + " : " + curDir.delete());
                    }
                }
            }
        }
        return folder.delete();
    }

    /**
     * Deletes <root>/Wizzbe.<version>.apk. A missing file makes delete return false, and that
     * result is ignored.
     */
    public static void deleteIfNeededApkUpdateFile(Context context, String newVersionApp) {
        // Delete the saved APK file of this version
        File file = new File(getCheminSaveLastAppVersion(context, newVersionApp));
        file.delete();
    }

    /**
     * Runs encryptDecryptFile on each non-Application document of an exercise, in the direction
     * given by encrypt. Nothing is processed when the keywords equal "productionTmp" in any case,
     * when the exercise is null, or when the loaded content type is MyMediatheque or Network. An
     * exercise with protocol OUT is processed only when activiteExo equals "21"; any other
     * protocol passes that last test.
     */
    public static void encryptDecryptExercice(ExerciceVO exercice, List<DocumentVO> listDocuments, Context context, boolean encrypt) {
        //Check if we do not encrypt production
        if(exercice != null && exercice.getKeyWords() != null && exercice.getKeyWords().equalsIgnoreCase("productionTmp")) {
            return;
        }

        for (DocumentVO document : listDocuments) {
            if (document.getType() == DocumentVO.DocType.Application) {
                continue; //Do not encrypt Application file
            }

            if (exercice != null && (AppData.getContentTypeLoaded() != ContentTypeMediatheque.MyMediatheque && AppData.getContentTypeLoaded() != ContentTypeMediatheque.Network) && (exercice.getProtocol() != ExerciceProtocolEnum.OUT || (exercice.getProtocol() == ExerciceProtocolEnum.OUT && exercice.getActiviteExo().equalsIgnoreCase("21")))) { // ne pas chiffrer le document original exerice qui n'a pas été sauvegarder)
                encryptDecryptFile(document.getFilePath(context), encrypt, context);
            }
        }
    }

    /**
     * Scrambles a file in place by XOR-ing its first bytes with the '"' character. XOR undoes
     * itself, so the same routine both encrypts and decrypts. A sibling file <path>.encrypt
     * records the state, and work runs only when it would change that state: encrypt with no
     * marker, or decrypt with a marker. Any other call does nothing, so a repeated call cannot
     * scramble a file twice.
     */
    public static void encryptDecryptFile(String filePath, boolean encrypt, Context context){
        boolean fileEncrypted = false;
        // At most 65536 bytes are transformed, and later bytes stay as stored. A 100-byte file
        // gets a 100-byte buffer. A 200000-byte file has its first 65536 bytes XOR-ed and the
        // other 134464 left untouched.
        int maxChars = 65536;


        File file = new File(filePath + ".encrypt");
        if(file.exists()){
            fileEncrypted = true;
        }

        if(encrypt && !fileEncrypted || !encrypt && fileEncrypted){
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(filePath, "rw");
                int longueur = (int) raf.length();
                if(longueur <= maxChars){
                    maxChars = longueur;
                }

                byte[] buffer = new byte[maxChars];


                // Only the nbChar bytes actually read are XOR-ed. For an empty file read returns
                // -1, so the loop body never runs.
                int nbChar = raf.read(buffer);
                for(int i = 0 ; i < nbChar ; i++){
                    buffer[i] = (byte) (buffer[i]^'"');
                }

                // Rewinds so the transformed bytes overwrite the same range they were read from,
                // and the file length does not change.
                raf.seek(0);
                raf.write(buffer);
                raf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data, context, e);
                // On an open or I/O failure the error is reported and the method returns before
                // the marker is touched, so the marker keeps its previous state.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.IOException,PlaceLogEnum.Data, context, e);
                return;
            } finally {
                // closeStream runs on every path through the try, including after the explicit
                // close above.
                RessourcesUtils.closeStream(raf);
            }

            // The marker changes only after the bytes were rewritten: it is created after
            // encrypting and deleted after decrypting.
            if(encrypt){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.IOException,PlaceLogEnum.Data, context, e);
                }
            }else{
                file.delete();
            }
        }
    }

    /**
     * Supprime les fichiers des répertoires DCIM, Pictures et Download
     */
    private static void flushPictureFile(Context context){
        // Runs only when the equipment's manage type equals 2 and the server's flush flag is set.
        // deleteDirectory removes the DCIM, Pictures and Download folders themselves, not only
        // their contents.
        if(EquipementVO.getInstance().getManageEqptType() == 2 && ServerVO.getInstance().isFlushDevice()){
            File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
            File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

            if(dcim.exists()){
                Log.d("FLUSH_CONTENT", dcim.getAbsolutePath() +" --> EXIST");
                Storage.deleteDirectory(dcim);
            }
            if(pictures.exists()){
                Log.d("FLUSH_CONTENT", pictures.getAbsolutePath() +" --> EXIST");
                Storage.deleteDirectory(pictures);
            }

            if(download.exists()){
                Log.d("FLUSH_CONTENT", download.getAbsolutePath() + " --> EXIST");
                Storage.deleteDirectory(download);
            }

            try{
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Load the folder that has cache usage.
     * If the folder is deleted it is recreated without all its contents.
     *
     * @param context app context
     * @return the folder path
     */
    public static String getAppCacheDir(Context context) {
        // The root path is built once from getExternalCacheDir plus "/.wizzbe"; later calls do not
        // use the context. mkdir creates only the last level, so it relies on the external cache
        // folder already existing.
        if (appCacheDirPath == null) {
            File cacheDir = context.getExternalCacheDir();
            appCacheDirPath = cacheDir.getAbsolutePath() + "/.wizzbe";
        }
        File appCacheDir = new File(appCacheDirPath);
        // This check runs on every call, so once deleteData removes the root, the next path lookup
        // recreates it empty.
        if (!appCacheDir.exists())
            appCacheDir.mkdir();
        return appCacheDirPath;
    }

    /**
     * Lists the stock files whose name contains "packageAppName", which are the files written by
     * saveAppPackageName. A missing stock folder gives an empty list.
     */
    public static List<File> getAppPackageFilesList(Context context){
        String savePath = getStockDirSavePath(context);
        File stockDir = new File(savePath);
        List<File> filesList = new ArrayList<>();
        if (stockDir.exists()) {
            for (File file : stockDir.listFiles()) {
                if (file.getName().contains("packageAppName")) {
                    filesList.add(file);
                }
            }
            return filesList;
        } else {
            return filesList;
        }
    }


    /**
     * For content 42 this gives stock/42-packageAppName.txt. makeCleanDirUser keeps that file
     * while id 42 is referenced, by stripping "-packageAppName" before its lookup.
     */
    public static String getAppPackageNameFilePath(Context context, ContentVO content){
        return String.format(Locale.getDefault(), "%s/%d-packageAppName.txt", Storage.getStockDirSavePath(context), content.getId());
    }

    private static String getCheminAppConnectionMode(Context context){
        String nomFichier = "AppConnectionMode.txt";
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), nomFichier);
    }

    private static String getCheminAppRestrictionMode(Context context){
        String nomFichier = "AppRestrictionMode.txt";
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), nomFichier);
    }

    /**
     * Per-user name <userId>p-save.txt in stock, for example 7p-save.txt. saveLastProductionList
     * writes it and getLastProductionList reads it.
     */
    private static String getCheminLastListOfProduction(Context context, int idUser){
        String nomFichier = idUser+"p-save.txt";
        return String.format(Locale.getDefault(), "%s/%s", Storage.getStockDirSavePath(context), nomFichier);
    }

    public static String getCheminLogWizzbe(Context context){
        return getAppCacheDir(context)+"/logWizzbe.txt";
    }

    /**
     * Path of the empty marker file shared by createProofServerIsModify and
     * proofServerIsModifyExist.
     */
    private static String getCheminModificationServeur(Context context){
        return String.format(Locale.getDefault(),
                            "%s/%s", Storage.getAppCacheDir(context),
                            "ServeurBeModify.txt");
    }

    /**
     * Folder imageConnexionEleve under the root. It holds the saved connection images,
     * listeImage.txt, listeUser.txt and each user's disciplines file.
     */
    public static String getCheminSaveImageConnexion(Context context){
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "imageConnexionEleve");
    }

    public static String getCheminSaveLastAppVersion(Context context, String newVersionApp){
        String nomFichier = "Wizzbe." + newVersionApp + ".apk";
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), nomFichier);
    }

    /**
     * Needs a connected user, because the file is named <userId>-listeAllDisciplines.txt, so each
     * user keeps a separate disciplines list.
     */
    private static String getCheminSaveListAllDisciplines(Context context){
        String nomFichier = AppData.getConnectedUserVo().getId() + "-listeAllDisciplines.txt";
        return String.format(Locale.getDefault(), "%s/%s", getCheminSaveImageConnexion(context), nomFichier);
    }

    private static String getCheminSaveListImage(Context context){
        String nomFichier = "listeImage.txt";
        return String.format(Locale.getDefault(), "%s/%s", getCheminSaveImageConnexion(context), nomFichier);
    }

    private static String getCheminSaveListUser(Context context){
        String nomFichier = "listeUser.txt";
        return String.format(Locale.getDefault(), "%s/%s", getCheminSaveImageConnexion(context), nomFichier);
    }

    public static String getCheminSettingsShortcut(Context context){
        return getAppCacheDir(context)+"/settingShortCut.txt";
    }

    /**
     * Unlike most path helpers, this one creates the Wizzbe_Download folder when it is missing,
     * with a single-level mkdir below the root.
     */
    public static String getCheminWizzbeDownloads(Context context){
        String name = "Wizzbe_Download";
        String path = String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context),name);

        File pathDir = new File(path);

        if(!pathDir.exists()){
            pathDir.mkdir();
        }

        return path;
    }

    /**
     * For id 42 with extension pdf this gives stock/42.pdf. Its base name "42" is what
     * makeCleanDirUser matches against referenced ids.
     */
    public static String getDocumentFilePath(Context context, DocumentVO documentVO){
        return String.format(Locale.getDefault(), "%s/%d.%s", getStockDirSavePath(context), documentVO.getId(), documentVO.getExt());
    }

    /** Recovered default equiment data */
    public static void getEquipement(Context context) {
        // A missing equipement.json leaves the current EquipementVO instance unchanged. A JSON
        // syntax error is reported and also leaves it unchanged.
        File file = new File(getEquipementJsonPath(context));

        if(!file.exists()){
            return;
        }

        Type type = new TypeToken<EquipementVO>(){}.getType();
        String path = Storage.getEquipementJsonPath(context);
        try{
            EquipementVO.setInstance((EquipementVO) new Gson().fromJson(Storage.getFileContent(path), type));
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
        }
    }

    public static String getEquipementJsonPath(Context context) {
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "equipement.json");
    }

    /** Get the list of exercise in JSON file */
    public static ExerciceList getExercices(Context context) throws JsonSyntaxException{
        // Reads the connected user's <userId>-user.json, written by saveUserSpace. Unlike
        // getUserSpace it does not sort the exercise lists, and JSON syntax errors reach the
        // caller.
        Type type = new TypeToken<List<ExerciceVO>>(){}.getType();
        String cheminExercices = Storage.getUserSpaceDirPath(context);
        List<ExerciceVO> listeJSON = (List<ExerciceVO>) new Gson().fromJson(Storage.getFileContent(cheminExercices), type);
        return new ExerciceList(listeJSON);
    }

    /** Recovered as a string, the contents of the file passed as a parameter */
    public static String getFileContent(File fichier, Context _context, String encoding){
        // Reads every line with the given charset and joins them without separators, so line
        // breaks are lost. A missing file yields an empty string with no error. If the text
        // contains U+FFFD, the character a decoder puts in place of invalid bytes, the whole file
        // is read again as ISO-8859-15.
        StringBuilder contenu = new StringBuilder("");
        if(fichier.exists()){
            try{
                FileInputStream fis = new FileInputStream(fichier);
                try {
                    InputStreamReader isr = new InputStreamReader(fis, encoding);
                    BufferedReader br = new BufferedReader(isr);
                    String ligne;

                    while((ligne = br.readLine()) != null){
                        contenu.append(ligne);
                    }
                    isr.close();
                } finally {
                    fis.close();
                }

            }catch (FileNotFoundException e){
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data, _context, e);
            }catch (IOException e) {
                ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException,PlaceLogEnum.Data, _context, e);
            }
        }

        String result = contenu.toString();

        if(result.contains("\uFFFD")){//replacement character: the file is ANSI encoded
            System.out.println("ANSI ENCODE !!!!!!");
            result = getFileContent(fichier, _context, "iso-8859-15");
        }

        return result;
    }

    /** Recovered as a string, the contents of the file passed as a parameter */
    private static String getFileContent(String fichier){
        // Reads a file with the platform default charset and joins lines without separators. A
        // missing file returns an empty string; any read error returns the text gathered so far,
        // and errors are only printed. Loaders rely on the empty result: Gson then returns null,
        // and loadAppRestrictionMode falls back to 0.
        String contenu = "";
        try{
            File file = new File(fichier);

            if(file.exists()){
                FileInputStream fis = new FileInputStream(file);
                try {
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader br = new BufferedReader(isr);
                    String ligne;

                    ligne = br.readLine();
                    while(ligne != null){
                        contenu += ligne;

                        ligne = br.readLine();
                    }

                    isr.close();
                    br.close();
                } finally {
                    fis.close();
                }

            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return contenu;
    }

    /**
     * Folder for document images. saveImageDoc creates it when missing, and cleanImageDocDir
     * searches it.
     */
    public static String getImgDocDirPath(Context context) {
        return String.format(Locale.getDefault(), "%s/imgDoc", getAppCacheDir(context));
    }

    public static JSONObject getLastProductionList(Context context){
        // Reads <userId>p-save.txt, Base64-decodes it and parses a JSON object, the reverse of
        // saveLastProductionList. A missing file, bad Base64 or bad JSON all end in the catch, and
        // the method returns null.
        String cheminLastListOfProduction = Storage.getCheminLastListOfProduction(context,AppData.getConnectedUserVo().getId());

        try{
            JSONObject jsonOday = new JSONObject(new String(Base64.decode(Storage.getFileContent(cheminLastListOfProduction), Base64.DEFAULT)));

            if(jsonOday != null){
                return jsonOday;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only builds the File for a marker in the root; it does not create the file.
     */
    public static File getLenovoTB2_X30UseDataActivationProofFile(Context context){
        String nomFichier = "LenovoTB2_X30UseDataActivationProof.txt";

        return new File(String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), nomFichier));
    }

    /** Get the list of all disciplines in JSON file */
    public static void getListAllDisciplines(Context context){
        // The stored Base64 text is decoded back into the disciplines string and passed to
        // DisciplineVO only when it is non-empty, so a missing file leaves the current list in
        // place. Any decoding error is printed and also leaves the list in place.
        String cheminListeAllDiscipline = Storage.getCheminSaveListAllDisciplines(context);
        String verificationString = "";

        try{
            verificationString = new String(Base64.decode(Storage.getFileContent(cheminListeAllDiscipline), Base64.DEFAULT));

            if(verificationString != null && !verificationString.equals("")){
                DisciplineVO.setListAllDisciplines(verificationString);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get id content of all connected user
     */
    private static List<String> getListIdContentOfAllConnectedUsers(Context context){
        // Builds the names treated as in use. Each stock file whose name contains "user.json" is
        // parsed, and its prefix before "-user.json" becomes the user key; every exercise id and
        // document id found is collected once. The result holds each id alone plus each
        // "<userKey>-<id>". For 7-user.json and 9-user.json that both reference id 42, the list
        // holds 42, 7-42 and 9-42. Returns null when stock cannot be listed.
        File[] files = new File(getStockDirSavePath(context)).listFiles();
        List<String> userIdAndContentId = new ArrayList<>();
        List<String> contentIdList = new ArrayList<>();
        List<String> userLoginList = new ArrayList<>();

        if(files == null){
            return null;
        }

        for (File file : files) {
            if(file.getName().contains("user.json")){
                String userLogin = file.getName().replace("-user.json", "");
                userLoginList.add(userLogin);

                Iterable<ExerciceVO> contentList = new ArrayList<>();
                // A user file with bad JSON is reported and counts as referencing nothing, so the
                // files it names are not protected by it during cleanup.
                try {
                    contentList = getUserSpaceWithFile(context, file);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
                }
                for (ExerciceVO content : contentList) {
                    if(!contentIdList.contains(String.valueOf(content.getId()))){
                        contentIdList.add(String.valueOf(content.getId()));
                    }

                    for(DocumentVO document : content.getDocuments()){
                        if(!contentIdList.contains(String.valueOf(document.getId()))){
                            contentIdList.add(String.valueOf(document.getId()));
                        }
                    }
                }
            }
        }

        // Both forms are needed: plain ids match documents and package files in stock, and
        // prefixed ids match the per-user production folders named by getProductionDirPath.
        for(String contentId: contentIdList){
            userIdAndContentId.add(contentId);

            for(String userLogin: userLoginList){
                userIdAndContentId.add(userLogin+"-"+contentId);
            }
        }

        return userIdAndContentId;
    }

    /** Get the list of all connections images users in JSON file */
    public static void getListUserConnexionImage(Context context){
        // Replaces MgtUserGroup's user list with the content of listeUser.txt. A missing file
        // gives an empty string, Gson then returns null, and null is what gets set.
        Type type = new TypeToken<List<UserVO>>(){}.getType();
        String cheminListeImage = Storage.getCheminSaveListUser(context);

        try{
            MgtUserGroup.setListeDesUserVO((List<UserVO>) new Gson().fromJson(Storage.getFileContent(cheminListeImage), type));
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
        }
    }

    /**
     * Returns an empty list, never null, when listeImage.txt is missing or empty. JSON syntax
     * errors go to the caller.
     */
    public static List<ImageConnexionVO> getListeImageConnexion(Context context) throws JsonSyntaxException{
        Type type = new TypeToken<List<ImageConnexionVO>>(){}.getType();
        String cheminListeImage = Storage.getCheminSaveListImage(context);
        List<ImageConnexionVO> listImageConnexion = new Gson().fromJson(Storage.getFileContent(cheminListeImage), type);
        if(listImageConnexion != null){
            return listImageConnexion;
        }else{
            return new ArrayList<>();
        }
    }

    /** Recovered files in the contents of the specified directory */
    public static List<File> getMyMediathequeContent(String filepath){
        // When the folder is missing, creates it with its parents and returns an empty list.
        // Otherwise returns its direct entries, files and folders alike. When the listing is null,
        // isMarshmallowOrLater is true and the path is /storage/emulated, the single entry
        // /storage/emulated/0 is returned instead.
        File file = new File(filepath);
        List<File> listExercises = new ArrayList<>();

        //Check if the folder exists and create it if necessary
        if(!file.exists()) {
            file.mkdirs();
        }else{
            // existing file
            File[] files = file.listFiles();

            if (files == null) {
                if (RessourcesUtils.isMarshmallowOrLater() && filepath.equalsIgnoreCase("/storage/emulated")) // on hard fix set value for get sdCard data
                    Collections.addAll(listExercises, new File("/storage/emulated/0"));
            } else {
                Collections.addAll(listExercises, files);
            }
        }

        return listExercises;
    }

    /**
     * Returns the offset text saved by saveOffsetActifComparatif for this exercise, or an empty
     * string when none was saved.
     */
    public static String getOffsetEnregSimultan(Context context, ExerciceVO exo){
        String filename = getOffsetLectureEnregSimultFilePath(context, exo);

        return getFileContent(filename);
    }

    private static String getOffsetLectureEnregSimultFilePath(Context context, ExerciceVO exo){
        String nomFichier = "offsetF3.txt";

        return String.format(Locale.getDefault(), "%s/%s", Storage.getProductionDirPath(context, exo), nomFichier);
    }

    /**
     * Same stock location and id as getDocumentFilePath, but with the original extension, so the
     * two paths differ only by extension.
     */
    public static String getOriginalDocumentFilePath(Context context, DocumentVO doc){
        String extension = doc.getOriginalExt();
        return String.format(Locale.getDefault(), "%s/%d.%s", getStockDirSavePath(context), doc.getId(), extension);
    }

    /**
     * Builds the per-user folder <userId>-<SMB address> in stock and creates it with its parents.
     * Creation errors are printed, and the path is still returned.
     */
    public static String getPersonnalStockNetworkDirSavePath(Context context, SmbFunction currentSmbFunction){
        String cheminFichierUser = String.format(Locale.getDefault(), "%s/%s-%s", Storage.getStockDirSavePath(context), AppData.getConnectedUserVo().getId(), currentSmbFunction.getPureSmbAddress());

        try {
            File fichierUser = new File(cheminFichierUser);

            if (! fichierUser.exists()){
                fichierUser.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cheminFichierUser;
    }

    /**
     * For user 7 and exercise 42 this gives stock/7-42, which is the name the "<userKey>-<id>"
     * cleanup entries protect. The folder is not created here.
     */
    public static String getProductionDirPath(Context context, ExerciceVO exo){
        return String.format(Locale.getDefault(), "%s/%d-%d", Storage.getStockDirSavePath(context), AppData.getConnectedUserVo().getId(), exo.getId());
    }

    /** Recovered tracking waiting for sending server */
    public static void getSavedTracking(Context context) {
        // A missing waitingTracking.json leaves the TrackingList instance as it is. A syntax error
        // is reported and also leaves it.
        File file = new File(Storage.getWaitingTrackingDirPath(context));
        if (!file.exists())
            return;

        Type type = new TypeToken<TrackingList>() {}.getType();
        try{
            TrackingList.setInstance((TrackingList) new Gson().fromJson(Storage.getFileContent(file.getAbsolutePath()), type));
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
        }
    }

    public static String getScreenDirPath(Context context){
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "screen.png");
    }

    public static String getServerJsonPath(Context context){
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "servers.json");
    }

    /** Recovered servers data */
    public static void getServers(Context context) {
        // After a successful parse, the selected host is reset to the stored host and the saved
        // login-password flag is applied again through setLoginPasswordSave. EquipementVO is then
        // replaced by the server's connected equipment, so the two singletons stay in step.
        File serverFile = new File(getServerJsonPath(context));
        File serverBackupFile = new File(getServersJsonBAKPath(context));

        try{
            Type type = new TypeToken<ServerVO>(){}.getType();
            String server_json_path = Storage.getServerJsonPath(context);
            ServerVO serveur = (ServerVO) new Gson().fromJson(Storage.getFileContent(server_json_path), type);

            if(serveur != null){
                ServerVO.setInstance(serveur);

                ServerVO.getInstance().setSelectedHost(serveur.getHost());

                ServerVO.getInstance().setLoginPasswordSave(ServerVO.getInstance().isLoginPasswordSave(), false);

                EquipementVO.setInstance(ServerVO.getInstance().getConnectedEquipement());
            }else{
                File file = new File(server_json_path);
                if(file.exists()){
                    file.delete();
                }

                if(context.getClass() == SettingsActivity.class){
                    new LoadServersTask(context).loadServerList();
                }else if(context.getClass() == LoginActivity.class){
                    new LoadServersTask((LoginActivity) context).loadServerList();
                }
            }
        }catch (JsonSyntaxException e){
            // On bad JSON with no servers.json.bak, the error is reported and generateNewServer
            // runs. With a backup, the backup replaces servers.json and the method calls itself
            // again. The rename uses up the backup, so a broken backup takes the no-backup path on
            // the second pass.
            if(!serverBackupFile.exists()){
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
                ServerVO.generateNewServer(context);
            }else{
                serverFile.delete();
                serverBackupFile.renameTo(serverFile);

                getServers(context);
                Log.e("STORAGE.GETSERVER", "Use of server.json.bak");
            }
        }
    }

    public static String getServersJsonBAKPath(Context context) {
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "servers.json.bak");
    }

    /** Find the folder path that will be used to keep the documentation */
    private static String getStockDirSavePath(Context context){
        // Returns the path only and does not create stock; saveUserSpace creates it with mkdirs.
        return String.format(Locale.getDefault(), "%s/stock", getAppCacheDir(context));
    }

    private static String getStockTmpDirSavePath(Context context){
        // Created on demand with a single-level mkdir, which succeeds only when stock already
        // exists.
        String nomDoc = String.format(Locale.getDefault(), "%s/stock/tmp", getAppCacheDir(context));

        File file = new File(nomDoc);
        if(!file.exists()){
            file.mkdir();
        }

        return nomDoc;
    }

    /** Find the Path corresponding to the document with the id passed in parameter in the tmp folder */
    public static String getTmpDocumentFilePath(Context context, DocumentVO doc){
        // Same <id>.<ext> naming as getDocumentFilePath, but inside stock/tmp, which this call
        // creates when missing.
        return String.format(Locale.getDefault(), "%s/%d.%s", getStockTmpDirSavePath(context), doc.getId(), doc.getExt());
    }

    public static String getUserJsonBAKPath(Context context) {
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "users.json.bak");
    }

    public static String getUserJsonPath(Context context){
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), "users.json");
    }

    /** Get the list of exercise in JSON file */
    public static ExerciceList getUserSpace(Context context) throws JsonSyntaxException{
        // JSON syntax errors go to the caller. After parsing, each exercise sorts its own lists
        // through sortListExercicesForDateDiffAndToday before the list is wrapped.
        Type type = new TypeToken<List<ExerciceVO>>(){}.getType();
        String cheminUserSpace = Storage.getUserSpaceDirPath(context);
        List<ExerciceVO> listeJSON = new Gson().fromJson(Storage.getFileContent(cheminUserSpace), type);

        for(ExerciceVO exercice : listeJSON){
            exercice.sortListExercicesForDateDiffAndToday();
        }

        return new ExerciceList(listeJSON);
    }

    /** Find the path by name and folder to data user space */
    public static String getUserSpaceDirPath(Context context){
        // Needs a connected user, since the file is <userId>-user.json in stock, for example
        // stock/7-user.json. getListIdContentOfAllConnectedUsers scans for this same name by its
        // "user.json" part.
        String nomFichier = AppData.getConnectedUserVo().getId() + "-user.json";
        return String.format(Locale.getDefault(), "%s/%s", getStockDirSavePath(context), nomFichier);
    }

    /** Get the list of exercise in JSON file (to know if is used docuement) */
    private static ExerciceList getUserSpaceWithFile(Context context, File file) throws JsonSyntaxException {
        // Parses the same way as getExercices, but for whichever user file is passed in, so the
        // cleanup can read every user's space and not only the connected one's.
        Type type = new TypeToken<List<ExerciceVO>>() {}.getType();
        List<ExerciceVO> listeJSON = new Gson().fromJson(Storage.getFileContent(file.getAbsolutePath()), type);
        return new ExerciceList(listeJSON);
    }

    /** Recovered profile users data */
    public static void getUsers(Context context) {
        // Loads UserList only when users.json exists. On bad JSON with no users.json.bak, the
        // error is reported and users.json is deleted. With a backup, the backup takes its place
        // and loading is retried by recursion; the backup is then gone, so a second failure
        // deletes the file.
        File userFile = new File(Storage.getUserJsonPath(context));
        File bakFile  = new File(getUserJsonBAKPath(context));

        if (userFile.exists()) {
            Type type = new TypeToken<UserList>() {
            }.getType();
            String user_json_path = Storage.getUserJsonPath(context);
            try {
                UserList.setInstance((UserList) new Gson().fromJson(Storage.getFileContent(user_json_path), type));
            }catch (JsonSyntaxException e){
                if(!bakFile.exists()){
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
                    userFile.delete();
                }else{
                    userFile.delete();
                    bakFile.renameTo(userFile);

                    getUsers(context);
                    Log.e("STORAGE.GETUSERS", "Use of users.json.bak");
                }
            }
        }
    }

    public static String getVncFileParam(Context context){
        return getFileContent(getVncFileParamPath(context));
    }

    private static String getVncFileParamPath(Context context){
        String nomFichier = "vnc.txt"; // client vnc
        return String.format(Locale.getDefault(), "%s/%s", Storage.getAppCacheDir(context), nomFichier);
    }


    public static String getWaitingProdDirPath(Context context){
        return String.format(Locale.getDefault(), "%s/%s", getAppCacheDir(context), "waitingProd.json");
    }

    public static String getWaitingTrackingDirPath(Context context) {
        return String.format(Locale.getDefault(), "%s/%s", getAppCacheDir(context), "waitingTracking.json");
    }

    /** Recovered the saved application mode */
    public static void loadAppMode(Context context){
        // Reads the mode text written by saveAppMode. A missing file passes an empty string to
        // AppData.setAppMode.
        String fileName = getCheminAppConnectionMode(context);
        String mode = Storage.getFileContent(fileName);
        AppData.setAppMode(mode);
    }

    public static void loadAppRestrictionMode(Context context) {
        String fileName = getCheminAppRestrictionMode(context);
        String mode = Storage.getFileContent(fileName);
        // A missing or empty file maps to mode 0. Any other text goes to Integer.parseInt, which
        // throws NumberFormatException to the caller when the text is not a number.
        CheckRunningAppThread.setModeApp(mode.equalsIgnoreCase("")?0:Integer.parseInt(mode));
    }

    /**
     * Remove the content files of the user space not used by any connected user
     */
    public static void makeCleanDirUser(Context context) {
        // Deletes the stock entries that no user file references, then may flush the public
        // picture folders. A null reference list means stock could not be listed, and the method
        // then stops before deleting anything.
        String savePath = getStockDirSavePath(context);
        File dir = new File(savePath);
        File[] files = dir.listFiles();

        boolean isFlushPicture = false;

        List<String> userContentList = getListIdContentOfAllConnectedUsers(context);

        if(userContentList == null){
            return;
        }

        if (files != null) {
            for (File file : files) {
                String fileNameWithoutExtension = FilenameUtils.removeExtension(file.getName());
                System.out.println("filename : " + fileNameWithoutExtension);
                System.out.println("file getname : " + file.getName());

                // An entry is a candidate when its name contains neither "user.json" nor "tmp".
                // Names containing one of them are skipped unless they also contain "p-save.txt"
                // and not the connected user's id. So the user space files and the tmp folder are
                // kept.
                if(!(!file.getName().contains("user.json") && !file.getName().contains("tmp") || file.getName().contains("p-save.txt") && !file.getName().contains(String.valueOf(AppData.getConnectedUserVo().getId())))){
                    continue;
                }

                // An entry is deleted only when its base name, its base name without
                // "-packageAppName", and its base name with a second extension removed are all
                // missing from the list, and, for a folder, its full name is missing too. With the
                // list 42 and 7-42, the entries 42.pdf, 42.pdf.encrypt, 42-packageAppName.txt and
                // folder 7-42 stay, while 99.pdf and folder 7-99 go.
                if(!userContentList.contains(fileNameWithoutExtension) && !userContentList.contains(fileNameWithoutExtension.replace("-packageAppName", ""))
					&& !userContentList.contains(FilenameUtils.removeExtension(new File(fileNameWithoutExtension).getName()))	//File with "-user" contain prod id on the name
					&& (file.isDirectory() && !userContentList.contains(file.getName()) || !file.isDirectory())){//Check if a directory contain the prod id in name
                    // Only a folder's direct children are deleted before the folder itself, and
                    // File.delete removes a folder only once it is empty.
                    if (file.isDirectory()){
                        for (File child : file.listFiles()){
                            child.delete();
                        }
                    }

                    file.delete();
                    System.out.println("delete file : " + file.getName());
                }
            }
        }

        // The picture folders are flushed only when no last login is stored or when it differs,
        // ignoring case, from the connected user's login. flushPictureFile then applies its own
        // equipment and server checks.
        if(ServerVO.getInstance().getLastLogin() == null || !ServerVO.getInstance().getLastLogin().equalsIgnoreCase(AppData.getConnectedUserVo().getUserLogin())){
            isFlushPicture = true;
        }

        if(isFlushPicture){
            flushPictureFile(context);
        }
    }

    /**
     * True while the marker written by createProofServerIsModify exists.
     */
    public static boolean proofServerIsModifyExist(Context context) {
        File file = new File(getCheminModificationServeur(context));

        return file.exists();
    }

    /**
     * Deletes waitingProd.json. A missing file also makes delete return false, so the error log
     * appears in that case too.
     */
    public static void removeWaitingProd(Context context) {
        File fichierProductionsAttente = new File(getWaitingProdDirPath(context));
        if(!fichierProductionsAttente.delete()){
            Log.e("STORAGE_REMOVE_WAITING_PROD", "Error on remove file");
        }
    }

    /** Saved the way the app is used to know the next time you start the application */
    public static void saveAppMode(Context context){
        // Writes AppData's mode string in the platform default charset and replaces the previous
        // content. loadAppMode reads it back.
        try {
            String fileName   = getCheminAppConnectionMode(context);
            String contenu    = AppData.getAppMode();

            File fichier = new File(fileName);

            //on verifie si le fichier existe
            if(!fichier.exists()){
                //si non, et bien on le cree
                fichier.createNewFile();
            }

            //on ecrit le mode dans le fichier
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data,context,e);
        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Save package name of application in file */
    public static void saveAppPackageName(Context context, ExerciceVO exercice){
        // Writes the package name to stock/<id>-packageAppName.txt. getAppPackageFilesList lists
        // that file, and makeCleanDirUser keeps it while the id is referenced. The stock folder
        // must already exist.
        try{
            String fileName   = getAppPackageNameFilePath(context, exercice);
            String contenu    = exercice.getAppPackageName();

            File fichier = new File(fileName);

            //on verifie si le fichier existe
            if(!fichier.exists()){
                //si non, et bien on le cree
                fichier.createNewFile();
            }

            //on ecrit le nom du package dans le fichier
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Saved the app restriction mode */
    public static void saveAppRestrictionMode(Context context){
        // Stores the restriction mode as decimal text, so mode 3 is written as "3", which
        // loadAppRestrictionMode parses back.
        try {
            String fileName   = getCheminAppRestrictionMode(context);
            int contenu    = CheckRunningAppThread.getAppMode();

            File fichier = new File(fileName);

            //on verifie si le fichier existe
            if(!fichier.exists()){
                //si non, et bien on le cree
                fichier.createNewFile();
            }

            //on ecrit le mode dans le fichier
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(Integer.toString(contenu).getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Saved data connected equipement */
    public static void saveEquipement(Context context) {
        // Overwrites equipement.json with the Gson form of the current EquipementVO, which
        // getEquipement restores. Every failure is caught, but only I/O errors are passed to
        // ErrorHandler.
        try {
            String fileName   = Storage.getEquipementJsonPath(context);
            Gson gson = new Gson();
            String contenu = gson.toJson(EquipementVO.getInstance(), EquipementVO.class);

            //Contenu du JSON
            File fichier = new File(fileName);
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the bitmap as PNG under imageConnexionEleve, creating the folder first. PNG is
     * lossless, so Bitmap.compress ignores the quality value. Failures are only printed.
     */
    public static void saveImageConnexion(Context context, String fileNameImageSave, Bitmap imageToSave){
        try{
            File file = new File(String.format("%s/%s", getCheminSaveImageConnexion(context), fileNameImageSave));
            File dir = new File(getCheminSaveImageConnexion(context));

            if(!dir.exists()){
                dir.mkdirs();
            }

            if(!file.exists()){
                file.createNewFile();
            }

            if(file != null){
                FileOutputStream out = new FileOutputStream(file);
                imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }

        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like saveImageConnexion, but the target file comes from document.getImageDocFile, and
     * the imgDoc folder is created first. cleanImageDocDir later removes that image once the
     * document no longer has one.
     */
    public static void saveImageDoc(Context context,DocumentVO document, Bitmap imageToSave){
        try{
            File file = document.getImageDocFile(context);
            File dir = new File(getImgDocDirPath(context));

            if(!dir.exists()){
                dir.mkdirs();
            }

            if(!file.exists()){
                file.createNewFile();
            }

            if(file != null){
                FileOutputStream out = new FileOutputStream(file);
                imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }

        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the JSON object as Base64 text in <userId>p-save.txt, overwriting it. Base64.DEFAULT
     * inserts line breaks; getFileContent drops them when reading, and the joined text still
     * decodes, so getLastProductionList gets the same JSON back.
     */
    public static void saveLastProductionList(JSONObject oday, Context context){
        try {
            File file;
            FileOutputStream outputStream;

            String content = Base64.encodeToString(oday.toString().getBytes(), Base64.DEFAULT);

            file = new File(Storage.getCheminLastListOfProduction(context,AppData.getConnectedUserVo().getId()));
            outputStream = new FileOutputStream(file);

            outputStream.write(content.getBytes());
            outputStream.flush();
            outputStream.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Saved the list of disciplines */
    public static void saveListAllDisciplines(Context context){
        try{
            // Base64-encodes the disciplines string using the platform default charset. The parent
            // imageConnexionEleve folder is created, so the write does not fail when that folder
            // is missing.
            String contenu = Base64.encodeToString(DisciplineVO.getListAllDisciplines().getBytes(), Base64.DEFAULT);
            File fichier = new File(getCheminSaveListAllDisciplines(context));
            fichier.getParentFile().mkdirs();

            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Save the list images of the connection */
    public static void saveListeImageConnexion(Context context){
        try {
            String fileName   = getCheminSaveListImage(context);
            Gson gson = new Gson();
            // Serializes MgtUserGroup's connection images as a JSON array into listeImage.txt,
            // which getListeImageConnexion reads back as a List. The folder is not created here,
            // so a missing imageConnexionEleve ends in the FileNotFoundException branch.
            String contenu = gson.toJson(MgtUserGroup.getListeOfImageConnexion().toArray(), ImageConnexionVO[].class);

            //JSON Content
            File fichier = new File(fileName);
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data,context,e);
        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Storage required to simultan. Determines if a seat browse simultan*/
    public static void saveOffsetActifComparatif(Context context, int ActifComparatif, ExerciceVO exo){
        // Writes the integer as decimal text to offsetF3.txt in the exercise's production folder,
        // which must already exist. getOffsetEnregSimultan returns it as a string.
        try {
            String nomDoc = getOffsetLectureEnregSimultFilePath(context, exo);
            File fichier = new File(nomDoc);

            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(Integer.toString(ActifComparatif).getBytes());
            writer.flush();
            writer.close();

        }catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data,context,e);
        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Saved serveur data */
    public static void saveServer(Context context) {
        // Overwrites servers.json with the current ServerVO. This class never writes
        // servers.json.bak; it only reads and renames that file in getServers.
        try {
            String fileName = getServerJsonPath(context);
            Gson gson = new Gson();
            String contenu = gson.toJson(ServerVO.getInstance(), ServerVO.class);

            //JSON Content
            File fichier = new File(fileName);
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Save tracking list for sending server */
    public static void saveTrackingList(Context context) {
        // Overwrites waitingTracking.json with the whole TrackingList, which getSavedTracking
        // restores.
        try {
            String fileName = getWaitingTrackingDirPath(context);
            Gson gson = new Gson();
            String contenu = gson.toJson(TrackingList.getInstance(), TrackingList.class);

            // JSON Content
            File fichier = new File(fileName);
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Saved data connected user spac */
    public static void saveUserSpace(Context context) {
        // Does nothing when there is no downloaded exercise list, so an earlier user file stays as
        // it is. Otherwise the list is written as a JSON array to <userId>-user.json, after stock
        // is created.
        if (AppData.getStudentSpaceExerciceListForDownload() == null) {
            return;
        }

        try {
            String fileName = getUserSpaceDirPath(context);
            Gson gson = new Gson();
            String contenu = gson.toJson(AppData.getStudentSpaceExerciceListForDownload().toArray(), ExerciceVO[].class);

            //Contenu du JSON
            File fichier = new File(fileName);
            File stockDir = new File(Storage.getStockDirSavePath(context));

            if(!stockDir.exists())
                stockDir.mkdirs();
            if(!fichier.exists())
                fichier.createNewFile();

            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.IOException,PlaceLogEnum.Data, context, e);
        }
    }

    /** Saved data user */
    public static void saveUsers(Context context) {
        // Overwrites users.json with UserList. getUsers restores it and falls back to
        // users.json.bak on a syntax error.
        try {
            String fileName = getUserJsonPath(context);
            Gson gson = new Gson();
            String contenu = gson.toJson(UserList.getInstance(), UserList.class);

            // JSON Content
            File fichier = new File(fileName);
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Saved the user list for displaying connections images */
    public static void saveUsersImageConnexion(Context context){
        // Writes MgtUserGroup's users as a JSON array to listeUser.txt, creating the folder first.
        // getListUserConnexionImage reads the file back.
        try {
            String fileName   = getCheminSaveListUser(context);
            Gson gson = new Gson();
            String contenu = gson.toJson(MgtUserGroup.getListeDesUserVO().toArray(), UserVO[].class);

            //Contenu du JSON
            File fichier = new File(fileName);
            File stockDir = new File(Storage.getCheminSaveImageConnexion(context));

            if(!stockDir.exists()){
                stockDir.mkdirs();
            }

            if(!fichier.exists()){
                fichier.createNewFile();
            }

            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    /** Receiving product list for sending server */
    public static void saveWaitingProd(Context context){
        // Writes the text form of the productions JSONArray to waitingProd.json. setProductions
        // parses it back, and removeWaitingProd deletes it.
        try{
            String fileName   = getWaitingProdDirPath(context);

            File fichier = new File(fileName);
            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(AppData.getProductions().toString().getBytes());
            writer.flush();
            writer.close();

        }catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data,context,e);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

    public static void setProductions(Context context){
        // Parses waitingProd.json into a JSONArray for AppData. A missing or unparsable file
        // leaves productions null, and that null is still stored, replacing any previous value.
        JSONArray productions = null;
        try {
            productions = new JSONArray(Storage.getFileContent(getWaitingProdDirPath(context)));

        }catch (JSONException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JSONException,PlaceLogEnum.Data, context, e);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException,PlaceLogEnum.Data, context, e);
        }

        AppData.setProductions(productions);
    }

    /**
     * Overwrites vnc.txt with the given text in the default charset. getVncFileParam returns that
     * text with line breaks removed.
     */
    public static void setVncFileParam(Context context, String param){
        try{
            String fileName   = getVncFileParamPath(context);
            String contenu    = param;

            File fichier = new File(fileName);

            FileOutputStream writer = new FileOutputStream(fichier);

            writer.write(contenu.getBytes());
            writer.flush();
            writer.close();

        }catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.FileNotFoundException,PlaceLogEnum.Data,context,e);
        }catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.IOException,PlaceLogEnum.Data,context,e);
        }
    }

}

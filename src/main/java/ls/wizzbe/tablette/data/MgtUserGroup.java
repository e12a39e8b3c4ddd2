/*
 * Parses the server's user array into UserVO and GroupVO objects held in static fields, downloads
 * connection pictures for users and groups when needed, and derives the full group list and the
 * users of one group. A local list of connection-image records, loaded by
 * setListeOfImageConnexion, is checked against each incoming picture. cleanConnectionImage drops a
 * record and its file when the picture name is empty, and isImageDownloadRequired adds or replaces
 * a record when a download is needed. getListGroupOfAllUsers and setCurrentListUserVOs read the
 * users stored by serializeUserVO, so that method must have succeeded first.
 */
package ls.wizzbe.tablette.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.GroupVO;
import ls.wizzbe.tablette.bo.ImageConnexionVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.gui.fragment.GridUserConnexionImageFragment;
import ls.wizzbe.tablette.utils.ErrorHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgtUserGroup {
    /**
     * All users from the last serializeUserVO call that completed; it stays null until then.
     */
    private static List<UserVO> listeDesUserVO;
    /**
     * The users of the group last passed to setCurrentListUserVOs.
     */
    private static List<UserVO> currentListUserVOs;
    /**
     * Records of downloaded connection images. The list starts empty, is replaced by
     * setListeOfImageConnexion, and is changed in place by the cleaning and download checks.
     */
    private static List<ImageConnexionVO> listeOfImageConnexion = new ArrayList<>();
    private static GridUserConnexionImageFragment gridUserConnexionImageFragment;

    /**
     * Finds the first record with this id and kind, but only when pictureFile is the empty string;
     * a null or non-empty name matches nothing, so the record stays. The matched record's file is
     * deleted when it resolves inside the image directory and exists, and the record is removed in
     * either case.
     */
    private static void cleanConnectionImage(Context context, int id, String pictureFile, boolean isUser) {
        ImageConnexionVO imageConnexion = null;
        for (int i = 0; i < listeOfImageConnexion.size(); i++) {
            imageConnexion = listeOfImageConnexion.get(i);
            if(!(imageConnexion.getId() == id && imageConnexion.isUserImg() == isUser && "".equalsIgnoreCase(pictureFile)))
                imageConnexion = null;
            if(imageConnexion!=null)
                break;
        }
        if(imageConnexion!=null)
            if(imageConnexion.isUserImg()==isUser) {
                File image = new File(String.format("%s/%s", new Object[]{Storage.getCheminSaveImageConnexion(context), imageConnexion.getPictureFile()}));
                if (isInImageConnexionDir(context, imageConnexion.getPictureFile()) && image.exists())
                    image.delete();
                listeOfImageConnexion.remove(imageConnexion);
            }
    }

    /**
     * Resolves both the directory and the picture path canonically, so ".." parts and redundant
     * separators are applied before the prefix test. A name like "../x.png" therefore lands
     * outside and gives false. Adding a separator to dir stops a sibling directory such as "img2"
     * from matching "img". An IOException also gives false.
     */
    private static boolean isInImageConnexionDir(Context context, String pictureFile) {
        try {
            String dir = new File(String.format("%s/", new Object[]{Storage.getCheminSaveImageConnexion(context)})).getCanonicalPath();
            String path = new File(String.format("%s/%s", new Object[]{Storage.getCheminSaveImageConnexion(context), pictureFile})).getCanonicalPath();
            return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static List<UserVO> getCurrentListUserVOs() {
        return currentListUserVOs;
    }

    public static GridUserConnexionImageFragment getGridUserConnexionImageFragment() {
        return gridUserConnexionImageFragment;
    }

    /**
     * Collects the groups of all stored users, keeping the first group seen for each idGroup in
     * user-then-group order, and replaces MgtGroup's list with the result.
     */
    public static void getListGroupOfAllUsers() {
        ArrayList<GroupVO> listAllGroupOfUser = new ArrayList();
        for (UserVO userVO : listeDesUserVO) {
            for(GroupVO groupVO : userVO.getListGroupVOs()) {
                boolean groupAlreadyExist = false;
                for (GroupVO groupV : listAllGroupOfUser)
                    groupAlreadyExist = (groupV.getIdGroup() == groupVO.getIdGroup()) || groupAlreadyExist ;
                if(!groupAlreadyExist)
                    listAllGroupOfUser.add(groupVO);
            }
        }
        MgtGroup.setListOfGroupVOs(listAllGroupOfUser);
    }

    public static List<UserVO> getListeDesUserVO() {
        return listeDesUserVO;
    }

    public static List<ImageConnexionVO> getListeOfImageConnexion() {
        return listeOfImageConnexion;
    }

    /**
     * Besides answering, this updates listeOfImageConnexion when a download is needed. A record
     * of the same id and kind whose size and hash both differ is replaced; otherwise a new record
     * is appended. A match of id and kind on both size and hash means no download.
     */
    private static boolean isImageDownloadRequired(int id, String pictureFile, String pictureSize, String pictureHash, boolean isUser) {
        ImageConnexionVO currentImage;
        boolean download = true;
        int currentIndexImage = -1;
        try {
            // A record that matches on only one of size and hash sets neither flag, so the new
            // record is appended next to it.
            for (int i = 0; i < listeOfImageConnexion.size(); i++) {
                currentImage = listeOfImageConnexion.get(i);
                if (currentImage.getId() == id && currentImage.isUserImg() == isUser && currentImage.getPictureSize().equalsIgnoreCase(pictureSize) && currentImage.getPictureHash().equalsIgnoreCase(pictureHash))
                    download = false;
                else if (currentImage.getId() == id && currentImage.isUserImg() == isUser && !currentImage.getPictureSize().equalsIgnoreCase(pictureSize) && !currentImage.getPictureHash().equalsIgnoreCase(pictureHash))
                    currentIndexImage = i;
            }
            if (download) {
                currentImage = new ImageConnexionVO(id, pictureFile, pictureSize, pictureHash, isUser);
                if (currentIndexImage == -1)
                    listeOfImageConnexion.add(currentImage);
                else
                    listeOfImageConnexion.set(currentIndexImage, currentImage);
            }
        } catch (Exception e) {
            // On any failure, such as a record with a null size or hash, the error is reported and
            // the method returns whatever download held at that point.
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Data, AppData.getCurrentContext(), e);
        }
        return download;
    }

    /**
     * The user and group lists are stored only after every user has parsed, so a JSONException or
     * any other failure leaves the previous lists in place.
     */
    public static void serializeUserVO(JSONArray tabUserVOs, Context context) {
        List<UserVO> listOfUser = new ArrayList<UserVO>();
        ArrayList<GroupVO> listAllGroupReceive = new ArrayList();

        try {
            List<GroupVO> groupVOs;
            for (int i = 0; i < tabUserVOs.length(); i++) {
                JSONObject userVO = tabUserVOs.getJSONObject(i);
                // listGroup, idUser, lastName, firstName, login, password and the three picture
                // fields are required; a missing one throws. lienUnc and domaineServeur are
                // optional.
                JSONArray tabGroupVOs = userVO.getJSONArray("listGroup");
                groupVOs = new ArrayList();
                for (int j = 0; j < tabGroupVOs.length(); j++) {
                    Gson gson = new Gson();
                    GroupVO groupVO = gson.fromJson(tabGroupVOs.getJSONObject(j).toString(), GroupVO.class);
                    // This runs before the download test, so an empty picture name drops the old
                    // record and file first.
                    cleanConnectionImage(context, groupVO.getIdGroup(), groupVO.getPictureFile(), false);
                    // A download happens only for a picture name that is not null, empty or the
                    // text "null", resolves inside the image directory, and whose file is missing
                    // or whose record check asks for it. Because of short-circuit evaluation, a
                    // missing file skips isImageDownloadRequired, so no record is added for it
                    // here.
                    if (!(groupVO.getPictureFile() == null || groupVO.getPictureFile().equalsIgnoreCase("null") || groupVO.getPictureFile().equalsIgnoreCase("")) && isInImageConnexionDir(context, groupVO.getPictureFile()) && (!new File(String.format("%s/%s", new Object[]{Storage.getCheminSaveImageConnexion(context), groupVO.getPictureFile()})).exists() || isImageDownloadRequired(groupVO.getIdGroup(), groupVO.getPictureFile(), groupVO.getPictureSize(), groupVO.getPictureHash(), false)))
                        WebRequest.downloadPictureConnexion(context, null, groupVO);
                    groupVOs.add(groupVO);
                    // Groups shared by several users are kept once, by idGroup, in the order first
                    // received.
                    boolean groupAlreadyExist = false;
                    for (GroupVO groupV : listAllGroupReceive)
                        groupAlreadyExist = ((groupV.getIdGroup() == groupVO.getIdGroup()) || groupAlreadyExist);
                    if (!groupAlreadyExist)
                        listAllGroupReceive.add(groupVO);
                }
                String url = null;
                if (userVO.has("lienUnc"))
                    url = userVO.getString("lienUnc");

                String domaineServeur = null;
                if (userVO.has("domaineServeur"))
                    domaineServeur = userVO.getString("domaineServeur").equalsIgnoreCase("") ? null : userVO.getString("domaineServeur");
                UserVO user = new UserVO(Integer.valueOf(userVO.getInt("idUser")), userVO.getString("lastName"), userVO.getString("firstName"), userVO.getString("login"), userVO.getString("password"), url, domaineServeur, userVO.getString("pictureFile"), userVO.getString("pictureSize"), userVO.getString("pictureHash"), groupVOs);
                cleanConnectionImage(context, user.getId(), user.getPictureFile(), true);
                if (!(user.getPictureFile() == null || user.getPictureFile().equalsIgnoreCase("null") || user.getPictureFile().equalsIgnoreCase("")) && isInImageConnexionDir(context, user.getPictureFile()) && (!new File(String.format("%s/%s", new Object[]{Storage.getCheminSaveImageConnexion(context), user.getPictureFile()})).exists() || isImageDownloadRequired(user.getId(), user.getPictureFile(), user.getPictureSize(), user.getPictureHash(), true)))
                    WebRequest.downloadPictureConnexion(context, user, null);
                listOfUser.add(user);
            }
            setListeDesUserVO(listOfUser);
            MgtGroup.setListOfGroupVOs(listAllGroupReceive);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JSONException, PlaceLogEnum.Data, context, e);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.Exception, PlaceLogEnum.Data, AppData.getCurrentContext(), e);
        }
    }

    /**
     * Adds a user once for each of their group entries whose id equals the selected group's id, in
     * stored order. selectedGroupVO and the stored user list must not be null.
     */
    public static void setCurrentListUserVOs(GroupVO selectedGroupVO) {
        List<UserVO> currentListUserVOs = new ArrayList<UserVO>();
        for (UserVO uv : getListeDesUserVO())
            for(GroupVO groupVO : uv.getListGroupVOs())
                if(groupVO.getIdGroup()==selectedGroupVO.getIdGroup())
                    currentListUserVOs.add(uv);
        MgtUserGroup.currentListUserVOs = currentListUserVOs;
    }

    public static void setGridUserConnexionImageFragment(GridUserConnexionImageFragment gridUserConnexionImageFrag) {
        gridUserConnexionImageFragment = gridUserConnexionImageFrag;
    }

    public static void setListeDesUserVO(List<UserVO> listUser) {
        listeDesUserVO = listUser;
    }

    /**
     * On a JsonSyntaxException the error is reported and the previous record list is kept.
     */
    public static void setListeOfImageConnexion(Context context) {
        try {
            listeOfImageConnexion = Storage.getListeImageConnexion(context);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.JsonSyntaxException, PlaceLogEnum.Data, context, e);
        }
    }
}

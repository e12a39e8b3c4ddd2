package ls.wizzbe.tablette.tasks;

import android.content.Context;

import java.io.File;

import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.Storage;

/**
 * Charge la configuration serveur enregistrée (servers.json) dans le singleton ServerVO, et les
 * utilisateurs enregistrés (users.json) pour la connexion hors ligne.
 * Sans fichier serveur, une configuration par défaut est créée et enregistrée.
 */
public class LoadServersTask {

    private final Context mContext;

    public LoadServersTask(Context mContext) {
        this.mContext = mContext;
    }

    public void loadServerList() {
        // Storage.getServers rappelle loadServerList quand le fichier est vide (après l'avoir supprimé) :
        // il n'est donc appelé que si le fichier existe.
        if (new File(Storage.getServerJsonPath(mContext)).exists()) {
            Storage.getServers(mContext);
        } else {
            ServerVO.generateNewServer(mContext);
            Storage.saveServer(mContext);
        }

        Storage.getUsers(mContext);
    }
}

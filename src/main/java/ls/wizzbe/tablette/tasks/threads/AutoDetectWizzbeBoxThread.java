/*
 * Runs one server-detection pass in the background for the login screen and decides whether the
 * tablet works against a local box, the cloud host or nothing. doInBackground optionally listens
 * for a UDP broadcast through detectWizzbeBox, which rewrites the host and port held by ServerVO,
 * then probes the selected host and falls back to the cloud host. If neither answers,
 * disconnectGestion takes over. The static lastBroadcastHaveFailed flag records whether the pass
 * threw, so other code can read it after the task ends. If any step throws, the catch block
 * repeats the host-then-cloud fallback without the broadcast and also settles the app restriction
 * mode.
 */
package ls.wizzbe.tablette.tasks.threads;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.gui.activity.LoginActivity;
import ls.wizzbe.tablette.tasks.GetDatasForOrphanTabTask;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.NetworkUtil;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class AutoDetectWizzbeBoxThread extends AsyncTask<Void, Void, Void> {

    private final LoginActivity mContext;
    /**
     * Captured once at construction; the later fallbacks read getHost() and getCloudHost() from
     * this object, not from a fresh getInstance() call.
     */
    private final ServerVO serverVO = ServerVO.getInstance();
    /**
     * Static so it outlives the task; reset at the start of each pass and set only in the catch
     * block.
     */
    private static boolean lastBroadcastHaveFailed = false;

    public AutoDetectWizzbeBoxThread(final LoginActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * Listens on the broadcast address and turns a non-empty reply into the server host and port,
     * then persists the server with Storage.saveServer. With no reply, it selects the stored host.
     */
    private void detectWizzbeBox() {
        // écoute de la requete UDP
        String response = RessourcesUtils
                .attendreRequete(RessourcesUtils.getBroadcastAddr());
        if (response != null && !response.equalsIgnoreCase("")) {
            String host = response;
            int port = -1;
            try {
                if (response.contains(":")) {
                    host = response.substring(0, response.indexOf(":"));
                    port = Integer.parseInt(response.substring(response.lastIndexOf(":") + 1, response.length()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                host = response;
                port = -1;
            }
            ServerVO newServVO = ServerVO.getInstance();
            newServVO.setPort(port);
            if (ServerVO.getInstance() != null
                    && host != null
                    && !host.equalsIgnoreCase(ServerVO.getInstance().getHost().replace("http://", "").replace("https://", ""))) {
                ServerVO.setHostHaveChange(true);
            }
            newServVO.setHost(host);
            ServerVO.setInstance(newServVO);
            ServerVO.getInstance()
                    .setSelectedHost(newServVO.getHost());

            Storage.saveServer(mContext);
        } else {
            ServerVO.getInstance()
                    .setSelectedHost(ServerVO.getInstance().getHost());
        }
    }

    /**
     * Called once neither host answers. An orphan tablet runs GetDatasForOrphanTabTask instead of
     * showing the disconnected message. notifIsOn is passed through to the equipment label.
     */
    private void disconnectGestion(boolean notifIsOn) {
        // Incapable de se connecter a Wizz'be
        if (ServerVO.getInstance().isOrpheline()) {
            GetDatasForOrphanTabTask getDatasForOrphanTabTask = new GetDatasForOrphanTabTask();
            getDatasForOrphanTabTask.execute();
        } else {
            Log.d("AutoDetectWizzbeBoxThread", "MODE déconnecté");
            ServerVO.getInstance()
                    .setSelectedHost(serverVO.getHost());
            MessageDispatcher.showChangeServToDisconnected(mContext);
            if (EquipementVO.getInstance() != null) {
                LoginActivity
                        .setIdEquipmentLabel(
                                EquipementVO.getInstance().getId(),
                                notifIsOn);
            }
        }
    }

    public static boolean isLastBroadcastHaveFailed() {
        return lastBroadcastHaveFailed;
    }

    /**
     * Dismisses the detection message only when disconnected mode has been switched on during the
     * pass.
     */
    private void kill() {
        if (ServerVO.getInstance().isDisconnectedMode()) {
            MessageDispatcher.dismissThreadDetectServeur(mContext);
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Void doInBackground(Void... params) {

        // Clears the equipment label and the failure flag before probing, so a previous pass's
        // result does not linger.
        LoginActivity.setIdEquipmentLabel(0, false);
        lastBroadcastHaveFailed = false;
        try {
            ServerVO.getInstance()
                    .setDisconnectedMode(false);

            if (RessourcesUtils.isOnline(mContext)) {
                // With broadcast disabled, no UDP wait happens and the stored host is probed
                // directly.
                if (serverVO.isBroadcastUp()) {
                    // /on cherche si il y a une servbox a laquel il peut se connecter
                    detectWizzbeBox();
                    if (ServerVO.isHostHaveChange()) {
                        ServerVO.setHostHaveChange(false);
                        WebRequest.checkDatasFromMajlogForOrphanTab();
                    }
                } else {
                    Log.d("AutoDetectWizzbeBoxThread", "test HOST");
                    ServerVO.getInstance()
                            .setSelectedHost(serverVO.getHost());
                }
                // Probes whichever host is now selected: the broadcast one, or the stored one. On
                // failure it switches the selection to the cloud host and probes again.
                if (!WebRequest.serverIsReachable(mContext)) {
                    Log.d("AutoDetectWizzbeBoxThread", "test CLOUD");
                    ServerVO.getInstance()
                            .setSelectedHost(serverVO.getCloudHost());
                    if (!WebRequest.serverIsReachable(mContext)) {
                        Log.d("AutoDetectWizzbeBoxThread", "MODE déconnecté");
                        disconnectGestion(true);
                    } else {
                        Log.d("AutoDetectWizzbeBoxThread", "MODE cloud");
                        MessageDispatcher.showChangeServToCloud(mContext);
                    }
                } else {
                    Log.d("AutoDetectWizzbeBoxThread", "MODE connecté");
                    mContext.setConnectionStatusNotification(true);
                    // The host-change check runs here too, so a host learned by broadcast is also
                    // handled when only the local box answers.
                    if (ServerVO.isHostHaveChange()) {
                        ServerVO.setHostHaveChange(false);
                        WebRequest.checkDatasFromMajlogForOrphanTab();
                    }
                }
            } else
            {
                Log.d("AutoDetectWizzbeBoxThread", "NO wifi MODE déconnecté");
                ServerVO.getInstance()
                        .setSelectedHost(ServerVO.getInstance().getHost());
                MessageDispatcher.showChangeServToDisconnected(mContext);
                if (EquipementVO.getInstance() != null) {
                    LoginActivity
                            .setIdEquipmentLabel(
                                    EquipementVO.getInstance().getId(),
                                    true);
                }
            }
            // Runs after every branch of the try, including the offline one, so the server list
            // and restriction mode reflect the final selection.
            mContext.setServers();
            Storage.loadAppRestrictionMode(mContext);
            kill();
        } catch (Exception e) {
            // The fallback below mirrors the try's probing but never uses the broadcast, and
            // selects serverVO's stored host first.
            lastBroadcastHaveFailed = true;
            e.printStackTrace();
            if (RessourcesUtils.isOnline(mContext)) {
                // test si il est connecté a la servbox
                ServerVO.getInstance()
                        .setSelectedHost(serverVO.getHost());
                if (!WebRequest.serverIsReachable(mContext)) {
                    // Si non on se connecte au SaaS
                    ServerVO.getInstance()
                            .setSelectedHost(serverVO.getCloudHost());
                    if (WebRequest.serverIsReachable(mContext)) {
                        Log.d("AutoDetectWizzbeBoxThread", "MODE cloud");
                        MessageDispatcher.showChangeServToCloud(mContext);
                    } else {
                        Log.d("AutoDetectWizzbeBoxThread", "MODE déconnecté");
                        disconnectGestion(true);
                    }
                } else {
                    Log.d("AutoDetectWizzbeBoxThread", "MODE connecté");

                    mContext.setConnectionStatusNotification(true);
                    if (ServerVO.isHostHaveChange()) {
                        ServerVO.setHostHaveChange(false);
                        WebRequest.checkDatasFromMajlogForOrphanTab();
                    }
                }
            } else
            {
                // Incapable de se connecter a Wizz'be
                Log.d("AutoDetectWizzbeBoxThread", "NO wifi MODE déconnecté");
                disconnectGestion(false);
            }
            mContext.setServers();

            // Restriction mode is reloaded only when the server's app-management mode is 2.
            // Otherwise setModeApp(0) unlocks the apps, as the comment says.
            if (ServerVO.getInstance().getModeAppManage() == 2) {
                Storage.loadAppRestrictionMode(mContext);
            } else { // quand l'app est déconnecté du serveur, les applis sont débloquées
                CheckRunningAppThread.setModeApp(0);
            }
            kill();
        }

        // A status of 0 means no connection, per the comment; in that case ServerVO is asked to
        // handle the Wi-Fi connection. This check runs whether or not the pass threw.
        if (NetworkUtil.getConnectivityStatusString(mContext) == 0) { // when there is no internet connexion
            ServerVO.getInstance().gestionWifiConnect(mContext);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}

package ls.wizzbe.tablette.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.tasks.senders.SendScreenShotTask;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.amsip.InstanciationAmsipClass;

/**
 * Tâche de la session d'un utilisateur connecté au boîtier : lance la couche AMSIP quand les
 * paramètres du boîtier l'activent, puis, tant que l'utilisateur reste connecté, signale sa
 * connexion au boîtier toutes les ServerVO.getDelayScreen() ms, avec une capture de l'écran
 * affiché quand le service d'écran du boîtier est activé. MessageDispatcher l'annule au passage sur
 * le cloud ou en mode déconnecté.
 */
public class InitiateAmsipAndConnectionTask extends AsyncTask<Void, Void, Void> {

    /**
     * Lancée après la connexion d'un utilisateur sur le boîtier, depuis le thread UI ; la tâche
     * d'une connexion précédente est annulée.
     */
    public static void start() {
        if (AppData.getInitiateAmsipAndConnectionTask() != null) {
            AppData.getInitiateAmsipAndConnectionTask().cancel(true);
        }
        AppData.setInitiateAmsipAndConnectionTask(new InitiateAmsipAndConnectionTask());
        // Sur le pool : la boucle de la session ne doit pas bloquer les autres AsyncTask (série).
        AppData.getInitiateAmsipAndConnectionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Une seule couche AMSIP, liée à l'écran de login (qui la délie à sa destruction).
        if (ServerVO.getInstance().isAmsipServiceActivated() && AppData.getInstanciationAmsipClass() == null) {
            AppData.getLoginActivity().runOnUiThread(new InitiateAmsipAndConnectionTaskRunnable1());
        }

        while (!isCancelled()) {
            try {
                Thread.sleep(ServerVO.getInstance().getDelayScreen());
            } catch (InterruptedException e) {
                // Annulée par MessageDispatcher.
                break;
            }

            // Fin de la session : l'utilisateur s'est déconnecté.
            final UserVO user = AppData.getConnectedUserVo();
            if (user == null) {
                break;
            }

            if (ServerVO.getInstance().isScreenServiceActivated()) {
                AppData.getCurrentContext().runOnUiThread(new InitiateAmsipAndConnectionTaskRunnable2());
            } else {
                WebRequest.sendConnection("connection", AppData.getCurrentContext().getApplicationContext(), null, user);
            }
        }
        return null;
    }

    /**
     * Instancie la couche AMSIP (démarrage et liaison du service) ; sur le thread UI, le service se
     * liant depuis un Handler.
     */
    static void startAmsip() {
        AppData.setInstanciationAmsipClass(new InstanciationAmsipClass(AppData.getLoginActivity()));
        AppData.getInstanciationAmsipClass().onCreate();
    }

    /**
     * Capture la vue affichée (AppData.getSelectedView) dans Storage.getScreenDirPath et l'envoie
     * au boîtier avec la connexion ; sur le thread UI. Une vue pas encore mesurée (avant sa première
     * mise en page) donne pour ce tour la connexion simple.
     */
    static void sendScreenShot() {
        final View view = AppData.getSelectedView();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            AsyncTask.execute(() -> WebRequest.sendConnection("connection", AppData.getCurrentContext().getApplicationContext(), null, AppData.getConnectedUserVo()));
            return;
        }
        final Bitmap screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screenShot));

        final File screenFile = new File(Storage.getScreenDirPath(AppData.getCurrentContext()));
        try {
            FileOutputStream out = new FileOutputStream(screenFile);
            try {
                screenShot.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.A, ExceptionLogEnum.IOException, PlaceLogEnum.Tasks, AppData.getCurrentContext(), e);
            return;
        } finally {
            screenShot.recycle();
        }

        new SendScreenShotTask().execute(screenFile);
    }
}

package ls.wizzbe.tablette.tasks;

import android.content.Context;
import android.os.AsyncTask;

import ls.wizzbe.tablette.data.Storage;

/**
 * Enregistre l'espace de l'utilisateur connecté (ses contenus) après une connexion en ligne,
 * pour la prochaine connexion hors ligne.
 */
public class SaveUsersTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;

    public SaveUsersTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Storage.saveUserSpace(mContext);
        return null;
    }
}

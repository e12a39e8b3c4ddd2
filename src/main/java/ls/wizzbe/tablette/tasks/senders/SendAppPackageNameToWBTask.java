/*
 * Sends the package name of each exercise passed to execute, off the UI thread, with one web
 * request per exercise. This happens only when the tablet is online; offline, nothing is sent and
 * nothing is kept for later.
 */
package ls.wizzbe.tablette.tasks.senders;

import android.content.Context;
import android.os.AsyncTask;

import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Envoie au serveur le nom de package de l'application installée par un contenu de type
 * application, en arrière-plan.
 */
public class SendAppPackageNameToWBTask extends AsyncTask<ExerciceVO, Void, Void> {

    @Override
    protected Void doInBackground(ExerciceVO... exercices) {
        Context context = AppData.getCurrentContext();

        // A single try surrounds the whole loop. The first failing request is reported, and the
        // remaining exercises are skipped.
        try {
            if (RessourcesUtils.isOnline(context)) {
                for (ExerciceVO exercice : exercices) {
                    WebRequest.sendAppPackageName(context, exercice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.Exception, PlaceLogEnum.Tasks, context, e);
        }
        return null;
    }
}

package ls.wizzbe.tablette.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;

/**
 * Handles handling of writing log and displaying dialog exception warning.
 */
public class ErrorHandler {

    /**
     * Value of 1 mo in bytes.
     */
    private final static long MEGABYTE = 1024L * 1024L;

    private static ErrorHandler INSTANCE = new ErrorHandler();

    /**
     * Instantiates a new error handler.
     */
    private ErrorHandler(){};

    /**
     * Display a error dialog message containing the code of error and few information about what caused this error.
     * Log a file in wizzbe folder.
     *
     * @param prefixLog prefix for exception
     * @param exceptionLog exception code
     * @param placeLog location of exception
     * @param activity activity
     * @param t exception catch
     */
    public static void displayError(final PrefixLogEnum prefixLog, final ExceptionLogEnum exceptionLog, final PlaceLogEnum placeLog,
                                    final Context activity, final Throwable t) {
        try {
            // Init error message
            String errorMessage;
            // SWITCH corresponding message for int error code
            switch (exceptionLog.getKey()) {
                case 0: // Unknown error
                case 18:
                    errorMessage = activity.getString(R.string.log_unknow_error);
                    break;
                case 1: // Can't parse file
                case 2:
                case 9:
                case 11:
                case 15:
                case 17:
                    errorMessage = activity.getString(R.string.log_corrupted_data);
                    break;
                case 3: // Can't read/write file
                case 5:
                case 12:
                case 19:
                    errorMessage = activity.getString(R.string.log_read_write);
                    break;
                case 4: // Can't launch activity
                    errorMessage = activity.getString(R.string.log_launch_activity);
                    break;
                case 6: // Interrupted by manual action
                    errorMessage = activity.getString(R.string.log_interrupt_action);
                    break;
                case 7: // Interrupted by application
                case 21:
                    errorMessage = activity.getString(R.string.log_interrupt_execution);
                    break;
                case 8: // Server timeout
                    errorMessage = activity.getString(R.string.log_timeout);
                    break;
                case 10: // Unknown Url
                    errorMessage = activity.getString(R.string.log_url);
                    break;
                case 20:
                case 13: // Can't accessible server
                    errorMessage = activity.getString(R.string.log_contact_server);
                    break;
                case 14: // Can't accessible index
                    errorMessage = activity.getString(R.string.log_index);
                    break;
                case 16: // Can't execute algo
                    errorMessage = activity.getString(R.string.log_algo);
                    break;
                // Any key not listed above also gets the unknown-error text. Several keys share
                // one message, so the key alone appears in the dialog code.
                default:
                    errorMessage = activity.getString(R.string.log_unknow_error);
                    break;
            }

            // String final to display in dialog
            String msgException = prefixLog.toString() + exceptionLog.getKey() + "-" + placeLog.getKey();

            // For example, exception key 8 and place key 3 give "<prefix>8-3 : " followed by the
            // timeout text. The same "<prefix>8-3" code is written to the log.
            final String message = msgException + " : " + errorMessage;

            // The dialog is built on AppData's current context, not on the activity argument,
            // which only supplies strings. show() is posted to that context's UI thread, so
            // displayError can be called from any thread.
            final AlertDialog.Builder builder = new AlertDialog.Builder(AppData.getCurrentContext());
            builder.setTitle(activity.getString(R.string.log_title));
            builder.setMessage(message);
            builder.setNegativeButton("OK", (dialog, which) -> dialog.cancel());

            // Display alert dialog
            AppData.getCurrentContext().runOnUiThread(() -> {
                // A failure to show the dialog is only printed and never reaches the caller.
                try {
                    builder.create().show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });

            // Write log
            handleUncaughtException(t, activity, msgException);
        } catch (Exception e) {
            // The log is written only after the dialog is queued. An exception before that, such
            // as a null argument, skips the log entry and is only printed, so this method never
            // throws.
            e.printStackTrace();
        }
    }

    /**
     * Gets the single instance of ErrorHandler.
     *
     * @return single instance of ErrorHandler
     */
    public static synchronized ErrorHandler getInstance() {
        // INSTANCE is created at class load, so a new one is made here only after
        // setInstance(null).
        if (INSTANCE == null) {
            INSTANCE = new ErrorHandler();
        }
        return INSTANCE;
    }

    /**
     * Write the stack trace when an exception is thrown
     *
     * @param t in case of exception
     * @param activity in case of displaying.
     * @param code in case of exception specific.
     */
    public static void handleUncaughtException(final Throwable t, final Context activity,
                                               final String code) {
        try {
            File logFile = new File(Storage.getCheminLogWizzbe(activity));
            // Integer division means the file is emptied only from 26 MB (26 * 1048576 bytes). A
            // file of 25.9 MB still gives 25 and is kept.
            if((logFile.length() / MEGABYTE) > 25) { // Log file size in mo
                logFile.delete();
                logFile.createNewFile();
            }

            String msgCode;
            if (code != null) {
                msgCode = " [CODE : " + code + "] ";
            } else {
                msgCode = "";
            }

            // The file is opened in append mode, so entries accumulate until the size reset above.
            try (final BufferedWriter bwrFichier = new BufferedWriter(new FileWriter(logFile, true))) {
                bwrFichier.append(RessourcesUtils.getCurrentTime()).append(" [MODEL : ").append(Build.MODEL).append("] ").append(msgCode).append(" MESSAGE : ").append(RessourcesUtils.getStackTrace(t));
                bwrFichier.flush();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write in logFile.
     *
     * @param s String to write in log file.
     */
    public static void writeLog(String s, Context c) {
        // Debug lines go through the same path. They appear as an exception stack trace tagged
        // [CODE : DEBUG].
        handleUncaughtException(new Exception(s), c, "DEBUG");
    }

    /**
     * Sets the single instance of ErrorHandler.
     *
     * @param iNSTANCE single instance of ErrorHandler
     */
    public static synchronized void setInstance(final ErrorHandler iNSTANCE) {
        INSTANCE = iNSTANCE;
    }
}

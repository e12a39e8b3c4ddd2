/*
 * Opens the first document of the currently selected exercise in another installed app, which
 * Android picks from a MIME type. launchExternalSoftware reads shared AppData state (the content
 * type and the selected exercise), settles which file to expose and its extension, then hands both
 * to switchLaunch. switchLaunch maps the extension to a MIME type, sends an ACTION_VIEW intent in
 * a new task, and shows a short toast naming the format when no app can take it. The selected
 * exercise must be set and hold at least one document, since index 0 is read without a check.
 */
package ls.wizzbe.tablette.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.enumObjects.ContentTypeMediatheque;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;

import org.apache.commons.io.FileUtils;

/**
 * The Class ExternalDocLauncher.
 */
public class ExternalDocLauncher {

    /**
     * Launch an external software to open exercices associated to the file type of the exercice.
     * Compatible office suite.
     *
     * @param context context of application
     */
    public static void launchExternalSoftware(Context context) {

        // Only the first document of the selected exercise is opened. Network exercises are opened
        // in place. Internal ones are opened through a copy named "tmpMedia-" plus the document's
        // toString() in the production directory. The extension is cut from the last "." of the
        // file name; a network file name with no dot gives an empty extension.
        Uri localUri;
        // Temporary copy; set only on the internal path, where it supplies both the Uri and the
        // extension.
        File file;
        // Original document location, from the DocumentVO's own getFilePath.
        File targetFile;
        // Extension with its leading dot, e.g. "notes.pdf" gives ".pdf", which switchLaunch
        // compares literally.
        String textoCut;

        // Gestion des exercices en réseau.
        if (AppData.getContentTypeLoaded() == ContentTypeMediatheque.Network) {
            // Cas ou l'exerice est en réseau
            targetFile = new File(((DocumentVO) AppData.getSelectedExercice().getDocuments().get(0)).getFilePath(context));

            // Cut the file extension
            textoCut = targetFile.getName().lastIndexOf(".") >= 0 ? targetFile.getName().substring(targetFile.getName().lastIndexOf(".")) : "";

            // Get uri from file local path.
            localUri = Uri.fromFile(targetFile);
        } else {
            // Cas ou l'exercice est en interne
            // Création d'une copie temporaire du document
            file = new File(String.format(Locale.getDefault(), "%s/tmpMedia-%s", Storage.getProductionDirPath(context, AppData.getSelectedExercice()), ((DocumentVO) AppData.getSelectedExercice().getDocuments().get(0)).toString() ));
            // Source of the copy; on this path the external app receives the copy, not this file.
            targetFile = new File(((DocumentVO) AppData.getSelectedExercice().getDocuments().get(0)).getFilePath(context));
            try {
                // A copy left by an earlier launch is deleted first, so the copy step starts with
                // no destination file.
                if (file.exists()) {
                    file.delete();
                }
                // If copying fails, the exception is only printed and the method still builds the
                // Uri from the copy's path.
                FileUtils.copyFile(targetFile, file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cut the file extension
            textoCut = file.getPath().substring(file.getPath().lastIndexOf("."));

            // Get uri from file local path.
            localUri = Uri.fromFile(file);
        }

        // Swith to manage the most files.
        switchLaunch(context, textoCut, localUri);
    }

    /**
     * Launches the application matching the file extension.
     *
     * @param context            Current activity
     * @param extension          Extension of the file in the product to open
     * @param targetFileInternal the targetFile
     */
    public static void switchLaunch(final Context context, final String extension, final Uri targetFileInternal) {

        // Declaration of target intent
        Intent targetIntent = new Intent(Intent.ACTION_VIEW);

        // Swith to launch good activity regards to extension.

        // * Text document *
        // *****************
        //DOCX
        if (extension.equals(".docx") || extension.equals(".doc")) {
            targetIntent.setDataAndType(targetFileInternal, extension.equals(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/msword");
            // setFlags replaces any earlier flags; Android requires a new task when an activity is
            // started from a context that is not an Activity.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // startActivity throws ActivityNotFoundException when no installed app accepts
                // this Uri and type; each branch catches it so the user sees a toast instead of a
                // crash.
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_docx), Toast.LENGTH_SHORT).show();
            }
        }
        //XLSX
        else if (extension.equals(".xlsx")) {
            // Only ".xlsx" matches; other spreadsheet extensions such as ".xlsm" or ".ods" go to
            // the default branch.
            targetIntent.setDataAndType(targetFileInternal, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_xlsx), Toast.LENGTH_SHORT).show();
            }
        }

        //XLS
        else if (extension.equals(".xls")) {
            // Kept apart from ".xlsx" so each Excel format gets its own type and its own toast.
            targetIntent.setDataAndType(targetFileInternal, "application/vnd.ms-excel");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_xls), Toast.LENGTH_SHORT).show();
            }
        }
        //PPT
        else if (extension.equals(".ppt") || extension.equals(".pptx") || extension.equals(".pptm")
                || extension.equals(".pps")) {
            // All four presentation extensions, the Open XML ".pptx" included, are sent with the
            // legacy PowerPoint type, so a viewer must accept that type to be offered.
            targetIntent.setDataAndType(targetFileInternal, "application/vnd.ms-powerpoint");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_powerpoint), Toast.LENGTH_SHORT).show();
            }
        }
        //GGB
        else if (extension.equals(".ggb")) {
            // Only apps that register this GeoGebra type can match; with none installed, the
            // GeoGebra toast is shown.
            targetIntent.setDataAndType(targetFileInternal, "application/vnd.geogebra.file");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_geogebra), Toast.LENGTH_SHORT).show();
            }
        }
        //ODT
        else if (extension.equals(".odt")) {
            // OpenDocument text only; other OpenDocument files such as ".ods" or ".odp" reach the
            // default branch.
            targetIntent.setDataAndType(targetFileInternal, "application/vnd.oasis.opendocument.text");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_odt), Toast.LENGTH_SHORT).show();
            }
        }
        //RTF
        else if (extension.equals(".rtf")) {
            targetIntent.setDataAndType(targetFileInternal, "application/rtf");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_rtf), Toast.LENGTH_SHORT).show();
            }
        }
        //TXT
        else if (extension.equals(".txt")) {
            // Only ".txt" is treated as plain text; ".csv" or ".md" go to the default branch.
            targetIntent.setDataAndType(targetFileInternal, "text/plain");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_txt), Toast.LENGTH_SHORT).show();
            }
        }
        //PDF
        else if (extension.equals(".pdf")) {
            // PDF files get the exact "application/pdf" type, so only apps registered for it are
            // offered; otherwise the PDF toast appears.
            targetIntent.setDataAndType(targetFileInternal, "application/pdf");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_pdf), Toast.LENGTH_SHORT).show();
            }
        }
        //EPUB
        else if (extension.equals(".epub")) {
            // ".epub" is the only ebook extension checked; the ebook toast reports that no reader
            // was found.
            targetIntent.setDataAndType(targetFileInternal, "application/epub+zip");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_ebook), Toast.LENGTH_SHORT).show();
            }
        }
        // Images
        // ********
        else if (extension.equals(".jpeg") || extension.equals(".jpg") || extension.equals(".png")
                || extension.equals(".tiff") || extension.equals(".gif")) {//JPEG
            targetIntent.setDataAndType(targetFileInternal, "image/*");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_image), Toast.LENGTH_SHORT).show();
            }
        }

        // Audio
        // ******
        else if (extension.equals(".wav") || extension.equals(".mp3")) { //AUDIO
            // .mpg and .mpeg go to the video branch below.
            targetIntent.setDataAndType(targetFileInternal, "audio/*");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_audio), Toast.LENGTH_SHORT).show();
            }
        }

        // Videos
        // *******
        else if (extension.equals(".mpg") || extension.equals(".mpeg") || extension.equals(".mp4") || extension.equals(".avi")
                || extension.equals(".mjpg") || extension.equals(".mov")) {// MPEG4, MPEG, AVI
            // Any video player may match the wildcard type; ".mkv" and ".webm" are not listed and
            // go to the default branch.
            targetIntent.setDataAndType(targetFileInternal, "video/*");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, context.getString(R.string.exercices_launch_not_support_video), Toast.LENGTH_SHORT).show();
            }
        }

        // * Default *
        // ***********
        else {
            targetIntent.setDataAndType(targetFileInternal, "*/*");
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Launch specific activity
            try {
                context.startActivity(targetIntent);
            } catch (final android.content.ActivityNotFoundException anfe) {
                // Generic message, since no format-specific toast fits an unknown extension.
                Toast.makeText(context, context.getString(R.string.exercices_launch_no_app_for_this_file), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

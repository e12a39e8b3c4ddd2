/*
 * Maps one exercise's production to a fixed set of files inside the directory Storage returns for
 * it, creating that directory when missing. The getters hand out those File objects; getText reads
 * text with an encoding fallback, saveDraw and its two helpers write PNG drawings, and setHtml
 * overwrites the HTML file. Each method catches its own errors, so callers get an empty string or
 * an unwritten file instead of an exception. The no-argument constructor leaves every file null.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;

public class ProductionVO implements Serializable {
    private static final String LOG_TAG = "ProductionVO";

    private static final long serialVersionUID = -6391162339180841045L;
    private File audio;
    private File tmpAudio;
    private File text;
    private File draw;
    private File drawContinu;
    private File html;

    public ProductionVO() {

    }

    /**
     * A failed mkdirs is only logged; the File objects are still built, and later writes into a
     * missing directory fail inside their own methods.
     */
    public ProductionVO(Context ctx, ExerciceVO exercice) {
        String dirPath = Storage.getProductionDirPath(ctx, exercice);
        File dir = new File(dirPath);

        boolean b = true;
        if (!dir.exists()) {
            b = dir.mkdirs();
        }
        if (!b) {
            Log.e(LOG_TAG, "ProductionVO : dir.mkdirs ERROR");
        }

        audio = new File(dir, "audio.wav");
        tmpAudio = new File(dir, "tmp");
        text = new File(dir, "text.txt");
        draw = new File(dir, "draw.png");
        drawContinu = new File(dir, "drawContinu.png");
        html = new File(dir, "html.html");
    }

    public File getAudioFile() {
        return audio;
    }

    public File getDrawContinu() {
        return drawContinu;
    }

    public File getDrawFile() {
        return draw;
    }

    public File getHtmlFile() {
        return html;
    }

    /**
     * Returns "" when the file is missing or cannot be opened or read. Every line is followed by
     * '\n', whatever the original endings, so "a\r\nb" comes back as "a\nb\n".
     */
    public String getText(File file, String encode) {
        if (!file.exists()) {
            return "";
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encode));
            String ret;
            boolean isUTF8;
            try {
                StringBuilder sb = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    sb.append(line);
                    sb.append('\n');
                    line = bufferedReader.readLine();
                }
                ret = sb.toString();
                // a replacement character means the file was not in the requested encoding
                isUTF8 = !ret.contains("\ufffd");
                // The retry rereads the whole file as ISO-8859-15, a single-byte charset in which
                // every byte decodes, so the recursion stops after one extra pass.
                if (!isUTF8) {
                    System.out.println("ANSI ENCODE !!!!!!");
                    ret = getText(file, "iso-8859-15");
                }

            } catch (IOException e) {
                e.printStackTrace();
                ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Bo, AppData.getCurrentContext(), e);
                return "";

            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Bo, AppData.getCurrentContext(), e);
                }
            }
            return ret;

        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.FileNotFoundException, PlaceLogEnum.Bo, AppData.getCurrentContext(), e);
            return "";
        }
    }

    public File getTextFile() {
        return text;
    }

    public File getTmpAudioFile() {
        return tmpAudio;
    }

    /**
     * Always writes the given bitmap to draw.png, and copies the canvas bitmap to drawContinu.png
     * only when the paint container has content; each helper that runs calls dismissSavePaintProd.
     */
    public void saveDraw(Bitmap bitmap) {
        saveDrawPonctuel(bitmap);
        if (AppData.getExercicePaintContainer().getContent() != null) {
            saveDrawContinu();
        }
    }

    /**
     * Deletes any old file first so createNewFile can succeed; if it still returns false nothing
     * is written, but dismissSavePaintProd is still called. Exceptions are only printed.
     */
    public void saveDrawContinu() {
        try {
            if (drawContinu.exists()) {
                drawContinu.delete();
            }
            boolean newFile = drawContinu.createNewFile();

            if (newFile) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(drawContinu)) {
                    Bitmap bitmap = AppData.getExercicePaintContainer().getZoomView().getChild().getCanvasBitmap();
                    // The quality value 100 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
            } else {
                Log.e(LOG_TAG, "saveDraw : draw.createNewFile ERROR");
            }
            MessageDispatcher.dismissSavePaintProd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete, create and compress steps as saveDrawContinu, but for draw.png and the bitmap
     * passed in.
     */
    public void saveDrawPonctuel(Bitmap bitmap) {
        try {
            if (draw.exists()) {
                draw.delete();
            }
            boolean newFile = draw.createNewFile();

            if (newFile) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(draw)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
            } else {
                Log.e(LOG_TAG, "saveDraw : draw.createNewFile ERROR");
            }
            MessageDispatcher.dismissSavePaintProd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole HTML file with the given text, written by FileWriter in the platform
     * default charset.
     */
    public void setHtml(String html) {
        try {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.html))) {
                writer.write(html);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.S, ExceptionLogEnum.IOException, PlaceLogEnum.Bo, AppData.getCurrentContext(), e);
        }
    }
}

/*
 * Displays the selected exercise's image document under a zoomable drawing surface and shows a
 * progress indicator while the image loads. onCreateView creates a ProductionVO for the selected
 * exercise, registers itself in AppData and, after a delay, calls resetDraw(true). resetDraw
 * decodes the image file and passes the bitmap to setBitmap, which shows it in the ImageView and
 * posts measureImageView. measureImageView captures the ImageView's rendered pixels at its
 * measured size, sets them as the drawing child's background and hides the progress indicator.
 * Hiding the indicator re-enables the activity's back button and, once the fade ends, resizes the
 * drawing child to the measured image size through setlayoutParams.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.component.ZoomDrawViewAltD;

/**
 * Dessin
 */
public class ExercicePaintContainer extends Fragment {

    private ZoomDrawViewAltD view;
    private ImageView imageView;
    private ProgressBar progressbar;
    private ProductionVO drawProductionVO;

    /**
     * Holds first the decoded original bitmap from setBitmap, then the capture scaled to the
     * on-screen size from setContent.
     */
    private Bitmap content;

    /**
     * Pixel size of the decoded bitmap, set in setBitmap; imageWidth and imageHeight are the
     * ImageView's measured size, which stays 0 until measureImageView runs.
     */
    private int oriImageWidth;
    private int oriImageHeight;
    private int imageWidth;
    private int imageHeight;

    /**
     * Maps the points (0,0) and (1,1) through the image matrix, and the difference in x is the
     * horizontal scale. Example: a scale of 2 with a translation of 10 maps them to x = 10 and x =
     * 12, giving 2.
     */
    private float scaleOfImageView(ImageView imageView) {
        Matrix m = imageView.getImageMatrix();
        float[] points = {0, 0, 1, 1};
        m.mapPoints(points);
        return points[2] - points[0];
    }

    public Bitmap getContent() {
        return content;
    }

    public ProductionVO getDrawProductionVO() {
        return drawProductionVO;
    }

    public float getGlobalX() {
        return 0;
    }

    public float getGlobalY() {
        return 0;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getOffsetWidth() {
        return 0;
    }

    public int getOriImageHeight() {
        return oriImageHeight;
    }

    public int getOriImageWidth() {
        return oriImageWidth;
    }

    public ZoomDrawViewAltD getZoomView() {
        return view;
    }

    /**
     * Work is posted to the UI thread and is skipped when the fragment has no activity. The
     * ImageView is laid out at its measured size so the drawing cache matches what is on screen.
     * showProgress(false) runs even if the capture throws.
     */
    void measureImageView() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    imageView.setDrawingCacheEnabled(true);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();
                    imageWidth = width;
                    imageHeight = height;
                    imageView.measure(width, height);
                    imageView.layout(0, 0, width, height);
                    imageView.buildDrawingCache(true);
                    Bitmap b = null;
                    try {
                        b = Bitmap.createScaledBitmap(imageView.getDrawingCache(), width, height, true);
                        imageView.setDrawingCacheEnabled(false);
                        // Previous strokes are cleared before the new background is set, so old
                        // drawing never appears over a new image.
                        view.resetDraw();
                        setContent(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showProgress(false);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_exercice_draw, container, false);

        view = (ZoomDrawViewAltD) v.findViewById(R.id.exercice_draw_view);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.getChild().setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        progressbar = (ProgressBar) v.findViewById(R.id.exercice_draw_progressbar);
        imageView = (ImageView) v.findViewById(R.id.exercice_draw_imageview);

        drawProductionVO = new ProductionVO(v.getContext(), AppData.getSelectedExercice());

        showProgress(true);
        // Registered in AppData so the fragment can be reached through it.
        AppData.setExercicePaintContainer(this);

        // The image document is loaded two seconds after creation, unless the screen was left by
        // then. If no exercise is selected by then, the progress indicator stays shown and the
        // back button stays disabled.
        new Handler().postDelayed(() -> {
            if (isAdded() && AppData.getSelectedExercice() != null) {
                DocumentVO doc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Image);
                if (doc != null) resetDraw(true);
                else showProgress(false);
            }
        }, 2000);
        return v;
    }

    /**
     * The flag for loading previous work is set before any deletion, so it reflects whether the
     * continuous drawing file existed on entry. With allowloadFromDocument false, the saved
     * drawing files are deleted and nothing is decoded. When the image can't be decoded, or on
     * any exception, such as one caused by a missing image document, the progress indicator is
     * hidden.
     */
    public void resetDraw(boolean allowloadFromDocument) {
        Bitmap a = null;
        try {
            DocumentVO doc;

            // A fresh ProductionVO is built for the exercise selected at the time of the call,
            // which may differ from the one selected at creation.
            drawProductionVO = new ProductionVO(getActivity(), AppData.getSelectedExercice());
            doc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Image);

            if (drawProductionVO.getDrawContinu().exists())
                view.setHaveLoadPreviousWork(true);
            else
                view.setHaveLoadPreviousWork(false);

            // On this path the progress indicator is left as it is, because the final branch hides
            // it only when allowloadFromDocument is true.
            if (!allowloadFromDocument) {
                if (drawProductionVO.getDrawFile().exists())
                    drawProductionVO.getDrawFile().delete();
                if (drawProductionVO.getDrawContinu().exists())
                    drawProductionVO.getDrawContinu().delete();
            } else {
                a = BitmapFactory.decodeFile(doc.getFilePath(getActivity()));
            }
            view.resetDraw();
            if (a != null)
                setBitmap(a);
            else if (allowloadFromDocument)
                showProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(false);
        }
    }

    /**
     * A null bitmap leads to resetDraw(true), which decodes the document again. If that decode
     * also gives null, resetDraw hides the progress indicator instead of calling back here, so the
     * calls cannot loop.
     */
    public void setBitmap(Bitmap b) {
        content = b;
        if (content == null) {
            resetDraw(true);
        } else {
            oriImageWidth = content.getWidth();
            oriImageHeight = content.getHeight();
            this.imageView.setImageBitmap(content);
            // Posting defers measurement until the ImageView has been laid out with the new
            // bitmap, so the measured size is not stale.
            this.imageView.post(this::measureImageView);
        }
    }

    public void setContent(Bitmap content) {
        this.content = content;
        // Setting the image as the drawing child's background keeps strokes drawn on top of it.
        view.getChild().setBackground(new BitmapDrawable(getResources(), this.content));
    }

    public void setZoomView(ZoomDrawViewAltD zoomView) {
        view = zoomView;
    }

    public void setlayoutParams() {
        // Until measureImageView has measured an image, the drawing child keeps its own size.
        if (imageWidth <= 0)
            return;
        RelativeLayout.LayoutParams lp;
        // Assumes the drawing child sits in a RelativeLayout.
        lp = (RelativeLayout.LayoutParams) view.getChild().getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        view.getChild().setLayoutParams(lp);
    }

    /**
     * The activity's back button stays disabled while the indicator is shown. Because
     * measureImageView sets imageWidth and imageHeight before calling this with false,
     * setlayoutParams at the end of the fade uses the fresh size.
     */
    private void showProgress(final boolean show) {
        if (AppData.getExerciceActivity() != null) {
            AppData.getExerciceActivity().setBackBtDisable(show);
        }
        int shortTimeAnim = getResources().getInteger(android.R.integer.config_shortAnimTime);

        progressbar.setVisibility(View.VISIBLE);
        progressbar.animate().setDuration(shortTimeAnim).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
                if (!show)
                    setlayoutParams();
            }
        });

        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(shortTimeAnim).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }
}

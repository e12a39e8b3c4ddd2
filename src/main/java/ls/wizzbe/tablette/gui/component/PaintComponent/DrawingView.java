/*
 * A touch-driven drawing surface: each stroke grows in a Path, is painted over the committed
 * bitmap in onDraw, and is burned into that bitmap through mCanvas on touch_up. Before each
 * stroke, touch_start pushes a copy of the bitmap onto a bounded history, and undoAction has the
 * next draw pop the latest copy back through onSizeChanged. onSizeChanged also allocates a blank
 * bitmap or reloads saved work, so it must run before the first onDraw. Callers drive touch_start,
 * touch_move and touch_up themselves; color, size and opacity take effect at the next stroke
 * start, erase at once.
 */
package ls.wizzbe.tablette.gui.component.PaintComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import ls.wizzbe.tablette.data.AppData;

public class DrawingView extends View {

    /**
     * Alpha from 0 to 255, set on the pen after its color at each stroke start, so it overrides
     * the alpha of selectedColor.
     */
    private int opacity = 255;

    //drawing color
    private int selectedColor = Color.parseColor("#0000FF");
    private float selectedSise = 8;

    private int paintColor = 0xFF660000;
    private Path mPath;
    //drawing canvas
    private Canvas mCanvas;
    //canvas bitmap
    private Bitmap canvasBitmap;
    private Paint paintLine;

    private boolean erase = false;
    private boolean haveDraw = false;

    private static final float TOUCH_TOLERANCE = 0;


    /**
     * Last point of the open stroke; touch_up resets it to (0,0), which touch_move reads as no
     * stroke being open.
     */
    private float mX, mY;

    private boolean moveInProgress = false;
    private boolean haveLoadPreviousWork = false;

    /**
     * Undo history: one snapshot per stroke, taken before the stroke is drawn, newest last.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

    int i = 0;
    int count = 0;

    private Paint canvasPaint;

    /**
     * Set by undoAction and cleared in onSizeChanged once a snapshot has been restored.
     */
    boolean undoAction = false;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawing();
    }

    public DrawingView(Context context) {
        super(context);
        setupDrawing();
    }

    private void initPaintLine() {
        int color = AppData.getColor();

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintLine.setColor(color);

        paintLine.setAntiAlias(true);
        paintLine.setStrokeWidth(AppData.getPenSize());
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
    }

    private void setupDrawing() {
        mPath = new Path();

        initPaintLine();


        canvasPaint = new Paint(Paint.DITHER_FLAG);

        mCanvas = new Canvas();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    public boolean isHaveDraw() {
        return haveDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // An undo is applied while drawing by rerunning onSizeChanged with the exercise
        // container's content size, which swaps in the snapshot and rebinds mCanvas.
        if (undoAction && !bitmapArrayList.isEmpty()) {
            onSizeChanged(AppData.getExercicePaintContainer().getContent().getWidth(),
                    AppData.getExercicePaintContainer().getContent().getHeight(),
                    AppData.getExercicePaintContainer().getContent().getWidth(),
                    AppData.getExercicePaintContainer().getContent().getHeight());
        }

        // Committed pixels first, then the unfinished stroke on top, so a stroke shows while drawn
        // and before touch_up stores it.
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        canvas.drawPath(mPath, paintLine);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A pending undo takes precedence over loading saved work; otherwise every size change
        // starts from a blank w by h bitmap and drops what was drawn.
        if (undoAction && !bitmapArrayList.isEmpty()) {

            canvasBitmap = bitmapArrayList.get(bitmapArrayList.size() - 1);
            bitmapArrayList.remove(bitmapArrayList.size() - 1);

            undoAction = false;
        } else if (haveLoadPreviousWork) {
            haveLoadPreviousWork = false;
            File file = AppData.getExercicePaintContainer().getDrawProductionVO().getDrawContinu();
            if (file != null && file.exists()) {
                // The decoded file is copied as mutable ARGB_8888 because the Canvas built below
                // needs a mutable bitmap.
                canvasBitmap = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
        } else {
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        // Rebinding here keeps touch_up and startNew drawing into whichever bitmap is current.
        mCanvas = new Canvas(canvasBitmap);
    }

    public void setColorChanged(int color) {
        selectedColor = color;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
        if (this.erase) {
            //use xfermode to clear pixels under the stroke
            paintLine.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paintLine.setXfermode(null);
        }
    }

    public void setHaveLoadPreviousWork(boolean haveLoadPreviousWork) {
        this.haveLoadPreviousWork = haveLoadPreviousWork;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setPenChanged(int sise) {
        selectedSise = sise;
    }

    public void startNew() {

        bitmapArrayList = new ArrayList<>();
        haveDraw = false;
        // Clears the pixels of the bitmap mCanvas is bound to, so onSizeChanged must have run
        // first.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public void touch_move(float x, float y) {


        // A move arriving with no open stroke opens one at this point.
        if (mX == 0 && mY == 0) {
            touch_start(x, y);
        }

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);


        // With a tolerance of 0 every move passes. The previous point is the control and the
        // midpoint the end: moving from (10,20) to (30,40) ends the curve at (20,30).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            moveInProgress = true;
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

        }
    }

    public void touch_start(final float x, final float y) {

        // A new start while a stroke is open commits that stroke, ending it at the new point.
        if (moveInProgress == true) {
            touch_up(x, y);
        }

        paintLine.setColor(selectedColor);
        paintLine.setStrokeWidth(selectedSise);
        paintLine.setAlpha(opacity);

        // The 0.1 offset keeps the lineTo in touch_up off the start point, so a tap still leaves a
        // short round-capped dot.
        final float valueX = (float) (x + 0.1);
        final float valueY = (float) (y + 0.1);

        mPath.moveTo(valueX, valueY);
        mX = x;
        mY = y;

        haveDraw = true;

        try {
            // Drops the oldest snapshot once more than 100 are held, so the list tops out at 101
            // entries.
            if (bitmapArrayList.size() > 100) {
                bitmapArrayList.remove(0);
            }

            bitmapArrayList.add(Bitmap.createBitmap(canvasBitmap));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void touch_up(float x, float y) {
        mPath.lineTo(x, y);
        // Burns the stroke into the bitmap, then resets the path and the (0,0) marker for the next
        // stroke.
        mCanvas.drawPath(mPath, paintLine);
        mPath = new Path();
        mX = 0;
        mY = 0;
        moveInProgress = false;
    }

    public void undoAction() {

        // With no snapshot the call does nothing; otherwise the restore happens during the next
        // onDraw.
        if (!bitmapArrayList.isEmpty()) {
            undoAction = true;
            invalidate();
        }
    }
}

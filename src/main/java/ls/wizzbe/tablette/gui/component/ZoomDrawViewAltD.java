/*
 * Hosts one DrawingView and lets the user either draw on it or pan and zoom it. Touches enter
 * through dispatchTouchEvent: while imageIsFixe is true, each is mapped into drawing coordinates
 * by recalculatePoint and passed to the child's touch_start, touch_move or touch_up; otherwise
 * one-finger events go to scroll and tap handling and two-finger events to pinch handling.
 * Gestures only set target values (smoothZoom, smoothZoomX, smoothZoomY) through smoothZoomTo, and
 * each dispatchDraw eases the shown zoom and focus toward them, draws the child through a matrix
 * and paints an optional minimap. dispatchDraw invalidates itself at its end, so frames keep
 * coming and the easing keeps running.
 */
package ls.wizzbe.tablette.gui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import ls.wizzbe.tablette.gui.component.PaintComponent.DrawingView;

@SuppressWarnings("unused")
public class ZoomDrawViewAltD extends RelativeLayout {

    public static float abs (float x) {
        if (x > 0) {
            return x;
        }
        return 0 - x;
    }

    /**
     * Moves a toward b by a fixed step of bias_factor, or lands exactly on b once closer than that
     * step. Example: bias(1, 2, 0.05) gives 1.05, while bias(1.98, 2, 0.05) gives 2, so the easing
     * in dispatchDraw reaches its target exactly.
     */
    private float bias (float a, float b, float bias_factor) {
        if (abs(b-a) < bias_factor) {
            return b;
        } else {
            return a + Math.signum(b-a) * bias_factor;
        }
    }

    /**
     * Linear interpolation: t = 0 gives a, t = 1 gives b, t = 0.2 covers a fifth of the gap.
     */
    private float lerp (float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Argument order is (lower, value, upper): value is capped at upper, then raised to at least
     * lower, so lower wins if the bounds cross. Example: clamp(1, 6, 4) gives 4 and clamp(1, 0.5,
     * 4) gives 1.
     */
    private float clamp (float t, float a, float b) {
        return Math.max(t,Math.min(a, b));
    }

    private DrawingView child;   // the child view
    private Bitmap cachedBitmap; // drawing cache of the child, used while the zoom is animating
    private ZoomViewListener listener;
    private float zoom = 1;      // the actual zoom value that gets updated to the smoothZoom value
    /**
     * Upper bound of every target zoom; setMaxZoom rejects values below 1, so the range [1,
     * maxZoom] used by smoothZoomTo is never empty.
     */
    private float maxZoom = 4;
    private float smoothZoom = 1;    // the target zoom value
    /**
     * Target focus in child coordinates set by gestures; dispatchDraw clamps it every frame so the
     * zoomed window stays inside the view.
     */
    private float smoothZoomX, smoothZoomY;
    private float zoomX, zoomY; // the actual zoom focus X/Y that gets updated to the smooth value
    private boolean showMinimap = false;
    private int miniMapColor = Color.BLACK;
    /**
     * Negative means not yet sized: the first minimap draw sets it to a quarter of the view
     * height, and until then the minimap hit test cannot succeed.
     */
    private int miniMapHeight = -1;
    private String miniMapCaption;
    private float miniMapCaptionSize = 10;
    private int miniMapCaptionColor = Color.WHITE;


    /**
     * matrix to draw child with
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    /**
     * previous work has been loaded in the view
     */
    private boolean haveLoadPreviousWork = false;
    /**
     * image fixe or not
     */
    private boolean imageIsFixe = true;


    /**
     * Every constructor ends in setupDrawing, so each instance owns its DrawingView before any
     * touch or draw arrives.
     */
    public ZoomDrawViewAltD(final Context context) {
        super(context);
        setupDrawing();
    }

    public ZoomDrawViewAltD(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupDrawing();
    }

    public ZoomDrawViewAltD(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
        setupDrawing();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupDrawing() {
        child = new DrawingView(getContext());
        // The DrawingView becomes child 0, the single view that dispatchDraw transforms and draws.
        this.addView(child);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        child.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 滑动切换模式状态
     */
    private boolean comeFormOutOfScreen = false;
    /**
     * 滑动总距离有效触发操作判断
     */
    private float touchStartX, touchStartY;

    /**
     * 为了计算位移实时采样点
     */
    private float touchLastX, touchLastY;
    /**
     * 记录双击事件
     */
    private long lastTapTime;
    /**
     * True from the first move that turns a one-finger gesture into a pan until the next
     * ACTION_DOWN; while set, moves pan the view and are not passed on.
     */
    private boolean scrolling;

    private boolean touch9FromOuterSpace = false;

    private void processSingleTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // The minimap sits 10 px from the top-left corner with the view's aspect ratio: 150 px
        // high on an 800x600 view makes it 200 px wide.
        float miniMapWidth = (float) miniMapHeight * getWidth() / getHeight();
        final boolean ifMinimapTouched = x >= 10 && x <= 10 + miniMapWidth && y >= 10 && y <= 10 + miniMapHeight;

        // Minimap touches count only while it is shown and the target zoom is above 1.
        if (showMinimap && smoothZoom > 1 && ifMinimapTouched) {
            processSingleTouchOnMinimap(event);
        } else {
            processSingleTouchOutsideMinimap(event);
        }
    }

    private void processSingleTouchOnMinimap(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final float miniMapWidth = (float) miniMapHeight * getWidth() / getHeight();
        final float xOffs = 10;
        final float yOffs = 10;

        // Scales the touch inside the map back to view coordinates: with a 200 px wide map on an
        // 800 px view, x = 110 gives (110 - 10) / 200 * 800 = 400. The zoom level is kept; only
        // the target focus moves.
        smoothZoomX = (x - xOffs) / miniMapWidth * getWidth();
        smoothZoomY = (y - yOffs) / miniMapHeight * getHeight();
        smoothZoomTo(smoothZoom, smoothZoomX, smoothZoomY);
    }

    private void processSingleTouchOutsideMinimap(MotionEvent event) {
        float deltaX, deltaY;

        int x = recalculatePoint(event, 0, 0, smoothZoom).x;
        int y = recalculatePoint(event, 0, 0, smoothZoom).y;
        float moveX = event.getX();
        float moveY = event.getY();

        //滑动路程距离
        float distance = (float) Math.hypot(moveX - touchStartX, moveY - touchStartY);

        // Deltas are taken against the previous event, not the gesture start, and touchLast is
        // then updated for the next event.
        deltaX = moveX - touchLastX;
        deltaY = moveY - touchLastY;

        touchLastX = moveX;
        touchLastY = moveY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A move becomes a pan only when zoomed in and more than 30 px from where the
                // finger went down; at 1x every move stays a stroke sent to the child.
                if (scrolling || (smoothZoom > 1 && distance > 30)) {
                    if (!scrolling) {
                        scrolling = true;
                        // On the switch to panning one cancel is sent down so the child can drop
                        // what it began on ACTION_DOWN; later pan moves return before any
                        // dispatch.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                    }
                    // scroll while we're scrolling or zoomed & touch moved a bit
                    smoothZoomX -= deltaX / zoom;
                    // Dividing by zoom keeps the content under the finger: at 2x a 100 px drag
                    // moves the focus 50 child units.
                    smoothZoomY -= deltaY / zoom;
                    return;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Start and last points are reset so distance and deltas of the new gesture start
                // at zero.
                touchStartX = moveX;
                touchStartY = moveY;
                touchLastX = touchStartX;
                touchLastY = touchStartY;
                scrolling = false;
                break;
            // check tap vs. drawing to determine tap duration
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // A release within 30 px of its start is a tap; a second tap under 500 ms later
                // toggles between maxZoom around the tap point and 1x at the view centre.
                if (distance < 30) {
                    if (System.currentTimeMillis() - lastTapTime < 500) {
                        // quick double tap toggles between 1x and max zoom

                        if (smoothZoom == 1)
                            smoothZoomTo(maxZoom, moveX, moveY);
                        else
                            smoothZoomTo(1, getWidth() / 2.0f, getHeight() / 2.0f);

                        // reset timer and cancel the gesture
                        lastTapTime = 0;
                        // The release becomes a cancel so the child drops the gesture; lastTapTime
                        // was cleared so a third tap starts a new pair.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                        // skip ACTION_UP sent below
                        return;
                    } else {
                        // A single tap records its time and fires the click listener; the event
                        // still goes on to the child.
                        lastTapTime = System.currentTimeMillis();
                        performClick();
                    }
                }
                break;
            default:
        }

        // Maps view coordinates to child coordinates around the focus: at zoom 2 with zoomX 400 on
        // an 800 px view, x = 600 becomes 400 + (600 - 400) / 2 = 500.
        event.setLocation(zoomX + (moveX - getWidth() * 0.5f) / zoom,
                zoomY + (moveY - getHeight() * 0.5f) / zoom);

        // intercept and account for pivot / zoom level / translate offset
        moveX = event.getX();
        moveY = event.getY();

        super.dispatchTouchEvent(event);
    }

    /**
     * Calculates new coordinates of given point.
     * The new coordinates will be affected
     * by scrolling, scaling, or zooming of the view.
     *
     * @param event   a point to transform
     * @param inPathX x coordinate of given point
     *                if the first parameter is null
     * @param inPathY y coordinate of given point
     *                if the first parameter is null
     * @param zoom    a zoom parameter
     * @return new coordinates of the requested path
     */
    private Point recalculatePoint(MotionEvent event, float inPathX, float inPathY, float zoom) {
        float scrollX = 0;
        float scrollY = 0;

        int outPathX, outPathY;

        // Child coordinate of the visible window's left edge: focus minus half the measured width
        // in child units, e.g. 400 - 400 / 2 = 200 at zoom 2 on an 800 px view.
        float tmpX = smoothZoomX - getMeasuredWidth() / 2 / zoom;
        float tmpY = smoothZoomY - getMeasuredHeight() / 2 / zoom;

        scrollX = tmpX * zoom;
        scrollY = tmpY * zoom;

        // Only the scale entries of this view's own transform are used; at scale 1 the division
        // changes nothing.
        Matrix matrixVals = this.getMatrix();
        float[] values = new float[9];
        matrixVals.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        if (event != null) {
            outPathX = (int) ((scrollX + event.getX()) / scaleX);
            outPathY = (int) ((scrollY + event.getY()) / scaleY);
        } else {
            outPathX = (int) ((scrollX + inPathX) / scaleX);
            outPathY = (int) ((scrollY + inPathY) / scaleY);
        }

        // Negative results are mirrored to positive values.
        outPathX = Math.abs(outPathX);
        outPathY = Math.abs(outPathY);

        // Compound assignment on an int truncates. Continuing the example, scroll 400 plus touch x
        // = 100 gives 500, and 500 / 2 yields child x 250, matching 200 + 100 / 2.
        outPathX /= zoom;
        outPathY /= zoom;

        return new Point(outPathX, outPathY);
    }

    float translateX = 0;
    float translateY = 0;
    float preTranslateX = 0;
    float preTranslateY = 0;
    /**
     * Mirror of the erase mode last sent to the child; onEraseClick flips both together.
     */
    boolean stateErase = false;

    private void processDoubleTouchEvent(MotionEvent event) {
        // Each pointer's movement since the previous two-finger event is tracked separately; the
        // last* fields carry positions across calls.
        float dx1, x1 = event.getX(0);
        dx1 = x1 - lastdx1;
        lastdx1 = x1;

        float dy1, y1 = event.getY(0);
        dy1 = y1 - lastdy1;
        lastdy1 = y1;

        float dx2, x2 = event.getX(1);
        dx2 = x2 - lastdx2;
        lastdx2 = x2;

        float dy2, y2 = event.getY(1);
        dy2 = y2 - lastdy2;
        lastdy2 = y2;

        float d = (float) Math.hypot(x2 - x1, y2 - y1);
        // dd is the change in finger spacing since the previous event, td the total change since
        // startd.
        final float dd = d - lastd;
        lastd = d;

        final float td = Math.abs(d-startd);

        float r = (float) Math.atan2(y2 - y1, x2 - x1);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startd = d;
                pinching = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Pinching starts once the spacing has changed more than 30 px and stays on until
                // a non-move event.
                if (pinching || td > 30) {
                    pinching = true;
                    // calculate scale factor and dispatch event
                    float scaleFactor = zoom * d / (d - dd);
                    scaleFactor = Math.max(1, scaleFactor);
                    // The mean movement of both fingers pans the focus, scaled into child units.
                    float offsetX = (dx1 + dx2) * 0.5f / zoom;
                    float offsetY = (dy1 + dy2) * 0.5f / zoom;
                    smoothZoomTo(scaleFactor, zoomX - offsetX, zoomY - offsetY);
                }
                break;
            }
            default:
                pinching = false;
                break;
        }

        // disable touch events by converting to a cancel
        event.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(event);
    }

    private void smoothZoomTo(float newZoom, float x, float y) {
        // The target zoom is clamped into [1, maxZoom]; the focus is stored as given and clamped
        // later in dispatchDraw. The listener hears of the target before any frame animates it.
        smoothZoom = clamp(1, newZoom, maxZoom);
        smoothZoomX = x;
        smoothZoomY = y;

        if (listener != null)
            listener.onZoomStarted(smoothZoom, smoothZoomX, smoothZoomY);
    }

    /**
     * 撤销上一步， 最简单暴力的方式
     */

    public void onClickUndo() {
        child.undoAction();
    }

    public void onEraseClick() {
        // Sends the negated state, then flips the mirror, so both agree after each call.
        child.setErase(!stateErase);

        stateErase = !stateErase;

    }

    public void setListner(ZoomViewListener listner) {
        this.listener = listner;
    }

    public float getZoom() {
        return zoom;
    }

    public float getZoomFocusX() {
        // Focus in scaled pixels rather than child units: zoomX 400 at zoom 2 reports 800.
        return zoomX * zoom;
    }

    public float getZoomFocusY() {
        return zoomY * zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public boolean isMiniMapEnabled() {
        return showMinimap;
    }

    public int getMiniMapColor() {
        return miniMapColor;
    }

    public int getMiniMapHeight() {
        return miniMapHeight;
    }

    public String getMiniMapCaption() {
        return miniMapCaption;
    }

    public float getMiniMapCaptionSize() {
        return miniMapCaptionSize;
    }

    public int getMiniMapCaptionColor() {
        return miniMapCaptionColor;
    }

    public void setMaxZoom(float maxZoom) {
        // Values below 1 are ignored and the previous maximum stays.
        if (maxZoom < 1) {
            return;
        }

        this.maxZoom = maxZoom;
    }

    public void setMiniMapEnabled(boolean miniMapEnabled) {
        this.showMinimap = miniMapEnabled;
    }

    public void setMiniMapColor(int miniMapColor) {
        this.miniMapColor = miniMapColor;
    }

    public void setMiniMapHeight(int miniMapHeight) {
        if (miniMapHeight < 0) {
            return;
        }

        this.miniMapHeight = miniMapHeight;
    }

    public void setMiniMapCaption(String miniMapCaption) {
        this.miniMapCaption = miniMapCaption;
    }

    public void setMiniMapCaptionSize(float miniMapCaptionSize) {
        this.miniMapCaptionSize = miniMapCaptionSize;
    }

    public void setMiniMapCaptionColor(int miniMapCaptionColor) {
        this.miniMapCaptionColor = miniMapCaptionColor;
    }

    public void zoomTo(float zoom, float x, float y) {
        // The shown zoom is set at once, capped at maxZoom but not raised to 1; since smoothZoomTo
        // clamps the target, a zoom below 1 eases back to 1 over the next frames.
        this.zoom = Math.min(zoom, maxZoom);
        this.zoomX = x;
        this.zoomY = y;
        smoothZoomTo(this.zoom, this.zoomX, this.zoomY);
    }

    public void resetDraw() {
        child.startNew();
    }


    // private varaibles related to zoom / pinch
    private float lastd, startd;
    private float lastdx1, lastdy1;
    private float lastdx2, lastdy2;
    private boolean pinching;

    /**
     * onZoomStarted comes from smoothZoomTo when a target is set, onZooming from dispatchDraw on
     * each frame while the shown zoom differs from the target.
     */
    public interface ZoomViewListener {
        void onZoomStarted(float zoom, float zoomFocusX, float zoomFocusY);

        void onZooming(float zoom, float zoomFocusX, float zoomFocusY);

        void onZoomEnded(float zoom, float zoomFocusX, float zoomFocusY);
    }

    // the 4 important touch cases
    // 1 finger scroll
    // 1 finger tap -> double tap
    // 2 finger pinch
    // 2+ fingers - ignore

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // convert the touch point to drawing coordinates
        float x = recalculatePoint(ev, 0, 0, smoothZoom).x;
        float y = recalculatePoint(ev, 0, 0, smoothZoom).y;
        // After a touch that fell outside the child, touchLast is reset so the jump is not counted
        // as a pan delta.
        if(comeFormOutOfScreen)
        {
            touchLastX = ev.getX();
            touchLastY = ev.getY();
            comeFormOutOfScreen = false;
        }

        // In fixed mode, the default, every touch is a drawing stroke in child coordinates
        // whatever the pointer count, and zoom gestures are never processed; other actions are
        // consumed without effect.
        if(imageIsFixe)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    child.touch_start(x,y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    child.touch_up(x,y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    child.touch_move(x,y);
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }


        // In zoom mode a touch mapping beyond the child's size is swallowed and flagged for the
        // next event.
        if (x > child.getMeasuredWidth() || y > child.getMeasuredHeight()) {
            comeFormOutOfScreen = true;
            return true;
        }

        // Three or more pointers reach neither handler and are just consumed.
        if (ev.getPointerCount() == 1) {
            processSingleTouchEvent(ev);
        }

        if (ev.getPointerCount() == 2) {
            processDoubleTouchEvent(ev);
        }

        getRootView().invalidate();
        invalidate();
        return true;
    }


    /**
     * Each frame first advances the animation: zoom steps 0.05 toward its target, then a fifth of
     * the remaining gap, so from 1 toward 2 it goes to 1.05 + 0.2 * 0.95 = 1.24.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // continuous zoom
        zoom = lerp(bias(zoom, smoothZoom, 0.05f), smoothZoom, 0.2f);

        // keep the target focus inside the view bounds
        smoothZoomX = clamp(getWidth() * 0.5f / smoothZoom, smoothZoomX, getWidth() - getWidth() * 0.5f / smoothZoom);
        // Same bound as for x: a 600 px tall view at target zoom 2 keeps the y focus within [150,
        // 450]; at zoom 1 both bounds are 300 and the focus is pinned to the centre.
        smoothZoomY = clamp(getHeight() * 0.5f / smoothZoom, smoothZoomY, getHeight() - getHeight() * 0.5f / smoothZoom);

        // The focus eases faster than the zoom: a 0.1 step plus 35 percent of the rest.
        zoomX = lerp(bias(zoomX, smoothZoomX, 0.1f), smoothZoomX, 0.35f);
        zoomY = lerp(bias(zoomY, smoothZoomY, 0.1f), smoothZoomY, 0.35f);

        // invoke listener
        if (zoom != smoothZoom && listener != null)
            listener.onZooming(zoom, zoomX, zoomY);

        // true while zoom or focus is still animating
        boolean rebuildBitmap = false
                || abs(zoom - smoothZoom) > 0.0000001f
                || abs(zoomX - smoothZoomX) > 0.0000001f
                || abs(zoomY - smoothZoomY) > 0.0000001f;

        // edge-case - trivial
        if (getChildCount() == 0)
            return;

        // push transforms
        matrix.setTranslate(+getWidth() * 0.5f, +getHeight() * 0.5f);
        matrix.preScale(zoom, zoom);
        // The matrix maps child point (zoomX, zoomY) to the view centre and scales around it; the
        // focus is clamped again with the shown zoom because the earlier bounds used smoothZoom.
        matrix.preTranslate(-clamp(+getWidth() * 0.5f / zoom, zoomX, getWidth() - getWidth() * 0.5f / zoom),
                -clamp(+getHeight() * 0.5f / zoom, zoomY, getHeight() - getHeight() * 0.5f / zoom));

        // only 1 view
        View subView = getChildAt(0);
        matrix.preTranslate(subView.getLeft(), subView.getTop());

        // While animating with the animation cache enabled, the child's drawing cache is taken
        // once and reused each frame; when the animation ends the else branch drops it and the
        // child is drawn live again.
        if (rebuildBitmap && cachedBitmap == null && isAnimationCacheEnabled()) {
            subView.setDrawingCacheEnabled(true);
            cachedBitmap = subView.getDrawingCache();
        }

        if (rebuildBitmap && isAnimationCacheEnabled() && cachedBitmap != null) {
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(cachedBitmap,
                    matrix, paint);
        } else {
            cachedBitmap = null;
            canvas.save();
            canvas.concat(matrix);
            subView.draw(canvas);
            canvas.restore();
        }

        if (showMinimap) {
            // show mini map
            if (miniMapHeight < 0)
                miniMapHeight = getHeight() / 4;

            // background
            canvas.translate(10, 10);
            // Keeps the RGB of miniMapColor and forces its alpha to 0x80, half transparent.
            paint.setColor(miniMapColor & 0xFFFFFF | 0x80000000);

            float miniMapWidth = (float) miniMapHeight * getWidth() / getHeight();

            canvas.drawRect(0, 0, miniMapWidth, miniMapHeight, paint);

            // caption
            if (miniMapCaption != null && miniMapCaption.length() > 0) {
                paint.setTextSize(miniMapCaptionSize);
                paint.setColor(miniMapCaptionColor);
                paint.setAntiAlias(true);
                canvas.drawText(miniMapCaption, 10, 10 + miniMapCaptionSize, paint);
                paint.setAntiAlias(false);
            }

            // position
            paint.setColor(miniMapColor & 0xFFFFFF | 0x80000000);

            // The viewport rectangle is centred on the focus in map units and sized map size
            // divided by zoom, so at zoom 2 it spans half the map each way.
            float rx = zoomX * miniMapWidth / getWidth();
            float ry = zoomY * miniMapHeight / getHeight();

            canvas.drawRect(rx - 0.5f * miniMapWidth / zoom, ry - 0.5f * miniMapHeight / zoom,
                    miniMapWidth * 0.5f / zoom + rx, ry + 0.5f * miniMapHeight / zoom, paint);
            // Undoes the earlier translate so later drawing is not offset.
            canvas.translate(-10, -10);
        }


        // Invalidating here schedules another frame, so dispatchDraw runs continuously, not only
        // after touches.
        subView.invalidate(); // force-invalidate child in order to perform animations if needed
        getRootView().invalidate();
        invalidate();


    }


    /**
     * True routes touches to drawing; false enables pan and zoom.
     */
    public void setImageIsFixe(boolean imageIsFixe) {
        this.imageIsFixe = imageIsFixe;
    }

    public void setOpacity(int opacity) {
        child.setOpacity(opacity);
    }

    public void setPenChanged(int strokeWidth) {
        child.setPenChanged(strokeWidth);
    }

    public void setColorChanged(int paintColor) {
        child.setColorChanged(paintColor);
    }



    public boolean haveDrawOnTheView() {
        System.out.println("Paint paths size : " + child.isHaveDraw());
        // Once previous work is loaded the view reports content even if nothing new was drawn.
        if (!haveLoadPreviousWork) {
            return child.isHaveDraw();
        } else {
            return true;

        }
    }

    public DrawingView getChild() {
        return child;
    }

    public boolean isHaveLoadPreviousWork() {
        return haveLoadPreviousWork;
    }

    public void setHaveLoadPreviousWork(boolean haveLoadPreviousWork) {
        this.haveLoadPreviousWork = haveLoadPreviousWork;
        // The flag is kept both here and in the child.
        child.setHaveLoadPreviousWork(haveLoadPreviousWork);
    }

}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.ImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ArrowScrollPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

/**
 * The editor canvas: shows the photo fitted into the top 85% of the view (the part the bottom
 * bars leave free, as FaceZoomHelper and FaceSelectActivity assume), zoomed 1x..3x by pinching and
 * panned by dragging. With movement locked, one finger goes to the tool's touch listener in image
 * pixel coordinates while two fingers still zoom; the tool draws its overlay through the image
 * matrix.
 * <p>
 * The zoom to show comes from EditorSession.zoomScale/zoomCenter (-1 = fit, the centre as a
 * fraction of the image). While keepZoom is false the next updateImage (or new image) applies
 * that zoom; afterwards, and after every user gesture, keepZoom is true and the current zoom stays.
 */
public class TouchImageView extends BaseImageViewImp {
    private static final float FIT_HEIGHT_FRACTION = 0.85f;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    public boolean keepZoom;

    private final Matrix matrix = new Matrix();
    private float normalizedScale = 1f;
    private float baseScale = 1f;
    private int viewWidth, viewHeight;
    private float matchViewWidth, matchViewHeight;
    private int imageWidth, imageHeight;

    private ScaleGestureDetector scaleDetector;
    private final PointF lastTouch = new PointF();
    private boolean lockMovement;

    private ImageTool tool;
    private View.OnTouchListener toolTouchListener;

    private ArrowScrollPanel detailToolsBar;
    private CircleBrushController filterToolsBar;
    private RelativeLayout horizontalSeekBarLayout;
    private RelativeLayout intensityLayout;
    private ConstraintLayout tabBar;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A zoom is only kept for an image of the same size (e.g. the compare original).
        boolean sameSize = bitmap != null && bitmap.getWidth() == imageWidth && bitmap.getHeight() == imageHeight;
        if (!keepZoom || !sameSize)
            applySessionZoom();
        else
            setZoom(normalizedScale, getImageCenter());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PointF center = getImageCenter();
        viewWidth = w;
        viewHeight = h;
        if (keepZoom && center != null)
            setZoom(normalizedScale, center);
        else
            applySessionZoom();
    }

    /**
     * Redraws the current image; while keepZoom is false it first applies the session's zoom.
     */
    @Override
    public void updateImage() {
        if (!keepZoom) {
            applySessionZoom();
            keepZoom = true;
        }
        invalidate();
    }

    private void applySessionZoom() {
        EditorSession session = EditorSession.getInstance();
        Drawable drawable = getDrawable();
        imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        imageHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (session.zoomScale > 0 && session.zoomCenter != null && session.zoomCenter.x >= 0)
            setZoom(session.zoomScale, new PointF(session.zoomCenter.x * imageWidth, session.zoomCenter.y * imageHeight));
        else
            setZoom(1f, new PointF(imageWidth / 2f, imageHeight / 2f));
    }

    /**
     * Shows the image at the given zoom (1 = fitted) with the given image point at the centre of
     * the fit area, as far as the image edges allow.
     */
    private void setZoom(float scale, PointF imageCenter) {
        if (viewWidth == 0 || viewHeight == 0 || imageWidth <= 0 || imageHeight <= 0 || imageCenter == null)
            return;
        float fitHeight = viewHeight * FIT_HEIGHT_FRACTION;
        baseScale = Math.min(viewWidth / (float) imageWidth, fitHeight / imageHeight);
        matchViewWidth = imageWidth * baseScale;
        matchViewHeight = imageHeight * baseScale;
        normalizedScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        float s = baseScale * normalizedScale;
        matrix.setScale(s, s);
        matrix.postTranslate(viewWidth / 2f - imageCenter.x * s, fitHeight / 2f - imageCenter.y * s);
        fixTranslation();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, normalizedScale * factor));
        float f = newScale / normalizedScale;
        normalizedScale = newScale;
        matrix.postScale(f, f, focusX, focusY);
        fixTranslation();
    }

    /**
     * Centres an image side smaller than the fit area, else keeps the area covered.
     */
    private void fixTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        float fitHeight = viewHeight * FIT_HEIGHT_FRACTION;
        float dx = correction(values[Matrix.MTRANS_X], viewWidth, getElementWidth());
        float dy = correction(values[Matrix.MTRANS_Y], fitHeight, getElementHeight());
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        invalidate();
    }

    private static float correction(float trans, float areaSize, float contentSize) {
        if (contentSize <= areaSize)
            return (areaSize - contentSize) / 2f - trans;
        if (trans > 0)
            return -trans;
        if (trans < areaSize - contentSize)
            return areaSize - contentSize - trans;
        return 0;
    }

    /**
     * The image point (drawable pixels) at the centre of the fit area, or null without an image.
     */
    private PointF getImageCenter() {
        if (viewWidth == 0 || imageWidth <= 0)
            return null;
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {viewWidth / 2f, viewHeight * FIT_HEIGHT_FRACTION / 2f};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Animates to the given zoom around the point at (focusX, focusY) fractions of the view size,
     * then runs onEnd.
     */
    public void setZoomAnimated(float scale, float focusX, float focusY, Runnable onEnd) {
        final PointF from = getImageCenter();
        if (from == null)
            return;
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] to = {focusX * viewWidth, focusY * viewHeight};
        inverse.mapPoints(to);
        final float fromScale = normalizedScale;
        keepZoom = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float t = animation.getAnimatedFraction();
            setZoom(fromScale + (scale - fromScale) * t,
                    new PointF(from.x + (to[0] - from.x) * t, from.y + (to[1] - from.y) * t));
            if (t >= 1f && onEnd != null)
                onEnd.run();
        });
        animator.start();
    }

    /**
     * Stores the current zoom in the session, so the next screen (or updateImage) shows the same.
     */
    public void updateZoomScale() {
        PointF center = getImageCenter();
        if (center == null)
            return;
        EditorSession session = EditorSession.getInstance();
        session.zoomScale = normalizedScale;
        session.zoomCenter = new PointF(center.x / imageWidth, center.y / imageHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        scaleDetector.onTouchEvent(event);
        boolean multiTouch = event.getPointerCount() > 1 || scaleDetector.isInProgress();

        if (lockMovement && toolTouchListener != null && !multiTouch) {
            EditorSession.getInstance().touchPoint.set(event.getX(), event.getY());
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            MotionEvent imageEvent = MotionEvent.obtain(event);
            imageEvent.transform(inverse);
            toolTouchListener.onTouch(this, imageEvent);
            imageEvent.recycle();
            invalidate();
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch && !lockMovement) {
                    matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    fixTranslation();
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                keepZoom = true;
                updateZoomScale();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tool != null)
            tool.drawOverlay(canvas, matrix);
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public boolean isZoomed() {
        return normalizedScale != 1f;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getMatchViewWidth() {
        return matchViewWidth;
    }

    public float getMatchViewHeight() {
        return matchViewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getDrawableWidth() {
        return imageWidth;
    }

    public int getDrawableHeight() {
        return imageHeight;
    }

    /**
     * Width of the image as shown now.
     */
    public float getElementWidth() {
        return matchViewWidth * normalizedScale;
    }

    public float getElementHeight() {
        return matchViewHeight * normalizedScale;
    }

    /**
     * Bottom edge of the shown image in view coordinates.
     */
    public float getElementBottom() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y] + getElementHeight();
    }

    @Override
    public void setTool(ImageTool imageTool) {
        this.tool = imageTool;
        invalidate();
    }

    @Override
    public void setToolTouchListener(View.OnTouchListener onTouchListener) {
        this.toolTouchListener = onTouchListener;
    }

    /**
     * True: one finger works the tool (no panning); false: one finger pans.
     */
    @Override
    public void setLockMovement(boolean lock) {
        this.lockMovement = lock;
    }

    @Override
    public void clearTools() {
        tool = null;
        toolTouchListener = null;
        invalidate();
    }

    @Override
    public void setDetailToolsBar(ArrowScrollPanel arrowScrollPanel) {
        this.detailToolsBar = arrowScrollPanel;
    }

    @Override
    public void setFilterToolsBar(CircleBrushController circleBrushController) {
        this.filterToolsBar = circleBrushController;
    }

    @Override
    public void setHorizontalSeekBarLayout(RelativeLayout relativeLayout) {
        this.horizontalSeekBarLayout = relativeLayout;
    }

    @Override
    public void setIntensityLayout(RelativeLayout relativeLayout) {
        this.intensityLayout = relativeLayout;
    }

    @Override
    public void setTabBar(ConstraintLayout constraintLayout) {
        this.tabBar = constraintLayout;
    }

    /**
     * Hides every tool bar handed to this view.
     */
    @Override
    public void hideToolsBar() {
        setToolsBarVisible(false);
    }

    @Override
    public void showToolsBar() {
        setToolsBarVisible(true);
    }

    private void setToolsBarVisible(boolean visible) {
        if (detailToolsBar != null) {
            if (visible) detailToolsBar.showRecycler();
            else detailToolsBar.hideRecycler();
        }
        if (filterToolsBar != null) {
            if (visible) filterToolsBar.showContainer();
            else filterToolsBar.hideContainer();
        }
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (horizontalSeekBarLayout != null) horizontalSeekBarLayout.setVisibility(visibility);
        if (intensityLayout != null) intensityLayout.setVisibility(visibility);
        if (tabBar != null) tabBar.setVisibility(visibility);
    }
}

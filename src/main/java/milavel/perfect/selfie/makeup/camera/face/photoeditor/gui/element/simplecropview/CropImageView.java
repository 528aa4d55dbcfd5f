/*
 * Keeps two rectangles in view coordinates: imageRect, where the bitmap is drawn, and frameRect,
 * the crop frame inside it. layoutImage rebuilds imageRect from the drawable and view size
 * whenever either changes, and resets the frame for the current mode. A touch picks a TouchArea on
 * ACTION_DOWN; later moves either shift the frame or resize it from the corner opposite the
 * touched one, both clamped to imageRect. onDraw reads both rectangles and the touch state. Saved
 * state holds only the modes, so the frame is rebuilt on restore.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation.AnimationDriver;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation.AnimationListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.animation.ValueAnimationDriver;

/**
 * Crop view (SimpleCropView design): the image fitted into the view, a frame over it that is moved
 * by dragging inside it and resized by dragging a corner, keeping the aspect ratio of the crop
 * mode. Changing the mode animates the frame to the largest centred frame of the new ratio.
 * calcCropRect maps the frame onto an image of a given size.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Radius of the drawn corner handles in dp; the touch reach around each edge is twice this.
     */
    private static final int HANDLE_SIZE_DP = 14;
    /**
     * Smallest frame side in dp that resizeFrame allows.
     */
    private static final int MIN_FRAME_SIZE_DP = 50;
    private static final int ANIMATION_DURATION_MS = 150;

    public enum CropMode {
        /**
         * FREE uses 0:0, which ratio() treats specially so it never divides 0 by 0.
         */
        RATIO_4_3(4, 3), RATIO_3_4(3, 4), SQUARE(1, 1), RATIO_16_9(16, 9), RATIO_9_16(9, 16), FREE(0, 0);

        final int ratioX, ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW
    }

    private enum TouchArea {
        OUT_OF_BOUNDS, CENTER, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    private CropMode cropMode = CropMode.FREE;
    private ShowMode guideShowMode = ShowMode.SHOW_ON_TOUCH;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    /**
     * Empty until layoutImage has a drawable and a non-zero size; touch handling and drawing both
     * do nothing while it is empty.
     */
    private final RectF imageRect = new RectF();
    /**
     * Replaced with new objects while animating, but moved and resized in place by touch.
     */
    private RectF frameRect = new RectF();
    /**
     * Set on ACTION_DOWN and reset on up or cancel; onDraw also uses it to show the guides and
     * handles in SHOW_ON_TOUCH mode.
     */
    private TouchArea touchArea = TouchArea.OUT_OF_BOUNDS;
    /**
     * Previous pointer position, used to turn each move into a delta for moveFrame.
     */
    private float lastX, lastY;
    private final float handleSize;
    private final float minFrameSize;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AnimationDriver animator = new ValueAnimationDriver(new DecelerateInterpolator());

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2, the handle is 28 px and the touch reach is 56 px.
        float density = getResources().getDisplayMetrics().density;
        handleSize = HANDLE_SIZE_DP * density;
        minFrameSize = MIN_FRAME_SIZE_DP * density;
        // layoutImage repeats the FIT_CENTER math, so the overlay matches where the bitmap is
        // drawn only with this scale type.
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0xBB000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * The mode is set first so that initialFrame computes the target with the new ratio; from is a
     * copy taken before any animation frame replaces frameRect.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        final RectF from = new RectF(frameRect);
        final RectF to = initialFrame();
        animator.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationUpdate(float t) {
                // Linear blend per edge; with from.left 100, to.left 200 and t 0.5, left becomes
                // 150.
                frameRect = new RectF(from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
                        from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t);
                invalidate();
            }

            @Override
            public void onAnimationEnd() {
                // Snaps to the exact target so rounding in the last update leaves no gap.
                frameRect = to;
                invalidate();
            }
        });
        animator.start(ANIMATION_DURATION_MS);
    }

    /**
     * The frame in the pixels of an image of the given size shown in this view (the shown bitmap
     * scaled to width x height), clipped to the image.
     */
    public Rect calcCropRect(int width, int height) {
        // One scale serves both axes because the image keeps its aspect ratio. Shown 500 px wide
        // and requested 1000 wide gives scale 2, so a frame 30 px from the image's left maps to
        // 60. Each result is clamped to 0..width or 0..height.
        float scale = width / imageRect.width();
        int left = Math.max(0, Math.round((frameRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((frameRect.top - imageRect.top) * scale));
        int right = Math.min(width, Math.round((frameRect.right - imageRect.left) * scale));
        int bottom = Math.min(height, Math.round((frameRect.bottom - imageRect.top) * scale));
        return new Rect(left, top, right, bottom);
    }

    /**
     * Fits the image into the view (as FIT_CENTER draws it) and resets the frame for the mode.
     */
    private void layoutImage() {
        // Before the first layout, or with no image, imageRect keeps its last value.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0)
            return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        // With a 1000x800 view and a 2000x1000 drawable, scale is min(0.5, 0.8) = 0.5, giving
        // 1000x500 placed 150 px down.
        float scale = Math.min(w / dw, h / dh);
        float left = getPaddingLeft() + (w - dw * scale) / 2f;
        float top = getPaddingTop() + (h - dh * scale) / 2f;
        imageRect.set(left, top, left + dw * scale, top + dh * scale);
        frameRect = initialFrame();
        invalidate();
    }

    /**
     * The largest frame of the mode's ratio centred in the image (the whole image without ratio).
     */
    private RectF initialFrame() {
        float ratio = ratio();
        if (ratio == 0)
            return new RectF(imageRect);
        // The width is limited by either the image width or the width that its height allows. A
        // square on a 1000x500 image gives 500x500; 16:9 on 300x400 gives 300x168.75.
        float w = Math.min(imageRect.width(), imageRect.height() * ratio);
        float h = w / ratio;
        float cx = imageRect.centerX(), cy = imageRect.centerY();
        return new RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    }

    /**
     * Width / height the frame must keep; 0 for FREE.
     */
    private float ratio() {
        return cropMode == CropMode.FREE ? 0 : cropMode.ratioX / (float) cropMode.ratioY;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through when there is no laid-out image.
        if (!isEnabled() || imageRect.isEmpty())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchArea = findTouchArea(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                // A down outside the frame and handles is not consumed, so the rest of that
                // gesture is not delivered here.
                return touchArea != TouchArea.OUT_OF_BOUNDS;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // A move uses the delta, but a resize uses the absolute pointer position, because
                // the opposite corner is the anchor.
                if (touchArea == TouchArea.CENTER)
                    moveFrame(dx, dy);
                else if (touchArea != TouchArea.OUT_OF_BOUNDS)
                    resizeFrame(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = TouchArea.OUT_OF_BOUNDS;
                invalidate();
                return true;
        }
        return false;
    }

    private TouchArea findTouchArea(float x, float y) {
        // Corners are tested before CENTER, so a touch inside the frame near a corner resizes it.
        // When the frame is narrower than twice the reach, left and right can both match, and the
        // left corners win by order.
        float reach = handleSize * 2;
        boolean left = Math.abs(x - frameRect.left) <= reach;
        boolean right = Math.abs(x - frameRect.right) <= reach;
        boolean top = Math.abs(y - frameRect.top) <= reach;
        boolean bottom = Math.abs(y - frameRect.bottom) <= reach;
        if (left && top) return TouchArea.LEFT_TOP;
        if (right && top) return TouchArea.RIGHT_TOP;
        if (left && bottom) return TouchArea.LEFT_BOTTOM;
        if (right && bottom) return TouchArea.RIGHT_BOTTOM;
        if (frameRect.contains(x, y)) return TouchArea.CENTER;
        return TouchArea.OUT_OF_BOUNDS;
    }

    private void moveFrame(float dx, float dy) {
        // Clamps the delta so the frame stays inside the image; with the frame 10 px from the left
        // edge, dx -30 becomes -10.
        dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
        dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
        frameRect.offset(dx, dy);
    }

    /**
     * Moves the touched corner to (x, y) inside the image while the opposite corner stays; with a
     * fixed ratio the height follows the width.
     */
    private void resizeFrame(float x, float y) {
        // The corner opposite the touched one is the anchor and stays fixed.
        boolean leftEdge = touchArea == TouchArea.LEFT_TOP || touchArea == TouchArea.LEFT_BOTTOM;
        boolean topEdge = touchArea == TouchArea.LEFT_TOP || touchArea == TouchArea.RIGHT_TOP;
        float anchorX = leftEdge ? frameRect.right : frameRect.left;
        float anchorY = topEdge ? frameRect.bottom : frameRect.top;
        float maxW = leftEdge ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = topEdge ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // The minimum is applied last, so it wins when the room left beside the anchor is smaller
        // than minFrameSize.
        float w = Math.max(minFrameSize, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(minFrameSize, Math.min(maxH, Math.abs(y - anchorY)));
        float ratio = ratio();
        // With ratio 4/3 and w 400, h becomes 300. If maxH is only 240, h is 240 and w shrinks to
        // 320.
        if (ratio != 0) {
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        frameRect.set(leftEdge ? anchorX - w : anchorX, topEdge ? anchorY - h : anchorY,
                leftEdge ? anchorX : anchorX + w, topEdge ? anchorY : anchorY + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect.isEmpty())
            return;
        // Even-odd fill paints only the area covered by exactly one rectangle, so it dims the
        // image outside the frame.
        Path overlay = new Path();
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(imageRect, Path.Direction.CW);
        overlay.addRect(frameRect, Path.Direction.CW);
        canvas.drawPath(overlay, overlayPaint);
        canvas.drawRect(frameRect, framePaint);

        boolean touching = touchArea != TouchArea.OUT_OF_BOUNDS;
        if (guideShowMode == ShowMode.SHOW_ALWAYS || (guideShowMode == ShowMode.SHOW_ON_TOUCH && touching)) {
            // i = 1 and 2 draw the two lines at the thirds in each direction.
            for (int i = 1; i < 3; i++) {
                float x = frameRect.left + frameRect.width() * i / 3f;
                float y = frameRect.top + frameRect.height() * i / 3f;
                canvas.drawLine(x, frameRect.top, x, frameRect.bottom, guidePaint);
                canvas.drawLine(frameRect.left, y, frameRect.right, y, guidePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || (handleShowMode == ShowMode.SHOW_ON_TOUCH && touching)) {
            // The fill style is temporary; it is set back to STROKE so the next frame is drawn as
            // an outline.
            framePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(frameRect.left, frameRect.top, handleSize, framePaint);
            canvas.drawCircle(frameRect.right, frameRect.top, handleSize, framePaint);
            canvas.drawCircle(frameRect.left, frameRect.bottom, handleSize, framePaint);
            canvas.drawCircle(frameRect.right, frameRect.bottom, handleSize, framePaint);
            framePaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The frame itself is not saved; restoring calls layoutImage, which rebuilds it from the
        // mode.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.cropMode = cropMode;
        state.guideShowMode = guideShowMode;
        state.handleShowMode = handleShowMode;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        cropMode = state.cropMode;
        guideShowMode = state.guideShowMode;
        handleShowMode = state.handleShowMode;
        // If the view has no size yet, this returns early and onSizeChanged lays the image out
        // later.
        layoutImage();
    }
}

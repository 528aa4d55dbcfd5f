/*
 * Lets the user push image pixels with a finger drag, applied by a native warp routine on the
 * current result. The touch handler records the start point on down, tracks the finger on move
 * and, on up, sets pendingApply and pending and reports through notifyBounds. computeResult then
 * warps the previous result in place once along the drag direction and clears the flag. While a
 * finger is down, drawOverlay fills the session's magnifier view with an enlarged crop around the
 * touch-down point and draws a brush-radius circle at the finger. The radius comes from the
 * controller and is rescaled by setIntensity and onSelectionChanged.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import logging.core.Logger;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.bitmaps.RoundedBitmapUtil;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

public class ReshapeTool extends OpenCvImageTool implements PanelListener {

    /**
     * Supplies the base and maximum radius and draws the radius preview circle.
     */
    CircleBrushController host;
    private int startX = 0;
    private int startY = 0;
    private int currentX = 0;
    private int currentY = 0;
    /**
     * Brush radius in image pixels; computeResult does nothing while it is zero or negative.
     */
    private int radius = -1;
    /**
     * Set only by a single-finger up; cleared by down and move, and after the warp is applied.
     */
    private boolean pendingApply = false;
    private boolean showCursor = true;
    private View.OnTouchListener touchListener;
    /**
     * The touch-down point; the magnifier crop stays centered here for the whole drag.
     */
    private int initialX = 0;
    private int initialY = 0;
    /**
     * Makes the first radius change skip the preview circle; every later change draws it.
     */
    private boolean firstChange = true;
    Context context;

    public ReshapeTool(Context context, CircleBrushController controller, TouchImageView imageView) {
        super();
        this.context = context;
        busy = true;
        processor = FilterType2.RESHAPE;
        interactive = true;
        touchListener = new TouchHandler();
        host = controller;
        radius = (int) controller.getBaseRadius();
        setController(this);
        scaleY = 0.6f;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public Mat computeResult(Mat source, Mat previous, org.opencv.core.Rect region) {
        // Warps previous in place and returns it, so each drag builds on earlier ones instead of
        // restarting from source.
        if (radius > 0 && pendingApply && previous != null) {
            int moveX = currentX - startX;
            int moveY = currentY - startY;
            // A tap with no movement gives moveLen 0; the 0/0.0 divisions below yield NaN, which
            // casts to 0, so the shift is (0, 0).
            double moveLen = Math.sqrt(moveX * moveX + moveY * moveY);

            // shift length follows the drag but is capped by the brush radius
            double maxLen = Math.min(moveLen / 30.0, radius / 5);

            // Example: a drag from (100,100) to (160,180) gives moveX 60, moveY 80 and moveLen
            // 100; with radius 50, maxLen = min(3.33, 10) = 3.33, since radius/5 is integer
            // division. The shift is then (int)(0.6*3.33) = 2 by (int)(0.8*3.33) = 2, applied at
            // the start point.
            JniTools.reshapeTool(previous.getNativeObjAddr(), radius,
                    (int) (moveX / moveLen * maxLen), (int) (moveY / moveLen * maxLen), startX, startY);
            pendingApply = false;
        }
        return previous;
    }

    @Override
    public void setIntensity(int alpha) {
        // The radius is a percentage of the controller's maximum: a maximum of 200 at alpha 30
        // gives 60, and the preview circle is drawn at 60/1.5 = 40.
        radius = (int) (host.getMaxRadius() / 100f * alpha);

        if (!firstChange) {
            host.drawCircle((int) (radius / 1.5f));
        }
        firstChange = false;
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        if (showCursor) {
            canvas.concat(matrix);

            // The crop is taken around the touch-down point, not the current finger, and scaled to
            // a square the width of the magnifier view.
            org.opencv.core.Rect rect = RoundedBitmapUtil.computeCropRect(resultMat, initialX, initialY);
            Mat submat = resultMat.submat(rect);

            int size = EditorSession.getInstance().magnifierView.getWidth();
            Imgproc.resize(submat, submat, new Size(size, size));
            try {
                Bitmap bitmap = Bitmap.createBitmap(submat.width(), submat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(submat, bitmap);
                submat.release();

                Bitmap withRoundedBorder = RoundedBitmapUtil.withRoundedBorder(bitmap, context);
                EditorSession.getInstance().magnifierView.setImageBitmap(withRoundedBorder);
                // The intermediate bitmap is recycled once the rounded copy exists; on
                // out-of-memory the overlay returns without drawing the circle.
                bitmap.recycle();
            } catch (OutOfMemoryError e) {

                Logger.error(e);
                return;
            }
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAlpha(100);
            p.setStrokeWidth(5);
            // No circle is drawn while either finger coordinate is 0.
            if (currentX != 0 && currentY != 0) {
                canvas.drawCircle(currentX, currentY, radius, p);
            }
        }
    }

    @Override
    public void onSelectionChanged(int value, boolean ignore) {
        // Same percentage rule as setIntensity, but here the preview circle uses the full radius.
        radius = (int) (host.getMaxRadius() / 100f * value);
        if (!firstChange) {
            host.drawCircle(radius);
        }
        firstChange = false;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // Returns its argument unchanged; the warped image lives only in resultMat.
        return bitmap;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDone() {

    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void release() {

    }

    private class TouchHandler implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking with 0xFF strips the pointer-index bits, so pointer-specific variants of an
            // action match the base constants.
            switch (event.getAction() & 0xFF) {

                case MotionEvent.ACTION_DOWN:
                    // Only single-finger events change state.
                    if (event.getPointerCount() == 1) {
                        pendingApply = false;
                        showCursor = true;
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        initialX = (int) event.getX();
                        initialY = (int) event.getY();
                        EditorSession.getInstance().magnifierView.setVisibility(View.VISIBLE);
                        notifyBounds((Rect) null);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        showCursor = false;
                        // currentX and currentY are not updated on up, so the warp uses the last
                        // move position as the drag end.
                        pendingApply = true;
                        pending = true;
                        EditorSession.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                        notifyBounds((Rect) null);
                        return true;
                    }

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {

                        showCursor = true;
                        // Moving clears pendingApply, so a warp is applied only after the finger
                        // lifts.
                        pendingApply = false;
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();

                        notifyBounds((Rect) null);
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}

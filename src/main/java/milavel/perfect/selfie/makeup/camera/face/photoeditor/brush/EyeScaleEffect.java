/*
 * Scales the eyes of the photo in one of two modes selected by the ready flag. In automatic mode
 * computeResult clones the source and runs the makeup engine's eye-scale pass with scaleX, which
 * the slider sets through onSelectionChanged. In brush mode the touch listener records a stroke,
 * drawOverlay shows a magnifier while the finger moves, and lifting the finger sets pendingApply
 * so the next computeResult runs JniTools.eyeScaleTool once at the last touch point with the
 * current radius. setBusy switches modes and keeps backupMat so the brush result can be restored
 * after an automatic pass.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.bitmaps.RoundedBitmapUtil;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.animation.ViewFader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

public class EyeScaleEffect extends OpenCvImageTool implements PanelListener {

    private int touchX = 0;
    private int touchY = 0;
    /**
     * Brush radius; -1 until the constructor reads the controller's base radius, and the brush
     * branch of computeResult needs it above 0.
     */
    private int radius = -1;
    /**
     * Set on finger lift and cleared when the brush is applied or a new touch begins, so each
     * stroke applies at most once.
     */
    private boolean pendingApply = false;
    private boolean drawing = false;
    private Paint strokePaint = new Paint();
    private Path strokePath = new Path();
    private Mat backupMat;
    /**
     * Divisor shared by the magnifier preview: the stroke path, the preview image and the crop
     * rectangle are all shrunk by it, and stroke width is the radius divided by it.
     */
    private float strokeScale = 2.5f;
    /**
     * Lets setIntensity skip drawing the brush circle on its first call.
     */
    private boolean firstChange = true;

    private TextView valueText;
    private CircleBrushController controller2;
    private TrailView trailView;
    private Context context;
    private TouchImageView imageView;
    private View.OnTouchListener touchListener;

    public EyeScaleEffect(Context context, CircleBrushController controller, TextView valueText, TouchImageView imageView, TrailView trailView) {
        this.context = context;
        active = true;
        this.processor = FilterType2.EYE_SCALE;
        this.interactive = true;
        this.imageView = imageView;
        this.trailView = trailView;
        this.valueText = valueText;
        this.touchListener = new TrailTouchListener();
        this.controller2 = controller;
        this.radius = (int) controller.getBaseRadius();
        setController(this);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(100);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(radius / strokeScale);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        ready = true;
        // scaleX drives the automatic pass, while scaleY holds the brush slider value shown in
        // brush mode.
        scaleX = EditorSession.getInstance().flags[4] ? 0.1f : 0.5f;
        scaleY = 0.3f;
        firstChange = true;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void recycle() {
        // backupMat is released and nulled so a later setBitmap clones a fresh one.
        super.recycle();
        if (backupMat != null) {
            backupMat.release();
            backupMat = null;
        }
    }

    @Override
    public Rect getBounds() {
        return null;

    }

    @Override
    public void release() {

    }

    @Override
    public void onDone() {
        if (this.ready) {
            ViewFader.showWithAnticipation(this.valueText);
            notifyBounds(null);
        }
    }

    @Override
    public void setIntensity(int i) {
        this.scaleY = ((float) i) / 100.0f;
        // With a max radius of 200 and i = 40, radius becomes 80, the circle is drawn at 40, trail
        // width is 80 and stroke width is 80 / 2.5 = 32.
        radius = (int) ((controller2.getMaxRadius() / 100.0f) * (float) i);
        if (!firstChange) {
            this.controller2.drawCircle(radius / 2);
        }
        trailView.trailWidth =  radius ;

        strokePaint.setStrokeWidth((float) (trailView.trailWidth) / strokeScale);

        firstChange = false;
    }

    @Override
    public Mat computeResult(Mat srcMat, Mat dstMat, org.opencv.core.Rect previewRect) {

        // ready selects automatic mode; the brush branch runs only when ready is false.
        if (ready && dstMat != null) {
            // A scaleX of zero leaves dstMat exactly as passed in.
            if (!dstMat.empty()&&!srcMat.empty()&& scaleX > 0.0f) {
                dstMat= srcMat.clone();
                SelfixApp.getMakeupEngine().applyEyeScale(dstMat.getNativeObjAddr(), scaleX);
            }
        } else if (dstMat != null && radius > 0 && pendingApply) {
            // Edits dstMat in place, then clears pendingApply so the same stroke is not applied
            // again on the next render.
            JniTools.eyeScaleTool(dstMat.getNativeObjAddr(), radius, touchX, touchY);
            pendingApply = false;
        }
        return dstMat;
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        // The backup starts as the first result so setBusy(false) always has something to copy
        // back.
        backupMat = resultMat.clone();
        controller2.setProgress(scaleX, false);
    }

    @Override
    public void setBusy(boolean busy) {
        this.ready = busy;
        // With no edits yet only the flag changes; no images are swapped and no redraw is
        // requested.
        if (EditorSession.getInstance().getEditCount() <= 0) {
            return;
        }
        if (busy) {
            controller2.setProgress(scaleX, true);
            // Entering automatic mode saves the brush result and restarts from the original image,
            // so the engine pass does not stack on brush edits; leaving it copies the saved result
            // back.
            resultMat.copyTo(backupMat);
            resultMat = originalMat.clone();
        } else {
            controller2.setProgress(scaleY, true);
            backupMat.copyTo(resultMat);
        }
        notifyBounds(null);
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        // Runs only while a finger is down or moving, rendering the area around the touch point
        // with the stroke drawn on it into the magnifier.
        if (drawing) {
            canvas.concat(matrix);
            org.opencv.core.Rect computeCropRect = RoundedBitmapUtil.computeCropRect(resultMat, touchX, touchY);
            int width = EditorSession.getInstance().magnifierView.getWidth();
            Bitmap mutableCopy;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Mat dstMat;

            dstMat = new Mat();
            // The preview is rendered at a reduced size to match the scaled stroke path.
            Imgproc.resize(resultMat, dstMat, new Size(resultMat.width() / strokeScale, resultMat.height() / strokeScale));
            mutableCopy = Bitmap.createBitmap(dstMat.width(), dstMat.height(), config);
            Utils.matToBitmap(dstMat, mutableCopy);
            dstMat.release();
            // The crop is shrunk by the same factor as the preview, so x = 250 becomes 100 when
            // strokeScale is 2.5.
            computeCropRect.x = (int) (computeCropRect.x/strokeScale);
            computeCropRect.y = (int) (computeCropRect.y/strokeScale);
            computeCropRect.width = (int) (computeCropRect.width/strokeScale);
            computeCropRect.height = (int) (computeCropRect.height/strokeScale);
            new Canvas(mutableCopy).drawPath(strokePath, this.strokePaint);
            Bitmap withRoundedBorder = Bitmap.createBitmap(mutableCopy, computeCropRect.x, computeCropRect.y, computeCropRect.width, computeCropRect.height);
            mutableCopy.recycle();
            // Scaled to a square matching the magnifier view's width.
            Bitmap scaledCircular = Bitmap.createScaledBitmap(withRoundedBorder, width, width, true);
            withRoundedBorder.recycle();
            Bitmap withRoundedBorder2 = RoundedBitmapUtil.withRoundedBorder(scaledCircular, context);
            EditorSession.getInstance().magnifierView.setImageBitmap(withRoundedBorder2);
            scaledCircular.recycle();
                RoundedBitmapUtil.drawCursor(canvas, touchX, touchY, radius);
            logging.core.Logger.debug("radiusTest canvas.getWidth() - " + canvas.getWidth() + ", canvas.getHeight" + canvas.getHeight());
        }
    }

    @Override
    public void onSelectionChanged(int i, boolean selected) {
        if (this.ready) {
            // Slider changes are ignored in brush mode.
            this.scaleX = ((float) i) / 100.0f;
            this.valueText.setText(String.valueOf(i));
        }
    }

    @Override
    public void onReset() {
        if (this.ready) {
            ViewFader.showWithOvershoot(this.valueText);
        }
    }

    @Override
    public Bitmap process(Bitmap dst) {
        return dst;
    }


    private class TrailTouchListener implements View.OnTouchListener {
        private TrailTouchListener() {
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Masks off the pointer index bits; 0, 1 and 2 are MotionEvent's ACTION_DOWN,
            // ACTION_UP and ACTION_MOVE.
            int action = motionEvent.getAction() & 255;
            if (action != 0) {
                if (action != 1) {
                    if (action == 2) {
                        // Movement cancels any pending apply until the finger lifts again.
                        pendingApply = false;
                        drawing = true;
                        touchX = (int) motionEvent.getX();
                        touchY = (int) motionEvent.getY();
                        // The stroke path stays in the preview's reduced coordinates, while the
                        // trail follows the session's touch point.
                        strokePath.lineTo(motionEvent.getX() / strokeScale, motionEvent.getY() / strokeScale);
                        trailView.path.lineTo(EditorSession.getInstance().touchPoint.x, EditorSession.getInstance().touchPoint.y);
                    }
                } else {
                    ViewFader.fadeOut(trailView, 300);
                    drawing = false;
                    // Lift arms the brush for the next computeResult and also raises the inherited
                    // pending flag.
                    pendingApply = true;
                    pending = true;
                    EditorSession.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                }
            } else {
                pendingApply = false;
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();
                EditorSession.getInstance().magnifierView.setVisibility(View.VISIBLE);
                strokePath.reset();
                trailView.path.reset();
                trailView.setVisibility(View.VISIBLE);
                // Trail width follows the image view's zoom so the on-screen trail matches the
                // brush size.
                trailView.trailWidth = (int) ((float) radius * imageView.getCurrentZoom());
                strokePath.moveTo(motionEvent.getX() / strokeScale, motionEvent.getY() / strokeScale);
                trailView.path.moveTo(EditorSession.getInstance().touchPoint.x, EditorSession.getInstance().touchPoint.y);

                drawing = true;
            }
            // Every event requests a redraw, and returning true keeps the rest of the gesture
            // coming to this listener.
            notifyBounds(null);
            trailView.invalidate();
            return true;
        }
    }

}

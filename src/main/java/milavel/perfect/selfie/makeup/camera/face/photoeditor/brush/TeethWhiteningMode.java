/*
 * Manual teeth-whitening brush that mixes the original picture with a copy mapped by
 * teethWhitenMapImage, weighted by a float mask the user paints. setBitmap must run before
 * drawing: it runs the engine's teeth analysis, builds whitenedMat, and creates a zeroed mask and
 * the stroke paint. Touches collect points on the UI thread. On lift, a worker thread stamps them
 * into the mask through JniTools, then posts a refresh with pending set, so cropBitmap hands out
 * one 8-bit copy of the mask. computeResult either whitens the whole image through the engine at
 * scaleX while ready is true, or mixes by the mask inside the dirty rect.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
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

public class TeethWhiteningMode extends OpenCvImageTool implements PanelListener {


    /**
     * Union of all changed areas since release; getBounds clamps it to the mask in place.
     */
    Rect dirtyRect = new Rect();
    /**
     * Full-image copy written by teethWhitenMapImage in setBitmap; the mixing in computeResult
     * takes whitened pixels from it.
     */
    private Mat whitenedMat;
    private Mat rgbMat;
    /**
     * Per-pixel float weights (CV_32FC1) that the stamps write and the mixing reads; they start at
     * zero.
     */
    private Mat maskMat;
    /**
     * 8-bit companion mask passed to every draw or erase stamp; setBitmap fills it with 100.
     */
    private Mat drawnMask;
    private Context context;
    private TeethTouchListener touchListener;
    private CircleBrushController slider;
    private TextView label;
    private TrailView trail;

    /**
     * Brush diameter in image pixels. It starts at the slider base radius and is then set by
     * setIntensity; the cursor radius and the interpolation spacing use half of it.
     */
    private int brushWidth = -1;
    private int touchX = 0;
    private int touchY = 0;
    private boolean drawing = false;
    /**
     * Shared between the UI thread and the stroke worker: true from finger lift until the worker
     * has stamped and cleared the point lists.
     */
    private volatile boolean processing = false;
    /**
     * Points of the current stroke: historyPoints holds the batched intermediate samples of each
     * move, touchPoints the final position of each move.
     */
    private ArrayList<PointF> touchPoints = new ArrayList<>(), historyPoints = new ArrayList<>();

    /**
     * Factor by which the magnifier works on a downscaled copy; the stroke path and its width are
     * divided by it to match.
     */
    private float brushScale = 2.5f;
    private Paint strokePaint = new Paint();
    private Path strokePath = new Path();

    /**
     * Lets the first setIntensity call skip drawing the brush circle.
     */
    private boolean firstChange = true;

    public TeethWhiteningMode(final Context context, final Bitmap srgbaBitmap, CircleBrushController slider, TextView label, TouchImageView previewView, TrailView trail) {
        this.context = context;
        this.label = label;
        this.trail = trail;
        firstChange = true;

        this.processor = FilterType2.TEETH_WHITENING_MANUAL;

        this.slider = slider;

        final Mat origMat = new Mat();

        Utils.bitmapToMat(srgbaBitmap, origMat, false);

        this.rgbMat = new org.opencv.core.Mat();
        // rgbMat keeps the converted image for the later analysis and mapping in setBitmap; the
        // temporary Mat is freed right away.
        Imgproc.cvtColor(origMat, this.rgbMat, 1);
        origMat.release();

        brushWidth = (int) (slider.getBaseRadius());

        this.touchListener = new TeethTouchListener();

        this.setController(this);

        release();

        // ready starts true, so computeResult first takes the engine path at scaleX.
        this.ready = true;

        // scaleX starts at 0.10 when session flag 1 is set, 0.5 otherwise.
        scaleX =  EditorSession.getInstance().flags[1] ? 0.10f : 0.5f;
        scaleY = 0.05f;

        int distance = EditorSession.getInstance().getLipDistance();
        // A distance of -1 keeps scaleY at 0.05. Example: distance 40 gives 0.5 * 40 / 100 = 0.2,
        // while distance 300 gives 1.5, capped to 1.0.
        if (distance != -1) {
            scaleY = (0.5f * distance) / 100.0f;
            timber.log.Timber.d("distanceBetweenLips: %s -> intensityManual %s", distance, scaleY);
            if (scaleY > 1.0f) scaleY = 1.0f;
        }


    }

    @Override
    public void release() {
        dirtyRect.setEmpty();
    }



    @Override
    public void onDone() {

        // Ignored while ready is false; otherwise the label is shown and a change is reported with
        // null bounds.
        if (!ready)
            return;

        ViewFader.showWithAnticipation(label);
        this.notifyBounds(null);
    }

    @Override
    public Rect getBounds() {
        // Before setBitmap builds the mask, the rect is returned unclamped.
        if (maskMat == null) {
            return dirtyRect;
        }

        if (dirtyRect.left < 0) {
            dirtyRect.left = 0;
        }
        if (dirtyRect.top < 0) {
            dirtyRect.top = 0;
        }
        // Clamping edits the stored dirtyRect, so later unions start from the clamped values.
        if (dirtyRect.right >= maskMat.width()) {
            dirtyRect.right = maskMat.width() - 1;
        }
        if (dirtyRect.bottom >= maskMat.height()) {
            dirtyRect.bottom = maskMat.height() - 1;
        }


        return dirtyRect;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    @Override
    public void copyResultTo(Bitmap processed) {
        // Reads the processed bitmap back into maskMat, converts it with code 11, turns it into
        // 32-bit floats and scales by 0.00390625 (1/256), the inverse of cropBitmap's multiply by
        // 1 << 8.
        Utils.bitmapToMat(processed, maskMat, false);
        Imgproc.cvtColor(maskMat, maskMat, 11);
        maskMat.convertTo(maskMat, CvType.CV_32FC1);
        Core.multiply(maskMat, new Scalar(0.00390625), maskMat);
    }

    @Override
    public Bitmap process(Bitmap dst) {

        if (!dst.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (dst.getWidth() != this.sourceBitmap.getWidth() || dst.getHeight() != this.sourceBitmap.getHeight() || (!dst.getConfig().equals(this.sourceBitmap.getConfig()))) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }




        if (this.sourceBitmap != null && maskMat != null) {

            // Merges originalMat and the mask into resultMat natively before the copy out.
            JniTools.teethWhitenMergeMask(originalMat.getNativeObjAddr(), maskMat.getNativeObjAddr(), resultMat.getNativeObjAddr());

            // If resultMat has another size, a scaled copy replaces dst, so callers must use the
            // returned bitmap.
            if (dst.getWidth() != this.resultMat.width() || dst.getHeight() != this.resultMat.height()) {
                dst = Bitmap.createScaledBitmap(dst, this.resultMat.width(), this.resultMat.height(), false);
            }

            Utils.matToBitmap(resultMat, dst);


        } else {
            throw new IllegalStateException("Tool not initialized");
        }
        return dst;
    }



    /**
     * The slider reset to scaleX is posted to the UI thread; context must be an Activity, or the
     * cast throws.
     */
    @Override
    public void setBitmap(Bitmap b) throws OutOfMemoryError {

        ((Activity) context).runOnUiThread(() -> slider.setProgress(scaleX, false));

        super.setBitmap(b);

        // whitenedMat starts as a copy of the original; teethWhitenMapImage below writes into it
        // from rgbMat.
        this.whitenedMat = originalMat.clone();

        // The engine analyzes clones, so originalMat and rgbMat are not handed to it; both clones
        // are freed afterwards.
        final Mat origMat = originalMat.clone();
        Mat rgb = rgbMat.clone();

        SelfixApp.getMakeupEngine().analyzeTeeth(rgb.getNativeObjAddr(), origMat.getNativeObjAddr());

        origMat.release();
        rgb.release();


        JniTools.teethWhitenMapImage(this.rgbMat.getNativeObjAddr(), whitenedMat.getNativeObjAddr());

        // Both masks match originalMat in size, and maskMat starts at zero everywhere.
        this.drawnMask = new org.opencv.core.Mat(originalMat.size(), CvType.CV_8UC1, new Scalar(0));
        this.maskMat = new org.opencv.core.Mat(originalMat.size(), CvType.CV_32FC1, new Scalar(0));
        this.drawnMask.setTo(new Scalar(100));

        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setAlpha(100);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke width is divided by brushScale because the path is recorded in downscaled
        // magnifier coordinates; a width of 100 gives 40.
        this.strokePaint.setStrokeWidth(this.brushWidth / this.brushScale);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    public void setIntensity(int amount) {
        // Example: amount 50 with a max radius of 200 gives scaleY 0.5, brushWidth 100 and a
        // stroke width of 40.
        this.scaleY = amount / 100.0f;
        this.brushWidth = (int) ((slider.getMaxRadius() / 100.0f) * amount);

        // The brush circle uses half the width as its radius, and is skipped on the first call.
        if (!firstChange)
            slider.drawCircle(brushWidth / 2);

        trail.setTrailWidth(brushWidth);

        this.strokePaint.setStrokeWidth(this.brushWidth / this.brushScale);

        firstChange = false;
    }

    @Override
    public Mat computeResult(Mat origialMat, Mat resultMat, org.opencv.core.Rect dirtyRect) {
        // Until setBitmap has built whitenedMat and maskMat, resultMat comes back unchanged.
        if (origialMat == null || whitenedMat == null || maskMat == null || resultMat == null)
            return resultMat;

        // The rect is clamped against the smallest of the four Mats, so every submat below stays
        // in range.
        int width = Math.min(Math.min(Math.min(origialMat.width(), whitenedMat.width()), maskMat.width()), resultMat.width());
        int height = Math.min(Math.min(Math.min(origialMat.height(), whitenedMat.height()), maskMat.height()), resultMat.height());

        // Verifying that all rect parameters are valid, otherwise correct them
        int x1 = dirtyRect.x;
        int y1 = dirtyRect.y;
        int x2 = dirtyRect.x + dirtyRect.width - 1;
        int y2 = dirtyRect.y + dirtyRect.height - 1;

        // Example with width 100: x -5 and width 20 give x1 -5 and x2 14; clamping makes x1 0, the
        // swap then gives x2 0 and x1 14, so the rect becomes x 0, width 15.
        if (x1 < 0) {
            x1 = 0;
        } else if (x1 >= width) {
            x1 = width - 1;
        }

        if (y1 < 0) {
            y1 = 0;
        } else if (y1 >= height) {
            y1 = height - 1;
        }

        x2 = x2 < 0          ? 0           : x2;
        x2 = x2 >= width     ? width  - 1  : x2;

        y2 = y2 < 0          ? 0           : y2;
        y2 = y2 >= height    ? height - 1  : y2;

        // After these swaps x2/y2 hold the smaller corner and x1/y1 the larger one
        if (x1 <= x2) {
            x1 = x2 + x1;
            x2 = x1 - x2;
            x1 = x1 - x2;
        }

        if (y1 <= y2) {
            y1 = y2 + y1;
            y2 = y1 - y2;
            y1 = y1 - y2;
        }

        // Writes the clamped rect back into the caller's Rect. Even a zero-width input becomes at
        // least one pixel: x 10 with width 0 gives x1 10 and x2 9, no swap, so x 9 and width 2.
        dirtyRect.x = x2;
        dirtyRect.y = y2;
        dirtyRect.width = x1 - x2 + 1;
        dirtyRect.height = y1 - y2 + 1;

        // While ready, the engine rewhitens the whole image at scaleX on a new clone, which is
        // returned instead of the Mat passed in; otherwise only the dirty rect of the passed Mat
        // is written.
        if (ready) {
            if (!resultMat.empty() && !origialMat.empty() && !whitenedMat.empty()) {
                resultMat = origialMat.clone();
                SelfixApp.getMakeupEngine().whitenTeeth(resultMat.getNativeObjAddr(), scaleX);
            }
        } else {
            // Mixing images inside dirty rect
            JniTools.teethWhitenMixing(
                    origialMat .submat(dirtyRect).getNativeObjAddr(),
                    whitenedMat.submat(dirtyRect).getNativeObjAddr(),
                    maskMat    .submat(dirtyRect).getNativeObjAddr(),
                    resultMat  .submat(dirtyRect).getNativeObjAddr());
        }

        return resultMat;
    }


    @Override
    public void setBusy(boolean busy) {
        // ready simply mirrors busy and so picks the path in computeResult; with no faces the
        // slider is left alone.
        ready = busy;

        if (EditorSession.getInstance().getFaceCount() <= 0)
            return;


        // The slider shows scaleX when busy and scaleY otherwise.
        if (busy)
            slider.setProgress(scaleX, true);
        else
            slider.setProgress(scaleY, true);
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix zoomAndPan) {
        super.drawOverlay(canvas, zoomAndPan);
        // The magnifier and the cursor are drawn only during a stroke.
        if (!drawing)
            return;

        canvas.concat(zoomAndPan);

        // Crop around the touch point in resultMat coordinates; it is divided by brushScale below
        // to match the downscaled copy.
        org.opencv.core.Rect rect = RoundedBitmapUtil.computeCropRect(resultMat, touchX, touchY);

        final int BACKGROUND_SIZE = EditorSession.getInstance().magnifierView.getWidth();

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Mat ocvBrush = new org.opencv.core.Mat();
        // Example: a 1000x750 resultMat becomes 400x300 at brushScale 2.5, the space strokePath is
        // recorded in.
        Imgproc.resize(resultMat, ocvBrush, new Size(resultMat.width() / brushScale, resultMat.height() / brushScale));

        Bitmap brushBitmap = Bitmap.createBitmap(ocvBrush.width(), ocvBrush.height(), conf);

        Utils.matToBitmap(ocvBrush, brushBitmap);
        ocvBrush.release();

        rect.x = (int) (rect.x / brushScale);
        rect.y = (int) (rect.y / brushScale);
        rect.width = (int) (rect.width / brushScale);
        rect.height = (int) (rect.height / brushScale);


        // The translucent stroke is painted onto the downscaled copy, so the magnifier shows the
        // stroke over the current result.
        Canvas c = new Canvas(brushBitmap);
        c.drawPath(strokePath, strokePaint);

        Bitmap resultCropBitmap = Bitmap.createBitmap(brushBitmap, rect.x, rect.y, rect.width, rect.height);
        brushBitmap.recycle();

        // The crop is stretched to a square whose sides equal the magnifier view's width.
        Bitmap scaledCropBitmap = Bitmap.createScaledBitmap(resultCropBitmap, BACKGROUND_SIZE, BACKGROUND_SIZE, true);
        resultCropBitmap.recycle();

        Bitmap b = RoundedBitmapUtil.withRoundedBorder(scaledCropBitmap, context);
        EditorSession.getInstance().magnifierView.setImageBitmap(b);
        scaledCropBitmap.recycle();

        // The cursor is drawn after concat, so in image coordinates, with a radius of half the
        // brush width.
        RoundedBitmapUtil.drawCursor(canvas, touchX, touchY, brushWidth / 2);
    }

    @Override
    public Bitmap cropBitmap(Rect crop) {
        // pending is set by the worker's posted refresh after a stroke, so one mask bitmap is
        // returned per finished stroke; other calls return null.
        if (pending) {
            pending = false;



            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            if (maskMat == null)
                return null;

            // Scales the float mask by 256 and converts it to 8 bits, undoing copyResultTo's scale
            // on a clone; maskMat itself is not changed.
            Mat alpha = maskMat.clone();
            Core.multiply(alpha, new Scalar(1 << 8), alpha);
            alpha.convertTo(alpha, CvType.CV_8UC1);

            Bitmap crop_bitmap = null;

            try {
                // A null or zero-sized crop returns the whole mask.
                if (crop == null || crop.width() == 0 || crop.height() == 0) {
                    crop_bitmap = Bitmap.createBitmap(maskMat.width(), maskMat.height(), conf);
                    Utils.matToBitmap(alpha, crop_bitmap);
                } else {

                    // clamp rectangle to 0,0 -> width,height
                    if (crop.left < 0) {
                        crop.left = 0;
                    } else if (crop.left > alpha.width()) {
                        crop.left = alpha.width() - 1;
                    }

                    if (crop.top < 0) {
                        crop.top = 0;
                    } else if (crop.top > alpha.height()) {
                        crop.top = alpha.height() - 1;
                    }

                    if (crop.right < 0) {
                        crop.right = 0;
                    } else if (crop.right > alpha.width()) {
                        crop.right = alpha.width() - 1;
                    }

                    if (crop.bottom < 0) {
                        crop.bottom = 0;
                    } else if (crop.bottom > alpha.height()) {
                        crop.bottom = alpha.height() - 1;
                    }


                    // reject self invert rectangle
                    if (crop.left >= crop.right) {
                        crop.left = crop.left ^ crop.right;
                        crop.right = crop.left ^ crop.right;
                        crop.left = crop.left ^ crop.right;
                    }

                    if (crop.top >= crop.bottom) {
                        crop.top = crop.top ^ crop.bottom;
                        crop.bottom = crop.top ^ crop.bottom;
                        crop.top = crop.top ^ crop.bottom;
                    }



                    Mat crop_mat = alpha.submat(new org.opencv.core.Rect(crop.left, crop.top, crop.width(), crop.height()));

                    // If nothing fits, crop_bitmap stays null.
                    if (crop_mat != null && crop_mat.width() > 0 && crop_mat.height() > 0) {
                        crop_bitmap = Bitmap.createBitmap(crop_mat.width(), crop_mat.height(), conf);
                        Utils.matToBitmap(crop_mat, crop_bitmap);
                    }
                }
            } catch (OutOfMemoryError e) {
                timber.log.Timber.e(e);
            }

            alpha.release();

            return crop_bitmap;
        }
        return null;
    }

    @Override
    public void onSelectionChanged(int i, boolean isTheSame) {
        if (!ready)
            return;

        // Ignored while not ready; for example, i 35 sets scaleX to 0.35 and shows 35.
        scaleX = i / 100.0f;
        label.setText(String.valueOf(i));
    }

    @Override
    public void onReset() {
        if (!ready)
            return;

        ViewFader.showWithOvershoot(label);
    }

    /**
     * Collects a stroke on the UI thread and, on lift, stamps it into the mask off the UI thread.
     */
    private class TeethTouchListener implements View.OnTouchListener {
        /**
         * Last stamped position: the press sets it, and interpolation moves it only when a segment
         * is long enough.
         */
        private float lastX, lastY;
        /**
         * Area touched by the current event, cleared at the start of each onTouch.
         */
        private Rect changedRect = new Rect();

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are dropped while the previous stroke is still being stamped, so the point
            // lists and changedRect are not changed under the worker.
            if(processing)
                return false;
            changedRect.setEmpty();
            
            switch(event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // The press point starts the interpolation chain used on lift.
                    lastX = event.getX();
                    lastY = event.getY();
                    drawing = true;
                    touchX = (int)event.getX();
                    touchY  = (int)event.getY();
                    strokePath.reset();
                    trail.path.reset();
                    trail.setVisibility(View.VISIBLE);
                    trail.setTrailWidth(brushWidth);
                    // strokePath is kept in downscaled magnifier coordinates, while trail.path
                    // follows the session touch point.
                    strokePath.moveTo(event.getX() / brushScale, event.getY() / brushScale);
                    trail.path.moveTo(EditorSession.getInstance().touchPoint.x,EditorSession.getInstance().touchPoint.y);

                    break;
                case MotionEvent.ACTION_UP:
                    ViewFader.fadeOut(trail, 300);
                    drawing = false;
                    // Stamps the collected stroke off the UI thread, then refreshes on the main looper
                    // (processing is set before the worker starts, so no touch slips in meanwhile).
                    processing = true;
                    new Thread(()->{
                        // History points are joined by interpolation starting from the press
                        // point; touch points are then stamped directly.
                        for(int i = 0; i<historyPoints.size();i++)
                            interpolateStroke(historyPoints.get(i).x,historyPoints.get(i).y,brushWidth);
                        for(int i = 0; i<touchPoints.size();i++)
                            drawStamp(touchPoints.get(i).x,touchPoints.get(i).y,brushWidth);
                        new Handler(context.getMainLooper()).post(() -> {
                            pending = true;
                            notifyBounds(null);
                        });
                        // The lists are cleared after the refresh is posted, and processing drops
                        // last, so the next accepted touch sees empty lists.
                        touchPoints.clear();
                        historyPoints.clear();
                        processing = false;

                    }).start();
                    EditorSession.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawing = true;
                    touchX = (int)event.getX();
                    touchY  = (int)event.getY();
                    // Batched intermediate samples of this move are kept for interpolation; the
                    // current position goes to touchPoints.
                    int historySize = event.getHistorySize();
                    for(int i = 0; i< historySize;i++)
                        historyPoints.add(new PointF(event.getHistoricalX(i),event.getHistoricalY(i)));
                    touchPoints.add(new PointF(event.getX(),event.getY()));
                    EditorSession.getInstance().magnifierView.setVisibility(View.VISIBLE);

                    strokePath.lineTo(event.getX() / brushScale, event.getY() / brushScale);
                    trail.path.lineTo(EditorSession.getInstance().touchPoint.x,EditorSession.getInstance().touchPoint.y);

                    break;
            }

            // Adds a box of brushWidth on each side of the event point; with a brushWidth of zero
            // or less that box is empty, and the event is reported as not handled.
            expandDirty(event.getX(), event.getY(), brushWidth);

            if (changedRect.isEmpty()) {
                return false;
            }
            // The change joins the accumulated dirtyRect and is also reported on its own.
            dirtyRect.union(changedRect);
            notifyBounds(changedRect);
            trail.invalidate();
            return true;
        }

        private void interpolateStroke(float x, float y, float width) {
            // Example: width 40 gives radius 20; from (0,0) to (50,0) the distance is 50, so 2
            // steps stamp (25,0) and (50,0). A point 15 away stamps nothing and lastX/lastY stay,
            // so short moves add up until they pass the radius.
            float radsize = width / 2;
            float diffX = (x - lastX);
            float diffY = (y - lastY);
            float dist = (float) Math.hypot(diffX, diffY);

            if (dist > radsize) {
                int steps = (int) (dist / radsize);
                for (int i = 1; i <= steps; i++) {
                    float px = lastX + (i * diffX) / steps;
                    float py = lastY + (i * diffY) / steps;
                    drawStamp(px, py, width);
                }
                lastX = x;
                lastY = y;
            }
        }

        private void drawStamp(float x, float y, float width) {

            if (maskMat == null)
                return;

            // orientation 0 draws into the mask; any other value erases.
            if (orientation == 0) {
                JniTools.teethWhitenDrawToMask(maskMat.getNativeObjAddr(), drawnMask.getNativeObjAddr(), width, (int) x, (int) y);
            } else {
                JniTools.teethWhitenEraseToMask(maskMat.getNativeObjAddr(), drawnMask.getNativeObjAddr(), width, (int) x, (int) y);
            }

            // The changed box spans the full width on each side of the centre, not the radius.
            changedRect.union(
                    (int) (x - width),
                    (int) (y - width),
                    (int) (x + width),
                    (int) (y + width)
            );
        }

        /**
         * Same box as drawStamp, without touching the mask.
         */
        private void expandDirty(float x, float y, float width){
            changedRect.union(
                    (int) (x - width),
                    (int) (y - width),
                    (int) (x + width),
                    (int) (y + width)
            );
        }

    }
}

/*
 * Lets the user retouch an image in two ways, chosen by the ready flag. When ready, processRegion
 * runs the native smooth or details engine over the whole source at strength scaleX. Otherwise the
 * user paints an ALPHA_8 mask, and processRegion blends a pre-filtered copy over the input through
 * that mask. setBitmap must run first, because it builds the source Mat, the filtered copy and an
 * empty mask. Touches collect points; on lift a worker thread stamps them into the mask under the
 * object lock, then posts pending and a redraw to the main thread, and cropBitmap hands the mask
 * out once per pending.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.bitmaps.RoundedBitmapUtil;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.animation.ViewFader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController.ControlKind;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

/**
 * Tool for smoothing a specific region of the image using a simple paint brush
 */
public class BrushTool extends ImageTool implements PanelListener {

    // Brush size, derived from the seek bar radius
    private int brushSize = -1;
    // True if brush-smoothing mode is enabled
    private boolean smoothMode = false;
    // Image width and height
    private int imageWidth, imageHeight;
    /**
     * Brush-size seek bar. Its max radius scales seek values to brushSize, and its progress shows
     * scaleX or scaleY depending on ready.
     */
    private CircleBrushController seekBar;
    // This filter is used to perform smoothing operations
    private ImageTool filter;
    // The filtered image so we don't have to keep filtering it
    private Bitmap inputBitmap;
    /**
     * Copy of the input run once through filter in setBitmap; in brush mode, painted mask areas
     * show these pixels.
     */
    private Bitmap filteredBitmap;
    // Latest rendered bitmap, used for the magnifier preview
    private Bitmap sourceBitmap;
    // Source image as an OpenCV matrix
    private Mat sourceMat;
    // The blending mask which is used to blend in the smoothed image over the original
    private Bitmap maskBitmap;
    /**
     * Latest touch position, which drawOverlay uses to center the magnifier crop and the cursor.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * True from a single-finger down until lift; drawOverlay draws the magnifier only while this
     * is set.
     */
    private boolean drawing = false;
    // Blending mode (erase or add smoothing)
    protected boolean addMode = true;
    // Dirty region of the mask
    Rect dirtyRect = new Rect();
    // List of points which will be stamped as the user draws
    private ArrayList<PointF> touchPoints = new ArrayList<PointF>();
    /**
     * Historical samples batched into each move event; they are stamped before touchPoints when
     * the finger lifts.
     */
    private ArrayList<PointF> historyPoints = new ArrayList<PointF>();
    // Paint used to draw the brush cursor
    private Paint brushPaint = new Paint();
    /**
     * Stroke path in touch coordinates divided by density; it is reset on each finger down.
     */
    private Path brushPath = new Path();
    /**
     * Divisor for brushPath coordinates and the cursor stroke width, e.g. brushSize 100 gives a 40
     * px stroke.
     */
    private float density = 2.5f;
    /**
     * Set on the UI thread at lift and cleared by the stamping worker. It is volatile so onTouch
     * sees the change, and touches are ignored until the mask has been written.
     */
    private volatile boolean stamping = false;
    // Set this to true to force a full outline redraw
    private boolean needsUpdate = true;
    // Colors used for stamping when in smooth mode
    private final int[] smoothColors = new int[]{
            0x28000000, 0x10000000, 0x00000000
    };
    // Colors used for stamping when not in smooth mode
    private final int[] eraseColors = new int[]{
            0x80000000, 0x30000000, 0x00000000
    };
    private TextView valueLabel;
    /**
     * A single listener instance, so lastX, lastY and the stroke canvas persist from one touch
     * event to the next.
     */
    private StrokeTouchListener touchListener;
    private Context context;
    private TouchImageView imageView;
    private TrailView trailView;

    /**
     * brushSize starts from the seek bar's base radius until a seek bar change rescales it, and
     * release() leaves dirtyRect empty so no stale region is reported.
     */
    public BrushTool(Context context, ImageTool filter, FilterType2 processor, boolean smoothMode,
                     CircleBrushController seekBar,
                     TextView valueLabel, TouchImageView imageView, TrailView trailView) {
        this.context = context;
        this.imageView = imageView;
        this.trailView = trailView;
        this.valueLabel = valueLabel;
        ControlKind controlKind = ControlKind.SeekBar;
        this.filter = filter;
        this.processor = processor;
        this.smoothMode = smoothMode;
        this.seekBar = seekBar;
        brushSize = (int) seekBar.getBaseRadius();
        setController(this);
        release();
        touchListener = new StrokeTouchListener();
    }

    /**
     * Only forgets the dirty region; the bitmaps and the Mat are freed in recycle.
     */
    @Override
    public void release() {
        dirtyRect.setEmpty();
    }

    /**
     * Maps intensity as a percentage of the seek bar's max radius: with max radius 200 and
     * intensity 50, brushSize is 100, the circle radius is 50 and the cursor stroke is 40. The
     * circle is redrawn only once after setBitmap sets needsUpdate.
     */
    @Override
    public void setIntensity(int intensity) {
        scaleY = intensity / 100.0f;
        brushSize = (int) ((seekBar.getMaxRadius() / 100.0f) * intensity);
        if (needsUpdate) {
            seekBar.drawCircle(brushSize / 2);
            needsUpdate = false;
        }
        trailView.trailWidth = brushSize;
        brushPaint.setStrokeWidth(brushSize / density);
    }

    /**
     * Acts only in ready mode: it brings the value label back and calls notifyBounds with null, as
     * the other whole-image updates here do.
     */
    @Override
    public void onDone() {
        if (ready) {
            ViewFader.showWithAnticipation(valueLabel);
            notifyBounds(null);
        }
    }

    /**
     * Clamps the accumulated dirty rectangle in place to the mask, so right and bottom end at
     * width-1 and height-1; before a mask exists, the rectangle is returned unclamped.
     */
    @Override
    public Rect getBounds() {
        if (maskBitmap == null) {
            return dirtyRect;
        } else {
            if (dirtyRect.left < 0) dirtyRect.left = 0;
            if (dirtyRect.top < 0) dirtyRect.top = 0;
            if (dirtyRect.right >= maskBitmap.getWidth())
                dirtyRect.right = maskBitmap.getWidth() - 1;
            if (dirtyRect.bottom >= maskBitmap.getHeight())
                dirtyRect.bottom = maskBitmap.getHeight() - 1;
            return dirtyRect;
        }
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Synchronized so it can't free the mask while the stamping worker draws on it; inputBitmap is
     * only dropped, not recycled.
     */
    @Override
    public synchronized void recycle() {
        super.recycle();
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
        if (sourceMat != null && !sourceMat.empty())
            sourceMat.release();
        inputBitmap = null;
        Logger.info("memory has been cleared");
    }

    /**
     * The same seek bar drives two values. In ready mode the value is the filter strength scaleX
     * and is shown on the label. Otherwise it sets scaleY and the brush size, e.g. 25 with max
     * radius 200 gives brushSize 50 and a circle of radius 25.
     */
    @Override
    public void onSelectionChanged(int value, boolean fromUser) {
        if (ready) {
            scaleX = value / 100.0f;
            valueLabel.setText(String.valueOf(value));
        } else {
            scaleY = value / 100.0f;
            brushSize = (int) ((seekBar.getMaxRadius() / 100.0f) * value);
            seekBar.drawCircle(brushSize / 2);
            trailView.trailWidth = brushSize;
            brushPaint.setStrokeWidth(brushSize / density);
        }
    }

    /**
     * Prepares both modes for a new region and sets ready. For SMOOTH the default strength follows
     * the face ratio: 0.2 picks 0.3, 0.1 picks 0.15 and 0.05 picks 0.06, while flags[2] forces
     * 0.1. Other processors use 0.1 or 0.5, depending on flags[3]. The method is synchronized with
     * the stamping worker because it replaces the mask.
     */
    @Override
    public synchronized void setBitmap(Bitmap region) throws OutOfMemoryError {
        ready = true;
        if (processor == FilterType2.SMOOTH) {
            if (EditorSession.getInstance().getFaceRatio() >= 0.15) {
                this.scaleX = 0.3f;
            } else if (EditorSession.getInstance().getFaceRatio() >= 0.08) {
                this.scaleX = 0.15f;
            } else {
                this.scaleX = 0.06f;
            }
            if (EditorSession.getInstance().flags[2]) {
                this.scaleX = 0.1f;
            }
        } else this.scaleX = EditorSession.getInstance().flags[3] ? 0.1f : 0.5f;
        this.scaleY = 0.3f;
        if (this.processor == FilterType2.SMOOTH || this.processor == FilterType2.DETAILS_FILTER)
            this.scaleY = 0.15f;
        ((Activity) context).runOnUiThread(() -> seekBar.setProgress(scaleX, false));
        // Lets the next setIntensity redraw the seek bar circle once.
        needsUpdate = true;
        inputBitmap = region;

        // The magnifier samples the input until processRegion supplies a rendered result.
        sourceBitmap = inputBitmap;
        if (sourceMat != null) sourceMat.release();
        sourceMat = new Mat();
        Utils.bitmapToMat(inputBitmap, sourceMat);
        // Drops alpha in place, so the engine and later clones work on a three-channel Mat.
        Imgproc.cvtColor(sourceMat, sourceMat, Imgproc.COLOR_RGBA2RGB);
        // The engine is prepared from a clone, so sourceMat stays the unprocessed source that
        // processRegion clones for each strength change.
        Mat temp = sourceMat.clone();
        if (temp != null && !temp.empty()) {
            if (processor == FilterType2.SMOOTH) {
                SelfixApp.getMakeupEngine().prepareSmooth(temp.getNativeObjAddr());
            } else if (processor == FilterType2.DETAILS_FILTER) {
                SelfixApp.getMakeupEngine().prepareDetails(temp.getNativeObjAddr());
            }
        }
        if (temp != null)
            temp.release();
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        // Create paint for our little cursor and outline
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(Color.WHITE);
        brushPaint.setAlpha(100);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        // The cursor stroke is brushSize / density, matching setIntensity.
        brushPaint.setStrokeWidth(brushSize / density);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        try {
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                filteredBitmap.recycle();
                filteredBitmap = null;
                System.gc();
            }
            filteredBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);
            long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
            Logger.info("before filter Memory Use :" + totalMemory + "KB/" + maxMemory + "KB");
            filter.setBitmap(inputBitmap);
            // filteredBitmap becomes whatever filter.processRegion returns for the full-image
            // rectangle, after filter has been given the input.
            filteredBitmap = filter.processRegion(filteredBitmap, new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight()));
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            totalMemory = Runtime.getRuntime().totalMemory() / 1024;
            Logger.info("after filter Memory Use :" + totalMemory + "KB/" + maxMemory + "KB");
            // The helper filter is freed right after use, since later compositing needs only
            // filteredBitmap.
            filter.recycle();
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            totalMemory = Runtime.getRuntime().totalMemory() / 1024;
            Logger.info("after recycle Memory Use :" + totalMemory + "KB/" + maxMemory + "KB");
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            // A fresh ALPHA_8 mask cleared to transparent means nothing is blended yet; each
            // pixel's alpha is the weight of the filtered image there.
            maskBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
                    inputBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            maskBitmap.eraseColor(0x00000000);
            // Marks the new mask as available for cropBitmap.
            pending = true;
        } catch (IllegalStateException e) {
            // Only IllegalStateException is absorbed here; an OutOfMemoryError from the copies
            // propagates to the caller, as declared.
            Logger.error(e);
        }
    }

    /**
     * Replaces the mask with a mutable copy of output under the lock, so the stamping worker never
     * draws on the recycled mask.
     */
    @Override
    public synchronized void copyResultTo(Bitmap output) {
        maskBitmap.recycle();
        maskBitmap = output.copy(output.getConfig(), true);
    }

    @Override
    public void onReset() {
        if (ready) {
            ViewFader.showWithOvershoot(valueLabel);
        }
    }

    /**
     * Ready mode ignores region and renders the whole image from a fresh clone of sourceMat, so
     * strengths don't stack. Brush mode copies the input region and cuts it out where the mask is
     * opaque (DST_OUT), then fills the cut with filteredBitmap (DST_ATOP). A mask alpha of 0x80
     * gives roughly half input and half filtered.
     */
    @Override
    public Bitmap processRegion(Bitmap output, Rect region) {
        if (!output.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (output.getWidth() != inputBitmap.getWidth()
                || output.getHeight() != inputBitmap.getHeight()
                || !output.getConfig().equals(inputBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }
        if (inputBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (ready) {
            if (this.processor == FilterType2.SMOOTH) {
                Mat temp = sourceMat.clone();
                SelfixApp.getMakeupEngine().applySmooth(temp.getNativeObjAddr(), scaleX);
                Utils.matToBitmap(temp, output);
                temp.release();
            } else if (this.processor == FilterType2.DETAILS_FILTER) {
                Mat temp = sourceMat.clone();
                SelfixApp.getMakeupEngine().applyDetails(temp.getNativeObjAddr(), scaleX);
                Utils.matToBitmap(temp, output);
                temp.release();
            }
        } else {
            Canvas canvas = new Canvas(output);
            try {
                canvas.drawBitmap(inputBitmap, region, region, null);
                Paint maskPaint = new Paint();
                maskPaint.setFilterBitmap(true);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (maskBitmap != null)
                    canvas.drawBitmap(maskBitmap, region, region, maskPaint);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                Logger.warn("filteredImage.isRecycled()? %s", filteredBitmap.isRecycled());
                canvas.drawBitmap(filteredBitmap, region, region, maskPaint);
            } catch (RuntimeException e) {
                Logger.error(e);
            }
        }
        // Later magnifier crops show this rendered result.
        sourceBitmap = output;
        return output;
    }

    /**
     * Composites over the whole image as brush mode does, but fills masked areas with opaque white
     * instead of filtered pixels, so the output shows the painted mask over the input.
     */
    @Override
    public Bitmap process(Bitmap output) {
        if (!output.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (output.getWidth() != inputBitmap.getWidth()
                || output.getHeight() != inputBitmap.getHeight()
                || !output.getConfig().equals(inputBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }
        if (this.inputBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        Bitmap filteredImage = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), output.getConfig());
        filteredImage.eraseColor(0xFFFFFFFF);
        Canvas canvas = new Canvas(output);
        Rect rect = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());
        canvas.drawBitmap(inputBitmap, rect, rect, null);
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (maskBitmap != null)
            canvas.drawBitmap(maskBitmap, rect, rect, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(filteredImage, rect, rect, maskPaint);
        // The temporary white layer is freed before returning; only output is kept.
        filteredImage.recycle();
        return output;
    }

    /**
     * Returns the mask at most once per pending flag, which setBitmap and each finished stroke set
     * and touches clear. A null or zero-sized rect yields a full copy. A failing crop is logged
     * and returns null, as happens when nothing is pending.
     */
    @Override
    public Bitmap cropBitmap(Rect rect) {
        if (pending) {
            pending = false;
            if (maskBitmap != null)
                try {
                    if (rect != null && rect.width() != 0 && rect.height() != 0)
                        return BitmapCropper.crop(maskBitmap, rect);
                    else return maskBitmap.copy(maskBitmap.getConfig(), true);
                } catch (Exception ex) {
                    Logger.error(ex);
                }
        }
        return null;
    }

    /**
     * Switches mode by setting ready, then moves the seek bar to the value that mode edits: scaleX
     * for filter strength or scaleY for brush size. It then requests a redraw.
     */
    @Override
    public void setBusy(boolean busy) {
        this.ready = busy;
        if (ready)
            seekBar.setProgress(scaleX, true);
        else seekBar.setProgress(scaleY, true);
        notifyBounds(null);
    }

    /**
     * While a finger is down, crops a square around the touch from sourceBitmap, scales it to the
     * magnifier's width and shows it rounded, then draws the cursor through matrix. For a
     * 1200x1600 image, offset is 50 and the square is 100 px; a touch at (20, 30) shifts the
     * square to start at (0, 0).
     */
    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        if (drawing) {
            canvas.concat(matrix);
            int offset = Math.min(imageWidth, imageHeight) / 24;
            int size = offset * 2;
            org.opencv.core.Rect contour = new org.opencv.core.Rect(touchX - offset, touchY - offset, size, size);
            Point topLeft = contour.tl();
            Point bottomRight = contour.br();
            // Keep the preview area inside the image
            topLeft.x = Math.min(Math.max(0.0, topLeft.x), imageWidth - size);
            topLeft.y = Math.min(Math.max(0.0, topLeft.y), imageHeight - size);
            double minSize = size;
            bottomRight.x = Math.min(Math.max(minSize, bottomRight.x), imageWidth);
            bottomRight.y = Math.min(Math.max(minSize, bottomRight.y), imageHeight);
            contour = new org.opencv.core.Rect(topLeft, bottomRight);
            // Converts to inclusive corners and clamps again, so the crop passed to createBitmap
            // lies inside sourceBitmap.
            int left = contour.x;
            int top = contour.y;
            int right = contour.width + left - 1;
            int bottom = contour.height + top - 1;
            if (left < 0) left = 0;
            if (top < 0) top = 0;
            if (right >= imageWidth) right = imageWidth - 1;
            if (bottom >= imageHeight) bottom = imageHeight - 1;
            contour.x = left;
            contour.y = top;
            contour.width = right - left + 1;
            contour.height = bottom - top + 1;
            Bitmap partBitmap = Bitmap.createBitmap(sourceBitmap, contour.x, contour.y,
                    contour.width, contour.height);
            partBitmap = Bitmap.createScaledBitmap(partBitmap,
                    EditorSession.getInstance().magnifierView.getWidth(),
                    EditorSession.getInstance().magnifierView.getWidth(), true);
            Bitmap roundedBitmap = RoundedBitmapUtil.withRoundedBorder(partBitmap, context);
            if (roundedBitmap != null)
                EditorSession.getInstance().magnifierView.setImageBitmap(roundedBitmap);
            EditorSession.getInstance().magnifierView.setImageBitmap(roundedBitmap);
            // The scaled crop is freed once the rounded copy exists.
            partBitmap.recycle();
            RoundedBitmapUtil.drawCursor(canvas, touchX, touchY, brushSize);
        }
    }

    /**
     * Touch listener for painting on the image
     */
    private class StrokeTouchListener implements View.OnTouchListener {
        // The "current" drag point
        private float lastX, lastY;
        // Dirty region of touch event
        private Rect dirtyArea = new Rect();
        /**
         * Canvas over the current mask. It is rebuilt on every event and again inside the worker,
         * since the mask may be replaced between strokes.
         */
        Canvas strokeCanvas;

        /**
         * Handles one pointer only. Each event reports the square reaching brushSize in every
         * direction from the current point; it is merged into dirtyRect and passed to
         * notifyBounds. The square is empty, so nothing is reported, only when brushSize is 0.
         * Returns false without drawing while there is no mask or a previous stroke is still being
         * stamped.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (maskBitmap == null)
                return false;
            strokeCanvas = new Canvas(maskBitmap);
            // Reset the dirty region
            dirtyArea.setEmpty();
            if (stamping) return false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 1) {
                        // Clears pending so cropBitmap returns nothing while a stroke is in
                        // progress.
                        pending = false;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        drawing = true;

                        // Start point for paintStroke's first segment.
                        lastX = event.getX();
                        lastY = event.getY();

                        // Orientation 0 means add mode; any other value erases from the mask.
                        addMode = orientation == 0;
                        EditorSession.getInstance().magnifierView.setVisibility(View.VISIBLE);
                        brushPath.reset();
                        trailView.path.reset();
                        trailView.setVisibility(View.VISIBLE);
                        // The trail is drawn on screen, so its width is the brush size times the
                        // current zoom.
                        trailView.trailWidth = (int) (brushSize * imageView.getCurrentZoom());
                        brushPath.moveTo(event.getX() / density, event.getY() / density);
                        // The trail follows the session's touch point rather than the event
                        // coordinates.
                        trailView.path.moveTo(EditorSession.getInstance().touchPoint.x, EditorSession.getInstance().touchPoint.y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Stamp the collected points on a background thread
                    if (event.getPointerCount() == 1) {
                        ViewFader.fadeOut(trailView, 300);
                        drawing = false;
                        stamping = true;
                        // Stamps the historical samples first, then the current points, each
                        // joined to the previous stamp by paintStroke. Afterwards, pending and a
                        // redraw are posted to the main thread, and the lists are cleared before
                        // stamping is reset so the next stroke starts empty.
                        new Thread(() -> {
                            // setBitmap, copyResultTo and recycle replace or free the mask only under this lock.
                            synchronized (BrushTool.this) {
                                if (maskBitmap != null) {
                                    strokeCanvas = new Canvas(maskBitmap);
                                    for (int i = 0; i < historyPoints.size(); i++) {
                                        paintStroke(historyPoints.get(i).x, historyPoints.get(i).y, brushSize);
                                    }
                                    for (int i = 0; i < touchPoints.size(); i++) {
                                        paintStroke(touchPoints.get(i).x, touchPoints.get(i).y, brushSize);
                                    }
                                }
                            }
                            // pending and notifyBounds are handled on the main looper, not on this
                            // worker.
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(() -> {
                                pending = true;
                                notifyBounds(null);
                            });
                            touchPoints.clear();
                            historyPoints.clear();
                            stamping = false;
                        }).start();
                        EditorSession.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        pending = false;
                        drawing = true;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        // Android batches intermediate samples into one move event; keeping them
                        // lets fast strokes follow the finger.
                        int batchsize = event.getHistorySize();
                        for (int historyPos = 0; historyPos < batchsize; historyPos++) {
                            historyPoints.add(new PointF(event.getHistoricalX(historyPos), event.getHistoricalY(historyPos)));
                        }
                        touchPoints.add(new PointF(event.getX(), event.getY()));
                        brushPath.lineTo(event.getX() / density, event.getY() / density);
                        trailView.path.lineTo(EditorSession.getInstance().touchPoint.x, EditorSession.getInstance().touchPoint.y);
                    }
                    break;
            }
            addStamp(event.getX(), event.getY(), brushSize);
            // Don't bother reporting if the dirty area was empty
            if (dirtyArea.isEmpty()) return false;
            // Report the dirty area for redrawing
            dirtyRect.union(dirtyArea);
            notifyBounds(dirtyArea);
            trailView.invalidate();
            return true;
        }

        // Add the bounds of a stamp at the given point to the dirty area
        private void addStamp(float x, float y, float radius) {
            // Covers a square of side 2*radius around the point, e.g. (100, 100) with radius 30
            // adds (70, 70)-(130, 130).
            dirtyArea.union((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        }

        /**
         * Draws one radial-gradient disc. Evenly spaced colors put the strongest alpha at the
         * center, the middle value at half the radius and none at the edge. Add mode uses the
         * gentler smooth colors in smooth mode and the erase colors otherwise; erase mode uses the
         * erase colors with DST_OUT, which removes alpha from the mask.
         */
        private void paintStamp(float x, float y, float r) {
            Logger.info("paintRadius r=%s", r);
            final Paint p = new Paint();
            final int[] colors;
            if (addMode) {
                colors = smoothMode ? smoothColors : eraseColors;
            } else {
                colors = eraseColors;
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            RadialGradient brush = new RadialGradient(x, y, r, colors, null, Shader.TileMode.CLAMP);
            p.setShader(brush);
            strokeCanvas.drawCircle(x, y, r, p);
            dirtyArea.union((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
        }

        // Paint a brush stroke from the previous point to the current point
        private void paintStroke(float x, float y, float r) {
            final float spacing = r / 2;
            float px, py, stepx, stepy;
            px = lastX;
            py = lastY;
            stepx = x - px;
            stepy = y - py;
            float m = (float) Math.hypot(stepx, stepy);
            if (m > spacing) {
                int c = (int) (m / spacing);
                for (int j = 1; j <= c; j++) {
                    px = lastX;
                    py = lastY;
                    px += stepx * j / c;
                    py += stepy * j / c;
                    paintStamp(px, py, r);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}

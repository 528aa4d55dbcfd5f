/*
 * Lets the user brush a skin-tone effect onto chosen parts of a photo, built on the editor's
 * OpenCV tool base. While ready is true, computeResult has the makeup engine detect skin and tone
 * the whole image, then keeps the detected skin map as an ALPHA_8 mask. TouchBrush collects stroke
 * points, and on finger-up a worker thread stamps soft circles into that mask, adding or erasing
 * according to orientation, then sets pending and calls notifyBounds on the UI thread. Once
 * setBusy(false) has cleared ready, that recompute tones only where the mask's alpha allows. While
 * a finger is down, drawOverlay fills the magnifier with a zoomed crop around it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.IntCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.bitmaps.RoundedBitmapUtil;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.animation.ViewFader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;

public class SkinBrushTool extends OpenCvImageTool implements FloatCallback, IntCallback {
    /**
     * ALPHA_8 mask the size of the source; replaced by the detected skin map on each ready pass
     * and painted by TouchBrush, which builds a new canvas on every event so it always targets the
     * current bitmap.
     */
    Bitmap maskBitmap;
    public int skinLevel = -1;
    private float strength = 0.5F;
    private float softness = 0.3F;
    private boolean initialized = false;
    private boolean skipEffect = false;
    private boolean processing = false;
    /**
     * Brush diameter in touch pixels; stamps, the cursor and the settings circle use half of it as
     * radius. With a maximum radius of 200 and slider value 40, setIntensity gives 80, so the
     * stamp radius is 40 and the preview stroke width is 80 / 2.5 = 32.
     */
    private int brushSize = -1;
    // Radial gradient colours for adding to / erasing from the mask
    private final int[] innerColors = {671088640, 268435456, 0};
    private final int[] outerColors = {Integer.MIN_VALUE, 805306368, 0};
    private int touchX = 0;
    private int touchY = 0;
    /**
     * True from finger-down or move until finger-up; drawOverlay draws the magnifier and cursor
     * only while it is set.
     */
    private boolean drawing = false;
    /**
     * Chosen at each finger-down; true makes stamps add to the mask, false makes them erase from
     * it.
     */
    protected boolean paintInside = true;
    /**
     * Union of every area touched since release(); getBounds hands out this same rect.
     */
    Rect dirtyRect = new Rect();
    private TouchBrush touchListener;
    /**
     * Stroke points gathered during move events and consumed by the worker thread on finger-up.
     */
    private ArrayList<PointF> touchPoints = new ArrayList();
    private ArrayList<PointF> historyPoints = new ArrayList();
    private Paint brushPaint = new Paint();
    /**
     * Preview of the current stroke, recorded at 1/scale of the touch coordinates so it lines up
     * with the downscaled bitmap in drawOverlay.
     */
    private Path strokePath = new Path();
    /**
     * Downscale factor for the magnifier image: a 1000×750 result is resized to 400×300 before
     * cropping.
     */
    private float scale = 2.5F;
    /**
     * True while the stroke thread stamps the mask. onTouch drops every event meanwhile, so the
     * point lists, canvas and dirty rect don't change under the thread. Set before the thread
     * starts.
     */
    private volatile boolean rendering = false;
    /**
     * Suppresses drawCircle on the first setIntensity call only; every later call shows the new
     * size.
     */
    private boolean firstStroke = true;
    private CircleBrushController settings;
    private Context context;
    private TrailView trailView;

    public SkinBrushTool(Context context, CircleBrushController settings, TouchImageView imageView, TrailView trailView) {
        this.processor = FilterType2.FACE_SKIN;
        this.busy = true;
        this.release();
        this.context = context;
        this.settings = settings;
        this.trailView = trailView;
        // Initial size comes from the base radius until setIntensity overrides it.
        this.brushSize = (int)settings.getBaseRadius();
        this.scaleX = 0.65F;
        this.scaleY = 0.3F;
        this.touchListener = new SkinBrushTool.TouchBrush();
    }

    @Override
    public void release() {
        this.dirtyRect.setEmpty();
    }

    @Override
    public Rect getBounds() {
        return this.dirtyRect;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    @Override
    public void setIntensity(int value) {
        // Size changes are accepted only while ready is false, that is in the painting phase after
        // setBusy(false); earlier calls are ignored.
        if (!this.ready) {
            // The slider value doubles as scaleY, so a value of 50 gives 0.5.
            this.scaleY = (float)value / 100.0F;
            this.brushSize = (int)(settings.getMaxRadius() / 100.0F * (float)value);
            if (!this.firstStroke) {
                this.settings.drawCircle(this.brushSize / 2);
            }

            this.trailView.trailWidth = this.brushSize;
            // Stroke width is divided by scale because the preview path lives in the downscaled
            // magnifier image.
            this.brushPaint.setStrokeWidth((float)this.brushSize / this.scale);
            this.firstStroke = false;
        }
    }

    @Override
    public void onIntValue(int value) {
        if (!this.processing) {
            this.skinLevel = value;
            if (!this.initialized) {
                return;
            }

            this.skipEffect = false;
            this.notifyBounds(null);
        }

    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        this.initialized = true;
        this.skipEffect = false;
        // A new source always restarts in the automatic detection phase.
        this.ready = true;
        // The old mask is recycled before a blank one of the new source size replaces it, so
        // painting starts from an empty mask until a detection pass fills it.
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
        }

        this.maskBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        this.maskBitmap.eraseColor(0);
        this.brushPaint.setAntiAlias(true);
        this.brushPaint.setColor(-1);
        this.brushPaint.setAlpha(100);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.brushPaint.setStrokeWidth((float)this.brushSize / this.scale);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onFloatValue(float value) {
        this.strength = value;
        if (!this.processing) {
            if (!this.initialized) {
                return;
            }

            this.notifyBounds(null);
        }

    }

    @Override
    public Bitmap process(Bitmap dstBitmap) {
        if (!dstBitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        } else if (dstBitmap.getWidth() == this.sourceBitmap.getWidth() && dstBitmap.getHeight() == this.sourceBitmap.getHeight() && dstBitmap.getConfig().equals(this.sourceBitmap.getConfig())) {
            if (this.sourceBitmap == null) {
                throw new IllegalStateException("Tool not initialized");
            } else {
                if (dstBitmap.getWidth() != this.resultMat.width() || dstBitmap.getHeight() != this.resultMat.height()) {
                    dstBitmap = Bitmap.createScaledBitmap(dstBitmap, this.resultMat.width(), this.resultMat.height(), false);
                }

                Utils.matToBitmap(this.resultMat, dstBitmap);
                return dstBitmap;
            }
        } else {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }
    }

    @Override
    public void setBusy(boolean busy) {
        super.setBusy(busy);
        // ready mirrors busy, so setBusy(false) moves computeResult from automatic detection to
        // the masked branch.
        this.ready = busy;
    }

    @Override
    public Mat computeResult(Mat image, Mat dstImage, org.opencv.core.Rect cropRect) {
        if (!this.initialized) {
            return dstImage;
        } else {
            byte[] colors = MakeupColors.forLevel(this.skinLevel);
            Mat dst;
            // Three branches: ready runs detection and toning on the whole image, pending applies
            // toning through the painted mask, otherwise the previous result is returned
            // untouched.
            if (this.ready) {
                if (dstImage != null) {
                    dstImage.release();
                }

                dst = image.clone();
                if (EditorSession.getInstance().isMakeupReady() && !this.processing) {
                    this.processing = true;
                    if (!dst.empty() && !this.skipEffect) {
                        // Single-channel buffer, the size of dst, that the engine fills with its
                        // skin map; the map is taken from dst before applySkinTone is called on
                        // it.
                        Mat gfMat = new Mat(dst.rows(), dst.cols(), CvType.CV_8UC1);
                        SelfixApp.getMakeupEngine().detectSkin(dst.getNativeObjAddr(), gfMat.getNativeObjAddr(), this.strength);
                        SelfixApp.getMakeupEngine().applySkinTone(dst.getNativeObjAddr(), colors, this.softness, this.strength);
                        // Merge the single-channel skin map into all four channels and keep it as the brush mask
                        List<Mat> convert = new ArrayList();
                        Mat mask = new Mat(gfMat.rows(), gfMat.cols(), CvType.CV_8UC4);
                        Mat mask1 = gfMat.clone();
                        Mat mask2 = gfMat.clone();
                        Mat mask3 = gfMat.clone();
                        convert.add(mask1);
                        convert.add(mask2);
                        convert.add(mask3);
                        convert.add(gfMat);
                        Core.merge(convert, mask);
                        // Utils.matToBitmap writes only ARGB_8888 or RGB_565 bitmaps, so the
                        // four-channel mask goes through a temporary ARGB bitmap and is then
                        // copied down to ALPHA_8, which keeps the skin map as alpha.
                        Bitmap maskTempImage = Bitmap.createBitmap(mask.cols(), mask.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(mask, maskTempImage);
                        this.maskBitmap = maskTempImage.copy(Bitmap.Config.ALPHA_8, true);
                        maskTempImage.recycle();
                        mask1.release();
                        mask2.release();
                        mask3.release();
                        gfMat.release();
                        mask.release();
                    }

                    this.processing = false;
                }
            } else if (this.pending) {
                // Reached after a stroke finishes, because the worker thread sets pending only
                // once the mask is stamped.
                dst = image.clone();
                // Apply the effect through the alpha channel of the painted mask
                Bitmap bitmap = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Mat mask = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, mask);
                List<Mat> masks = new ArrayList(4);
                Core.split(mask, masks);
                Mat alpha = masks.get(3);
                if (!dst.empty() && !alpha.empty()) {
                    // The mask is handed to the engine first because the masked toning call
                    // receives no mask argument.
                    SelfixApp.getMakeupEngine().setSkinMask(alpha.getNativeObjAddr());
                    SelfixApp.getMakeupEngine().applySkinToneMasked(dst.getNativeObjAddr(), colors, this.softness, this.strength);
                }

                bitmap.recycle();
                mask.release();
                for (Mat channel : masks) channel.release();
            } else {
                // During a stroke pending is false, so the last result is reused as is and not
                // released.
                dst = dstImage;
            }

            return dst;
        }
    }

    @Override
    public void copyResultTo(Bitmap dstBitmap) {
    }

    @Override
    public Bitmap cropBitmap(Rect rect) {
        return null;
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        if (this.drawing) {
            canvas.concat(matrix);
            // Crop window around the finger, computed on the full-size result and then divided by
            // scale to match the downscaled copy; x = 500 becomes 200 at scale 2.5.
            org.opencv.core.Rect crop = RoundedBitmapUtil.computeCropRect(this.resultMat, this.touchX, this.touchY);
            int s = EditorSession.getInstance().magnifierView.getWidth();
            Bitmap.Config dataType = Bitmap.Config.ARGB_8888;
            Mat temp = new Mat();
            Imgproc.resize(this.resultMat, temp, new Size(this.resultMat.width() / this.scale, this.resultMat.height() / this.scale));
            Bitmap tmpImage = Bitmap.createBitmap(temp.width(), temp.height(), dataType);
            Utils.matToBitmap(temp, tmpImage);
            temp.release();
            crop.x = (int) ((float)crop.x / this.scale);
            crop.y = (int) ((float)crop.y / this.scale);
            crop.width = (int) ((float)crop.width / this.scale);
            crop.height = (int) ((float)crop.height / this.scale);
            Canvas tempCanvas = new Canvas(tmpImage);
            // The stroke preview is drawn onto the downscaled copy before cropping, so the
            // magnifier shows the stroke over the image.
            tempCanvas.drawPath(this.strokePath, this.brushPaint);
            Bitmap croppedImage = Bitmap.createBitmap(tmpImage, crop.x, crop.y, crop.width, crop.height);
            tmpImage.recycle();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedImage, s, s, true);
            croppedImage.recycle();
            Bitmap borderedBitmap = RoundedBitmapUtil.withRoundedBorder(scaledBitmap, this.context);
            EditorSession.getInstance().magnifierView.setImageBitmap(borderedBitmap);
            scaledBitmap.recycle();
            // Cursor radius is half the brush size, the same as the stamp radius.
            RoundedBitmapUtil.drawCursor(canvas, this.touchX, this.touchY, this.brushSize / 2);
        }

    }

    private class TouchBrush implements View.OnTouchListener {
        /**
         * Area changed by the current event; emptied at the start of each onTouch call and then
         * merged into the tool's dirtyRect.
         */
        private Rect dirtyRect = new Rect();
        Canvas canvas;
        private float lastX;
        private float lastY;

        private TouchBrush() {
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            // The field is read once so the null check and the new canvas use the same bitmap.
            Bitmap currentBitmap = maskBitmap;
            if (currentBitmap == null) {
                return false;
            } else {
                if (rendering) {
                    return false;
                } else {
                    canvas = new Canvas(currentBitmap);
                    dirtyRect.setEmpty();
                    // Masked action codes: 0 is down, 1 is up, 2 is move; any other action only
                    // reaches the dirty-rect step below.
                    switch(event.getAction() & 255) {
                        case 0:
                            if (event.getPointerCount() == 1) {
                                // Clearing pending makes computeResult reuse the last result while
                                // the stroke is being drawn.
                                pending = false;
                                touchX = (int)event.getX();
                                touchY = (int)event.getY();
                                drawing = true;
                                // Touch-down sets the anchor that the first stampLine call
                                // measures from; the down point itself gets no stamp.
                                lastX = event.getX();
                                lastY = event.getY();
                                // An orientation of 0 selects painting in; any other value selects
                                // erasing.
                                SkinBrushTool.this.paintInside = orientation == 0;
                                EditorSession.getInstance().magnifierView.setVisibility(View.VISIBLE);
                                strokePath.reset();
                                trailView.path.reset();
                                trailView.setVisibility(View.VISIBLE);
                                trailView.setTrailWidth(brushSize);
                                strokePath.moveTo(event.getX() / scale, event.getY() / scale);
                                trailView.path.moveTo(EditorSession.getInstance().touchPoint.x, EditorSession.getInstance().touchPoint.y);
                            }
                            break;
                        case 1:
                            if (event.getPointerCount() == 1) {
                                ViewFader.fadeOut(trailView, 300);
                                drawing = false;
                                // Stamp the collected stroke into the mask off the UI thread
                                Thread thread = new Thread(() -> {
                                    for(int i = 0; i < historyPoints.size(); ++i) {
                                        stampLine(historyPoints.get(i).x, historyPoints.get(i).y, brushSize / 2.0F);
                                    }

                                    for(int i = 0; i < touchPoints.size(); ++i) {
                                        stampLine(touchPoints.get(i).x, touchPoints.get(i).y, brushSize / 2.0F);
                                    }

                                    // The state change goes back to the UI thread through the main
                                    // looper, so pending and notifyBounds are only touched there.
                                    Handler mainHandler = new Handler(context.getMainLooper());
                                    Runnable myRunnable = () -> {
                                        pending = true;
                                        notifyBounds(null);
                                    };
                                    mainHandler.post(myRunnable);
                                    // The lists are cleared and rendering released only after
                                    // posting, so onTouch keeps dropping events until the points
                                    // are gone.
                                    touchPoints.clear();
                                    historyPoints.clear();
                                    rendering = false;
                                });
                                rendering = true;
                                thread.start();
                                // The magnifier is hidden at once, without waiting for the
                                // stamping thread.
                                EditorSession.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            if (event.getPointerCount() == 1) {
                                pending = false;
                                drawing = true;
                                touchX = (int)event.getX();
                                touchY = (int)event.getY();
                                int historySize = event.getHistorySize();

                                // The samples batched into this event come before its own point, in
                                // the one list, so the stroke is stamped in the order it was drawn.
                                for(int h = 0; h < historySize; ++h) {
                                    touchPoints.add(new PointF(event.getHistoricalX(h), event.getHistoricalY(h)));
                                }

                                touchPoints.add(new PointF(event.getX(), event.getY()));
                                // The preview path uses downscaled coordinates, while the trail
                                // view uses the session's touch point.
                                strokePath.lineTo(event.getX() / SkinBrushTool.this.scale, event.getY() / SkinBrushTool.this.scale);
                                trailView.path.lineTo(EditorSession.getInstance().touchPoint.x, EditorSession.getInstance().touchPoint.y);
                            }
                    }

                    // Marks a square of half-side brushSize around the event, twice the stamp
                    // radius. If brushSize is 0 or less, Rect.union ignores the square and the
                    // event returns false; on a down event Android then stops sending the rest of
                    // that gesture here.
                    expandDirty(event.getX(), event.getY(), (float)brushSize);
                    if (dirtyRect.isEmpty()) {
                        return false;
                    } else {
                        // The tool-wide rect keeps every touched area until release(), while only
                        // this event's area goes to notifyBounds.
                        SkinBrushTool.this.dirtyRect.union(dirtyRect);
                        notifyBounds(dirtyRect);
                        trailView.invalidate();
                        return true;
                    }
                }
            }
        }

        // Places evenly spaced stamps from the last point towards (x, y)
        private void stampLine(float x, float y, float r) {
            // Stamps sit at most r/2 apart: with r = 40 and a 50-pixel gap, steps = 2 and the
            // stamps land 25 and 50 pixels along, the last one exactly on (x, y).
            float maxStampDistance = r / 2.0F;
            float dx = x - lastX;
            float dy = y - lastY;
            float distance = (float)Math.hypot(dx, dy);
            // A point within r/2 of the anchor stamps nothing and leaves the anchor in place, so
            // the next point measures from the older one.
            if (distance > maxStampDistance) {
                int steps = (int)(distance / maxStampDistance);

                for(int i = 1; i <= steps; ++i) {
                    float progress = (float)i;
                    stamp(lastX + dx * progress / (float)steps, lastY + dy * progress / (float)steps, r);
                }

                lastX = x;
                lastY = y;
            }

        }

        /**
         * Draws one soft circle of radius r into the mask canvas; the null positions array spreads
         * the gradient colours evenly from centre to edge.
         */
        private void stamp(float x, float y, float r) {
            timber.log.Timber.w("r=%s", r);
            Paint paint = new Paint();
            int[] colors;
            if (SkinBrushTool.this.paintInside) {
                colors = SkinBrushTool.this.innerColors;
            } else {
                colors = SkinBrushTool.this.outerColors;
                // DST_OUT removes mask alpha in proportion to the stamp's alpha, so the outer
                // colours erase instead of adding.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }

            RadialGradient gradient = new RadialGradient(x, y, r, colors, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            canvas.drawCircle(x, y, r, paint);
            // Runs on the worker thread, while the rendering flag keeps onTouch from emptying this
            // rect.
            dirtyRect.union((int)(x - r), (int)(y - r), (int)(x + r), (int)(y + r));
        }

        private void expandDirty(float x, float y, float r) {
            dirtyRect.union((int)(x - r), (int)(y - r), (int)(x + r), (int)(y + r));
        }
    }
}

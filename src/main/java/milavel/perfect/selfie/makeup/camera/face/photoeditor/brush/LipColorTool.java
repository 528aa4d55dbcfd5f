/*
 * Applies a lip colour to a face image through the app's makeup engine, as an OpenCV-based editor
 * tool. The strength, skin-level, boost and landmark setters store their value and, once setBitmap
 * has run, call notifyBounds(null) so the host asks for a fresh result. computeResult then clones
 * the input image and, unless a redraw request skipped the effect, hands the clone to
 * applyLipColor. With multi-face detection on, the same call also receives the face data filled
 * from the copied landmarks. A processing flag, set only while the engine runs, makes the setters
 * skip their notify step.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.IntCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.LandmarkCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;

public class LipColorTool extends OpenCvImageTool implements LandmarkCallback, FloatCallback, IntCallback {
    /**
     * Index handed to MakeupColors.getColors to pick the lip colour bytes; stays -1 until
     * onIntValue supplies a level.
     */
    public int skinLevel = -1;
    private float strength = 0.5F;
    private float softness = 0.3F;
    private boolean boostEnabled = false;
    private boolean initialized = false;
    private boolean skipEffect = false;
    /**
     * Face data created fresh by each setBitmap call; setLandmarks writes its points and the
     * multi-face path passes it to the engine.
     */
    private FaceInfo faceEngine;
    /**
     * Set only around the engine call in computeResult; while true, skin-level and landmark
     * changes are dropped and no setter requests a redraw.
     */
    private boolean processing = false;
    private boolean multiFace = false;
    Rect dirtyRect = new Rect();

    public LipColorTool(Context context, CircleBrushController settings) {
        // release() runs here to leave dirtyRect empty before first use.
        processor = FilterType2.LIP_COLOR;
        release();
    }

    @Override
    public void onIntValue(int value) {
        // While the engine is running the new level is dropped entirely, not queued.
        if (!this.processing) {
            this.skinLevel = value;
            // Before setBitmap the level is only stored, and the first computeResult picks it up.
            if (!this.initialized) {
                return;
            }

            // A level change undoes an earlier requestRedraw, so the next result carries the
            // effect again.
            this.skipEffect = false;
            this.notifyBounds(null);
        }

    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        this.initialized = true;
        this.skipEffect = false;
        // Each new source image gets a new, freshly initialised face object, so earlier landmarks
        // are not carried over.
        this.faceEngine = new FaceInfo();
        this.faceEngine.init();
    }

    public void setBoostEnabled(boolean state) {
        // Stored even while processing; only the redraw request is skipped then.
        this.boostEnabled = state;
        if (!this.processing) {
            if (!this.initialized) {
                return;
            }

            this.notifyBounds(null);
        }

    }

    @Override
    public Rect getBounds() {
        return this.dirtyRect;
    }

    @Override
    public void release() {
        this.dirtyRect.setEmpty();
    }

    public void requestRedraw() {
        if (!this.processing) {
            if (!this.initialized) {
                return;
            }

            // Makes the next computeResult return the plain cloned image without the lip effect,
            // until onIntValue clears the flag.
            this.skipEffect = true;
            this.notifyBounds(null);
        }

    }

    @Override
    public void setDetectionEnabled(boolean enabled) {
        this.multiFace = enabled;
    }

    @Override
    public EditorSession.LandmarkResult getDetection() {
        return EditorSession.LandmarkResult.LAND_LIP;
    }

    @Override
    public void setLandmarks(PointF[] src) {
        if (!this.processing) {
            if (!this.initialized) {
                return;
            }

            // Copy the 68 face landmarks into the engine's face data
            for(int i = 0; i < 68; ++i) {
                // src must hold at least 68 points, or this loop throws
                // ArrayIndexOutOfBoundsException.
                this.faceEngine.shape.points[i].x = src[i].x;
                this.faceEngine.shape.points[i].y = src[i].y;
            }

            this.notifyBounds(null);
        }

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
        // The result is written into dstBitmap in place, so it must be mutable and match the
        // source in width, height and config.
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
    public Mat computeResult(Mat image, Mat dstImage, org.opencv.core.Rect cropRect) {
        if (!this.initialized) {
            return dstImage;
        } else {
            // Colours are looked up on every call, so a changed skinLevel takes effect on the next
            // result.
            byte[] colors = MakeupColors.getColors(this.skinLevel);
            if (dstImage != null) {
                // The previous result Mat is released here, so callers must not use dstImage after
                // this call.
                dstImage.release();
            }

            Mat dst = image.clone();
            // If the makeup engine isn't ready, or a call is already in progress, the unchanged
            // clone is returned.
            if (EditorSession.getInstance().isMakeupReady() && !this.processing) {
                this.processing = true;
                if (!dst.empty() && !this.skipEffect) {
                    if (!this.multiFace) {
                        SelfixApp.getMakeupEngine().applyLipColor(dst.getNativeObjAddr(), colors, this.softness, this.strength, this.boostEnabled);
                    } else {
                        // The engine overload takes an array of faces plus a count; only the
                        // single face filled by setLandmarks is passed.
                        FaceInfo[] faceEngineProxy = new FaceInfo[]{this.faceEngine};
                        SelfixApp.getMakeupEngine().applyLipColor(dst.getNativeObjAddr(), colors, this.softness, this.strength, this.boostEnabled, faceEngineProxy, 1);
                    }
                }

                this.processing = false;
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
}

/*
 * Brightens the eyes in the source image through the makeup engine at an adjustable strength.
 * setStrength and setBitmap mark the result stale. computeResult clones the source and lets the
 * engine draw on the clone, and process copies the inherited resultMat into a destination bitmap.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

@SuppressWarnings("unused")
public class EyeBrightenTool extends OpenCvImageTool {

    /**
     * Passed straight to brightenEyes; changed through setStrength.
     */
    public float strength = 0.7f;
    Rect region = new Rect();
    /**
     * Set by setBitmap and setStrength and never cleared in this class, so once it is true, every
     * computeResult call recomputes.
     */
    private boolean dirty = false;
    /**
     * True only during the engine call; setStrength is ignored while it is set.
     */
    private boolean processing = false;

    public EyeBrightenTool(Context context, CircleBrushController circleBrushController) {
        this.processor = FilterType2.EYE_BRIGHTEN;
        release();
    }

    public void setStrength(float strength) {
        // A change that arrives mid-render is dropped, not queued.
        if (processing) return;
        this.strength = strength;
        dirty = true;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {
        super.setBitmap(source);
        dirty = true;
    }

    @Override
    public Rect getBounds() {
        return region;
    }

    @Override
    public Bitmap cropBitmap(Rect rectF) {
        return null;
    }

    @Override
    public void release() {
        region.setEmpty();
    }

    @Override
    public void copyResultTo(Bitmap resultBitmap) {

    }

    /**
     * Fills the destination from the inherited resultMat after checking that it is mutable and
     * matches the source bitmap.
     */
    @Override
    public Bitmap process(Bitmap resultBitmap) {
        if (!resultBitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        // The destination must match the source bitmap in size and config. If it differs from
        // resultMat's width() and height(), a scaled copy is filled and returned instead, so callers must
        // use the return value.
        if (resultBitmap.getWidth() != this.sourceBitmap.getWidth() ||
                resultBitmap.getHeight() != this.sourceBitmap.getHeight() ||
                !resultBitmap.getConfig().equals(this.sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (resultBitmap.getWidth() != this.resultMat.width() || resultBitmap.getHeight() != this.resultMat.height()) {
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, this.resultMat.width(), this.resultMat.height(), false);
        }
        Utils.matToBitmap(this.resultMat, resultBitmap);
        return resultBitmap;
    }

    @Override
    public Mat computeResult(Mat sourceMat, Mat resultMat, org.opencv.core.Rect region) {
        // Until a bitmap or strength has been set, the caller's Mat is returned unreleased and no
        // work is done.
        if (!dirty) return resultMat;
        if (resultMat != null) {
            // Released because a clone of the source replaces it as the result.
            resultMat.release();
        }
        Mat newResultMat = sourceMat.clone();
        // If the engine is not ready, the clone is returned without brightening.
        if (EditorSession.getInstance().isMakeupReady() && !processing) {
            processing = true;
            if(!newResultMat.empty()) {
                SelfixApp.getMakeupEngine().brightenEyes(newResultMat.getNativeObjAddr(), strength);
            }
            processing = false;
        }
        return newResultMat;
    }
}

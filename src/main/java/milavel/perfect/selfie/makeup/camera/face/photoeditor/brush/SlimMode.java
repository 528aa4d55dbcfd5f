/*
 * Holds two slimming amounts, one for the chin and one for the face width, and applies both at
 * once through the makeup engine's slimFace on a clone of the original Mat. The FloatParam
 * getValue/setValue pair reads or writes only the amount of the current target, which setBitmap
 * resets to width. computeResult builds the result Mat, and process copies the inherited resultMat
 * into the destination bitmap. setTarget and both amount setters are ignored while the engine call
 * runs.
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
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatParam;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;

public class SlimMode extends OpenCvImageTool implements FloatParam {
    private float chinAmount = 0;
    /**
     * Stays empty: release clears it and nothing in this class enlarges it, so getBounds returns
     * an empty Rect.
     */
    Rect bounds = new Rect();
    private SlimTarget target;
    private float widthAmount = 0;
    /**
     * True only around the slimFace call in computeResult; setTarget, setChinAmount and
     * setWidthAmount return early while it is set.
     */
    private boolean processing = false;
    /**
     * Set by setTarget and setBitmap; while it is false, computeResult hands back the previous Mat
     * untouched.
     */
    private boolean dirty = false;

    public enum SlimTarget {
        SLIM_FACE_WIDTH,
        SLIM_FACE_CHIN
    }

    /**
     * Neither argument is kept; the tool only records the SLIM filter type and starts with empty
     * bounds.
     */
    public SlimMode(Context c, CircleBrushController controller) {
        this.processor = FilterType2.SLIM;

        release();
    }

    public void setTarget(SlimTarget target) {
        if (this.processing)
            return;

        // Choosing the current target again changes nothing and sends no bounds update.
        if (this.target == target)
            return;

        this.target = target;
        dirty = true;

        this.notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap b) throws OutOfMemoryError {

        super.setBitmap(b);

        // Both amounts get the same start value: 0.05 each when session flag 5 is set, 0.25 each
        // otherwise.
        chinAmount = EditorSession.getInstance().flags[5] ? 0.05f : 0.25f;
        widthAmount = !EditorSession.getInstance().flags[5] ? 0.25f : 0.05f;

        dirty = true;
        // A new bitmap always returns the tool to the width target, so the next setValue goes to
        // widthAmount.
        target = SlimTarget.SLIM_FACE_WIDTH;
    }

    @Override
    public float getValue() {
        // target stays null until setBitmap or setTarget runs; until then 0 is returned, as
        // setValue drops its values.
        if (target == null) return 0;
        switch (target) {
            case SLIM_FACE_CHIN:
                return this.chinAmount;
            case SLIM_FACE_WIDTH:
                return this.widthAmount;
        }
        return 0;
    }

    public void setChinAmount(float amount) {
        if (processing)
            return;

        chinAmount = amount;

        this.notifyBounds(null);
    }

    public void setWidthAmount(float amount) {
        if (processing)
            return;

        widthAmount = amount;

        this.notifyBounds(null);
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void release() {
        bounds.setEmpty();
    }

    public float getChinAmount() {
        return chinAmount;
    }

    public SlimTarget getTarget() {
        return target;
    }

    public float getWidthAmount() {
        return widthAmount;
    }

    @Override
    public Bitmap process(Bitmap dst) {

        if (!dst.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        // The destination must match sourceBitmap in width, height and config, or an
        // InvalidParameterException is thrown.
        if (dst.getWidth() != this.sourceBitmap.getWidth() || dst.getHeight() != this.sourceBitmap.getHeight() || (!dst.getConfig().equals(this.sourceBitmap.getConfig()))) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (this.sourceBitmap != null) {

            // If resultMat has another size, a scaled copy replaces dst, so callers must use the
            // returned bitmap rather than the one passed in.
            if (dst.getWidth() != this.resultMat.width() || dst.getHeight() != this.resultMat.height()) {
                dst = Bitmap.createScaledBitmap(dst, this.resultMat.width(), this.resultMat.height(), false);
            }

            Utils.matToBitmap(this.resultMat, dst);
        } else {
            throw new IllegalStateException("Tool not initialized");
        }
        return dst;
    }

    @Override
    public void setValue(float value) {
        timber.log.Timber.w("toolMode SlimMode: %s, value: %s", target, value);
        // Without a target the value is dropped; otherwise it goes through the setter of the
        // current target, which also ignores it while processing is set.
        if (target == null) return;

        switch (target) {
            case SLIM_FACE_CHIN:
                this.setChinAmount(value);
                break;
            case SLIM_FACE_WIDTH:
                this.setWidthAmount(value);
                break;
        }
    }

    @Override
    public Mat computeResult(Mat original, Mat previous, org.opencv.core.Rect dirtyRect) {

        if (!dirty) {
            return previous;
        }

        // The previous result is freed before the fresh clone is made, so the caller must not use
        // that Mat after this call.
        if (previous != null)
            previous.release();

        // The engine edits this clone in place. Without live update, or while processing, it is
        // returned unslimmed.
        final Mat result = original.clone();
        if (EditorSession.getInstance().isMakeupReady()) {
            // Skips re-entrant updates while the engine is still slimming
            if (!processing) {
                processing = true;

                if (!result.empty()) {
                    // The engine gets the native address and both amounts together, so every
                    // computation applies chin and width slimming whichever target is selected.
                    SelfixApp.getMakeupEngine().slimFace(result.getNativeObjAddr(), chinAmount, widthAmount);
                }

                processing = false;
            }
        }
        return result;
    }

    @Override
    public Bitmap cropBitmap(Rect crop) {
        return null;
    }

    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public void copyResultTo(Bitmap processed) {

    }
}

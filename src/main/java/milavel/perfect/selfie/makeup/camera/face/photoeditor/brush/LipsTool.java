/*
 * Applies one of three lip adjustments (size, height, width) to an image through the app's native
 * makeup engine. A slider value reaches setValue, which uses the current mode to pick the matching
 * field, then reports the change through notifyBounds. computeResult then clones the source matrix
 * and has the engine warp the clone using only the field for the active mode. The applying flag
 * brackets the native call, and every setter returns early while it is set, so a value cannot
 * change mid-call. setBitmap must run before process, since it sets the mode and the source state
 * that process compares against.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import logging.core.Logger;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatParam;

public class LipsTool extends OpenCvImageTool implements FloatParam {
    /**
     * Null until setMode or setBitmap chooses one; getValue and setValue both treat null as having
     * no value to read or write.
     */
    private LipsTool.LipsMode mode;
    /**
     * Starts false, so computeResult hands back the previous matrix untouched until setMode or
     * setBitmap sets it.
     */
    private boolean modeChanged = false;
    /**
     * True only while computeResult is inside the engine call; the setters and setMode drop their
     * input while it holds.
     */
    private boolean applying = false;
    /**
     * Each adjustment keeps its own value, so switching mode preserves the others, and only the
     * active mode's value is sent to the engine.
     */
    private float lipsSize = 0.0f;
    private float lipsHeight = 0.0f;
    private float lipsWidth = 0.0f;
    Rect rect = new Rect();


    public LipsTool(Context context, CircleBrushController controller) {
        super();
        processor = FilterType2.LIPS;
        // Clears the bounds rect so getBounds starts out empty.
        release();
    }


    private void setLipsHeight(float f) {
        if (applying) {
            return;
        }
        lipsHeight = f;
        notifyBounds((Rect) null);
    }

    private void setLipsSize(float f) {
        if (applying) {
            return;
        }
        lipsSize = f;
        notifyBounds((Rect) null);
    }

    private void setLipsWidth(float f) {
        if (applying) {
            return;
        }
        lipsWidth = f;
        notifyBounds((Rect) null);
    }

    public void setMode(LipsTool.LipsMode lipsMode) {
        if (applying) {
            return;
        }
        // Selecting the mode that is already active is ignored, so it neither flags a change nor
        // notifies.
        if (mode == lipsMode) {
            return;
        }
        mode = lipsMode;

        modeChanged = true;
        notifyBounds((Rect) null);
    }

    /**
     * A new bitmap resets size, height and width to 0, marks the result for recomputation and
     * starts in LIPS_SIZE mode.
     */
    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);

        lipsSize = 0.0f;
        lipsHeight = 0.0f;
        lipsWidth = 0.0f;
        modeChanged = true;
        mode = LipsMode.LIPS_SIZE;
    }

    /**
     * Gives 0 until a mode is selected, as setValue drops input until then.
     */
    @Override
    public float getValue() {
        if (mode == null) {
            return 0.0f;
        }
        switch (mode) {
            case LIPS_SIZE:
                return lipsSize;
            case LIPS_HEIGHT:
                return lipsHeight;
            case LIPS_WIDTH:
                return lipsWidth;
        }
        return 0.0f;
    }

    @Override
    public Rect getBounds() {
        return rect;
    }

    @Override
    public void release() {
        rect.setEmpty();
    }

    /**
     * The destination must be mutable and must match the source's size and config. If its
     * dimensions differ from resultMat.width() and resultMat.height(), a new scaled bitmap is returned
     * instead of the argument.
     */
    @Override
    public Bitmap process(Bitmap bitmap) {
        if (!bitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        } else if (bitmap.getWidth() != sourceBitmap.getWidth() || bitmap.getHeight() != sourceBitmap.getHeight()
                || !bitmap.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        } else if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        } else {
            // When resultMat's size differs from the destination, for example a 1000x800
            // destination and a 500x400 result, the pixels go into a new 500x400 bitmap and the
            // caller's bitmap is left unchanged.
            if (bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
            }

            Utils.matToBitmap(resultMat, bitmap);
            return bitmap;
        }
    }

    @Override
    public void setValue(float toolFlt) {
        Logger.debug("toolMode lipsMode: %s, value: %s", mode, toolFlt);
        if (mode == null) { // mode was not yet selected
            return;
        }
        // Each mode stores the raw slider value, without scaling or sign change, in its own field.
        switch (mode) {

            case LIPS_SIZE:
                setLipsSize(toolFlt);
                break;

            case LIPS_HEIGHT:
                setLipsHeight(toolFlt);
                break;

            case LIPS_WIDTH:
                setLipsWidth(toolFlt);
                break;
        }
    }

    @Override
    public Mat computeResult(Mat source, Mat previous, org.opencv.core.Rect region) {

        if (!modeChanged) {
            return previous;
        }
        // The previous result is released before a fresh clone replaces it, so callers must not
        // keep using it after this call.
        if (previous != null) {
            previous.release(); //release memory
        }

        // Work happens on a clone so the source matrix stays unchanged for later recomputations.
        Mat clone = source.clone();

        // If the engine is not ready, or a call is already running, the clone comes back without
        // any adjustment.
        if (EditorSession.getInstance().isMakeupReady() && !applying) {
            applying = true;

            if (!clone.empty()) {
                // The engine edits the clone in place through its native address, applying only
                // the active mode's value.
                switch (mode) {

                    case LIPS_SIZE:
                        SelfixApp.getMakeupEngine().applyLipsSize(clone.getNativeObjAddr(), lipsSize);
                        break;
                    case LIPS_HEIGHT:
                        SelfixApp.getMakeupEngine().applyLipsHeight(clone.getNativeObjAddr(), lipsHeight);
                        break;

                    case LIPS_WIDTH:
                        SelfixApp.getMakeupEngine().applyLipsWidth(clone.getNativeObjAddr(), lipsWidth);
                        break;
                }
            }
            applying = false;
        }

        return clone;
    }


    @Override
    public void setBusy(boolean b) {

    }

    @Override
    public void copyResultTo(Bitmap bitmap) {

    }

    @Override
    public Bitmap cropBitmap(Rect rect) {
        return null;
    }

    public enum LipsMode {
        LIPS_SIZE, LIPS_HEIGHT, LIPS_WIDTH
    }
}

/*
 * Applies one of five nose adjustments (size, width, narrow, lift, tip) through the native makeup
 * engine. setValue uses the current mode to route a slider value into that mode's field, negating
 * it for size and width, and reports the change through notifyBounds. computeResult clones the
 * source and has the engine warp the clone using only the active mode's value. Two flags split the
 * work: applying decides whether computeResult recomputes at all, and busy12 brackets the engine
 * call so the setters and setMode drop input while it runs. setBitmap sets the initial mode, so it
 * must run before getValue, which switches on the mode.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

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

public class NoseTool extends OpenCvImageTool implements FloatParam {
    /**
     * Starts false; setMode and setBitmap set it, and until then computeResult returns the
     * previous matrix untouched.
     */
    private boolean applying = false;
    /**
     * True only during the engine call in computeResult.
     */
    private boolean busy12 = false;
    /**
     * Size and width hold the negated slider value; narrow, lift and tip hold it as given.
     */
    private float noseSize = 0.0f;
    private float noseWidth = 0.0f;
    private float noseNarrow = 0.0f;
    private float noseLift = 0.0f;
    private float noseTip = 0.0f;
    /**
     * Null until setMode or setBitmap runs; setValue ignores input while it is null.
     */
    private NoseTool.NoseMode mode = null;
    Rect rect = new Rect();

    public NoseTool(Context context, CircleBrushController controller, TextView textView) {
        super();
        processor = FilterType2.NOSE;
        release();
    }

    private void setLiftValue(float f) {
        if (busy12) {
            return;
        }
        noseLift = f;
        notifyBounds((Rect) null);
    }

    private void setNarrowValue(float f) {
        if (busy12) {
            return;
        }
        noseNarrow = f;
        notifyBounds((Rect) null);
    }

    private void setSizeValue(float f) {
        if (busy12) {
            return;
        }
        noseSize = f;
        notifyBounds((Rect) null);
    }

    private void setTipValue(float f) {
        if (busy12) {
            return;
        }
        noseTip = f;
        notifyBounds((Rect) null);
    }

    private void setWidthValue(float f) {
        if (busy12) {
            return;
        }
        noseWidth = f;
        notifyBounds((Rect) null);
    }

    public void setMode(NoseTool.NoseMode noseMode) {
        if (busy12) {
            return;
        }
        // Selecting the mode that is already active changes nothing and sends no notification.
        if (mode == noseMode) {
            return;
        }
        mode = noseMode;

        // Marks the result for recomputation on the next computeResult.
        applying = true;
        notifyBounds((Rect) null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        // Only size and width are reset here; narrow, lift and tip keep their values from the
        // previous bitmap.
        noseSize = 0.0f;
        noseWidth = 0.0f;
        applying = true;
        mode = NoseMode.NOSE_SIZE;
    }

    @Override
    public float getValue() {
        // Returns the stored value, so size and width read back negated: a slider at 0.4 reads
        // back as -0.4.
        switch (mode) {

            case NOSE_SIZE:
                return noseSize;
            case NOSE_WIDTH:
                return noseWidth;

            case NOSE_NARROW:
                return noseNarrow;

            case NOSE_LIFT:
                return noseLift;

            case NOSE_TIP:
                return noseTip;
        }
        return 0.0f;
    }

    @Override
    public void release() {
        rect.setEmpty();
    }

    @Override
    public Rect getBounds() {
        return rect;
    }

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
            // If resultMat's size differs from the destination, the pixels go into a new scaled
            // bitmap and that one is returned instead.
            if (bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
            }

            Utils.matToBitmap(resultMat, bitmap);
            return bitmap;
        }
    }

    @Override
    public void setValue(float toolFlt) {
        Logger.debug("toolMode noseMode: %s, value: %s", mode, toolFlt);
        if (mode == null) { // mode was not yet selected
            return;
        }

        switch (mode) {
            case NOSE_SIZE:
                // Size and width are stored with the sign inverted: a slider value of 0.3 stores
                // -0.3, which is what the engine later receives.
                setSizeValue(-toolFlt);
                break;

            case NOSE_WIDTH:
                setWidthValue(-toolFlt);
                break;

            case NOSE_NARROW:
                setNarrowValue(toolFlt);
                break;

            case NOSE_LIFT:
                setLiftValue(toolFlt);
                break;

            case NOSE_TIP:
                setTipValue(toolFlt);
                break;
        }
    }

    @Override
    public Mat computeResult(Mat source, Mat previous, org.opencv.core.Rect region) {
        if (!applying) {
            return previous;
        }
        // The previous matrix is released before the new clone replaces it.
        if (previous != null) {
            previous.release(); //release memory
        }
        System.currentTimeMillis();

        // Working on a clone keeps source unchanged between recomputations.
        Mat clone = source.clone();

        // If the engine is not ready or a call is already running, the clone is returned without
        // any adjustment.
        if (EditorSession.getInstance().isMakeupReady() && !busy12) {
            busy12 = true;

            if (!clone.empty()) {
                // The engine edits the clone in place through its native address, applying only
                // the active mode's value.
                switch (mode) {

                    case NOSE_SIZE:
                        SelfixApp.getMakeupEngine().applyNoseSize(clone.getNativeObjAddr(), noseSize);
                        break;

                    case NOSE_WIDTH:
                        SelfixApp.getMakeupEngine().applyNoseWidth(clone.getNativeObjAddr(), noseWidth);
                        break;

                    case NOSE_NARROW:
                        SelfixApp.getMakeupEngine().applyNoseNarrow(clone.getNativeObjAddr(), noseNarrow);
                        break;

                    case NOSE_LIFT:
                        SelfixApp.getMakeupEngine().applyNoseLift(clone.getNativeObjAddr(), noseLift);
                        break;

                    case NOSE_TIP:
                        SelfixApp.getMakeupEngine().applyNoseTip(clone.getNativeObjAddr(), noseTip);
                        break;
                }
            }
            busy12 = false;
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

    public enum NoseMode {
        NOSE_SIZE, NOSE_WIDTH, NOSE_NARROW, NOSE_LIFT, NOSE_TIP
    }
}

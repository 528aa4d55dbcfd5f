/*
 * Applies one of five eye reshaping adjustments (size, width, height, tilt, distance) to a copy of
 * the source image through the native makeup engine. Each mode keeps its own value. setValue sends
 * a value through the current mode to a private setter that stores it and calls
 * notifyBounds(null), and setMode switches mode and sets dirty. computeResult clones src and
 * applies only the current mode's value, and process copies resultMat into the caller's bitmap.
 * While processing is set, the setters and setMode drop their input.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatParam;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;

public class EyeTool extends OpenCvImageTool implements FloatParam {

    /**
     * Null until setBitmap or setMode; getValue throws NullPointerException if called before
     * either.
     */
    private EyeMode mode;
    Rect bounds;

    /**
     * While false, computeResult returns previous unchanged; setBitmap and setMode set it, and the
     * shown code never clears it.
     */
    private boolean dirty = false;
    /**
     * Held around the engine call in computeResult; the setters and setMode return without storing
     * while it is true.
     */
    private boolean processing = false;

    public enum EyeMode {EYE_SIZE, EYE_WIDTH, EYE_HEIGHT, EYE_TILT, EYE_DISTANCE}
    /**
     * One value per mode, each starting at 0.
     */
    private float eyeSize = 0f;
    private float eyeWidth = 0f;
    private float eyeHeight = 0f;
    private float eyeTilt = 0f;
    private float eyeDistance = 0f;

    /**
     * Sets the filter type and empties bounds; none of the arguments is kept.
     */
    public EyeTool(Context context, CircleBrushController brushController, TextView mTxt) {
        bounds = new Rect();
        processor = FilterType2.EYE;
        this.release();
    }

    @Override
    public Rect getBounds() { return bounds; }

    @Override
    public void release() {
        bounds.setEmpty();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // Preconditions: a mutable destination, a source from setBitmap, and the same width,
        // height and config as that source.
        if ( !bitmap.isMutable() ) { throw new InvalidParameterException("Destination bitmap must be mutable."); }
        if ( sourceBitmap == null ) { throw new IllegalStateException("Tool not initialized"); }
        if ( bitmap.getWidth() != sourceBitmap.getWidth() || bitmap.getHeight() != sourceBitmap.getHeight() || !bitmap.getConfig().equals(sourceBitmap.getConfig()) ) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        // A size mismatch with resultMat returns a new scaled bitmap instead of filling the
        // caller's.
        if ( bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height() ) {
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, bitmap);

        return bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        // Every mode's value starts again at zero. dirty makes the first render run the engine.
        eyeSize = 0f;
        eyeWidth = 0f;
        eyeHeight = 0f;
        eyeTilt = 0f;
        eyeDistance = 0f;
        dirty = true;
        mode = EyeMode.EYE_SIZE;
    }

    @Override
    public void setValue(float v) {
        // Each call is logged at warning level, even when it is then dropped.
        Timber.w( "toolMode eyeMode: %s, value: %s", mode, v );
        // With no mode set yet, the value is discarded.
        if (mode == null) return;
        switch (mode) {
            case EYE_SIZE:
                setEyeSize(v);
                break;
            case EYE_WIDTH:
                setEyeWidth(v);
                break;
            case EYE_HEIGHT:
                setEyeHeight(v);
                break;
            case EYE_TILT:
                setEyeTilt(v);
                break;
            case EYE_DISTANCE:
                setEyeDistance(v);
                break;
            default:
                break;
        }
    }

    @Override
    public float getValue() {
        // Reads only the current mode's value; e.g. after setMode(EYE_TILT) and setValue(0.4f),
        // this returns 0.4 while eyeSize is unchanged.
        switch (mode) {
            case EYE_SIZE:
                return eyeSize;
            case EYE_WIDTH:
                return eyeWidth;
            case EYE_HEIGHT:
                return eyeHeight;
            case EYE_TILT:
                return eyeTilt;
            case EYE_DISTANCE:
                return eyeDistance;
            default:
                return 0.f;
        }
    }

    /**
     * Reselecting the current mode does nothing; a new mode keeps its stored value and is rendered
     * on the next pass.
     */
    public void setMode(EyeMode eyeMode) {
        if (processing) { return; }
        if (mode == eyeMode) { return; }

        mode = eyeMode;
        dirty = true;
        notifyBounds(null);
    }

    /**
     * Each setter stores only its own field and calls notifyBounds; input is dropped while
     * processing.
     */
    private void setEyeSize(float size) {
        if (processing) { return; }

        eyeSize = size;
        notifyBounds(null);
    }

    private void setEyeWidth(float width) {
        if (processing) { return; }

        eyeWidth = width;
        notifyBounds(null);
    }
    private void setEyeHeight(float height) {
        if (processing) { return; }

        eyeHeight = height;
        notifyBounds(null);
    }
    private void setEyeTilt(float tilt) {
        if (processing) { return; }

        eyeTilt = tilt;
        notifyBounds(null);
    }
    private void setEyeDistance(float distance) {
        if (processing) { return; }

        eyeDistance = distance;
        notifyBounds(null);
    }

    @Override
    public Bitmap cropBitmap(Rect rect) {
        return null;
    }

    @Override
    public void copyResultTo(Bitmap bitmap) {
    }

    @Override
    public Mat computeResult(Mat src, Mat previous, org.opencv.core.Rect rect) {
        // Returns previous, unreleased, until dirty is set.
        if (!dirty) return previous;
        if (previous != null) {
            previous.release();
        }
        // src stays unchanged; each exit below returns this clone.
        final Mat mat = src.clone();
        System.currentTimeMillis();

        // Without the session's makeup data, or while a call is running, the clone comes back
        // unadjusted.
        if (!EditorSession.getInstance().isMakeupReady()) return mat;
        if (processing) return mat;
        processing = true;
        if (!mat.empty()) {
            // Only the current mode's value reaches the engine; the other modes' values are not
            // part of this result.
            switch (mode) {
                case EYE_SIZE:
                    SelfixApp.getMakeupEngine().applyEyeSize(mat.getNativeObjAddr(), eyeSize);
                    break;
                case EYE_WIDTH:
                    SelfixApp.getMakeupEngine().applyEyeWidth(mat.getNativeObjAddr(), eyeWidth);
                    break;
                case EYE_HEIGHT:
                    SelfixApp.getMakeupEngine().applyEyeHeight(mat.getNativeObjAddr(), eyeHeight);
                    break;
                case EYE_TILT:
                    SelfixApp.getMakeupEngine().applyEyeTilt(mat.getNativeObjAddr(), eyeTilt);
                    break;
                case EYE_DISTANCE:
                    SelfixApp.getMakeupEngine().applyEyeDistance(mat.getNativeObjAddr(), eyeDistance);
                    break;
            }
        }
        // Cleared after the engine returns, so the setters accept input again.
        processing = false;

        return mat;
    }

    /**
     * Ignored; the tool relies on its own processing flag.
     */
    @Override
    public void setBusy(boolean b) {
    }

}

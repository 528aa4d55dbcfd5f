/*
 * Applies one of five eyebrow reshaping adjustments (thickness, lift, shape, tilt, raise) to a
 * copy of the source image through the native makeup engine. Each mode stores its own value.
 * setValue sends a value through the current mode to a private setter that stores it and calls
 * notifyBounds(null), and setMode switches mode and sets dirty. computeResult clones src and
 * applies only the current mode's value, and process copies resultMat into the caller's bitmap.
 * While processing is set, the setters and setMode drop their input.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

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

public class EyebrowTool extends OpenCvImageTool implements FloatParam {

    /**
     * Null until setBitmap or setMode; getValue throws NullPointerException if called before
     * either.
     */
    private EyebrowMode mode;
    Rect bounds;

    /**
     * While false, computeResult returns previous unchanged; setBitmap and setMode set it, and the
     * shown code never clears it.
     */
    private boolean dirty = false;
    /**
     * Held around the engine call; the setters and setMode ignore input while it is true.
     */
    private boolean processing = false;

    public enum EyebrowMode {EYEBROW_THICK, EYEBROW_LIFT, EYEBROW_SHAPE, EYEBROW_TILT, EYEBROW_RAISE}
    /**
     * One value per mode, each starting at 0.
     */
    private float thickness = 0f;
    private float lift = 0f;
    private float shape = 0f;
    private float tilt = 0f;
    private float raise = 0f;

    /**
     * Sets the filter type and empties bounds; the arguments are not kept.
     */
    public EyebrowTool(Context context, CircleBrushController brushController) {
        bounds = new Rect();
        processor = FilterType2.EYEBROW_RESHAPE;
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
        // The destination must be mutable and match the source's width, height and config.
        if ( !bitmap.isMutable() ) { throw new InvalidParameterException("Destination bitmap must be mutable."); }
        if ( bitmap.getWidth() != sourceBitmap.getWidth() || bitmap.getHeight() != sourceBitmap.getHeight() || !bitmap.getConfig().equals(sourceBitmap.getConfig()) ) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if ( sourceBitmap == null ) { throw new IllegalStateException("Tool not initialized"); }

        // A size mismatch with resultMat returns a new scaled bitmap, leaving the caller's bitmap
        // unchanged.
        if ( bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height() ) {
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, bitmap);

        return bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        // Only thickness and lift return to zero; shape, tilt and raise keep their values from the
        // previous image, and mode goes back to EYEBROW_THICK.
        super.setBitmap(bitmap);
        thickness = 0f;
        lift = 0f;
        dirty = true;
        mode = EyebrowMode.EYEBROW_THICK;
    }

    @Override
    public void setValue(float v) {
        // Each call is logged at warning level, even when it is then dropped.
        Timber.w( "toolMode eyebrowMode: %s, value: %s", mode, v );
        if (mode == null) return;
        switch (mode) {
            case EYEBROW_THICK:
                setEyebrowThick(v);
                break;
            case EYEBROW_LIFT:
                setEyebrowLift(v);
                break;
            case EYEBROW_SHAPE:
                setEyebrowShape(v);
                break;
            case EYEBROW_TILT:
                setEyebrowTilt(v);
                break;
            case EYEBROW_RAISE:
                setEyebrowRaise(v);
                break;
            default:
                break;
        }
    }

    @Override
    public float getValue() {
        // Reads only the current mode's value; e.g. after setMode(EYEBROW_RAISE) and
        // setValue(0.2f), this returns 0.2 while thickness is unchanged.
        switch (mode) {
            case EYEBROW_THICK:
                return thickness;
            case EYEBROW_LIFT:
                return lift;
            case EYEBROW_SHAPE:
                return shape;
            case EYEBROW_TILT:
                return tilt;
            case EYEBROW_RAISE:
                return raise;
            default:
                return 0.f;
        }
    }

    /**
     * Reselecting the current mode does nothing; a new mode keeps its stored value and is rendered
     * next.
     */
    public void setMode(EyebrowMode eyebrowMode) {
        if (processing) { return; }
        if (mode == eyebrowMode) { return; }

        mode = eyebrowMode;
        dirty = true;
        notifyBounds(null);
    }

    /**
     * Each setter stores only its own field and calls notifyBounds; input is dropped while
     * processing.
     */
    private void setEyebrowThick(float thick) {
        if (processing) { return; }

        thickness = thick;
        notifyBounds(null);
    }

    private void setEyebrowLift(float lifting) {
        if (processing) { return; }

        lift = lifting;
        notifyBounds(null);
    }
    private void setEyebrowShape(float _shape) {
        if (processing) { return; }

        shape = _shape;
        notifyBounds(null);
    }
    private void setEyebrowTilt(float _tilt) {
        if (processing) { return; }

        tilt = _tilt;
        notifyBounds(null);
    }
    private void setEyebrowRaise(float _raise) {
        if (processing) { return; }

        raise = _raise;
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

        // Without the session's makeup data, or while a call is running, the clone comes back
        // unadjusted.
        if (!EditorSession.getInstance().isMakeupReady()) return mat;
        if (processing) return mat;
        processing = true;
        if (!mat.empty()) {
            // Only the current mode's value reaches the engine; the other modes' values are not
            // part of this result.
            switch (mode) {
                case EYEBROW_THICK:
                    SelfixApp.getMakeupEngine().applyEyebrowThickness(mat.getNativeObjAddr(), thickness);
                    break;
                case EYEBROW_LIFT:
                    SelfixApp.getMakeupEngine().applyEyebrowLift(mat.getNativeObjAddr(), lift);
                    break;
                case EYEBROW_SHAPE:
                    SelfixApp.getMakeupEngine().applyEyebrowShape(mat.getNativeObjAddr(), shape);
                    break;
                case EYEBROW_TILT:
                    SelfixApp.getMakeupEngine().applyEyebrowTilt(mat.getNativeObjAddr(), tilt);
                    break;
                case EYEBROW_RAISE:
                    SelfixApp.getMakeupEngine().applyEyebrowRaise(mat.getNativeObjAddr(), raise);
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

/*
 * Applies an all-over face retouch through the native makeup engine, driven by one strength value
 * and seven per-region on/off flags. The constructor converts the given bitmap into a
 * three-channel matrix. setBitmap then picks a default strength from the session's face ratio,
 * enables all regions, and hands that matrix plus a clone of the original to the engine, followed
 * by a face setup. After that, every computeResult call reruns the engine on a fresh clone of the
 * source, so it must follow setBitmap.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatCallback;

public class MagicTool extends OpenCvImageTool implements FloatCallback {
    /**
     * Created by setBitmap with seven entries; before that it is null and setRegionsEnabled copies
     * nothing into it.
     */
    public boolean[] regionsEnabled;
    private boolean applying = false;
    /**
     * Set from the slider through onFloatValue, or from the face ratio in setBitmap.
     */
    public float strength = .0f;
    Rect bounds = new Rect();

    /**
     * Read only by setBitmap, which releases it once the engine has been given its pixels.
     */
    private Mat sourceMat;


    /**
     * The bitmap's pixels are copied into bitmapMat, mutable or not (a decoded photo is immutable),
     * before they are converted into sourceMat.
     */
    public MagicTool(Context context, Bitmap bitmap, CircleBrushController controller) {
        super();
        processor = FilterType2.MAGIC;
        release();
        Mat bitmapMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, bitmapMat, false);
        sourceMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
        Imgproc.cvtColor(bitmapMat, sourceMat, 1);

        bitmapMat.release();
    }


    @Override
    public void onFloatValue(float f) {
        if (applying) {
            return;
        }
        strength = f;
        notifyBounds((Rect) null);

    }


    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        strength = 0.65f;

        // Smaller faces get weaker defaults: a ratio of 0.20 gives 0.65, 0.10 gives 0.32 and 0.05
        // gives 0.13.
        if (EditorSession.getInstance().getFaceRatio() >= 0.15) {
            strength = 0.65f;

        } else if (EditorSession.getInstance().getFaceRatio() >= 0.08) {
            strength = 0.32f;

        } else {
            strength = 0.13f;

        }
        regionsEnabled = new boolean[7];
        for (int index = 0; index < 7; index++) {
            regionsEnabled[index] = true;
        }
        // Each engine setup call gets its own clone of originalMat, released right after the call,
        // so originalMat itself never goes to native code; initMagic runs before initFace.
        Mat mat = originalMat.clone();
        SelfixApp.getMakeupEngine().initMagic(sourceMat.getNativeObjAddr(), mat.getNativeObjAddr());
        mat.release();
        sourceMat.release();
        Mat mat2 = originalMat.clone();
        SelfixApp.getMakeupEngine().initFace(mat2.getNativeObjAddr());
        mat2.release();
    }


    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void release() {
        bounds.setEmpty();
    }


    public void setRegionsEnabled(boolean[] enabled) {
        if (applying) {
            return;
        }
        // An array of any other length is dropped without a notification.
        if (enabled.length != 7) {
            return;
        }
        if (regionsEnabled != null) {
            System.arraycopy(enabled, 0, regionsEnabled, 0, enabled.length);
        }
        notifyBounds((Rect) null);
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
            // As in the other tools, a size mismatch with resultMat sends the pixels to a new
            // bitmap instead of the argument.
            if (bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
            }

            Utils.matToBitmap(resultMat, bitmap);
            return bitmap;
        }
    }

    @Override
    public Mat computeResult(Mat source, Mat previous, org.opencv.core.Rect region) {
        // There is no change flag here: every call drops the previous result and recomputes from
        // source with the current strength and regions.
        if (previous != null) {
            previous.release(); //release memory
        }

        Mat clone = source.clone();

        // When the engine is not ready or a call is in progress, the unchanged clone is returned.
        if (EditorSession.getInstance().isMakeupReady() && !applying) {
            applying = true;
            if (!clone.empty()) {
                SelfixApp.getMakeupEngine().applyMagic(clone.getNativeObjAddr(), regionsEnabled, strength);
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

}

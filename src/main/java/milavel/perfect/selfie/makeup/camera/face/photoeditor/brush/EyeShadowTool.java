/*
 * Renders eye shadow into a copy of the source image through the native makeup engine, using a
 * color index, a strength, eye templates and optional landmarks. setFaceResults loads template
 * images from the assets under "selfix/" and stores each alpha channel's native address and four
 * anchors in a faces slot. The value callbacks, setLandmarks and forceUpdate store their input and
 * call notifyBounds(null). computeResult clones src and runs applyEyeShadow, adding detector
 * landmarks only when multiFace is set, and process copies resultMat into the caller's bitmap.
 * ready (set by setBitmap) and busy (held in computeResult) gate these calls.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine;
import com.selfix.MakeupEngine;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.OpenCvImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.FloatCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.IntCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.LandmarkCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResult;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResultSet;

public class EyeShadowTool extends OpenCvImageTool implements LandmarkCallback, FloatCallback, IntCallback {
    /**
     * Two template slots, 0 and 1, filled by setFaceResults and passed with faceCount to every
     * applyEyeShadow call; the constructor creates both, so loads never meet a null slot.
     */
    public MakeupEngine.TemplateInfo[] faces;
    /**
     * Stays -1 until onIntValue sets it, and is passed as is to MakeupColors.getColors on each
     * render.
     */
    public int colorIndex = -1;
    public float strength;
    /**
     * Built and initialized anew in each setBitmap; setLandmarks writes its points, and
     * computeResult passes it only when multiFace is true.
     */
    private FaceDetectEngine.FaceInfo faceDetector;
    /**
     * ready stays false until setBitmap; until then value changes are stored but make no
     * notifyBounds call, and computeResult returns previous.
     */
    private boolean ready = false;
    /**
     * busy is set just before and cleared just after the engine step. While it holds,
     * setLandmarks, setFaceResults and forceUpdate are dropped whole, but the value callbacks
     * still store their value.
     */
    private boolean busy = false;
    /**
     * pending is set by forceUpdate and cleared by setFaceResults; while it is true, computeResult
     * returns the clone without eye shadow.
     */
    private boolean pending = false;
    private boolean multiFace = false;
    /**
     * Size of the last result set; only a count of exactly 2 loads the second slot.
     */
    int faceCount = 0;

    /**
     * These lists hold the split channel Mats, and alphaAddress points at the fourth one's native
     * data, so they must stay unreleased while the engine may read it.
     */
    private List<Mat> mats1 = new ArrayList<>(4);
    private List<Mat> mats2 = new ArrayList<>(4);

    private Context context;

    Rect bounds = new Rect();

    /**
     * Sets the filter type and a strength of 0.5, empties bounds and creates both template slots;
     * the controller is not kept.
     */
    public EyeShadowTool( Context context, CircleBrushController controller ) {
        processor = FilterType2.EYE_SHADOW;
        strength = 0.5f;
        this.release();
        this.context = context;
        faces = new MakeupEngine.TemplateInfo[2];
        for( int i = 0; i < 2; i++ ) faces[i] = new MakeupEngine.TemplateInfo();
    }


    /**
     * Selects the shadow color by index.
     */
    @Override
    public void onIntValue(int value) {
        colorIndex = value;
        if (!ready) { return; }
        if ( busy ) return;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        // super.setBitmap runs first, so if it throws OutOfMemoryError, ready stays false and no
        // detector is built.
        super.setBitmap(bitmap);
        ready = true;

        faceDetector = new FaceDetectEngine.FaceInfo();
        faceDetector.init();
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

        // On a size mismatch a new bitmap is returned and the caller's stays unchanged; e.g. a
        // 1000x800 destination with a 500x400 resultMat yields a new 500x400 bitmap.
        if ( bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height() ) {
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, bitmap);

        return bitmap;
    }

    public void forceUpdate() {
        if ( busy ) return;
        if (!ready) { return; }

        // pending makes computeResult skip the engine until setFaceResults clears it.
        pending = true;
        notifyBounds(null);
    }

    /**
     * Chooses which applyEyeShadow overload computeResult calls.
     */
    @Override
    public void setDetectionEnabled(boolean enabled) { multiFace = enabled; }

    @Override
    public EditorSession.LandmarkResult getDetection() { return EditorSession.LandmarkResult.LAND_EYE; }

    @Override
    public void setLandmarks(PointF[] set) {
        if ( busy ) return;
        if (!ready) { return; }

        // set must hold at least 68 points; only the first 68 are copied, into the detector's
        // existing point objects.
        for (int i = 0; i < 68; i++) {
            faceDetector.shape.points[i].x = set[i].x;
            faceDetector.shape.points[i].y = set[i].y;
        }
        notifyBounds(null);
    }

    public void setFaceResults(FaceResultSet set) {

        // A result set arriving while busy is dropped whole, and pending keeps its value.
        if ( busy ) return;

        pending = false;

        // get(0) is outside the try, so an empty set throws IndexOutOfBoundsException to the
        // caller.
        ArrayList<FaceResult> results = set.getResults();

        AssetManager mgr = context.getAssets();

        FaceResult result1 = results.get(0);
        faceCount = results.size();
        try {
            InputStream ims = mgr.open("selfix/" + result1.getFileName());
            Bitmap bmp  = BitmapFactory.decodeStream(ims);
            ims.close();
            Mat tempmat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bmp, tempmat, false);
            // Fills mats1 with four single-channel Mats, indices 0 to 3.
            Core.split(tempmat, mats1);

            // the fourth channel is the template's alpha mask
            faces[0].alphaAddress = mats1.get(3).getNativeObjAddr();
            faces[0].width = tempmat.cols();
            faces[0].height = tempmat.rows();

            faces[0].firstAnchor.x = result1.getFirstAnchor().x;
            faces[0].firstAnchor.y = result1.getFirstAnchor().y;

            faces[0].secondAnchor.x = result1.getSecondAnchor().x;
            faces[0].secondAnchor.y = result1.getSecondAnchor().y;

            faces[0].thirdAnchor.x = result1.getThirdAnchor().x;
            faces[0].thirdAnchor.y = result1.getThirdAnchor().y;

            faces[0].fourthAnchor.x = result1.getFourthAnchor().x;
            faces[0].fourthAnchor.y = result1.getFourthAnchor().y;

            faces[0].index   = 0;

            // Releasing tempmat leaves the channels intact, because split wrote them into separate
            // Mats held by mats1.
            tempmat.release();
        } catch (Exception e) {
            // A failed load is passed to Timber.e and processing continues. The slot may keep earlier
            // or partly updated values.
            Timber.e(e);
        }

        // With a single result, faces[1] keeps whatever it held before.
        if ( faceCount == 2 ) {
            FaceResult result2 = results.get(1);
            try {
                InputStream ims = mgr.open("selfix/" + result2.getFileName());
                Bitmap bmp = BitmapFactory.decodeStream(ims);
                ims.close();
                Mat tempmat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bmp, tempmat, false);
                Core.split(tempmat, mats2);

                faces[1].alphaAddress = mats2.get(3).getNativeObjAddr();
                faces[1].width = tempmat.cols();
                faces[1].height = tempmat.rows();

                faces[1].firstAnchor.x = result2.getFirstAnchor().x;
                faces[1].firstAnchor.y = result2.getFirstAnchor().y;

                faces[1].secondAnchor.x = result2.getSecondAnchor().x;
                faces[1].secondAnchor.y = result2.getSecondAnchor().y;

                faces[1].thirdAnchor.x = result2.getThirdAnchor().x;
                faces[1].thirdAnchor.y = result2.getThirdAnchor().y;

                faces[1].fourthAnchor.x = result2.getFourthAnchor().x;
                faces[1].fourthAnchor.y = result2.getFourthAnchor().y;

                faces[1].index = 1;

                tempmat.release();
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Templates are stored even before setBitmap, but notifyBounds waits for ready.
        if (!ready) { return; }

        notifyBounds(null);
    }

    /**
     * Sets the shadow strength, default 0.5.
     * @param value
     */
    @Override
    public void onFloatValue(float value) {
        strength = value;
        if (!ready) { return; }
        if ( busy ) return;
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
        // Before setBitmap, previous comes back untouched and unreleased.
        if (!ready) { return previous; }
        byte[] color = MakeupColors.getColors(colorIndex);

        // previous is released here, so callers must use only the returned Mat afterwards.
        if (previous != null) {
            previous.release();
        }

        // src stays unchanged; every exit below returns this clone, with or without eye shadow.
        final Mat result = src.clone();

        if (!EditorSession.getInstance().isMakeupReady()) return result;

        if ( busy ) return result;
        busy = true;

        // An empty clone or a pending forceUpdate leaves the image without eye shadow.
        if ( !result.empty() && !pending )
        {

            if (!multiFace) {
                //apply without detector data
                SelfixApp.getMakeupEngine().applyEyeShadow(result.getNativeObjAddr(), faces, faceCount, color, strength);
            } else {
                //apply with the detector's landmarks
                FaceDetectEngine.FaceInfo[] faceDetectors = new FaceDetectEngine.FaceInfo[1];
                // Only this one detector is passed, with count 1, whatever faceCount is.
                faceDetectors[0] = faceDetector;

                SelfixApp.getMakeupEngine().applyEyeShadow(result.getNativeObjAddr(), faces, faceCount, color, strength, faceDetectors, 1);
            }
        }
        busy = false;

        return result;
    }
}

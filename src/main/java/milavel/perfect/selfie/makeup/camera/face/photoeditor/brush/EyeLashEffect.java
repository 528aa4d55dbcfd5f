/*
 * Applies an eyelash makeup pass to an image through the native makeup engine. loadTemplates
 * decodes one or two template images from the app assets, splits each into channel planes, and
 * fills the two TemplateInfo slots with an alpha-plane address, a size and four anchors.
 * computeResult then clones the source Mat and has the engine draw on the clone, using those
 * templates, the color picked by eyeIndex and strength. The int, float and landmark callbacks
 * store their value and call notifyBounds to ask for a redraw, but skip that while a render is
 * running or before setBitmap has run. When detection is enabled, the 68 points given to
 * setLandmarks reach the engine as a single FaceInfo.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;
import com.selfix.MakeupEngine.TemplateInfo;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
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
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResult;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResultSet;

public class EyeLashEffect extends OpenCvImageTool implements LandmarkCallback, FloatCallback,IntCallback {
    private FaceInfo detectEngine;
    /**
     * Color choice passed to MakeupColors.getColors on every render; it stays -1 until onIntValue
     * first sets it.
     */
    public int eyeIndex = -1;
    /**
     * Two template slots filled by loadTemplates; slot 1 is written only when the result set holds
     * exactly two entries.
     */
    public TemplateInfo[] models ;
    /**
     * Size of the last loaded result set, passed to the engine alongside the models array.
     */
    private int faceCount = 0;
    public float strength = .7f;
    /**
     * Set by setBitmap; until then computeResult returns its input untouched and callbacks don't
     * request redraws.
     */
    private boolean ready5 = false;
    /**
     * Set by refresh and cleared by loadTemplates; while set, computeResult returns the plain
     * source clone without the effect.
     */
    private boolean dirty = false;
    /**
     * True only while computeResult is inside its engine block; callbacks that see it skip their
     * redraw request.
     */
    private boolean busy7 = false;

    private boolean useFaceDetect = false;
    /**
     * Channel planes of the first and second template respectively.
     */
    private List<Mat> firstMats = new ArrayList(4);
    private List<Mat> secondMats = new ArrayList(4);
    private Context context;
    Rect bounds = new Rect();

    @Override
    public void onIntValue(int i) {
        // The value is stored before the checks, so a skipped redraw still leaves it in place for
        // the next render.
        eyeIndex = i;
        if (busy7) return;
        if (!ready5) return;
        notifyBounds(null);
    }

    public EyeLashEffect(Context context, CircleBrushController brushController) {
        processor = FilterType2.EYE_LASH;
        // Only clears bounds; the tool holds no images at this point.
        release();
        this.context = context;
        models = new TemplateInfo[2];
        for (int i = 0; i < 2; i++) {
            models[i] = new TemplateInfo();
        }
    }

    @Override
    public void setBitmap(final Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        // A new FaceInfo is created and initialised for every bitmap, replacing the one from an
        // earlier image.
        ready5 = true;
        detectEngine = new FaceInfo();
        detectEngine.init();
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void release() {
        bounds.setEmpty();
    }

    /**
     * Marks the templates stale, so renders show the unmodified image until loadTemplates runs
     * again.
     */
    public void refresh() {
        if (busy7) return;
        if (!ready5) return;
        dirty = true;
        notifyBounds(null);
    }

    @Override
    public void setDetectionEnabled(boolean enabled) {
        useFaceDetect = enabled;
    }

    @Override
    public EditorSession.LandmarkResult getDetection() {
        return EditorSession.LandmarkResult.LAND_EYE;
    }
    @Override
    public void setLandmarks(PointF[] landmarks) {
        // The ready5 check also ensures detectEngine exists, since setBitmap creates it; the array
        // must hold at least 68 points or the copy throws ArrayIndexOutOfBoundsException.
        if (busy7) return;
        if (!ready5) return;
        for (int i = 0; i < 68; i++) {
            detectEngine.shape.points[i].x = landmarks[i].x;
            detectEngine.shape.points[i].y = landmarks[i].y;
        }
        notifyBounds(null);
    }

    /**
     * Skipped entirely while a render is running. An empty result list makes get(0) throw before
     * anything loads, and a template that fails to open or decode is logged, leaving its slot with
     * the values it had before.
     */
    public void loadTemplates(FaceResultSet faceResultSet) {
        if (busy7) return;
        dirty = false;
        ArrayList<FaceResult> faceResults = faceResultSet.getResults();
        AssetManager assetManager = context.getAssets();
        FaceResult result = faceResults.get(0);
        faceCount = faceResults.size();
        try {
            InputStream istr = assetManager.open("selfix/" +
                    result.getFileName());
            Bitmap faceBitmap = BitmapFactory.decodeStream
                    (istr);
            istr.close();
            Mat faceMat = new Mat(faceBitmap.getHeight(), faceBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(faceBitmap, faceMat, false);
            // The planes live in the firstMats field, so the plane alphaAddress is taken from
            // stays referenced after faceMat is released.
            Core.split(faceMat, firstMats);
            // Channel 3 of the split RGBA template is its alpha mask.
            models[0].alphaAddress = firstMats.get(3).getNativeObjAddr();
            models[0].width = faceMat.cols();
            models[0].height = faceMat.rows();
            models[0].firstAnchor.x = result.getFirstAnchor().x;
            models[0].firstAnchor.y = result.getFirstAnchor().y;
            models[0].secondAnchor.x = result.getSecondAnchor().x;
            models[0].secondAnchor.y = result.getSecondAnchor().y;
            models[0].thirdAnchor.x = result.getThirdAnchor().x;
            models[0].thirdAnchor.y = result.getThirdAnchor().y;
            models[0].fourthAnchor.x = result.getFourthAnchor().x;
            models[0].fourthAnchor.y = result.getFourthAnchor().y;
            models[0].index = 0;
            faceMat.release();
        } catch (Exception e) {
            logging.core.Logger.error(e);
        }
        // With a single result, slot 1 is left as it was and only slot 0 is refreshed.
        if (faceCount == 2) {
            FaceResult result2 = faceResults.get(1);
            try {
                InputStream istr = assetManager.open("selfix/" +
                        result2.getFileName());
                Bitmap faceBitmap = BitmapFactory.decodeStream
                        (istr);
                istr.close();
                Mat faceMat = new Mat(faceBitmap.getHeight(), faceBitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(faceBitmap, faceMat, false);
                Core.split(faceMat, secondMats);
                models[1].alphaAddress = secondMats.get(3).getNativeObjAddr();
                models[1].width = faceMat.cols();
                models[1].height = faceMat.rows();
                models[1].firstAnchor.x = result2.getFirstAnchor().x;
                models[1].firstAnchor.y = result2.getFirstAnchor().y;
                models[1].secondAnchor.x = result2.getSecondAnchor().x;
                models[1].secondAnchor.y = result2.getSecondAnchor().y;
                models[1].thirdAnchor.x = result2.getThirdAnchor().x;
                models[1].thirdAnchor.y = result2.getThirdAnchor().y;
                models[1].fourthAnchor.x = result2.getFourthAnchor().x;
                models[1].fourthAnchor.y = result2.getFourthAnchor().y;
                models[1].index = 1;
                faceMat.release();
            } catch (Exception e) {
                logging.core.Logger.error(e);
            }
        }

        // Templates load even before setBitmap, but the redraw request waits until a bitmap is
        // set.
        if (!ready5) return;
        notifyBounds(null);
    }
    @Override
    public void onFloatValue(float v) {
        strength = v;
        if (!ready5) return;
        if (busy7) return;
        notifyBounds(null);
    }
    @Override
    public Bitmap process(Bitmap dst) {
        // Validates dst, then copies resultMat into it. When resultMat differs in size, a scaled
        // copy of dst is filled and returned instead of dst itself, so a 1000x800 source with a
        // 500x400 resultMat yields a new 500x400 bitmap.
        if (!dst.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (dst.getWidth() != sourceBitmap.getWidth() || dst.getHeight() != sourceBitmap.getHeight()
                || !dst.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException(
                    "Destination bitmap must have same size and type as source bitmap.");
        }
        if (dst.getWidth() != resultMat.width()
                || dst.getHeight() != resultMat.height()) {
            dst = Bitmap.createScaledBitmap(dst, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, dst);
        return dst;
    }

    @Override
    public Mat computeResult(Mat srcMat, Mat dstMat, org.opencv.core.Rect previewRect) {
        // Before setBitmap the incoming dstMat is returned as is, which may be null.
        if (!ready5) {
            return dstMat;
        }
        byte[] rgba = MakeupColors.getColors(eyeIndex);
        // The previous result is released because a fresh clone of srcMat replaces it.
        if (dstMat != null) {
            dstMat.release();
        }

        dstMat = srcMat.clone();
        // If the session is not ready for makeup or a render is already running, the unmodified
        // clone is returned.
        if (EditorSession.getInstance().isMakeupReady() && !busy7) {
            busy7 = true;
            if (!dstMat.empty() && !dirty) {
                if (!useFaceDetect)
                    SelfixApp.getMakeupEngine().applyEyeLash(dstMat.getNativeObjAddr(), models, faceCount, rgba, strength);
                else {
                    FaceInfo[] landmarks = new FaceInfo[] { detectEngine };
                    // Landmark mode passes the single FaceInfo filled by setLandmarks, hence the
                    // count of 1.
                    SelfixApp.getMakeupEngine().applyEyeLash(dstMat.getNativeObjAddr(), models, faceCount, rgba, strength, landmarks, 1);
                }
            }
            busy7 = false;
        }
        return dstMat;
    }

    @Override
    public Bitmap cropBitmap(Rect rect) {
        return null;
    }

    @Override
    public void copyResultTo(Bitmap dst) {

    }

}

/*
 * Applies an eyeliner makeup pass to an image through the native makeup engine. loadTemplates
 * reads one or two template images from the app assets, splits them into channel planes and fills
 * two TemplateInfo slots with alpha-plane address, size and four anchor points. computeResult
 * clones the source Mat and lets the engine draw the liner on that clone, using the templates, the
 * color selected by eyeIndex and strength. Value and landmark callbacks record their input and
 * request a redraw through notifyBounds unless a render is in progress or no bitmap has been set.
 * With detection enabled, the engine receives the 68 landmark points from setLandmarks packed into
 * one FaceInfo.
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

public class EyeLinerEffect extends OpenCvImageTool implements LandmarkCallback, FloatCallback,IntCallback {
    private FaceInfo detectEngine;
    /**
     * Color choice handed to MakeupColors.getColors each render; -1 until onIntValue sets it.
     */
    private int eyeIndex = -1;
    /**
     * Count of results in the last loaded set, handed to the engine with the models array.
     */
    private int faceCount = 0;
    public float strength = .5f;
    /**
     * Becomes true in setBitmap; before that computeResult returns its input unchanged.
     */
    private boolean ready6 = false;
    /**
     * Raised by refresh, cleared by loadTemplates; while raised, renders skip the engine and
     * return the bare source clone.
     */
    private boolean dirty = false;
    /**
     * Held true only during computeResult's engine block; callbacks seeing it return without
     * requesting a redraw.
     */
    private boolean busy8 = false;
    private boolean useFaceDetect = false;
    /**
     * Channel planes of the first and second template respectively.
     */
    private List<Mat> firstMats = new ArrayList(4);
    private List<Mat> secondMats = new ArrayList(4);
    /**
     * Slot 0 and slot 1 templates; slot 1 is only rewritten when two results are loaded.
     */
    private TemplateInfo[] models ;
    private Context context;
    Rect bounds = new Rect();

    @Override
    public void onIntValue(int i) {
        // Stored first, so even a skipped redraw leaves the new color for the next render.
        eyeIndex = i;
        if (busy8) return;
        if (!ready6) return;
        notifyBounds(null);
    }

    public EyeLinerEffect(Context context, CircleBrushController brushController) {
        processor = FilterType2.EYE_LINER;
        // Clears bounds only; nothing else is held yet.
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
        // Every new bitmap gets a freshly created and initialised FaceInfo for landmarks.
        ready6 = true;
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
     * Marks templates stale so later renders leave the image untouched until loadTemplates runs,
     * and asks for a redraw unless a render is running.
     */
    public void refresh() {
        if (busy8) return;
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
        // ready6 also guarantees detectEngine was created by setBitmap; fewer than 68 points
        // throws ArrayIndexOutOfBoundsException.
        if (busy8) return;
        if (!ready6) return;
        for (int i = 0; i < 68; i++) {
            detectEngine.shape.points[i].x = landmarks[i].x;
            detectEngine.shape.points[i].y = landmarks[i].y;
        }
        notifyBounds(null);
    }

    /**
     * Does nothing while a render runs. An empty result list throws at get(0); an asset that
     * cannot be opened or decoded is logged and its slot keeps its previous values.
     */
    public void loadTemplates(FaceResultSet faceResultSet) {
        if (busy8) return;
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
            // Kept in a field so the plane behind alphaAddress stays referenced once faceMat is
            // released.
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
        // A single result refreshes only slot 0 and leaves slot 1 as it was.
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

        // Loading works before setBitmap, but no redraw is requested until one is set.
        if (!ready6) return;
        notifyBounds(null);
    }
    @Override
    public void onFloatValue(float v) {
        // Saved ahead of the checks so a value given early still applies to the next render.
        strength = v;
        if (!ready6) return;
        if (busy8) return;
        notifyBounds(null);
    }
    @Override
    public Bitmap process(Bitmap dst) {
        // Checks dst, then writes resultMat into it; a resultMat of another size makes this fill
        // and return a scaled copy, e.g. a 1200x900 source with a 600x450 resultMat returns a new
        // 600x450 bitmap rather than dst.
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
        // Without a bitmap the incoming dstMat, possibly null, comes back as is.
        if (!ready6) {
            return dstMat;
        }
        byte[] rgba = MakeupColors.getColors(eyeIndex);
        // Released because a new clone of srcMat takes its place.
        if (dstMat != null) {
            dstMat.release();
        }

        dstMat = srcMat.clone();
        // When makeup is not ready in the session or a render is in progress, the plain clone is
        // returned.
        if (EditorSession.getInstance().isMakeupReady() && !busy8) {
            busy8 = true;
            if (!dstMat.empty() && !dirty) {
                if (!useFaceDetect)
                    SelfixApp.getMakeupEngine().applyEyeLiner(dstMat.getNativeObjAddr(), models, faceCount, rgba, strength);
                else {
                    FaceInfo[] landmarks = new FaceInfo[] { detectEngine };
                    // One FaceInfo, filled by setLandmarks, hence the count of 1.
                    SelfixApp.getMakeupEngine().applyEyeLiner(dstMat.getNativeObjAddr(), models, faceCount, rgba, strength, landmarks, 1);
                }
            }
            busy8 = false;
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

/*
 * Applies a double-eyelid effect to an image through the makeup engine, using up to two eyelid
 * templates loaded from app assets. setBitmap must run first: it marks the tool ready and creates
 * the face-info holder that setLandmarks fills. setController loads the templates into eyeSlots.
 * Each setter stores its value, then calls notifyBounds(null) unless a render is under way.
 * computeResult clones the source and lets the engine draw onto the clone, and process copies the
 * inherited resultMat into a destination bitmap.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.MakeupEngine.TemplateInfo;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import logging.core.Logger;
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

@SuppressWarnings("unused")
public class DoubleLidTool extends OpenCvImageTool implements LandmarkCallback, FloatCallback, IntCallback {

    /**
     * Two template slots, passed whole to the engine: slot 0 comes from the first result, and slot
     * 1 is filled only when there are exactly two results.
     */
    public TemplateInfo eyeSlots[];

    /**
     * Colour palette index given to MakeupColors.getColors on each render; set by onIntValue.
     */
    public int index = 0;
    /**
     * Effect strength passed straight to applyDoubleLid; set by onFloatValue.
     */
    public float intensity = 0.5f;

    /**
     * Created in setBitmap; setLandmarks writes into its 68 shape points, and computeResult hands
     * it to the engine only when tracking is on.
     */
    private com.selfix.FaceDetectEngine.FaceInfo detector;
    /**
     * Set once setBitmap has run; until then computeResult returns its input untouched and the
     * setters only store their values.
     */
    private boolean ready4 = false;
    /**
     * True only while computeResult is inside the engine call; the setters and setController
     * return early while it is set.
     */
    private boolean busy6 = false;
    /**
     * Set by refresh and cleared by setController; while it is true, computeResult returns a plain
     * copy of the source without the effect.
     */
    private boolean dirty = false;
    private boolean useTracking = false;
    /**
     * Number of results in the last set given to setController; passed to the engine together with
     * eyeSlots.
     */
    private int faceCount = 0;
    /**
     * Channels of the first template after Core.split; they must outlive setController because
     * slot 0 holds the native address of layer 3.
     */
    private List<Mat> sourceLayers = new ArrayList<>(4);
    /**
     * Channels of the second template; slot 1 holds the native address of layer 3 in this list.
     */
    private List<Mat> maskLayers = new ArrayList<>(4);
    /**
     * release() empties it, and getBounds returns it as is.
     */
    Rect region = new Rect();
    private Context context;

    public DoubleLidTool(Context context, CircleBrushController circleBrushController) {
        this.processor = FilterType2.EYE_DOUBLE_LID;
        // Empties region before any bitmap is attached.
        release();
        this.context = context;
        eyeSlots = new TemplateInfo[2];
        // Both slots exist from the start, so the array passed to the engine has two non-null
        // entries even when only one template has loaded.
        for(int i=0; i<2; i++) {
            eyeSlots[i] = new TemplateInfo();
        }
    }

    @Override
    public void onIntValue(int value) {
        // The index is stored even before setBitmap, so the first render after it uses the latest
        // choice.
        index = value;
        if(!ready4) return;
        if(busy6) return;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {
        super.setBitmap(source);
        ready4 = true;
        detector = new com.selfix.FaceDetectEngine.FaceInfo();
        detector.init();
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

    public void refresh() {
        if (busy6) return;
        dirty = true;
        // computeResult then skips the effect until setController clears dirty again.
        notifyBounds(null);
    }

    @Override
    public void setDetectionEnabled(boolean enabled) {
        this.useTracking = enabled;
    }

    @Override
    public EditorSession.LandmarkResult getDetection() {
        return EditorSession.LandmarkResult.LAND_EYE;
    }

    @Override
    public void setLandmarks(PointF[] lm) {
        if (busy6) return;
        if (!ready4) return;
        // lm must hold at least 68 points. detector exists here because setBitmap creates it in
        // the same call that sets ready4.
        for (int i = 0; i < 68; i++) {
            detector.shape.points[i].x = lm[i].x;
            detector.shape.points[i].y = lm[i].y;
        }
        notifyBounds(null);
    }

    public void setController(FaceResultSet result) {
        if (busy6) return;
        dirty = false;
        // faces.get(0) sits outside the try, so an empty result list throws instead of being
        // logged.
        ArrayList<FaceResult> faces = result.getResults();
        AssetManager am = context.getAssets();
        FaceResult eyeBrow = faces.get(0);
        faceCount = faces.size();
        try {
            // Template images are read from the assets folder under selfix/; any open or decode
            // failure is logged, and slot 0 keeps its earlier values.
            InputStream in = am.open("selfix/" + eyeBrow.getFileName());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The Mat is four-channel 8-bit, so Core.split yields four layers and index 3 is the
            // fourth channel.
            Mat maskMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, maskMat, false);
            Core.split(maskMat, sourceLayers);
            // The slot keeps layer 3 from split, a separate Mat, instead of maskMat. That is why
            // maskMat's release() can be called at the end of this block.
            eyeSlots[0].alphaAddress = sourceLayers.get(3).getNativeObjAddr();
            eyeSlots[0].width = maskMat.cols();
            eyeSlots[0].height = maskMat.rows();
            eyeSlots[0].firstAnchor.x = eyeBrow.getFirstAnchor().x;
            eyeSlots[0].firstAnchor.y = eyeBrow.getFirstAnchor().y;
            eyeSlots[0].secondAnchor.x = eyeBrow.getSecondAnchor().x;
            eyeSlots[0].secondAnchor.y = eyeBrow.getSecondAnchor().y;
            eyeSlots[0].thirdAnchor.x = eyeBrow.getThirdAnchor().x;
            eyeSlots[0].thirdAnchor.y = eyeBrow.getThirdAnchor().y;
            eyeSlots[0].fourthAnchor.x = eyeBrow.getFourthAnchor().x;
            eyeSlots[0].fourthAnchor.y = eyeBrow.getFourthAnchor().y;
            // index records the slot position: 0 here and 1 for the second slot.
            eyeSlots[0].index = 0;
            maskMat.release();
        }catch(Exception ex) {
            Logger.logException(ex);
        }

        // A second template loads only when there are exactly two results; with one result, slot 1
        // keeps whatever it held before.
        if(faceCount == 2) {
            FaceResult secondEye = faces.get(1);
            try {
                InputStream in = am.open("selfix/" + secondEye.getFileName());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                Mat maskMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, maskMat, false);
                Core.split(maskMat, maskLayers);
                eyeSlots[1].alphaAddress = maskLayers.get(3).getNativeObjAddr();
                eyeSlots[1].width = maskMat.cols();
                eyeSlots[1].height = maskMat.rows();
                eyeSlots[1].firstAnchor.x = secondEye.getFirstAnchor().x;
                eyeSlots[1].firstAnchor.y = secondEye.getFirstAnchor().y;
                eyeSlots[1].secondAnchor.x = secondEye.getSecondAnchor().x;
                eyeSlots[1].secondAnchor.y = secondEye.getSecondAnchor().y;
                eyeSlots[1].thirdAnchor.x = secondEye.getThirdAnchor().x;
                eyeSlots[1].thirdAnchor.y = secondEye.getThirdAnchor().y;
                eyeSlots[1].fourthAnchor.x = secondEye.getFourthAnchor().x;
                eyeSlots[1].fourthAnchor.y = secondEye.getFourthAnchor().y;
                eyeSlots[1].index = 1;
                maskMat.release();
            }catch(Exception ex) {
                Logger.logException(ex);
            }
        }
        // Templates load even before setBitmap, but notifyBounds is called only once the tool is
        // ready.
        if(!ready4) return;
        notifyBounds(null);
    }

    @Override
    public void onFloatValue(float value) {
        this.intensity = value;
        if (!ready4) return;
        if (busy6) return;
        notifyBounds(null);
    }

    @Override
    public void copyResultTo(Bitmap resultBitmap) {

    }

    /**
     * Copies the last computed resultMat into resultBitmap. It throws if the destination is
     * immutable, the tool has no source bitmap, or the destination's size or config differ from
     * the source.
     */
    @Override
    public Bitmap process(Bitmap resultBitmap) {
        if (!resultBitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        // The destination must match the source bitmap's size and config. A scaled copy replaces
        // it when resultMat's width() and height() differ, so the returned bitmap is the one filled.
        if (resultBitmap.getWidth() != this.sourceBitmap.getWidth() ||
                resultBitmap.getHeight() != this.sourceBitmap.getHeight() ||
                !resultBitmap.getConfig().equals(this.sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (resultBitmap.getWidth() != this.resultMat.width() || resultBitmap.getHeight() != this.resultMat.height()) {
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, this.resultMat.width(), this.resultMat.height(), false);
        }
        Utils.matToBitmap(this.resultMat, resultBitmap);
        return resultBitmap;
    }

    @Override
    public Mat computeResult(Mat sourceMat, Mat resultMat, org.opencv.core.Rect region) {
        // Before setBitmap, the caller's Mat is returned as is and is not released.
        if(!ready4) return resultMat;
        byte colors[] = MakeupColors.getColors(index);
        if (resultMat != null) {
            // The previous result is released because a fresh clone replaces it, so callers must
            // not use the Mat they passed in after this returns.
            resultMat.release();
        }
        Mat newResultMat = sourceMat.clone();
        // If the engine is not ready or a render is already running, the unmodified clone is
        // returned.
        if (EditorSession.getInstance().isMakeupReady() && !busy6) {
            busy6 = true;
            if(!newResultMat.empty() && !dirty) {
                if (!useTracking) {
                    SelfixApp.getMakeupEngine().applyDoubleLid(newResultMat.getNativeObjAddr(), eyeSlots, faceCount, colors, intensity);
                }else { // face tracking
                    // Tracking mode passes the landmark-filled detector as a one-element array
                    // with a count of 1.
                    com.selfix.FaceDetectEngine.FaceInfo detectors[] = new com.selfix.FaceDetectEngine.FaceInfo[]{detector};
                    SelfixApp.getMakeupEngine().applyDoubleLid(newResultMat.getNativeObjAddr(), eyeSlots, faceCount, colors, intensity, detectors, 1);
                }
            }
            busy6 = false;
        }
        return newResultMat;
    }

}

/*
 * Recolours the irises through the makeup engine, using a colour template and mask loaded from app
 * assets. When tracking is enabled, it also uses landmarks that include two extra eye points.
 * setBitmap marks the tool ready and creates the FaceInfo that setLandmarks fills, and
 * setController loads the images. setColorIndex and onFloatValue store the colour and intensity.
 * computeResult clones the source and calls applyEyeColor only when the template, a four-layer
 * mask and a clean state are all present. process copies the inherited resultMat into a
 * destination bitmap.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;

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
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.LandmarkCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResult;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResultSet;

@SuppressWarnings("unused")
public class EyeColorTool extends OpenCvImageTool implements LandmarkCallback, FloatCallback {

    public int colorIndex = -1; // -1: unset
    /**
     * Blend strength passed to applyEyeColor; set by onFloatValue.
     */
    private float intensity = 0.3f;
    /**
     * Never changed in this class, so offset + 1.0f in computeResult is always 1.0f.
     */
    private float offset = 0.0f;
    /**
     * Set by setBitmap; it gates refresh, setLandmarks, the notifications and computeResult.
     */
    private boolean ready3 = false;
    /**
     * True only during the engine call; the setters and setController return early while it is
     * set.
     */
    private boolean busy5 = false;
    /**
     * Set by refresh and cleared by setController; while it is set, the effect is skipped.
     */
    private boolean dirty = false;
    /**
     * Chooses which applyEyeColor overload computeResult calls.
     */
    private boolean useTracking = false;
    private List<Mat> sourceLayers;
    private List<Mat> maskLayers;
    /**
     * The full decoded mask; only its layer 3 reaches the engine.
     */
    private Mat maskMat;
    /**
     * The full decoded template; computeResult passes this whole Mat to the engine, not its split
     * layers.
     */
    private Mat sourceMat;
    Rect region = new Rect();
    /**
     * Created in setBitmap and filled by setLandmarks.
     */
    private FaceInfo detector;
    private Context context;

    public EyeColorTool(Context context, CircleBrushController circleBrushController) {
        this.processor = FilterType2.EYE_COLOR;
        sourceLayers = new ArrayList<>(4);
        maskLayers = new ArrayList<>(4);
        release();
        this.context = context;
    }

    @Override
    public void setDetectionEnabled(boolean enabled) {
        this.useTracking = enabled;
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {
        super.setBitmap(source);
        ready3 = true;
        detector = new FaceInfo();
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
        if (busy5) return;
        // Unlike the other setters, refresh does nothing before setBitmap, so dirty cannot be set
        // early.
        if (!ready3) return;
        dirty = true;
        notifyBounds(null);
    }

    @Override
    public EditorSession.LandmarkResult getDetection() {
        return EditorSession.LandmarkResult.LAND_PUPIL;
    }

    @Override
    public void setLandmarks(PointF[] lm) {
        if (busy5) return;
        if (!ready3) return;
        // lm must hold at least 70 points: 68 shape points plus the two handled below.
        for (int i = 0; i < 68; i++) {
            detector.shape.points[i].x = lm[i].x;
            detector.shape.points[i].y = lm[i].y;
        }
        // points 68 and 69 go to the detector's second point list
        for(int i=68; i<70; i++) {
            // The int cast truncates toward zero; for example, 12.7 becomes 12.
            detector.shape.pixelPoints[i-68].x = (int)lm[i].x;
            detector.shape.pixelPoints[i-68].y = (int)lm[i].y;
        }
        notifyBounds(null);
    }

    /**
     * _notify lets a caller store a colour without requesting a render; a repeated index returns
     * before anything else.
     */
    public void setColorIndex(int index, boolean _notify) {
        if(this.colorIndex == index) return;
        this.colorIndex = index;
        if(!ready3) return;
        if(busy5) return;
        if(_notify) {
            notifyBounds(null);
        }
    }

    public void setController(FaceResultSet result) {
        if (busy5) return;
        // Loading a template clears a dirty flag set by refresh, so the effect shows again.
        dirty = false;
        ArrayList<FaceResult> faces = result.getResults();
        AssetManager am = context.getAssets();
        // Only the first result is used, and an empty list throws outside the try.
        FaceResult eyeBrow = faces.get(0);
        try {
            InputStream in = am.open("selfix/" + eyeBrow.getFileName());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if(sourceMat != null) {
                sourceMat.release();
                sourceMat = null;
            }
            sourceMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, sourceMat, false);
            Core.split(sourceMat, sourceLayers);

            in = am.open("selfix/" + eyeBrow.getMaskPath());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if(maskMat != null) {
                maskMat.release();
                maskMat = null;
            }
            maskMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, maskMat, false);
            Core.split(maskMat, maskLayers);
        }catch(Exception ex) {
            Logger.logException(ex);
        }
        // Images load even before setBitmap, but a render is requested only when the tool is
        // ready.
        if(!ready3) return;
        notifyBounds(null);
    }

    @Override
    public void onFloatValue(float value) {
        // The same value needs no work.
        if (this.intensity == value) return;
        this.intensity = value;
        if(!ready3) return;
        if (busy5) return;
        notifyBounds(null);
    }

    @Override
    public void copyResultTo(Bitmap resultBitmap) {

    }

    /**
     * Same checks as the other tools: an immutable, uninitialised or mismatched destination
     * throws, and a size mismatch with resultMat fills and returns a scaled copy.
     */
    @Override
    public Bitmap process(Bitmap resultBitmap) {
        if (!resultBitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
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
        // Before setBitmap, the caller's Mat is returned unreleased.
        if(!ready3) return resultMat;
        byte colors[] = MakeupColors.getColors(colorIndex);
        if (resultMat != null) {
            resultMat.release();
        }
        // The passed-in result was just released, so this clone becomes the new result whether or
        // not the engine runs.
        Mat newResultMat = sourceMat.clone();
        if (EditorSession.getInstance().isMakeupReady() && !busy5) {
            busy5 = true;
            // If no template has loaded, sourceMat is null or maskLayers does not hold four
            // layers, so the clone is returned unmodified rather than handing the engine a missing
            // buffer.
            if(!newResultMat.empty() && this.sourceMat != null && !this.sourceMat.empty() && maskLayers.size() == 4 && !maskLayers.get(3).empty() && !dirty) {
                if(!useTracking) {
                    SelfixApp.getMakeupEngine().applyEyeColor(newResultMat.getNativeObjAddr(), this.sourceMat.getNativeObjAddr(), maskLayers.get(3).getNativeObjAddr(), colors, offset + 1.0f, intensity);
                }else { // face tracking
                    // Tracking passes the landmark-filled detector as a one-element array with a
                    // count of 1.
                    FaceInfo detectors[] = new FaceInfo[]{detector};
                    SelfixApp.getMakeupEngine().applyEyeColor(newResultMat.getNativeObjAddr(), this.sourceMat.getNativeObjAddr(), maskLayers.get(3).getNativeObjAddr(), colors, offset + 1.0f, intensity, detectors, 1);
                }
            }
            busy5 = false;
        }
        return newResultMat;
    }

}

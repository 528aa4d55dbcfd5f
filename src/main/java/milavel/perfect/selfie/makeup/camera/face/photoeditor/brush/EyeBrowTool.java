/*
 * Recolours eyebrows through the makeup engine, using an eyebrow template and its mask loaded from
 * app assets. setController loads both images, keeps their channel layers and the template's three
 * anchor points, and sets loaded. onIntValue, setIntensity and setSoftness store the colour index,
 * strength and softness, and call notifyBounds(null) once a colour and templates exist.
 * computeResult clones the source and passes the alpha layers, anchors and settings to
 * applyEyebrowColor. process copies the inherited resultMat into a destination bitmap.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.selfix.MakeupEngine.EyebrowAnchors;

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
import milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener.IntCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.MakeupColors;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResult;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model.FaceResultSet;

@SuppressWarnings("unused")
public class EyeBrowTool extends OpenCvImageTool implements IntCallback {

    private int index = -1; // -1: unset
    private float strength = 0.5f;
    private float softness = 0.75f;
    /**
     * True once a colour index exists, either from onIntValue or from the default 0 that
     * setController picks.
     */
    private boolean ready2 = false;
    /**
     * Set only after both the template and the mask load and split; computeResult does nothing
     * until then.
     */
    private boolean loaded = false;
    /**
     * True only during the engine call; the setters, refresh and setController skip their work
     * while it is set.
     */
    private boolean busy4 = false;
    /**
     * Set by refresh and cleared by setController; while it is true, computeResult returns the
     * source copy without eyebrow colour.
     */
    private boolean skipRender = false;
    /**
     * Channels of the template image; index 3 is passed to the engine.
     */
    private List<Mat> sourceLayers;
    private List<Mat> maskLayers;
    /**
     * The full decoded mask and template; each is released before the next load replaces it.
     */
    private Mat maskMat;
    private Mat sourceMat;
    Rect region = new Rect();
    private Context context;
    /**
     * Three anchor points copied from the chosen template in setController and passed to the
     * engine.
     */
    private EyebrowAnchors pointSet;

    public EyeBrowTool(Context context, CircleBrushController circleBrushController) {
        this.processor = FilterType2.EYE_BROW;
        sourceLayers = new ArrayList<>(4);
        maskLayers = new ArrayList<>(4);
        release();
        this.context = context;
        pointSet = new EyebrowAnchors();
 
    }

    @Override
    public void onIntValue(int value) {
        // Repeating the same index does nothing, so no extra render is requested.
        if(this.index == value) {
            return;
        }
        this.index = value;
        // Any new index makes the tool ready, even mid-render; only the notifyBounds call is
        // skipped while busy.
        ready2 = true;
        if(busy4) return;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {
        super.setBitmap(source);
    }

    public void setIntensity(float intensity) {
        // Exact float comparison: only a changed value triggers work, and nothing is requested
        // until a colour and templates exist.
        if(this.strength == intensity) return;
        this.strength = intensity;
        if(ready2 && loaded) {
            if(busy4) return;
            notifyBounds(null);
        }
    }

    public void setSoftness(float softness) {
        if (this.softness == softness) return;
        this.softness = softness;
        if(ready2 && loaded) {
            if(busy4) return;
            notifyBounds(null);
        }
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
        if(busy4) return;
        skipRender = true;
        notifyBounds(null);
    }

    public void setController(FaceResultSet result) {
        if(busy4) return;
        // With no colour chosen yet, index 0 is used so the template shows at once.
        if(!ready2) {
            index = 0;
            ready2 = true;
        }
        skipRender = false;
        ArrayList<FaceResult> faces = result.getResults();
        AssetManager am = context.getAssets();
        FaceResult eyeBrow = faces.get(0);
        try {
            // Template first, then mask. If either step throws, loaded keeps its earlier value and
            // the anchors are not updated.
            InputStream in = am.open("selfix/" + eyeBrow.getFileName());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Releases the earlier native buffer before the reference is replaced.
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
            // Both templates are split, so computeResult finds layer 3 in each.
            loaded = true;

            pointSet.firstAnchor.x = eyeBrow.getFirstAnchor().x;
            pointSet.firstAnchor.y = eyeBrow.getFirstAnchor().y;
            pointSet.secondAnchor.x = eyeBrow.getSecondAnchor().x;
            pointSet.secondAnchor.y = eyeBrow.getSecondAnchor().y;
            pointSet.thirdAnchor.x = eyeBrow.getThirdAnchor().x;
            pointSet.thirdAnchor.y = eyeBrow.getThirdAnchor().y;
        }catch(Exception ex) {
            Logger.logException(ex);
        }
        // Called even when loading failed, so a render still follows with whatever layers were
        // loaded before.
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
        // Without a colour or templates, the caller's Mat is returned unreleased.
        if(!ready2 || !loaded) {
            return resultMat;
        }
        byte colors[] = MakeupColors.getColors(index);
        if (resultMat != null) {
            resultMat.release();
        }
        Mat newResultMat = sourceMat.clone();
        // If the engine is not ready or a render is already running, the plain clone is returned.
        if (EditorSession.getInstance().isMakeupReady() && !busy4) {
            busy4 = true;
            if(!newResultMat.empty() && !skipRender) {
                // the fourth channel of each template is used
                SelfixApp.getMakeupEngine().applyEyebrowColor(newResultMat.getNativeObjAddr(), sourceLayers.get(3).getNativeObjAddr(), maskLayers.get(3).getNativeObjAddr(), pointSet, colors, strength, softness);
            }
            busy4 = false;
        }
        return newResultMat;
    }

}

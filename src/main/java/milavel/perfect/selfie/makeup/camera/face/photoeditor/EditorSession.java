package milavel.perfect.selfie.makeup.camera.face.photoeditor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.widget.ImageView;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.util.Arrays;
import java.util.TimerTask;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.LoadingDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing.BillingManager;

/**
 * The app-wide editing state: the photo being edited, its faces, the zoom and brush state the
 * canvas and tools share, and session flags. One instance lives for the whole process.
 */
public class EditorSession {

    /**
     * The landmark groups a tool can ask for with hasLandmark.
     */
    public enum LandmarkResult {
        LAND_EYE, LAND_LIP, LAND_PUPIL, LAND_OUTLINE, LAND_EYEBROW
    }

    private static final EditorSession instance = new EditorSession();

    public static EditorSession getInstance() {
        return instance;
    }

    // photo: the edited result, the original it is compared with, and the photo as loaded.
    private Bitmap resultBitmap;
    private Bitmap originalBitmap;
    public Bitmap sourceBitmap;
    public Bitmap previewBitmap;
    private String imagePath;
    private String imageId;
    private boolean savedLocally;
    private int editCount;

    // faces found on the result bitmap and the one the tools work on.
    private FaceInfo[] faces;
    private int faceCount;
    private int currentFaceIndex = -1;
    private boolean facesDetected;
    private boolean makeupReady;
    private int selectedFeature = -1;
    public int landmarkType;
    public boolean landmarkMode;

    // zoom and touch state shared by the canvas, the tools and the magnifier.
    public float zoomScale = -1;
    public PointF zoomCenter = new PointF(-1, -1);
    public Pair<Float, PointF> lastZoomDetails;
    public PointF touchPoint = new PointF();
    public ImageView magnifierView;
    public boolean previewOnly;
    private int canvasHalfHeight;

    /**
     * Per-tool options: 0 eye bag, 1 teeth, 2 and 3 brush, 4 eye scale, 5 slim.
     */
    public boolean[] flags = new boolean[7];

    public LoadingDialog loadingDialog;
    public TimerTask pendingTask;
    public boolean needsRefresh;
    public boolean skipTutorial;
    public boolean mainScreenOpen;
    public boolean toolScreenOpen;
    public boolean exitFlag;

    // crop screen: rotation in degrees and the mirror state of the shown photo.
    public int rotation;
    public boolean mirrored;

    public BillingManager billingManager;
    /**
     * Premium bought during this session.
     */
    public boolean premium;
    public boolean premiumPending;

    private EditorSession() {
    }

    // The setters keep a mutable copy, so a caller may recycle the bitmap it passed.
    private static Bitmap copyOf(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * Every new result after the photo was loaded counts as one edit.
     */
    public void setResultBitmap(Bitmap bitmap) {
        resultBitmap = copyOf(bitmap);
        editCount++;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = copyOf(bitmap);
    }

    /**
     * A newly loaded photo: the edit count starts again.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = copyOf(bitmap);
        editCount = 0;
    }

    public int getEditCount() {
        return editCount;
    }

    public void setImagePath(String path) {
        imagePath = path;
    }

    /**
     * The ArtBot server's id of the uploaded photo; "" when there is none.
     */
    public void setImageId(String id) {
        imageId = id;
    }

    public void setSavedLocally(boolean saved) {
        savedLocally = saved;
    }

    /**
     * The array is copied, so the detector may refill the array it passed.
     */
    public void setFaces(FaceInfo[] faces, int count) {
        this.faces = Arrays.copyOf(faces, faces.length);
        faceCount = count;
    }

    public FaceInfo[] getFaces() {
        return faces;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int count) {
        faceCount = count;
    }

    public FaceInfo getFace(int index) {
        return faces[index];
    }

    public void setFace(FaceInfo face, int index) {
        faces[index] = face;
    }

    public int getCurrentFaceIndex() {
        return currentFaceIndex;
    }

    /**
     * Chooses the face the tools work on; -1 means none.
     */
    public void setCurrentFaceIndex(int index) {
        currentFaceIndex = index;
    }

    public FaceInfo getCurrentFace() {
        return faces[currentFaceIndex];
    }

    public boolean isFacesDetected() {
        return facesDetected;
    }

    public void setFacesDetected(boolean detected) {
        facesDetected = detected;
    }

    /**
     * True once the makeup engine is prepared for the current face: the tools run it only then.
     */
    public boolean isMakeupReady() {
        return makeupReady;
    }

    public void setMakeupReady(boolean ready) {
        makeupReady = ready;
    }

    public void setSelectedFeature(int feature) {
        selectedFeature = feature;
    }

    // Box around the landmarks of a face, in result bitmap pixels.
    private static RectF landmarkBox(FaceInfo face) {
        RectF box = new RectF(face.shape.points[0].x, face.shape.points[0].y, face.shape.points[0].x, face.shape.points[0].y);
        for (PointF p : face.shape.points) {
            box.union(p.x, p.y);
        }
        return box;
    }

    /**
     * Area of the current face's landmark box divided by the photo's area, 0 with no face. A
     * close-up selfie gives about 0.2, a group photo less than 0.05.
     */
    public float getFaceRatio() {
        if (faceCount <= 0 || currentFaceIndex < 0) {
            return 0;
        }
        RectF box = landmarkBox(getCurrentFace());
        return box.width() * box.height() / (resultBitmap.getWidth() * resultBitmap.getHeight());
    }

    /**
     * Pixels between the inner upper and lower lip (landmarks 62 and 66) of the current face, or
     * -1 with no face.
     */
    public int getLipDistance() {
        if (faceCount <= 0 || currentFaceIndex < 0) {
            return -1;
        }
        PointF[] points = getCurrentFace().shape.points;
        return (int) Math.hypot(points[66].x - points[62].x, points[66].y - points[62].y);
    }

    /**
     * True when the current face has the landmarks of the group and all of them lie on the photo.
     * Eyes are landmarks 36-47, brows 17-26, lips 48-67, the outline 0-16, pupils the two pixel
     * points.
     */
    public boolean hasLandmark(LandmarkResult landmark) {
        if (faceCount <= 0 || currentFaceIndex < 0) {
            return false;
        }
        FaceInfo face = getCurrentFace();
        RectF photo = new RectF(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        if (landmark == LandmarkResult.LAND_PUPIL) {
            return photo.contains(face.shape.pixelPoints[0].x, face.shape.pixelPoints[0].y)
                    && photo.contains(face.shape.pixelPoints[1].x, face.shape.pixelPoints[1].y);
        }
        int first, last;
        switch (landmark) {
            case LAND_EYE:
                first = 36;
                last = 47;
                break;
            case LAND_EYEBROW:
                first = 17;
                last = 26;
                break;
            case LAND_LIP:
                first = 48;
                last = 67;
                break;
            default:
                first = 0;
                last = 16;
                break;
        }
        for (int i = first; i <= last; i++) {
            if (!photo.contains(face.shape.points[i].x, face.shape.points[i].y)) {
                return false;
            }
        }
        return true;
    }

    public int getTopOffset() {
        return canvasHalfHeight;
    }

    /**
     * Half the editor canvas height, where the loading dialog is placed.
     */
    public void setCanvasHalfHeight(int halfHeight) {
        canvasHalfHeight = halfHeight;
    }

    /**
     * 1 for a premium user, 0 for a free one.
     */
    public int getUserType() {
        return premium ? 1 : 0;
    }

    /**
     * Drops the photo and its faces when the editor closes.
     */
    public void release() {
        resultBitmap = null;
        originalBitmap = null;
        sourceBitmap = null;
        previewBitmap = null;
        faces = null;
        faceCount = 0;
        currentFaceIndex = -1;
        editCount = 0;
    }
}

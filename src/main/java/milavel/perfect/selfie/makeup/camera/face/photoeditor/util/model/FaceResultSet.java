package milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model;

import android.graphics.PointF;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;

/**
 * One template choice of a makeup tool. Each choice here holds one template, which the makeup
 * engine lays on both eyes (or brows), mirrored on the second. forTool holds every template file
 * of the app.
 */
public class FaceResultSet {

    // Eye templates are 200x100 RGBA images drawn for the eye on the left of the photo (landmarks
    // 36-41): outer corner, upper lid middle, inner corner, lower lid middle.
    private static final PointF[] EYE = {new PointF(20, 60), new PointF(100, 30), new PointF(180, 60), new PointF(100, 80)};
    // Brow templates are 200x60 images of the brow on the left of the photo (landmarks 17-21).
    private static final PointF[] BROW = {new PointF(15, 45), new PointF(80, 15), new PointF(185, 40)};

    private final ArrayList<FaceResult> results = new ArrayList<>();

    private FaceResultSet(FaceResult result) {
        results.add(result);
    }

    public ArrayList<FaceResult> getResults() {
        return results;
    }

    /**
     * The template choices of a tool in strip order; empty for a tool without templates. Lens
     * images (eye colour) are 100x100 iris textures sharing one round 100x100 mask.
     */
    public static ArrayList<FaceResultSet> forTool(FilterType2 tool) {
        ArrayList<FaceResultSet> sets = new ArrayList<>();
        switch (tool) {
            case EYE_LASH:
                addEyeSets(sets, "eyelash_1.png", "eyelash_2.png", "eyelash_3.png");
                break;
            case EYE_LINER:
                addEyeSets(sets, "eyeliner_1.png", "eyeliner_2.png", "eyeliner_3.png");
                break;
            case EYE_SHADOW:
                addEyeSets(sets, "eyeshadow_1.png", "eyeshadow_2.png", "eyeshadow_3.png");
                break;
            case EYE_DOUBLE_LID:
                addEyeSets(sets, "eyelid_1.png", "eyelid_2.png", "eyelid_3.png");
                break;
            case EYE_BROW:
                sets.add(new FaceResultSet(new FaceResult("eyebrow_1.png", "eyebrow_1_mask.png", BROW)));
                sets.add(new FaceResultSet(new FaceResult("eyebrow_2.png", "eyebrow_2_mask.png", BROW)));
                sets.add(new FaceResultSet(new FaceResult("eyebrow_3.png", "eyebrow_3_mask.png", BROW)));
                break;
            case EYE_COLOR:
                sets.add(new FaceResultSet(new FaceResult("lens_1.png", "lens_mask.png")));
                sets.add(new FaceResultSet(new FaceResult("lens_2.png", "lens_mask.png")));
                sets.add(new FaceResultSet(new FaceResult("lens_3.png", "lens_mask.png")));
                break;
            default:
                break;
        }
        return sets;
    }

    private static void addEyeSets(ArrayList<FaceResultSet> sets, String... files) {
        for (String file : files) {
            sets.add(new FaceResultSet(new FaceResult(file, null, EYE)));
        }
    }
}

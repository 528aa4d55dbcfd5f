package milavel.perfect.selfie.makeup.camera.face.photoeditor.util.model;

import android.graphics.PointF;

/**
 * One makeup template for one eye or brow: its image under assets/selfix/, an optional second
 * mask image, and anchor points in the image's pixels that the makeup engine lays onto the face's
 * landmarks.
 */
public class FaceResult {
    private final String fileName;
    private final String maskPath;
    private final PointF[] anchors;

    FaceResult(String fileName, String maskPath, PointF... anchors) {
        this.fileName = fileName;
        this.maskPath = maskPath;
        this.anchors = anchors;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The mask image of brow and eye-colour templates; null for the others.
     */
    public String getMaskPath() {
        return maskPath;
    }

    /**
     * Eye templates: the outer eye corner. Brow templates: the outer brow end.
     */
    public PointF getFirstAnchor() {
        return anchors[0];
    }

    /**
     * Eye templates: the middle of the upper lid. Brow templates: the top of the arch.
     */
    public PointF getSecondAnchor() {
        return anchors[1];
    }

    /**
     * Eye templates: the inner eye corner. Brow templates: the inner brow end.
     */
    public PointF getThirdAnchor() {
        return anchors[2];
    }

    /**
     * Eye templates: the middle of the lower lid.
     */
    public PointF getFourthAnchor() {
        return anchors[3];
    }
}

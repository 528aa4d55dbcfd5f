package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class OvalHitTest {

    /**
     * True when the point lies in the oval inscribed in the rectangle, border included.
     */
    public static boolean isPointInOval(PointF point, RectF oval) {
        float a = oval.width() / 2;
        float b = oval.height() / 2;
        float dx = point.x - oval.centerX();
        float dy = point.y - oval.centerY();
        return (dx * dx) / (a * a) + (dy * dy) / (b * b) <= 1;
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirror images of a bitmap; each returns a new bitmap and leaves the source as it is.
 */
public class BitmapTransforms {

    public static Bitmap flipHorizontally(Bitmap source) {
        return flip(source, -1, 1);
    }

    public static Bitmap flipVertically(Bitmap source) {
        return flip(source, 1, -1);
    }

    private static Bitmap flip(Bitmap source, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.preScale(sx, sy);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapCropper {

    /**
     * The part of src inside r, which must lie within src.
     */
    public static Bitmap crop(Bitmap src, Rect r) {
        return Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
    }
}

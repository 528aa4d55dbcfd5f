package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public class ImageTint {

    /**
     * Draws the image's shape in the given colour.
     */
    public static void setTint(ImageView imageView, int color) {
        imageView.setImageTintList(ColorStateList.valueOf(color));
    }
}

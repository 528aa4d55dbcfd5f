/*
 * Loader that puts the image named by a source string into an ImageView.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(String src, ImageView imageView);
}

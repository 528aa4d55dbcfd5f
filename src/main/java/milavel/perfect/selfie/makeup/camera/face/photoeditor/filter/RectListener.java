package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.graphics.Rect;

/**
 * Told when a tool's working rectangle changes; null means the whole image.
 */
public interface RectListener {
    void onBoundsChanged(Rect bounds);
}

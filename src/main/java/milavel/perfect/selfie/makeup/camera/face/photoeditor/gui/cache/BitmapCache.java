/*
 * An LruCache of bitmaps keyed by string, whose capacity is counted in bytes, with each entry
 * weighing its getByteCount().
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import android.graphics.Bitmap;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.SecondaryIconHolder;

/**
 * A swatch bitmap and the holder that shows it. Like EditorTabItem, the title and type arguments
 * are not kept (callers pass null).
 */
public class BitmapItem {
    private Bitmap bitmap;
    private SecondaryIconHolder holder;

    public BitmapItem(Bitmap bitmap, String title, FilterType2 filterType) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public SecondaryIconHolder getHolder() {
        return holder;
    }

    public void setHolder(SecondaryIconHolder holder) {
        this.holder = holder;
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import android.graphics.Bitmap;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.TextureViewHolder;

/**
 * An icon with a name and the holder that shows it. Like EditorTabItem, the title and type
 * arguments are not kept (callers pass null).
 */
public class ButtonTextItem {
    private Bitmap icon;
    private String name;
    private TextureViewHolder holder;

    public ButtonTextItem(Bitmap icon, String name, String title, FilterType2 filterType) {
        this.icon = icon;
        this.name = name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public TextureViewHolder getHolder() {
        return holder;
    }

    public void setHolder(TextureViewHolder holder) {
        this.holder = holder;
    }
}

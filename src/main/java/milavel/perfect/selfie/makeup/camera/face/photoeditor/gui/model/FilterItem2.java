package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.DotItemHolder;

/**
 * A magic-filter entry: title, icon, whether it is switched on and whether its dot shows.
 */
public class FilterItem2 {
    private String title;
    private int iconRes;
    private DotItemHolder holder;
    public boolean selected;
    public boolean showDot;

    public FilterItem2(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setHolder(DotItemHolder holder) {
        this.holder = holder;
    }
}

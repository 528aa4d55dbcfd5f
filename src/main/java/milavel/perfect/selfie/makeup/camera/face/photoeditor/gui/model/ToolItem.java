package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

/**
 * A crop-screen button. cropRatio ("free" or "w:h") is set for crop buttons and null for the
 * rotate and mirror buttons.
 */
public class ToolItem {
    private String label;
    private String cropRatio;
    private int iconRes;

    public ToolItem(String label, String cropRatio, int iconRes) {
        this.label = label;
        this.cropRatio = cropRatio;
        this.iconRes = iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getCropRatio() {
        return cropRatio;
    }

    public int getIconRes() {
        return iconRes;
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

/**
 * A sticker category: its name (shown as the title) and the URL of its icon.
 */
public class StickerCategory {
    private String name;
    private String icon;

    public StickerCategory() {
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

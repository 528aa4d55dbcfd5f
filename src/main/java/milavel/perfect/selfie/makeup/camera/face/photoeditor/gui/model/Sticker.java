package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

/**
 * One sticker of a category: the URL of its image (set with setIcon, read with getImage).
 */
public class Sticker {
    private String name;
    private String image;

    public Sticker() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setIcon(String image) {
        this.image = image;
    }
}

/*
 * Holds one picked colour as an immutable int; MakeupColors reads its low 24 bits as RGB.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util.colors;

/**
 * A colour the user picked.
 */
public class CustomColor {
    private final int color;

    public CustomColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}

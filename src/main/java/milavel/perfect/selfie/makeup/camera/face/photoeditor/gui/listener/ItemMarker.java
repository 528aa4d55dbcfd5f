/*
 * Interface with no methods; implementing it serves only to mark a type.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

public interface ItemMarker {
    /**
     * Empty marker
     */
}

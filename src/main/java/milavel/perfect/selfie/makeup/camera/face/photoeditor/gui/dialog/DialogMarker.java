/*
 * Empty marker interface that declares no methods or constants.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog;

public interface DialogMarker {
}

/*
 * Keeps nothing: the constructor accepts a FooterToolsPanel and stores no reference to it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

public class ElementWrapper {

    public ElementWrapper(FooterToolsPanel footerToolsPanel) {
    }
}

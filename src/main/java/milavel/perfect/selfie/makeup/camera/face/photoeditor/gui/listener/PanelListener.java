/*
 * Callbacks for a panel's reset, its done action and per-index selection changes.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

public interface PanelListener
{
    void onReset();

    void onDone();

    void onSelectionChanged(int index, boolean selected);
}

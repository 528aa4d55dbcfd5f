/*
 * A Runnable that, when run, clears the highlight of one fixed item position in a
 * FooterToolsPanel, then calls ADD_Chalao_Counter on that panel's meraAD.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

public final class EditorActionRunnable implements Runnable {
    private final FooterToolsPanel owner;
    private final int position;

    public EditorActionRunnable(FooterToolsPanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        owner.clearItemHighlight(position);
        owner.meraAD.ADD_Chalao_Counter();
    }
}

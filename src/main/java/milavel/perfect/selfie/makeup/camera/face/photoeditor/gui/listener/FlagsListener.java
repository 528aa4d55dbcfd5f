/*
 * Callback that receives the full boolean flag array, not one flag at a time.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

public interface FlagsListener {
    void onFlagsChanged(boolean[] flags);
}

/*
 * Callback that delivers one new float value each time it is called.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

public interface FloatValueListener {
    void onValueChanged(float value);
}

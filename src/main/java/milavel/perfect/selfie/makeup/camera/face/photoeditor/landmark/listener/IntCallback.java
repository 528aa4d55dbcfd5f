/*
 * Single-method callback that receives one int value.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener;

public interface IntCallback {
    void onIntValue(int value);
}

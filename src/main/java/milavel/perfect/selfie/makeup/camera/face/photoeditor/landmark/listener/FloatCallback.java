/*
 * Single-method callback that receives one float value.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener;

public interface FloatCallback {
    void onFloatValue(float value);
}

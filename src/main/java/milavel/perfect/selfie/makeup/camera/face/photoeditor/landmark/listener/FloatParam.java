/*
 * Contract for a float value with a paired setter and getter.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.landmark.listener;

public interface FloatParam {
    void setValue(float value);
    float getValue();
}

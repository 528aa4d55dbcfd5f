/*
 * Single-method callback that hands one String result to its receiver.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.callback;

public interface StringCallback {

    void accept(String result);

}

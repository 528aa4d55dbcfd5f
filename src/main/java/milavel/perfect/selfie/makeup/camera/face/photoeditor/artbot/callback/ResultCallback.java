package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.callback;

public interface ResultCallback {

    /**
     * Receives the position of the chosen item and its filter's transform, or null for none.
     */
    void report(int position, String transform);

}

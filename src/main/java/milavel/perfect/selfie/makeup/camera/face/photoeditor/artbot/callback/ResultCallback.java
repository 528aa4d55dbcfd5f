package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.callback;

public interface ResultCallback {

    /**
     * Receives a numeric status code and an error text for one finished operation.
     */
    void report(int statusCode, String error);

}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

/**
 * Something a screen pauses, releases and resumes with its own lifecycle.
 */
public interface ResumePauseHelper {
    void pause();

    void release();

    void resume();
}

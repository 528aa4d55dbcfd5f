package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

/**
 * What the editor's toolbar may offer right now.
 */
public interface EditorState {
    boolean canUndo();

    boolean canRedo();

    boolean canChangeFace();
}

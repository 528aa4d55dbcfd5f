package milavel.perfect.selfie.makeup.camera.face.photoeditor.filter;

import android.graphics.Bitmap;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Undo/redo list of editor states. The current state is the one last added or stepped to; adding
 * a state drops the states that could have been redone.
 */
public class EditHistory implements EditorState {

    /**
     * One editor state: the result and original bitmaps and the faces found on them.
     */
    public static class HistoryState {
        public Bitmap resultBitmap;
        public Bitmap originalBitmap;
        public FaceInfo[] faces;
        public int faceCount;
        public int faceIndex;
        public int landmarkType;
        public boolean landmarkMode;
    }

    private final ArrayList<HistoryState> states = new ArrayList<>();
    private int current = -1;

    /**
     * The bitmaps are kept as given, so the caller passes copies. The faces array is copied; the
     * last two arguments are not used.
     */
    public boolean addElement(Bitmap resultBitmap, Bitmap originalBitmap, FaceInfo[] faces, int faceCount,
                              int faceIndex, int landmarkType, boolean landmarkMode, Object unused1, Object unused2) {
        while (states.size() > current + 1) {
            states.remove(states.size() - 1);
        }
        HistoryState state = new HistoryState();
        state.resultBitmap = resultBitmap;
        state.originalBitmap = originalBitmap;
        state.faces = faces == null ? null : Arrays.copyOf(faces, faces.length);
        state.faceCount = faceCount;
        state.faceIndex = faceIndex;
        state.landmarkType = landmarkType;
        state.landmarkMode = landmarkMode;
        states.add(state);
        current = states.size() - 1;
        return true;
    }

    /**
     * Steps back and returns the state now current, or null at the first state.
     */
    public HistoryState undo() {
        if (!canUndo()) {
            return null;
        }
        current--;
        return states.get(current);
    }

    /**
     * Steps forward and returns the state now current, or null at the last state.
     */
    public HistoryState redo() {
        if (!canRedo()) {
            return null;
        }
        current++;
        return states.get(current);
    }

    /**
     * The state redo would return, without stepping; null at the last state.
     */
    public HistoryState peekRedo() {
        return canRedo() ? states.get(current + 1) : null;
    }

    public int size() {
        return states.size();
    }

    public void clear() {
        states.clear();
        current = -1;
    }

    @Override
    public boolean canUndo() {
        return current > 0;
    }

    @Override
    public boolean canRedo() {
        return current < states.size() - 1;
    }

    /**
     * A face was found in the current state, so there is a face to retouch.
     */
    @Override
    public boolean canChangeFace() {
        return current >= 0 && states.get(current).faceCount >= 1;
    }
}

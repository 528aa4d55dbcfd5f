package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import java.io.File;

public class FileUtils {

    /**
     * True when the file was deleted; false for a null path or a file that could not be deleted.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}

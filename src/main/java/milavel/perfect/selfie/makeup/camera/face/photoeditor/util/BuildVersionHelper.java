/*
 * Reports whether the device runs Android API level 14 or newer.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.os.Build;

public class BuildVersionHelper {
    public static boolean isIcsOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}

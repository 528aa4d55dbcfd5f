package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * What the device and its platform version offer.
 */
public class DeviceUtils {

    /**
     * Activity.isDestroyed exists from API 17 on.
     */
    public static boolean canCheckDestroyed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * True when the default display has a cutout (notch). Cutouts are reported from API 29 on;
     * earlier devices count as having none.
     */
    public static boolean hasNotchDisplay(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getCutout() != null;
    }
}

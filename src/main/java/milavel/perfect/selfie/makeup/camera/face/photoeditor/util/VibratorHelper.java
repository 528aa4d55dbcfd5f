/*
 * Vibrates the device for a given number of milliseconds through a Vibrator service fetched on
 * first use and cached in a static field, and cancels the vibration on request.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorHelper {
    private static Vibrator vibrator;

    public static void vibrate(Context context, int milliseconds) {
        if (vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect is used on API 26 or higher.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            VibrationEffect v = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(v);
        } else {
            // Vibrate for milliseconds
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancelVibration() {
        // Before any vibrate call the field is null, so cancelling then does nothing.
        if (vibrator != null)
            vibrator.cancel();
    }
}

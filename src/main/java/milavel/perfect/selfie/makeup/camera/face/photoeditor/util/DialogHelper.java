package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the app's full-screen (immersive) mode while a dialog is open.
 */
public class DialogHelper {

    /**
     * Hides the status and navigation bars behind the dialog's window, as BaseActivity does for
     * the screens.
     */
    public static void hideSystemUi(Dialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Call before the dialog is shown. Its window takes no focus until it is up with the bars
     * hidden, so showing it does not bring the system bars back.
     */
    public static void setup(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(d -> {
            hideSystemUi(dialog);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });
    }
}

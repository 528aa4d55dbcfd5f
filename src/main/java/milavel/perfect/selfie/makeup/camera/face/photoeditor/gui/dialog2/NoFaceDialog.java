/*
 * Shows a cancelable alert saying no face was found, and reports its closing to an optional
 * dismiss listener, whether through the OK button or a cancel.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class NoFaceDialog {
    public static void show(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("\ud83d\udeab\ud83e\uddd0 Oops...");
        builder.setMessage(R.string.msg_no_face);

        // The builder is used once and not kept, so each call to show() builds a fresh dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // When the activity is finishing, this handler skips the explicit dismiss and the
            // listener is not told.
            if (!activity.isFinishing()) {
                dialog.dismiss();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
        // Back or an outside tap cancels the dialog; the listener hears of that too.
        if (onDismissListener != null) builder.setOnCancelListener(onDismissListener::onDismiss);
        builder.show();
    }
}

/*
 * Logs its arguments and passes a help request on to HelpDialog.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help;

import android.app.Activity;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;

public class HelpDialogsFactory {
    public static void show(Activity activity, AdjustItem filterModel, boolean delayed, final boolean enableDismiss) {
        Timber.d("HelpDialogsFactory filterModel %s", filterModel);
        Timber.d("enableDismiss %s", enableDismiss);
        // The enableDismiss argument is only logged; HelpDialog always receives true, so the
        // dialog can be closed at once.
        HelpDialog.show(activity, filterModel, delayed, true);
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help;

import android.app.Activity;

import l.a.a_2;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;

public class HelpDialogsFactory {
    public static void show(Activity activity, AdjustItem filterModel, boolean delayed, final boolean enableDismiss) {
        a_2.a("HelpDialogsFactory filterModel %s", filterModel);
        a_2.a("enableDismiss %s", enableDismiss);
        // Passes true whatever enableDismiss is, so the dialog can always be closed by a tap from
        // the start.
        HelpDialog.show(activity, filterModel, delayed, true);
    }
}

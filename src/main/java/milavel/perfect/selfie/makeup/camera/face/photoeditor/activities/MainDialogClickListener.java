/*
 * Dialog button listener for MainActivity: passes the dialog and the pressed button to
 * onLeaveConfirmed, then calls meraAD.ADD_Chalao(), for whichever button was pressed.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onLeaveConfirmed(dialog, which);
        activity.meraAD.ADD_Chalao();
    }
}

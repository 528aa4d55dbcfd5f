/*
 * Click listener for MainActivity that passes the clicked view to onSaveClicked and then calls
 * meraAD.ADD_Chalao() on the same activity.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onSaveClicked(view);
        activity.meraAD.ADD_Chalao();
    }
}

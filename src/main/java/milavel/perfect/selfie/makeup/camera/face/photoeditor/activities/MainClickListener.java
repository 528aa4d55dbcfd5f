package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MainClickListener(MainActivity activty_) {
        activity = activty_;
    }

    @Override
    public final void onClick(View p) {
        activity.onSaveClicked(p);
        activity.meraAD.ADD_Chalao();
    }
}

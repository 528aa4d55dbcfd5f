package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.view.View;
import android.widget.ImageView;

public final class StartImageClickListener implements View.OnClickListener {
    private final StartActivity activity;
    private final ImageView imageView;

    public StartImageClickListener(StartActivity activty, ImageView imageView_) {
        activity = activty;
        imageView = imageView_;
    }

    @Override
    public final void onClick(View p) {
        activity.onImageClicked(imageView, p);
        activity.meraAD.ADD_Chalao();
    }
}

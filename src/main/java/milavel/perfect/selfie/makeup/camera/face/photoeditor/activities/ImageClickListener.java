package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.view.View;
import android.widget.ImageView;

/**
 * Forwards a demo picture click to StartActivity together with the image view it was built for,
 * then calls ADD_Chalao.
 */
public final class ImageClickListener implements View.OnClickListener {
    private final StartActivity activity;
    private final ImageView imageView;

    public ImageClickListener(StartActivity activity_, ImageView info) {
        this.activity = activity_;
        this.imageView = info;
    }

    @Override
    public final void onClick(View demoPic_) {
        this.activity.onDemoPicClick(this.imageView, demoPic_);
        this.activity.meraAD.ADD_Chalao();
    }
}

/*
 * Click listener that gives StartActivity.onImageClicked both the ImageView fixed at construction
 * and the view that was clicked, then calls meraAD.ADD_Chalao(). The two views need not be the
 * same one.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.view.View;
import android.widget.ImageView;

public final class StartImageClickListener implements View.OnClickListener {
    private final StartActivity activity;
    private final ImageView imageView;

    public StartImageClickListener(StartActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        activity.onImageClicked(imageView, view);
        activity.meraAD.ADD_Chalao();
    }
}

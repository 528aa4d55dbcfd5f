/*
 * Forwards a tap to the given StartActivity's onDemoPicClick with the stored image view and the
 * tapped view, then calls ADD_Chalao on that activity's meraAD.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.view.View;
import android.widget.ImageView;

public final class ImageClickListener implements View.OnClickListener {
    private final StartActivity activity;
    private final ImageView imageView;

    public ImageClickListener(StartActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDemoPicClick(this.imageView, view);
        this.activity.meraAD.ADD_Chalao();
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

/**
 * Marks a share tile as saved: its icon and label take the selected colour and the tile blinks.
 */
public class SavedImageFeedback {

    public static void show(Context context, RelativeLayout layout, ImageView icon, TextView label) {
        int color = ContextCompat.getColor(context, R.color.button_selected);
        ImageTint.setTint(icon, color);
        label.setTextColor(color);
        ViewAnimator viewAnimator = new ViewAnimator(layout, 9);
        viewAnimator.setDuration(500);
        viewAnimator.start();
    }
}

package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll arrows beside a horizontal list.
 */
public class ArrowVisibility {

    /**
     * Shows the left arrow while the list can scroll left and the right arrow while it can scroll
     * right; each is INVISIBLE otherwise.
     */
    public static void update(RecyclerView recyclerView, ImageView left, ImageView right) {
        left.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        right.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
    }
}

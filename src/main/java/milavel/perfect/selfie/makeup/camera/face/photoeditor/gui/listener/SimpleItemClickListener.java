/*
 * Single tap callback with the row view and its position, as DotItemHolder sends them.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import android.view.View;

public interface SimpleItemClickListener {
    void onItemSelected(View rootView, int position);
}

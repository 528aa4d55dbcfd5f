/*
 * Callback for a footer row tap, carrying the row position and a tag view.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import android.view.View;

public interface FooterActionListener {
    void onFooterAction(View view, int position, View tag);

}

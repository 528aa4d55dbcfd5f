/*
 * Three tap callbacks, one for each holder type: primary from IconItemHolder, secondary from
 * SecondaryIconHolder, tertiary from TextureViewHolder.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import android.view.View;

public interface ItemActionListener {
    void onPrimaryAction(View rootView, int position);

    void onSecondaryAction(View rootView, int position);

    void onTertiaryAction(View rootView, int position);
}

/*
 * Keeps the root view and icon view of one sticker row for an adapter to fill in. Unlike most
 * holders here, it registers no click listener on the row.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ImageLoader;

public class StickerViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView iconView;

    public StickerViewHolder(View itemView, ImageLoader stickerOnClickListener) {
        super(itemView);
        Timber.d("what's the purpose of stickerOnClickListener? %s", stickerOnClickListener);
        rootView = itemView;
        iconView = (ImageView) itemView.findViewById(R.id.icon);
    }
}

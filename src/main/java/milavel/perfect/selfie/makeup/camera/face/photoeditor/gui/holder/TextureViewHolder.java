/*
 * Holds the icon, outline image and title text of one texture row. A tap on the row goes to
 * ItemActionListener.onTertiaryAction with the row's layout position. This is the third of the
 * three callbacks it shares with IconItemHolder and SecondaryIconHolder.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;

public class TextureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ItemActionListener listener;
    public View rootView;
    public ImageView iconView;
    public ImageView iconOutlineView;
    public TextView textureTitleView;

    public TextureViewHolder(ItemActionListener listener, View itemView) {
        super(itemView);
        this.listener = listener;
        this.rootView = itemView;
        this.iconView = itemView.findViewById(R.id.icon);
        this.iconOutlineView = (ImageView) itemView.findViewById(R.id.iconOutline);
        this.textureTitleView = (TextView) itemView.findViewById(R.id.tv_texture);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // The position is taken from the latest layout pass. If no listener was given, the tap
            // does nothing.
            this.listener.onTertiaryAction(v, getLayoutPosition());
        }
    }
}

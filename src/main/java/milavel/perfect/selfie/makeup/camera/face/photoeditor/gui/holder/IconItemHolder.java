/*
 * Holds an icon and its outline image for one row, and sends a tap on the row to
 * ItemActionListener.onPrimaryAction with the layout position. SecondaryIconHolder and
 * TextureViewHolder have the same shape but call the secondary and tertiary callbacks. One
 * listener can therefore serve all three kinds of row and tell them apart by which method was
 * called.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;

public class IconItemHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private ItemActionListener listener;
    public View rootView;
    public ImageView iconView;
    public ImageView iconOutlineView;

    public IconItemHolder(ItemActionListener listener, View itemView) {
        super(itemView);
        this.listener = listener;
        rootView = itemView;
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        iconOutlineView = (ImageView) itemView.findViewById(R.id.iconOutline);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onPrimaryAction(v, getLayoutPosition());
        }
    }
}

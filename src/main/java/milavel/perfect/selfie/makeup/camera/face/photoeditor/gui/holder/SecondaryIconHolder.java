/*
 * Mirrors IconItemHolder, with the same icon and outline views. A tap on the row calls
 * ItemActionListener.onSecondaryAction instead, so a listener shared with the other holders knows
 * from the callback alone that a secondary row was tapped.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;

public class SecondaryIconHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View rootView;
    public ImageView iconView;
    private ItemActionListener listener;
    public ImageView iconOutlineView;

    public SecondaryIconHolder(ItemActionListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.rootView = itemView;
        this.iconView = itemView.findViewById(R.id.icon);
        iconOutlineView = (ImageView) itemView.findViewById(R.id.iconOutline);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // The position comes from the latest layout pass. With a null listener the tap does
            // nothing.
            this.listener.onSecondaryAction(v, getLayoutPosition());
        }
    }
}

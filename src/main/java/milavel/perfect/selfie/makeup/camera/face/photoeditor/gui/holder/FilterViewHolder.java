/*
 * Caches the title text view and preview image view of one filter row, so an adapter can bind them
 * without repeated lookups. This holder sets no click listener on the row.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class FilterViewHolder extends RecyclerView.ViewHolder{
    public View rootView;
    public TextView titleView;
    public ImageView previewView;

    public FilterViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.filter_item_title);
        previewView = (ImageView) itemView.findViewById(R.id.imageEffectPreview);
    }
}

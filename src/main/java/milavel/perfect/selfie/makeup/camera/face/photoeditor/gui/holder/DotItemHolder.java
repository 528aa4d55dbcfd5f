/*
 * Holds the root, icon, title and dot views of one RecyclerView row, looked up once from the row
 * layout. The constructor makes the whole row clickable, and a tap is passed to a
 * SimpleItemClickListener along with the row's layout position.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.SimpleItemClickListener;

public class DotItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public View dotView;
    private SimpleItemClickListener listener;

    public DotItemHolder(View itemView, SimpleItemClickListener simpleItemClickListener) {
        super(itemView);
        rootView = itemView;
        iconView = itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        dotView = itemView.findViewById(R.id.vw_dot);
        listener = simpleItemClickListener;
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is taken from the latest layout pass. If the listener is null, the tap
            // does nothing.
            listener.onItemSelected(v, getLayoutPosition());
        }
    }
}

/*
 * Binds one footer row: its title, icon and badge views, plus a tag view supplied by the caller. A
 * tap on the row is logged, then passed to a FooterActionListener with the row's layout position
 * and that same tag view. Each tap on this holder therefore delivers the tag it was built with.
 * The premium flag is read from AppPreferences only once, in the constructor.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.FooterActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

public class FooterViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private FooterActionListener listener;
    public View rootView;
    public TextView titleView;
    public ImageView iconView;
    private View tag;
    public ImageView badgeView;

    public FooterViewHolder(FooterActionListener listener, View itemView, View tag) {
        super(itemView);
        this.listener = listener;
        rootView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.title);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        badgeView = (ImageView) itemView.findViewById(R.id.iv_badge);
        this.tag = tag;
        boolean isUserPremium;
        isUserPremium = AppPreferences.isUserPremium(itemView.getContext());
        // The badge stays hidden whatever the premium state is
        if (isUserPremium) {
            // INVISIBLE, unlike GONE, keeps the badge's layout space, so the row's size stays the
            // same.
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The log receives the title view object itself, not its text.
        Timber.d("onFooterItemClicked title %s: view %s", titleView, v);
        if (listener != null) {
            // With a null listener the tap is logged but goes nowhere else.
            listener.onFooterAction(v, getLayoutPosition(), tag);
        }
    }
}

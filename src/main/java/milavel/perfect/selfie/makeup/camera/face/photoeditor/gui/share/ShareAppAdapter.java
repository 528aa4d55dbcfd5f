/*
 * Feeds a RecyclerView with one row per ShareApp from the list it is given, in that list's order.
 * Each row shows the app's icon and name. A tap on the row hands the app to
 * ShareDialog.shareToApp, and any exception from that call is logged and shown as a short toast
 * with the app name and the error message.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.ShareAppViewHolder> {

    /**
     * Used for inflation, icon lookup and the share call. It must be an Activity, because
     * shareToApp casts it to one.
     */
    private Context context;
    private ArrayList<ShareApp> apps;

    ShareAppAdapter(Context context, ArrayList<ShareApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public void onBindViewHolder(ShareAppViewHolder holder, int position) {
        holder.bindApp(this.apps.get(position));
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public ShareAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_app_share, parent, false);
        return new ShareAppViewHolder(itemView);
    }

    class ShareAppViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView label;

        ShareAppViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.app_container);
            icon = itemView.findViewById(R.id.app_icon);
            label = itemView.findViewById(R.id.app_label);
        }

        /**
         * Rebinds the whole row each time and replaces the click listener, so a recycled row
         * shares the app that is now bound to it.
         */
        void bindApp(final ShareApp shareApp) {
            Drawable iconDrawable = ContextCompat.getDrawable(context, shareApp.getIconRes());
            icon.setImageDrawable(iconDrawable);
            label.setText(shareApp.getName());

            container.setOnClickListener(v -> {
                try {
                    ShareDialog.shareToApp(context, shareApp);
                } catch (Exception ex) {
                    Timber.e(ex);
                    Toast.makeText(context, shareApp.getName() + ": " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

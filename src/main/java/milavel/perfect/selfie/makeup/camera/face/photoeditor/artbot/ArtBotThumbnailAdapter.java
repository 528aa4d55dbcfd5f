/*
 * Fills the ArtBot filter strip with fixed-width thumbnail cells and turns taps into reports for
 * the editor. Each cell's width comes from the group strip's width. A tap checks the editor
 * session's user type and may open an unlock dialog; otherwise it selects the filter's group in
 * the group strip and then reports to the callback.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.callback.ResultCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog.PremiumUnlockDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;

/**
 * One thumbnail per ArtBot filter; items are ((group, filter name), filter), the first one
 * ("save original") without a filter. A tap reports (position, the filter's transform or null)
 * through the callback and marks the filter's group in the group strip; a free user's tap on a premium
 * filter shows the premium filters banner instead.
 */
public class ArtBotThumbnailAdapter extends RecyclerView.Adapter<ArtBotThumbnailAdapter.ThumbnailViewHolder> {
    /**
     * About four and a half thumbnails fit across the strip, as in the GPUImage filter panel.
     */
    private static final float VISIBLE_ITEMS = 4.5f;

    private Context context;
    private ArrayList<Pair<Pair<String, String>, FilterItem>> items;
    private ResultCallback callback;
    /**
     * The group strip supplies the width that sizes the cells here, and its selection is updated
     * on taps when its adapter is an ArtBotGroupAdapter.
     */
    private HorizontalRecyclerView categoriesView;
    private int itemWidth;

    public ArtBotThumbnailAdapter(Context context, ArrayList<Pair<Pair<String, String>, FilterItem>> items,
                                  ResultCallback callback, HorizontalRecyclerView categoriesView) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.categoriesView = categoriesView;
        // Computed once: an element width of 900 px gives 900 / 4.5 = 200 px per cell, and the
        // cast drops any fraction.
        this.itemWidth = (int) (categoriesView.getElementWidth() / VISIBLE_ITEMS);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_art_bot_thumbnail, parent, false);
        // Overrides the inflated layout width so every cell gets the computed itemWidth, whatever
        // the layout file sets.
        view.getLayoutParams().width = itemWidth;
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        Pair<Pair<String, String>, FilterItem> item = items.get(position);
        holder.titleView.setText(item.first.second);
        // Picasso loads the thumbnail asynchronously; the filterless item has no thumbnail, so its
        // image is cleared rather than keeping one from the view's earlier use.
        if (item.second != null)
            Picasso.with(context).load(item.second.getThumb()).into(holder.thumbView);
        else
            holder.thumbView.setImageDrawable(null);
    }

    private void onItemClicked(int position) {
        FilterItem filter = items.get(position).second;
        // User type 0 is treated as a free account; returning here means a blocked premium tap
        // neither moves the group selection nor reaches the callback.
        if (filter != null && filter.isPremium() && EditorSession.getInstance().getUserType() == 0) {
            new PremiumUnlockDialog(context, R.layout.banner_unlock_premium_filters).show();
            return;
        }
        // Skipped for the filterless item and when the group strip holds another adapter;
        // getGroupIndex is taken as a row of that strip.
        if (filter != null && categoriesView.getAdapter() instanceof ArtBotGroupAdapter)
            ((ArtBotGroupAdapter) categoriesView.getAdapter()).setSelectedPosition(filter.getGroupIndex());
        callback.report(position, filter == null ? null : filter.getTransform());
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView;

        ThumbnailViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);
            // The position is read at click time, so it follows items that moved after this holder
            // was bound.
            view.setOnClickListener(v -> onItemClicked(getAdapterPosition()));
        }
    }
}

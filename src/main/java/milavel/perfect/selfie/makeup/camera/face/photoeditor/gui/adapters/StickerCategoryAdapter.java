/*
 * Shows a horizontal strip of sticker categories, each with a title and a Picasso-loaded icon, and
 * allows one selected category. The selection lives in selectedPosition, where -1 means none. Each
 * bind redraws the outline from that value, and a click changes it directly. Every click reports
 * the row's layout position to the IndexListener. The outline drawables match those
 * ButtonTextAdapter uses for selected and unselected rows.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.IndexListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.StickerCategory;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {

    private ArrayList<StickerCategory> categories;

    private IndexListener listener;

    private Context context;

    private int itemWidth;
    private int itemHeight;

    /**
     * Shared by every holder's bind and click handler; -1 until the first click.
     */
    private int selectedPosition = -1;

    public StickerCategoryAdapter(Context context, IndexListener listener,
                                  HorizontalRecyclerView stickerCategoryRecyclerView, ArrayList<StickerCategory> stickerCategories) {
        this.context = context;
        this.listener = listener;
        this.categories = stickerCategories;

        // itemWidth is exposed by its getter; onCreateViewHolder sizes rows by itemHeight.
        itemWidth = stickerCategoryRecyclerView.getElementWidth();
        itemHeight = stickerCategoryRecyclerView.getElementHeight();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void onBindViewHolder(StickerCategoryViewHolder categoryHolder, int position) {
        // Selection, icon, title and click handler are all applied per bind, so recycled holders
        // carry nothing over.
        categoryHolder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView  = LayoutInflater.from(context).inflate(R.layout.item_sticker_category, parent, false);

        // SET WIDTH OF THE ITEM VIEW ON SCREEN
        rootView.getLayoutParams().width = itemHeight;

        StickerCategoryViewHolder holder = new StickerCategoryViewHolder(rootView);

        rootView.setTag(holder);
        return holder;
    }

    class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        ImageView outline;
        TextView titleView;

        StickerCategoryViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.sticker_category_container);
            icon = (ImageView) view.findViewById(R.id.icon);
            outline = (ImageView) view.findViewById(R.id.sticker_category_outline);
            titleView = (TextView) view.findViewById(R.id.title);
        }

        void bind(final StickerCategory category) {

            titleView.setText(category.getTitle());

            // The icon loads asynchronously into the recycled view.
            Picasso.with(icon.getContext())
                    .load(category.getIcon())
                    .into(icon);

            // CHECK IF THE CURRENTLY SELECTED ITEM IS THAT OF THE ONE BEING BINDED.
            if (selectedPosition == getAdapterPosition()) {

                // SET "OUTLINE" (ROUNDED SQUARE WITH BORDER AND TRANSPARENT BACKGROUND) BACKGROUND TO SELECTED
                setSelectedIcon(outline);
            } else {

                // SET "OUTLINE" (ROUNDED SQUARE WITH BORDER AND TRANSPARENT BACKGROUND) BACKGROUND TO NOT-SELECTED
                setUnselectedIcon(outline);
            }

            // On a new selection, notifyItemChanged runs for the old selectedPosition before it is
            // overwritten, then this outline is highlighted. The listener runs on every click,
            // including repeats. A JSONException from it is only logged.
            container.setOnClickListener(view -> {
                if (selectedPosition != getAdapterPosition()) {
                    StickerCategoryAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                    setSelectedIcon(outline);
                }

                if (listener != null) {
                    try {
                        // The layout position is reported even on a repeat click of the already
                        // selected row.
                        listener.onIndexChanged(this.getLayoutPosition());
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }
            });
        }

        /**
         * Transparent-outline drawable, used for every row that is not selected.
         */
        void setUnselectedIcon(ImageView outlineSticker) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
            outlineSticker.setImageDrawable(drawable);
        }

        /**
         * Square-outline drawable, used for the selected row.
         */
        void setSelectedIcon(ImageView outlineSticker) {
            Drawable emphasize = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
            outlineSticker.setImageDrawable(emphasize);
        }
    }

}

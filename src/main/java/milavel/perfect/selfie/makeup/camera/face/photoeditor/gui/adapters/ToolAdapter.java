/*
 * RecyclerView adapter for AdjustItem tools in a horizontal strip, with item width derived from
 * the strip's width. Each bind writes the icon, label and the item's holder; clicks are handled by
 * FooterViewHolder, which receives the listener and the recycler when the row is created. Label
 * visibility is fixed for the adapter's lifetime by the constructor flag.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.FooterViewHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.FooterActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;

/**
 * Footer tool icons (with labels when enabled). Each item remembers its holder, so the panel can
 * highlight it; clicks go through FooterViewHolder to the listener with the recycler as tag.
 */
public class ToolAdapter extends RecyclerView.Adapter<FooterViewHolder> {

    private Context context;
    private FooterActionListener listener;
    private ArrayList<AdjustItem> items;
    private HorizontalRecyclerView recyclerView;
    private boolean labelsEnabled;

    private int screenWidth;
    private int itemWidth;

    public ToolAdapter(Context context, WindowManager windowManager, FooterActionListener listener,
                       ArrayList<AdjustItem> items, HorizontalRecyclerView recyclerView, boolean labelsEnabled) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.recyclerView = recyclerView;
        this.labelsEnabled = labelsEnabled;

        // Like MagicFilterAdapter: items are 18% of the strip width.
        screenWidth = recyclerView.getElementWidth();
        // E.g. a 1080 px strip gives (int) (1080 * 0.18) = 194 px per item, so about five and a
        // half items are visible at once.
        itemWidth = (int) (screenWidth * 0.18f);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_footer_tool, parent, false);
        // Overrides the inflated layout's width so every tool cell is itemWidth wide.
        view.getLayoutParams().width = itemWidth;
        return new FooterViewHolder(listener, view, recyclerView);
    }

    @Override
    public void onBindViewHolder(FooterViewHolder holder, int position) {
        AdjustItem item = items.get(position);
        // Overwritten on every bind, so each item keeps the holder that showed it most recently.
        item.setViewHolder(holder);
        holder.iconView.setImageResource(item.getIconRes());
        holder.titleView.setText(item.getLabel());
        // GONE rather than INVISIBLE, so with labels off the title takes no space in the cell.
        holder.titleView.setVisibility(labelsEnabled ? View.VISIBLE : View.GONE);
    }
}

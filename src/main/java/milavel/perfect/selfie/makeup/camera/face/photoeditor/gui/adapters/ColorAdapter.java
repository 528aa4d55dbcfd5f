/*
 * RecyclerView adapter for colour swatches whose width is a fixed fraction of the display width.
 * Each EditorTabItem's tab index is resolved as a colour resource and shown as a flat
 * ColorDrawable. Binding stores the holder in the item, so setItemSelected reaches a bound row by
 * index; it changes only that index's outline, so moving the selection means deselecting the old
 * index as well.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.IconItemHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.EditorTabItem;

/**
 * Lip-colour swatches; each item's tab index is the colour resource it shows. One selected index
 * is shown by the outline drawable tinted in the clicked colour. Taps are reported as the primary
 * action.
 */
public class ColorAdapter extends RecyclerView.Adapter<IconItemHolder> {
    /**
     * Each swatch takes 12% of the screen width.
     */
    private static final float ITEM_WIDTH_FRACTION = 0.12f;

    private Context context;
    private ItemActionListener listener;
    private ArrayList<EditorTabItem> items;
    private int selectedIndex;
    private int clickedColor;
    private int itemWidth;

    public ColorAdapter(Context context, WindowManager windowManager, ItemActionListener listener,
                        ArrayList<EditorTabItem> items, int selectedIndex, int clickedColor, int unclickedColor) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.clickedColor = clickedColor;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // E.g. a 1080 px wide display gives (int) (1080 * 0.12) = 129 px per swatch, as the cast
        // drops the fraction; the display is read once here, so a later size change does not
        // resize swatches.
        itemWidth = (int) (displayMetrics.widthPixels * ITEM_WIDTH_FRACTION);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public IconItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_swatch, parent, false);
        // Overrides the inflated layout's width so every swatch is exactly itemWidth wide.
        view.getLayoutParams().width = itemWidth;
        return new IconItemHolder(listener, view);
    }

    @Override
    public void onBindViewHolder(IconItemHolder holder, int position) {
        EditorTabItem item = items.get(position);
        item.setItemHolder(holder);
        // The tab index is passed to ContextCompat.getColor as a colour resource id; a value that
        // is not a colour resource makes getColor throw Resources.NotFoundException.
        holder.iconView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, item.getTabIndex())));
        // Every bind sets the outline explicitly, so a reused holder drops the outline of its
        // previous item.
        setItemSelected(position, position == selectedIndex);
    }

    /**
     * Shows or clears the outline of an item that is bound; selecting also makes it the selected
     * index.
     */
    public void setItemSelected(int index, boolean selected) {
        IconItemHolder holder = items.get(index).getItemHolder();
        // Recorded even when the row is not bound, so its outline appears when it is next bound.
        if (selected)
            selectedIndex = index;
        if (holder == null)
            return;
        int outline = selected ? R.drawable.lip_color_outline_square_roundrect : R.drawable.lip_color_outline_transparent_roundrect;
        holder.iconOutlineView.setImageDrawable(ContextCompat.getDrawable(context, outline));
        // Both outline drawables get the clicked colour as tint; only the chosen drawable tells
        // selected from unselected.
        holder.iconOutlineView.setColorFilter(clickedColor);
    }
}

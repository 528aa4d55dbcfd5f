/*
 * RecyclerView adapter that shows each BitmapItem's bitmap in a swatch view with a selection
 * outline. Binding stores the holder back in its item, so setItemSelected can reach a bound row's
 * outline by index alone. setItemSelected touches only the index it is given: selecting one index
 * does not clear the outline on the row selected before, so a caller moving the selection
 * deselects the old index itself.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.SecondaryIconHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.BitmapItem;

/**
 * Square bitmap swatches (textures, custom colours) as high as the strip, with one selected
 * index shown by the outline drawable tinted in the clicked colour. Taps are reported as the
 * secondary action.
 */
public class BitmapAdapter extends RecyclerView.Adapter<SecondaryIconHolder> {

    private Context context;
    private ItemActionListener listener;
    private ArrayList<BitmapItem> items;
    private int selectedIndex;
    private int clickedColor;

    private int screenWidth;
    private int itemWidth;

    public BitmapAdapter(Context context, WindowManager windowManager, ItemActionListener listener,
                         ArrayList<BitmapItem> items, int selectedIndex, int clickedColor, int unclickedColor,
                         boolean customColors, boolean notLipColor, HorizontalRecyclerView recyclerView) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.clickedColor = clickedColor;

        // The strip's width is kept as the screen width and its height as the item width, so each
        // swatch is a square as high as the strip; before layout HorizontalRecyclerView's
        // fallbacks supply both.
        screenWidth = recyclerView.getElementWidth();
        itemWidth = recyclerView.getElementHeight();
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
    public SecondaryIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_swatch, parent, false);
        // Overrides the width from the inflated layout, so every swatch is itemWidth wide whatever
        // the XML says.
        view.getLayoutParams().width = itemWidth;
        return new SecondaryIconHolder(listener, view);
    }

    @Override
    public void onBindViewHolder(SecondaryIconHolder holder, int position) {
        BitmapItem item = items.get(position);
        item.setHolder(holder);
        holder.iconView.setImageBitmap(item.getBitmap());
        // Every bind sets the outline explicitly, so a reused holder never keeps the outline of
        // the item it showed before.
        setItemSelected(position, position == selectedIndex);
    }

    /**
     * Shows or clears the outline of an item that is bound; selecting also makes it the selected
     * index.
     */
    public void setItemSelected(int index, boolean selected) {
        // The index becomes the selected one even when its row is not bound, so onBindViewHolder
        // draws the outline once the row scrolls into view.
        SecondaryIconHolder holder = items.get(index).getHolder();
        if (selected)
            selectedIndex = index;
        // An item that was never bound has no holder, and only the selected index is recorded.
        if (holder == null)
            return;
        int outline = selected ? R.drawable.lip_color_outline_square_roundrect : R.drawable.lip_color_outline_transparent_roundrect;
        holder.iconOutlineView.setImageDrawable(ContextCompat.getDrawable(context, outline));
        // Both drawables get the clicked colour as tint, so selection is shown only by which
        // drawable is set.
        holder.iconOutlineView.setColorFilter(clickedColor);
    }
}

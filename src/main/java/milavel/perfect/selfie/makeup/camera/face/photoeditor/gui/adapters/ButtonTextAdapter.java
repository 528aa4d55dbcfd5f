/*
 * Shows a horizontal strip of icon-and-title buttons and keeps one of them outlined as selected.
 * Each bind stores its holder on the ButtonTextItem, so highlightItem can later reach a row's
 * outline view by list index alone. The outline is changed by swapping between two
 * rounded-rectangle drawables, and selectedIndex records the last row highlighted. Row width comes
 * from the strip's element height, read once in the constructor.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.TextureViewHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ItemActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.ButtonTextItem;

public class ButtonTextAdapter extends RecyclerView.Adapter<TextureViewHolder> {

    private ArrayList<ButtonTextItem> items;

    private ItemActionListener listener;
    private Context context;

    private int itemHeight;

    /**
     * Row drawn with the emphasized outline on bind; it changes only when highlightItem is called
     * with true.
     */
    private int selectedIndex;

    public ButtonTextAdapter(Context context,
                             WindowManager windowManager,
                             ItemActionListener listener,
                             ArrayList<ButtonTextItem> filterItems, int selectedIndex, int screenWidth, int screenHeight, boolean isPhoneMode, boolean isImageLoaded, HorizontalRecyclerView textureRecyclerView) {

        this.context = context;
        this.listener = listener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        int textureItemHeight = textureRecyclerView.getElementWidth();
        // onCreateViewHolder applies this value as every row's width.
        itemHeight = textureRecyclerView.getElementHeight();

        this.items = filterItems;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return items != null ? items.size() : 0;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {

        ButtonTextItem buttonTextItem = items.get(position);
        // The item keeps the last holder bound to it, which is what highlightItem looks up by
        // index.
        buttonTextItem.setHolder(holder);

        holder.iconView.setImageBitmap(buttonTextItem.getIcon());
        holder.textureTitleView.setText(buttonTextItem.getName());

        // The outline is set on every bind, so a recycled holder drops the highlight of the row it
        // showed before.
        if(selectedIndex == position)
            highlightItem(position, true);
        else
            highlightItem(position, false);

    }

    @Override
    public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_button_text_row_detail, parent, false);

        // SET WIDTH OF THE ITEM VIEW ON SCREEN
        rootView.getLayoutParams().width = itemHeight;

        TextureViewHolder holder = new TextureViewHolder(listener, rootView);

        rootView.setTag(holder);
        return holder;
    }

    /**
     * The first argument is the row to redraw. Negative indexes return at once, and rows whose
     * item has no holder yet are skipped. Any exception, such as an index past the end, is only
     * logged. Example: highlightItem(3, true) outlines row 3 and sets selectedIndex to 3; a later
     * highlightItem(3, false) clears the outline but leaves selectedIndex at 3.
     */
    public void highlightItem(int oldSelectedIndex, boolean highlightDescription) {

        if(oldSelectedIndex < 0)
            return;

        try {
            TextureViewHolder oldHolder = items.get(oldSelectedIndex).getHolder();
            if (oldHolder == null)
                return;

            if (!highlightDescription) {

                Drawable unemphasize =
                        ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
                oldHolder.iconOutlineView.setImageDrawable(unemphasize);

            } else {

                Drawable emphasize =
                        ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
                oldHolder.iconOutlineView.setImageDrawable(emphasize);

                // Only the emphasize branch moves the selection; un-highlighting never resets it.
                selectedIndex = oldSelectedIndex;
            }

        } catch(Exception e) { Timber.e(e); }

    }
}

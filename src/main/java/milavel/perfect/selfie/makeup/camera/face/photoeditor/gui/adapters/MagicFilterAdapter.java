/*
 * Lays out a horizontal row of filter tools, each with an icon, a title and an optional dot
 * marker. The row width is derived once, in the constructor, from the element width of the given
 * recycler. Every item is drawn in the unclicked footer colour. Binding stores the holder on its
 * FilterItem2, and clicks go through DotItemHolder to the SimpleItemClickListener.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.DotItemHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.SimpleItemClickListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.FilterItem2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ImageTint;

public class MagicFilterAdapter extends RecyclerView.Adapter<DotItemHolder> {

    public MagicFilterAdapter(Context context, WindowManager windowManager, ArrayList<FilterItem2> items, SimpleItemClickListener listener, HorizontalRecyclerView magicFilterRecyclerView) {

        this.items = items;

        this.listener = listener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The display width read here is replaced on the next line, so screenWidth and
        // getScreenWidth end up holding the recycler's element width.
        screenWidth = displayMetrics.widthPixels;

        screenWidth = magicFilterRecyclerView.getElementWidth();
        // The cast truncates. An element width of 1080 gives 194.4, so rows are 194 px wide.
        itemWidth = (int) (screenWidth * 0.18f); // item width is 18% of the element width
        ContextCompat.getColor(context, R.color.footerClickedButton1);

        // set footer button color to unclicked one
        footerUnclickedButton   = ContextCompat.getColor(context, R.color.footerUnclickedButton);

    }

    private ArrayList<FilterItem2> items;
    private SimpleItemClickListener listener;

    private int screenWidth;
    private int itemWidth;
    private int footerUnclickedButton;

    public int getItemWidth() {
        return itemWidth;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public DotItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate( R.layout.magic_filter_item, parent, false);

        // Each row is given the same fixed width.
        rootView.getLayoutParams().width = itemWidth;

        DotItemHolder holder = new DotItemHolder(rootView, listener);

        rootView.setTag(holder);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(DotItemHolder holder, int position) {

        FilterItem2 filterItem2 = items.get(position);

        // The item keeps its current holder, so other code can reach the row's views through the
        // model.
        filterItem2.setHolder(holder);

        holder.titleView.setText(filterItem2.getTitle());
        holder.iconView.setImageResource(filterItem2.getIconRes());

        // The icon and title are always drawn in the unclicked colour on bind, whatever state the
        // holder showed before.
        ImageTint.setTint(holder.iconView, footerUnclickedButton);

        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        holder.titleView.setTextColor(footerUnclickedButton);

        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift between
        // items.
        int visibility = filterItem2.showDot ? View.VISIBLE : View.INVISIBLE;

        holder.dotView.setVisibility(visibility);
    }

}

/*
 * RecyclerView adapter for a row of filter group names. It highlights the selected group and, on a
 * tap, smooth-scrolls the given RecyclerView to that group's first filter. All holders share
 * selectedPosition, and scrollPositions maps a group index to its scroll target. The given
 * RecyclerView's layout manager must be a LinearLayoutManager, since the constructor casts it to
 * build the scroller.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model.FilterGroup;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.ScrollerFactory;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.GroupViewHolder> {

    private ArrayList<FilterGroup> groups;
    private Typeface typeface;
    private Context context;
    private ArrayList<Integer> scrollPositions;
    /**
     * -1 means nothing is selected; bind then leaves the holder's text style untouched.
     */
    private int selectedPosition = -1;
    private RecyclerView recyclerView;
    private RecyclerView.SmoothScroller smoothScroller;

    public FilterGroupAdapter(Context context,
                              ArrayList<FilterGroup> groups,
                              ArrayList<Integer> scrollPositions,
                              RecyclerView recyclerView) {
        this.context = context;
        this.groups = groups;
        this.scrollPositions = scrollPositions;
        this.typeface = ResourcesCompat.getFont(context, R.font.roboto);
        this.recyclerView = recyclerView;
        // One scroller is reused for every tap; its target is set just before each scroll.
        this.smoothScroller = ScrollerFactory.createScroller(context, (LinearLayoutManager) recyclerView.getLayoutManager());
    }

    /**
     * Rebinds every row so both the old and the new selection restyle.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_art_bot_group, parent, false);
        return new GroupViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ConstraintLayout containerView;

        GroupViewHolder(View convertView) {
            super(convertView);
            nameView = convertView.findViewById(R.id.art_bot_group_name);
            containerView = convertView.findViewById(R.id.art_bot_group_container);
        }

        private void applySelectedStyle() {
            int selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
            nameView.setTextColor(selectedColor);
            nameView.setTypeface(typeface, Typeface.BOLD);
        }

        private void applyDefaultStyle() {
            int defaultColor = ContextCompat.getColor(context, R.color.tool_text_color);
            nameView.setTextColor(defaultColor);
            nameView.setTypeface(typeface);
        }

        void bind(FilterGroup filterGroup) {
            // With no selection no style is applied, so a recycled holder keeps the style from its
            // last bind.
            if (selectedPosition == -1) {
                timber.log.Timber.d("none selected in artbot groups");
            } else if (selectedPosition == getAdapterPosition()) {
                applySelectedStyle();
            } else {
                applyDefaultStyle();
            }

            final String name = filterGroup.getCategory();
            nameView.setText(name);
            containerView.setOnClickListener(view -> {
                // Styled at once for feedback, before any rebind.
                applySelectedStyle();

                final int pos = getAdapterPosition();
                // A tap on the group that is already selected does nothing more.
                if (selectedPosition != pos) {
                    // Rebinds the previous row so it drops back to the default style.
                    FilterGroupAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = pos;
                    // An out-of-range index falls back to 0; e.g. with scrollPositions [0, 5, 12],
                    // a tap on group 2 scrolls to 12.
                    final int firstPos =
                            pos >= 0 && pos < scrollPositions.size() ?
                                    scrollPositions.get(pos) : 0;
                    timber.log.Timber.d("pos %s - filterGroup.getFilters().toString() %s", firstPos, filterGroup.getFilters().toString());
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        smoothScroller.setTargetPosition(firstPos);
                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                }
            });
        }
    }
}

/*
 * Shows the ArtBot group names as a horizontal list and keeps one selected index that decides
 * which row is drawn bold in the accent colour. The index changes when a row is tapped or when
 * setSelectedPosition is called from outside, and every change rebinds all rows. A tap also drives
 * the separate filter strip, using groupIds to turn a group row into that strip's adapter
 * position.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.ScrollerFactory;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;

/**
 * The ArtBot group strip (the FilterGroupAdapter design for server groups): group names, the one
 * whose filters are in view in bold accent. Tapping a group selects it and scrolls the filter list
 * so the group's first filter (groupIds) is at the left.
 */
public class ArtBotGroupAdapter extends RecyclerView.Adapter<ArtBotGroupAdapter.GroupViewHolder> {

    private Context context;
    private ArrayList<String> groupNames;
    /**
     * Parallel to groupNames: entry i is the position in itemsView of group i's first filter, so
     * it needs an entry for every name shown.
     */
    private ArrayList<Integer> groupIds;
    private HorizontalRecyclerView itemsView;
    private Typeface typeface;
    /**
     * -1 matches no adapter position, so no row is highlighted until a selection is made.
     */
    private int selectedPosition = -1;

    public ArtBotGroupAdapter(Context context, ArrayList<String> groupNames, ArrayList<Integer> groupIds,
                              HorizontalRecyclerView itemsView) {
        this.context = context;
        this.groupNames = groupNames;
        this.groupIds = groupIds;
        this.itemsView = itemsView;
        // Loaded once here so every bind can reuse the same typeface and only switch between bold
        // and normal style.
        this.typeface = context.getResources().getFont(R.font.roboto);
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the bold from the old row as well as
     * setting it on the new one.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groupNames.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_art_bot_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.nameView.setText(groupNames.get(position));
        boolean selected = position == selectedPosition;
        holder.nameView.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorAccent : R.color.tool_text_color));
        holder.nameView.setTypeface(typeface, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ConstraintLayout containerView;

        GroupViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.art_bot_group_name);
            containerView = view.findViewById(R.id.art_bot_group_container);
            containerView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                setSelectedPosition(position);
                // The cast needs itemsView to use a LinearLayoutManager; with groupIds [0, 5, 11],
                // tapping the third group scrolls the filter strip to position 11.
                LinearLayoutManager layoutManager = (LinearLayoutManager) itemsView.getLayoutManager();
                RecyclerView.SmoothScroller scroller = ScrollerFactory.createScroller(context, layoutManager);
                scroller.setTargetPosition(groupIds.get(position));
                layoutManager.startSmoothScroll(scroller);
            });
        }
    }
}

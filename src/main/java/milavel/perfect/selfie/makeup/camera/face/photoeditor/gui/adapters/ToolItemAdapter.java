/*
 * RecyclerView adapter for CropActivity's buttons, each a ToolItem with icon and label. A click is
 * dispatched in a fixed order: an item with a crop ratio sets the crop mode and becomes the one
 * highlighted button; otherwise its label is looked up in rotate_labels and then mirror_labels,
 * and the index found picks the enum constant passed to the activity. Rotate and flip clicks leave
 * the highlight unchanged.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.CropActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.CropImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.ToolItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;

/**
 * The crop screen's buttons. A button with a crop ratio ("free" or "w:h", crop_ratios_new) sets
 * that crop mode and stays highlighted; the others are found by label in rotate_labels (LEFT, RIGHT)
 * or mirror_labels (HORIZONTALLY, VERTICALLY) and rotate or flip the image.
 */
public class ToolItemAdapter extends RecyclerView.Adapter<ToolItemAdapter.ToolViewHolder> {
    /**
     * About five buttons fit across the screen.
     */
    private static final int VISIBLE_ITEMS = 5;

    private CropActivity activity;
    private ArrayList<ToolItem> items;
    private int itemWidth;
    private int selectedPosition = -1;

    public ToolItemAdapter(CropActivity activity, ArrayList<ToolItem> items) {
        this.activity = activity;
        this.items = items;
        // E.g. a 1080 px wide display gives 1080 / 5 = 216 px per button; integer division drops
        // any remainder.
        this.itemWidth = activity.getResources().getDisplayMetrics().widthPixels / VISIBLE_ITEMS;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_crop_tool, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.iconView.setImageResource(item.getIconRes());
        holder.titleView.setText(item.getLabel());
        // Only the crop-ratio button at selectedPosition is highlighted; it starts at -1, so no
        // button is highlighted until a ratio is tapped.
        ViewHelper.setSelectedState(activity, holder.titleView, holder.iconView, position == selectedPosition);
    }

    private void onItemClicked(int position) {
        ToolItem item = items.get(position);
        String label = item.getLabel();
        // Ratio items are checked first, so they never reach the rotate or mirror lookups even if
        // their label is in those arrays.
        if (item.getCropRatio() != null) {
            activity.setCropMode(cropModeFor(item.getCropRatio()), item.getCropRatio());
            int old = selectedPosition;
            selectedPosition = position;
            // The old row is rebound to clear its highlight and the new row to show it; with no
            // previous selection only the new row is refreshed.
            if (old != -1)
                notifyItemChanged(old);
            notifyItemChanged(position);
            return;
        }
        // The label's index in rotate_labels picks RotateDirection by ordinal, so the array's
        // order has to follow the enum's declaration order.
        int rotateIndex = Arrays.asList(activity.getResources().getStringArray(R.array.rotate_labels)).indexOf(label);
        if (rotateIndex != -1) {
            activity.rotate(CropActivity.RotateDirection.values()[rotateIndex].degrees);
            return;
        }
        int mirrorIndex = Arrays.asList(activity.getResources().getStringArray(R.array.mirror_labels)).indexOf(label);
        // Same ordinal lookup for mirror_labels and FlipDirection; a label found in neither array
        // makes the click do nothing.
        if (mirrorIndex != -1)
            activity.animateFlip(CropActivity.FlipDirection.values()[mirrorIndex]);
    }

    private static CropImageView.CropMode cropModeFor(String ratio) {
        switch (ratio) {
            case "1:1":
                return CropImageView.CropMode.SQUARE;
            case "3:4":
                return CropImageView.CropMode.RATIO_3_4;
            case "4:3":
                return CropImageView.CropMode.RATIO_4_3;
            case "9:16":
                return CropImageView.CropMode.RATIO_9_16;
            case "16:9":
                return CropImageView.CropMode.RATIO_16_9;
            // Any ratio not listed, "free" included, gives FREE, while the ratio string itself is
            // still passed to setCropMode next to the mode.
            default:
                return CropImageView.CropMode.FREE;
        }
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        ToolViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);
            // The position is read when the click happens, so the click acts on the item the
            // holder shows at that moment.
            view.setOnClickListener(v -> onItemClicked(getAdapterPosition()));
        }
    }
}

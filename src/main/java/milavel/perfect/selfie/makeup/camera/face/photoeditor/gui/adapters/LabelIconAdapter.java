/*
 * Backs a list of settings rows, each showing a label and an icon. Each row's Action is stored as
 * the view tag so that click handling elsewhere can run it. The number of rows comes from labels,
 * and icons is read at the same positions.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class LabelIconAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> labels;
    private ArrayList<Drawable> icons;


    private ArrayList<Action> actions;

    public LabelIconAdapter(Context context, ArrayList<String> labels, ArrayList<Drawable> icons, ArrayList<Action> actions) {
        this.labels = labels;
        this.icons = icons;

        this.actions = actions;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows labels only; icons must have at least as many entries.
        return labels == null ? 0 : labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change whenever the lists are reordered.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        if (itemView == null) {
            // A recycled view is reused as is; the tag, title and icon below are all overwritten.
            itemView = LayoutInflater.from(context).inflate(R.layout.row_setting_item, parent, false);
        }

        // actions may be shorter than labels; rows past its end get a null tag, so a recycled
        // view drops its former row's action.
        if (position < actions.size())
            itemView.setTag(actions.get(position));
        else
            itemView.setTag(null);

        String label = getItem(position);

        // Title.
        TextView title = (TextView) itemView.findViewById(R.id.tv_title_setting);
        title.setText(label);

        // Icon.
        ImageView icon = (ImageView) itemView.findViewById(R.id.iv_icon_setting);
        // icons must have an entry for every label, or this throws IndexOutOfBoundsException.
        icon.setImageDrawable(icons.get(position));

        return itemView;
    }


    /**
     * Single-method callback carried in a row's tag.
     */
    public static interface Action {
        void execute();
    }

}

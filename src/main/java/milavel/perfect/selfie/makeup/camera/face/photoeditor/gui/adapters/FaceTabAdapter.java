package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;

/**
 * A strip of text tabs sharing the recycler's width. Tapping a tab asks the listener; the tab
 * becomes the selected (accent-coloured) one only when the listener returns true.
 */
public class FaceTabAdapter extends RecyclerView.Adapter<FaceTabAdapter.TabViewHolder> {

    private Activity activity;
    private ArrayList<String> titles;
    private TabListener listener;
    /**
     * -1 until a tab is accepted.
     */
    private int selectedPosition = -1;
    private int stripWidth;

    public FaceTabAdapter(Activity activity, ArrayList<String> titles, HorizontalRecyclerView recyclerView, TabListener listener) {
        this(activity, titles, listener);
        this.stripWidth = recyclerView.getElementWidth();
    }

    /**
     * Without a recycler the tabs share the screen width.
     */
    public FaceTabAdapter(Activity activity, ArrayList<String> titles, TabListener listener) {
        this.activity = activity;
        this.titles = titles;
        this.listener = listener;
        this.stripWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Selects the first tab once the recycler has laid out, as if the user had tapped it.
     */
    public void attach(Handler handler, HorizontalRecyclerView recyclerView) {
        handler.post(() -> {
            if (titles.size() > 0)
                selectTab(0, recyclerView.getChildAt(0));
        });
    }

    private void selectTab(int position, View view) {
        if (listener.onTabSelected(position, titles.get(position), view)) {
            int old = selectedPosition;
            selectedPosition = position;
            if (old != -1)
                notifyItemChanged(old);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_face_tab, parent, false);
        view.getLayoutParams().width = stripWidth / titles.size();
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        int color = position == selectedPosition ? R.color.colorAccent : R.color.tool_text_color;
        holder.titleView.setTextColor(ContextCompat.getColor(activity, color));
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TabViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tab_title);
            view.setOnClickListener(v -> selectTab(getAdapterPosition(), v));
        }
    }

    public interface TabListener {
        /**
         * Returns false to refuse the tab (the previous one stays selected).
         */
        boolean onTabSelected(int position, String title, View view);
    }
}

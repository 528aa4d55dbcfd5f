/*
 * Horizontal, multi-select filter strip. setup builds one FilterItem2 per entry in the paired icon
 * and label arrays, all switched on, and hands them to a MagicFilterAdapter that reports taps back
 * here. Each tap toggles that item. If a FlagsListener is set, it then receives the on/off state
 * of every filter in list order. Optional arrow buttons page the strip one item at a time, using
 * the adapter's item width and screen width.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.MagicFilterAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.FlagsListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.SimpleItemClickListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.FilterItem2;

public class FilterListPanel implements SimpleItemClickListener, View.OnClickListener {
    private MagicFilterAdapter adapter;
    private ArrayList<FilterItem2> filters;
    private Context context;
    private WindowManager windowManager;
    private HorizontalRecyclerView recyclerView;
    private FlagsListener selectionListener;
    /**
     * When false, setup attaches no click listeners, so the arrows do nothing.
     */
    private boolean showArrows;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public FilterListPanel(Context context,
                           WindowManager windowManager,
                           HorizontalRecyclerView recyclerView,
                           FlagsListener listener,
                           ImageView leftArrow,
                           ImageView rightArrow,
                           boolean showArrows) {
        this.context = context;
        this.windowManager = windowManager;
        this.recyclerView = recyclerView;
        this.selectionListener = listener;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.showArrows = showArrows;
    }

    /**
     * Scrolls back to where the item before the leftmost visible one starts. With items 100 wide
     * and an offset of 250, 250/100 is 2 and minus 1 gives 1, so the target is 100 and the call
     * scrolls by -150.
     */
    private void scrollLeft() {
        int offset = this.recyclerView.computeHorizontalScrollOffset();
        this.recyclerView.smoothScrollBy(((((offset / this.adapter.getItemWidth()) - 1) * this.adapter.getItemWidth()) - offset), 0);
    }

    private void scrollRight() {
        // width of the partially visible item left over at the end of the screen
        int dummyViewWidth = this.adapter.getItemWidth() - (this.adapter.getScreenWidth() % this.adapter.getItemWidth());
        int offset = this.recyclerView.computeHorizontalScrollOffset();
        // Moves just far enough that the right screen edge lands on an item boundary. With items
        // 100 wide, a screen 1050 wide (leftover 50) and an offset of 230, (300 - 230 + 50) % 100
        // gives 20, and the visible range then ends at 1300.
        int dx = ((((((offset / this.adapter.getItemWidth()) + 1) * this.adapter.getItemWidth()) - offset) + dummyViewWidth) % this.adapter.getItemWidth());
        // A remainder of 0 means the edge already sits on a boundary, so a full item is scrolled
        // instead. In the same case, an offset of 250 gives 0 and then 100.
        if (dx <= 0) {
            dx = (this.adapter.getItemWidth() + dx);
        }
        this.recyclerView.smoothScrollBy(dx, 0);
    }

    /**
     * Must run before any arrow tap or item selection, because it creates adapter and filters.
     */
    public void setup() {
        TypedArray icons = context.getResources().obtainTypedArray(R.array.magicFilterIcons);
        TypedArray titles = context.getResources().obtainTypedArray(R.array.magicFilterLabels);
        filters = new ArrayList<>();
        // Icons and labels are paired by index i.
        for (int i = 0; i < icons.length(); i++) {
            FilterItem2 item = new FilterItem2(context.getString(titles.getResourceId(i, 0)),
                    icons.getResourceId(i, 0));
            // Every filter starts enabled.
            item.selected = true;
            filters.add(item);
        }

        adapter = new MagicFilterAdapter(this.context, windowManager, filters, this, recyclerView);
        recyclerView.setAdapter(adapter);

        if (showArrows) {
            this.leftArrow.setOnClickListener(this);
            this.rightArrow.setOnClickListener(this);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The TypedArrays are recycled once their ids have been read.
        icons.recycle();
        titles.recycle();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so the arrow views must carry these ids for their taps to
        // scroll.
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                scrollLeft();
                break;
            case R.id.iv_arrow_right:
                scrollRight();
                break;
        }
    }

    @Override
    public void onItemSelected(View view, int position) {
        // The toggle happens whether or not a listener is set. notifyDataSetChanged makes the
        // adapter redraw every row with the new state.
        FilterItem2 item = this.filters.get(position);
        item.selected = !item.selected;
        this.adapter.notifyDataSetChanged();
        if (this.selectionListener != null) {
            int size = filters.size();
            // A fresh array is built on each tap, with index i matching filter i. For example,
            // tapping the second of three enabled filters sends {true, false, true}.
            boolean[] flags = new boolean[size];
            for (int i = 0; i < size; i++) {
                flags[i] = this.filters.get(i).selected;
            }
            this.selectionListener.onFlagsChanged(flags);
        }
    }
}

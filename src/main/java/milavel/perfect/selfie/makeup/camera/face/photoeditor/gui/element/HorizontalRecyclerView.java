package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that lays its items out in one horizontal row. Adapters size their items from
 * this strip's size (getElementWidth/getElementHeight), which is the laid-out size or, before the
 * first layout, the screen width and the height given in the layout.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public int getElementWidth() {
        if (getWidth() > 0)
            return getWidth();
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Before layout: the fixed height of the layout params, else a fifth of the width.
     */
    public int getElementHeight() {
        if (getHeight() > 0)
            return getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height > 0)
            return params.height;
        return getElementWidth() / 5;
    }

    public int getElementTop() {
        return getTop();
    }

    public void scrollToItem(int position) {
        scrollToPosition(position);
    }
}

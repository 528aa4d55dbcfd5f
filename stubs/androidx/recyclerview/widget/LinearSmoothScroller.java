// Stand-in for androidx.recyclerview's LinearSmoothScroller (not served as a jar): scrolls the RecyclerView
// stand-in so the target item sits at the start, the end, or just inside the visible area.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    public LinearSmoothScroller(Context context) {
    }

    protected int getHorizontalSnapPreference() {
        PointF vector = computeScrollVectorForPosition(getTargetPosition());
        return vector == null || vector.x == 0 ? SNAP_TO_ANY : vector.x > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    protected int getVerticalSnapPreference() {
        PointF vector = computeScrollVectorForPosition(getTargetPosition());
        return vector == null || vector.y == 0 ? SNAP_TO_ANY : vector.y > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    @Override
    void onTargetFound(RecyclerView recyclerView, View targetView) {
        if (recyclerView.isVertical()) {
            recyclerView.smoothScrollBy(0, recyclerView.scrollToShow(targetView, getVerticalSnapPreference()));
        } else {
            recyclerView.smoothScrollBy(recyclerView.scrollToShow(targetView, getHorizontalSnapPreference()), 0);
        }
    }
}

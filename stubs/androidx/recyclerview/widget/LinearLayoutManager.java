// Stand-in for androidx.recyclerview's LinearLayoutManager (not served as a jar): holds the orientation the
// RecyclerView stand-in lays its items out in, and answers which items are visible.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    // Reverse layout is not laid out by the stand-in.
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; mRecyclerView != null && i < mRecyclerView.mHolders.size(); i++) {
            if (isVisible(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        for (int i = mRecyclerView == null ? -1 : mRecyclerView.mHolders.size() - 1; i >= 0; i--) {
            if (isVisible(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    // Whether any part of the item lies in the area between the paddings.
    private boolean isVisible(int position) {
        RecyclerView view = mRecyclerView;
        View child = view.mHolders.get(position).itemView;
        if (mOrientation == HORIZONTAL) {
            return child.getRight() - view.getScrollX() > view.getPaddingLeft()
                    && child.getLeft() - view.getScrollX() < view.getWidth() - view.getPaddingRight();
        }
        return child.getBottom() - view.getScrollY() > view.getPaddingTop()
                && child.getTop() - view.getScrollY() < view.getHeight() - view.getPaddingBottom();
    }

    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (mRecyclerView == null || mRecyclerView.mHolders.isEmpty()) {
            return null;
        }
        int direction = targetPosition < findFirstVisibleItemPosition() ? -1 : 1;
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }
}

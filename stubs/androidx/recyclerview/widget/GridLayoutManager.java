// Stand-in for androidx.recyclerview's GridLayoutManager (not served as a jar): a vertical grid of spanCount
// equal columns, laid out by the RecyclerView stand-in.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }
}

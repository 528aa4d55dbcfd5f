package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class ScrollerFactory {
    /**
     * Builds a scroller whose target-vector lookup goes through the given layout manager, falling
     * back to the base computation when it is null.
     */
    public static LinearSmoothScroller createScroller(Context context, final LinearLayoutManager layoutManager) {
        return new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                return -1;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                if (layoutManager != null) {
                    return layoutManager.computeScrollVectorForPosition(targetPosition);
                }
                return super.computeScrollVectorForPosition(targetPosition);
            }
        };
    }
}

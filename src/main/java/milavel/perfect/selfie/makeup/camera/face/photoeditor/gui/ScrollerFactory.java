package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.h_2;

public class ScrollerFactory {
    /**
     * Builds a scroller whose target-vector lookup goes through the given layout manager, falling
     * back to the base computation when it is null.
     */
    public static h_2 createScroller(Context context, final LinearLayoutManager layoutManager) {
        return new h_2(context) {
            @Override
            protected int i() {
                return -1;
            }

            @Override
            protected int j() {
                return -1;
            }

            @Override
            public PointF a(int targetPosition) {
                if (layoutManager != null) {
                    return layoutManager.a(targetPosition);
                }
                return super.a(targetPosition);
            }
        };
    };
}

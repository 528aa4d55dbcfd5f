// Stand-in for androidx.percentlayout's PercentLayoutHelper (not served as a jar): reads the percent attributes
// (declared in the app's attrs) of a child and turns them into pixel sizes from the parent's size.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PercentLayoutHelper {

    static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = fraction(context, attrs, "layout_widthPercent");
        info.heightPercent = fraction(context, attrs, "layout_heightPercent");
        info.bottomMarginPercent = fraction(context, attrs, "layout_marginBottomPercent");
        return info;
    }

    private static float fraction(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0) {
            return -1f;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        float value = a.getFraction(0, 1, 1, -1f);
        a.recycle();
        return value;
    }

    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float bottomMarginPercent = -1f;

        void fillLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (bottomMarginPercent >= 0) {
                params.bottomMargin = Math.round(heightHint * bottomMarginPercent);
            }
        }
    }
}

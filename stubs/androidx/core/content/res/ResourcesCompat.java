// Stand-in for androidx.core's ResourcesCompat (not served as a jar): loads the font through the platform Resources.
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public class ResourcesCompat {

    public static Typeface getFont(Context context, int id) {
        return context.getResources().getFont(id);
    }
}

// Stand-in for androidx.appcompat's AlertDialog (not served as a jar): its Builder is the platform
// android.app.AlertDialog.Builder, which builds and shows a platform AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}

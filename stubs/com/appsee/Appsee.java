// Stand-in for Appsee's session recorder (not served as a jar): nothing is recorded, so marking a view sensitive has nothing to hide.
package com.appsee;

import android.view.View;

public final class Appsee {
    private Appsee() {
    }

    public static void markViewAsSensitive(View view) {
    }
}

// Stand-in for the Facebook SDK's FacebookSdk (not served as a jar): nothing is sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
